package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTComment;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

/**
 * Abstraction Class permitting a access to the MTComment in base
 */
public class MTCommentDAO {

	/**
	 * Get the comments with the MTUser and the MTCategory
	 * 
	 * @param ctxt
	 *            context
	 * @param user
	 *            MTUser
	 * @param idCategory
	 *            id MTCategory
	 * @return list comments
	 */
	public static ArrayList<MTComment> getCommentsForUserAndCategory(Context ctxt,
			MTUser user, int idCategory) {
		// Stays null when no row matches or the query fails, so callers get null rather than an
		// empty list in both cases.
		ArrayList<MTComment> list = null;

		// to prevent errors
		while (!MTUtils.takeBaseLock()) {
			try {
				// An interrupt is only logged and the wait goes on, so interruption never ends the
				// wait.
				Thread.sleep(100);

			} catch (InterruptedException e) {
				Log.e("WellnessCoach", "exception", e);

			}
		}

		QueriesLibrary queriesLib = null;
		Cursor cursor = null;

		/**
		 * cursor -> retrieve all the fields of the comments for the user for
		 * the category and in descending date order
		 */
		try {
			queriesLib = new QueriesLibrary(ctxt);
			SQLiteDatabase db = queriesLib.getReadableDatabase();

			// create query
			String query = "";
			query += "SELECT ";
			// COALESCE keeps every column non-null; the six columns must stay in this order
			// because they are read back by index 0 to 5.
			query += "COALESCE(id_message, 0), ";
			query += "COALESCE(date, ''), ";
			query += "COALESCE(date_day, ''), ";
			query += "COALESCE(message, ''), ";
			query += "COALESCE(dashboardElements_id, 0), ";
			query += "COALESCE(profil_id, '') ";
			query += "FROM message ";
			query += "WHERE profil_id = ? AND ";
			query += "dashboardElements_id = ? ";
			query += "ORDER BY date DESC";

			// asking the query
			final String[] args = new String[] { user.getIdUser(),
					String.valueOf(idCategory) };
			// idCategory is passed as its decimal string, for example 3 becomes "3".
			cursor = db.rawQuery(query, args);

			// if there are comments
			if (cursor.moveToFirst()) {
				list = new ArrayList<>();
				MTComment comment;

				// for each of them we add them in the returned list
				do {
					// we recover a comment
					comment = new MTComment();

					// These indexes follow the SELECT column order, so reordering the SELECT means
					// changing them too.
					comment.setIdComment(cursor.getInt(0));
					comment.setDateData(cursor.getString(1));
					// A NULL date_day comes back as '' and is read as 0 by getInt.
					comment.setDateDay(cursor.getInt(2));
					comment.setMessage(cursor.getString(3));
					comment.setCategoryId(cursor.getInt(4));
					comment.setUserId(cursor.getString(5));

					// we add it in the list
					list.add(comment);

				} while (cursor.moveToNext());

			}

			// closing cursor
			if (cursor != null) {
				cursor.close();

			}
		} catch (SQLException e) {
			// no partial result on error
			list = null;
			Log.v("MTCommentDAO", "error while getting comments for user : " + e);

		} finally {
			// closing base
			if (queriesLib != null) {
				try {
					// A failure on close is logged and not rethrown, so the unlock below still
					// runs.
					queriesLib.close();

				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);

				}
			}

			// we unlock the base
			MTUtils.baseIsLocked = false;

		}

		return list;

	}

	/**
	 * Save new comment
	 * 
	 * @param context
	 *            context
	 * @param comment
	 *            new MTComment
	 */
	public static void addComment(Context context, MTComment comment) {
		// Every method that sets this shared flag must clear it in its finally block; one that
		// does not leaves all other callers waiting in 100 ms steps forever.
		while (!MTUtils.takeBaseLock()) {
			// if we are already in the middle of an insert the DB is locked
			// then we wait until its unlocked

			SystemClock.sleep(100);

		}

		QueriesLibrary queriesLib = null; // required for our SQLiteDB helper

		/**
		 * save comment
		 */
		try {
			queriesLib = new QueriesLibrary(context);
			SQLiteDatabase basePJW = queriesLib.getWritableDatabase();

			// COMMIT is reached only when the insert succeeded.
			basePJW.execSQL("BEGIN;");

			String query = "";
			query += "INSERT INTO message ( ";
			query += "date, ";
			query += "date_day, ";
			query += "message, ";
			query += "dashboardElements_id, ";
			query += "profil_id ";
			query += ") VALUES (?, ?, ?, ?, ?) ";

			// date_day and the category id are bound as strings, for example getCategoryId() 5 is
			// sent as "5".
			basePJW.execSQL(
					query,
					new String[] { comment.getDateData(),
							String.valueOf(comment.getDateDay()),
							comment.getMessage(),
							String.valueOf(comment.getCategoryId()),
							comment.getUserId() });

			basePJW.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTCommentDAO", "error while saving comment : " + e);

		} finally {

			// closing base
			if (queriesLib != null) {
				try {
					queriesLib.close();

				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);

				}
			}

			// we unlock the base no matter what happened
			MTUtils.baseIsLocked = false;

		}
	}

	/**
	 * Save new comments
	 * 
	 * @param context
	 *            context
	 * @param newComments
	 *            list new comments
	 */
	public static void addComments(Context context,
			ArrayList<MTComment> newComments) {
		while (!MTUtils.takeBaseLock()) {
			// if we are already in the middle of an insert the DB is locked
			// then we wait until its unlocked
			SystemClock.sleep(100);

		}

		QueriesLibrary queriesLib = null; // required for our SQLiteDB helper

		/**
		 * save comments
		 */
		try {
			queriesLib = new QueriesLibrary(context);
			SQLiteDatabase basePJW = queriesLib.getWritableDatabase();

			// One transaction covers the whole list, so COMMIT is reached only after every insert
			// succeeded.
			basePJW.execSQL("BEGIN;");

			String query = "";
			query += "INSERT INTO message ( ";
			query += "date, ";
			query += "date_day, ";
			query += "message, ";
			query += "dashboardElements_id, ";
			query += "profil_id ";
			query += ") VALUES (?, ?, ?, ?, ?) ";

			// An empty list runs BEGIN and COMMIT with no insert.
			for (MTComment comment : newComments) {
				basePJW.execSQL(
						query,
						new String[] { comment.getDateData(),
								String.valueOf(comment.getDateDay()),
								comment.getMessage(),
								String.valueOf(comment.getCategoryId()),
								comment.getUserId() });
			}

			basePJW.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTCommentDAO", "error while saving comments : " + e);

		} finally {

			// closing base
			if (queriesLib != null) {
				try {
					queriesLib.close();

				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);

				}
			}

			// we unlock the base no matter what happened
			MTUtils.baseIsLocked = false;

		}
	}

	/**
	 * Used while a update of Wellness Coach must me done. It will copy the
	 * comments of the old table into the new table
	 * 
	 * @param ctxt
	 *            context
	 */
	public static void patchComments(Context ctxt) {
		ArrayList<MTComment> list = null;

		// to prevent errors
		while (!MTUtils.takeBaseLock()) {
			try {
				Thread.sleep(100);

			} catch (InterruptedException e) {
				Log.e("WellnessCoach", "exception", e);

			}
		}

		QueriesLibrary queriesLib = null;
		Cursor cursor = null;

		/**
		 * cursor-> retrieves all comments fields from the old database
		 */
		try {
			// Reads from the old database file, not the current one, and takes every row with no
			// user or category filter.
			queriesLib = new QueriesLibrary(ctxt, QueriesLibrary.DB_NAME_OLD);
			SQLiteDatabase db = queriesLib.getReadableDatabase();

			// creating query
			String query = "";
			query += "SELECT ";
			query += "COALESCE(id_message, 0), ";
			query += "COALESCE(date, ''), ";
			query += "COALESCE(date_day, ''), ";
			query += "COALESCE(message, ''), ";
			query += "COALESCE(dashboardElements_id, 0), ";
			query += "COALESCE(profil_id, '') ";
			query += "FROM message ";

			// asking query
			cursor = db.rawQuery(query, null);

			// if there are messages
			if (cursor.moveToFirst()) {
				// id_message is read but addComments does not insert it, so copied rows get new
				// ids in the new table.
				list = new ArrayList<>();
				MTComment comment;

				// for each of them we add it in the returned
				do {
					// getting messages
					comment = new MTComment();

					comment.setIdComment(cursor.getInt(0));
					comment.setDateData(cursor.getString(1));
					comment.setDateDay(cursor.getInt(2));
					comment.setMessage(cursor.getString(3));
					comment.setCategoryId(cursor.getInt(4));
					comment.setUserId(cursor.getString(5));

					// add it in the list
					list.add(comment);

				} while (cursor.moveToNext());

			}

			// close cursor
			if (cursor != null) {
				cursor.close();

			}
		} catch (SQLException e) {
			// no partial result on error
			list = null;
			Log.v("MTCommentDAO", "error while getting comments for user : " + e);

		} finally {
			// closing base
			if (queriesLib != null) {
				try {
					queriesLib.close();

				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);

				}
			}

			// we unlock the base
			MTUtils.baseIsLocked = false;

		}

		/**
		 * save comments in the new table
		 */
		if (list != null && list.size() > 0) {
			// Called after the finally block has cleared the flag; addComments waits on the same
			// flag, so calling it while the flag is still set would never return.
			addComments(ctxt, list);

		}
	}

	/**
	 * permet de supprimer l'ensemble des messages mémorisée en base pour le
	 * profil (du moins ceux de l'utilisateur courant, c'est à dire profil_id =
	 * user.id_user)
	 */
	public static void deleteCommentsForUser(Context ctxt, MTUser user) {
		while (!MTUtils.takeBaseLock()) {
			// if we are already in the middle of an insert the DB is locked
			// then we wait until its unlocked
			SystemClock.sleep(100);

		}

		QueriesLibrary queriesLib = null; // required for our SQLiteDB helper

		/**
		 * delete comments
		 */
		try {
			queriesLib = new QueriesLibrary(ctxt);
			SQLiteDatabase basePJW = queriesLib.getWritableDatabase();

			basePJW.execSQL("BEGIN;");

			String query = "";
			query += "DELETE FROM message ";
			query += "WHERE profil_id = ? ";

			// Removes the user's messages in every category, not just one.
			basePJW.execSQL(query, new String[] { user.getIdUser() });

			basePJW.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTCommentDAO", "error while deleting comments : " + e);

		} finally {

			// closing base
			if (queriesLib != null) {
				try {
					queriesLib.close();

				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);

				}
			}

			// we unlock the base no matter what happened
			MTUtils.baseIsLocked = false;

		}
	}
}
