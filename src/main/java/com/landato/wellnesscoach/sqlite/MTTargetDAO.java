/*
 * Reads and writes per-user target rows in the profilTarget table of the app's SQLite database,
 * returning them as MTTarget objects. The methods share one sequence: poll MTUtils.takeBaseLock
 * every 100 ms until it succeeds, open a fresh QueriesLibrary helper, run one SQL statement or
 * batch, then close the helper and clear MTUtils.baseIsLocked in a finally block. Writes are
 * wrapped in explicit BEGIN and COMMIT statements. An SQLException is logged rather than thrown,
 * so readers return null and writers do nothing visible to the caller. patchTargets reads rows
 * from the database named by QueriesLibrary.DB_NAME_OLD and copies them into the current one
 * through addTargets.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

/**
 * All members are static and keep no fields; shared state lives only in the database and in the
 * MTUtils lock flag.
 */
public class MTTargetDAO {

	/**
	 * Returns every target row of the user, or null when the user has none or the query fails, so
	 * callers must check for null rather than for an empty list. pUser must not be null.
	 */
	public static ArrayList<MTTarget> getTargetsForUser(Context pCtx, MTUser pUser) {
		QueriesLibrary dbHelper = null; 
		ArrayList<MTTarget> objectsList = null;

		// Thread.sleep can be interrupted; the interruption is only logged and the loop keeps
		// waiting.
		while (!MTUtils.takeBaseLock()){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("WellnessCoach","exception", e);
			}
		}

		// Taken by the wait above, before the helper is opened, so that every other method in this
		// class waits until this one finishes.

		try {
			dbHelper = new QueriesLibrary(pCtx);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			//--- create request
			String request = "SELECT " ;
			// COALESCE turns NULL columns into 0 or an empty string, so the typed getters below
			// never see a SQL NULL; for example a row with valueReference NULL yields a reference
			// of 0.0.
			request += "COALESCE(ProfilTarget.id_profilTarget, 0), " ;
			request += "COALESCE(ProfilTarget.valueTarget, 0), " ;
			request += "COALESCE(ProfilTarget.valueReference, 0), " ;
			request += "COALESCE(ProfilTarget.profil_id, ''), " ;
			request += "COALESCE(ProfilTarget.target_id, 0), " ;
			request += "COALESCE(Target.name, '') " ;
			request += "FROM profilTarget as ProfilTarget, " ;
			request += "target as Target " ;
			request += "WHERE ProfilTarget.profil_id = ? AND " ;
			request += "ProfilTarget.target_id = Target.id_target " ;

			// get arguments
			String profilId = pUser.getIdUser();

			// query DB
			Cursor mCursor = db.rawQuery(request, new String[]{profilId});
			// moveToFirst is false for an empty result, which leaves objectsList null.
			if (mCursor.moveToFirst()) {
				objectsList = new ArrayList<MTTarget>();
				do {
					MTTarget obj = new MTTarget();
					// Column indexes follow the SELECT order: 0 row id, 1 value, 2 reference, 3
					// profil_id, 4 target_id.
					obj.setId(mCursor.getInt(0));
					obj.setValue(mCursor.getDouble(1));
					obj.setReference(mCursor.getDouble(2));
					obj.setUserId(mCursor.getString(3));
					obj.setTargetId(mCursor.getInt(4));
					objectsList.add(obj);
				} while (mCursor.moveToNext());
			}

			// Closed before the helper in finally, so the cursor does not outlive its database.
			if (mCursor != null) {
				mCursor.close();
			}

		} catch (SQLException e) {
			Log.v("MTTargetDAO", "error while getting targets for user : " + e);
		} finally {
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			// Cleared on every exit path, including a logged SQLException or an unchecked
			// exception, so the next method waiting on takeBaseLock is not blocked.
			MTUtils.baseIsLocked = false;
		}
		return objectsList;

	}

	/**
	 * Same query as the two-argument version, narrowed to the target whose name equals pName;
	 * LIMIT 1 means the returned list holds at most one entry, and null means no match.
	 */
	public static ArrayList<MTTarget> getTargetsForUser(Context pCtx, MTUser pUser, String pName) {
		QueriesLibrary dbHelper = null; 
		ArrayList<MTTarget> objectsList = null;

		while (!MTUtils.takeBaseLock()){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("WellnessCoach","exception", e);
			}
		}

		try {
			dbHelper = new QueriesLibrary(pCtx);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			//--- create request
			String request = "SELECT " ;
			request += "COALESCE(ProfilTarget.id_profilTarget, 0), " ;
			request += "COALESCE(ProfilTarget.valueTarget, 0), " ;
			request += "COALESCE(ProfilTarget.valueReference, 0), " ;
			request += "COALESCE(ProfilTarget.profil_id, ''), " ;
			request += "COALESCE(ProfilTarget.target_id, 0), " ;
			request += "COALESCE(Target.name, '') " ;
			request += "FROM profilTarget as ProfilTarget, " ;
			request += "target as Target " ;
			request += "WHERE ProfilTarget.profil_id = ? AND " ;
			request += "ProfilTarget.target_id = Target.id_target " ;
			request += "AND Target.name = ? " ;
			request += "LIMIT 1 " ;

			// get arguments
			String profilId = pUser.getIdUser();
			String name = pName;

			// query DB
			Cursor mCursor = db.rawQuery(request, new String[]{profilId, name});
			if (mCursor.moveToFirst()) {
				objectsList = new ArrayList<MTTarget>();
				do {
					MTTarget obj = new MTTarget();
					obj.setId(mCursor.getInt(0));
					obj.setValue(mCursor.getDouble(1));
					obj.setReference(mCursor.getDouble(2));
					obj.setUserId(mCursor.getString(3));
					obj.setTargetId(mCursor.getInt(4));
					objectsList.add(obj);
				} while (mCursor.moveToNext());
			}

			if (mCursor != null) {
				mCursor.close();
			}

		} catch (SQLException e) {
			Log.v("MTTargetDAO", "error while getting targets for user : " + e);
		} finally {
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		return objectsList;

	}

	/**
	 * Returns a single target for the user whose target_id equals pCategory, or null when pUser is
	 * null, nothing matches or the query fails.
	 */
	public static MTTarget getTargetForUserAndCategory(Context pCtx, MTUser pUser, int pCategory) {
		QueriesLibrary dbHelper = null;
		MTTarget obj = null;
		
		// Returns before the lock wait, so a null user neither takes nor clears the lock.
		if (pUser == null) {
			return null;
		}
		
		while (!MTUtils.takeBaseLock()){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("WellnessCoach","exception", e);
			}
		}

		try {
			dbHelper = new QueriesLibrary(pCtx);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			//--- create request
			String request = "SELECT " ;
			request += "COALESCE(ProfilTarget.id_profilTarget, 0), " ;
			request += "COALESCE(ProfilTarget.valueTarget, 0), " ;
			request += "COALESCE(ProfilTarget.valueReference, 0), " ;
			request += "COALESCE(ProfilTarget.profil_id, ''), " ;
			request += "COALESCE(ProfilTarget.target_id, 0), " ;
			request += "COALESCE(Target.name, '') " ;
			request += "FROM profilTarget as ProfilTarget, " ;
			request += "target as Target " ;
			request += "WHERE ProfilTarget.profil_id = ? AND " ;
			request += "ProfilTarget.target_id = ?" ;
			request += "LIMIT 1 " ;

			// query DB
			Cursor mCursor = db.rawQuery(request, new String[]{pUser.getIdUser(), String.valueOf(pCategory)});
			if (mCursor.moveToFirst()) {
				// keeps the last row read
				do {
					obj = new MTTarget();
					obj.setId(mCursor.getInt(0));
					obj.setValue(mCursor.getDouble(1));
					obj.setReference(mCursor.getDouble(2));
					obj.setUserId(mCursor.getString(3));
					obj.setTargetId(mCursor.getInt(4));
				} while (mCursor.moveToNext());
			}

			if (mCursor != null) {
				mCursor.close();
			}

		} catch (SQLException e) {
			Log.v("MTTargetDAO", "error while getting target for user : " + e);
		} finally {
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			MTUtils.baseIsLocked = false;
		}
		return obj;

	}

	/**
	 * Overwrites every column of the row whose id_profilTarget equals pTarget.getId(); nothing
	 * changes if no row has that id.
	 */
	public static void updateTarget(Context pCtx, MTTarget pTarget) {
		QueriesLibrary dbHelper = null; 

		while (!MTUtils.takeBaseLock()){
			// SystemClock.sleep does not throw InterruptedException, so these writers need no try
			// block around the wait.
			SystemClock.sleep(100);
		}

		try {
			dbHelper = new QueriesLibrary(pCtx);
			// A writable handle is needed for the BEGIN, UPDATE and COMMIT sequence.
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL("BEGIN;");

			//--- create request
			String request = "UPDATE profilTarget SET " ;
			request += "valueTarget = ?, " ;
			request += "valueReference = ?, " ;
			request += "profil_id = ?, " ;
			request += "target_id = ? " ;
			request += "WHERE id_profilTarget = ? " ;

			//--- run request
			db.execSQL(request, new String[]{String.valueOf(pTarget.getValue()), String.valueOf(pTarget.getReference()), String.valueOf(pTarget.getUserId()), String.valueOf(pTarget.getTargetId()), String.valueOf(pTarget.getId())});

			db.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTTargetDAO", "error while updating target : " + e);
		} finally {
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Inserts one row; id_profilTarget is left out of the column list, so its value comes from the
	 * table definition rather than from pTarget.getId().
	 */
	public static void addTarget(Context pCtx, MTTarget pTarget) {
		QueriesLibrary dbHelper = null; 

		while (!MTUtils.takeBaseLock()){
			SystemClock.sleep(100);
		}

		try {
			dbHelper = new QueriesLibrary(pCtx);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL("BEGIN;");

			//--- create request
			String request = "INSERT INTO profilTarget ( " ;
			request += "valueTarget, " ;
			request += "valueReference, " ;
			request += "profil_id, " ;
			request += "target_id ";
			request += ") VALUES ( ?, ?, ?, ?) " ;

			db.execSQL(request, new String[]{String.valueOf(pTarget.getValue()), String.valueOf(pTarget.getReference()), String.valueOf(pTarget.getUserId()), String.valueOf(pTarget.getTargetId())});

			db.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTTargetDAO", "error while saving target : " + e);
		} finally {
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Inserts all given targets inside one BEGIN/COMMIT pair while holding the lock for the whole
	 * batch. A null or empty list still runs BEGIN and COMMIT, with no inserts between them.
	 */
	public static void addTargets(Context pCtx, ArrayList<MTTarget> pTargets) {
		QueriesLibrary dbHelper = null; 

		while (!MTUtils.takeBaseLock()){
			SystemClock.sleep(100);
		}

		try {
			dbHelper = new QueriesLibrary(pCtx);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL("BEGIN;");

			//--- create request
			String request = "INSERT INTO profilTarget ( " ;
			request += "valueTarget, " ;
			request += "valueReference, " ;
			request += "profil_id, " ;
			request += "target_id ";
			request += ") VALUES ( ?, ?, ?, ?) " ;

			if (pTargets != null && pTargets.size() > 0) {
				for (MTTarget target : pTargets) {
					db.execSQL(request, new String[]{String.valueOf(target.getValue()), String.valueOf(target.getReference()), String.valueOf(target.getUserId()), String.valueOf(target.getTargetId())});
				}
			}

			db.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTTargetDAO", "error while saving target : " + e);
		} finally {
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Deletes every row whose profil_id equals the user's id. pUser is dereferenced inside the
	 * try; a null user raises a NullPointerException that is not caught here, though finally still
	 * closes the helper and clears the lock.
	 */
	public static void deleteTargetsForUser(Context pCtx, MTUser pUser) {
		QueriesLibrary dbHelper = null; 

		while (!MTUtils.takeBaseLock()){
			SystemClock.sleep(100);
		}

		try {
			dbHelper = new QueriesLibrary(pCtx);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL("BEGIN;");

			//--- create request
			String request = "DELETE FROM profilTarget " ;
			request += "WHERE profil_id = ? " ;

			db.execSQL(request, new String[]{pUser.getIdUser()});

			db.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTTargetDAO", "error while deleting target : " + e);
		} finally {
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			MTUtils.baseIsLocked = false;
		}

	}	

	/**
	 * Deletes the user's rows whose target_id equals pTargetId, which is the target type id and
	 * not the id_profilTarget row id.
	 */
	public static void deleteTargetForUser(Context pCtx, int pTargetId, MTUser pUser) {
		QueriesLibrary dbHelper = null; 

		while (!MTUtils.takeBaseLock()){
			SystemClock.sleep(100);
		}

		try {
			dbHelper = new QueriesLibrary(pCtx);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			db.execSQL("BEGIN;");

			//--- create request
			String request = "DELETE FROM profilTarget " ;
			request += "WHERE profil_id = ? " ;
			request += "AND target_id = ?" ;

			// Argument order matches the placeholders: user id first, then target id.
			db.execSQL(request, new String[]{pUser.getIdUser(), String.valueOf(pTargetId)});

			db.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTTargetDAO", "error while deleting target : " + e);
		} finally {
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			MTUtils.baseIsLocked = false;
		}

	}

	/**
	 * Copies every profilTarget row from the database named by QueriesLibrary.DB_NAME_OLD into the
	 * current database. It reads the rows of all users without joining the target table, then
	 * inserts them through addTargets.
	 */
	public static void patchTargets(Context pCtx) {
		QueriesLibrary dbHelper = null; 
		ArrayList<MTTarget> lTargets = null;

		while (!MTUtils.takeBaseLock()){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("WellnessCoach","exception", e);
			}
		}

		try {
			// The second constructor argument selects the old database file instead of the default
			// one.
			dbHelper = new QueriesLibrary(pCtx, QueriesLibrary.DB_NAME_OLD);
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			//--- create request
			String request = "SELECT " ;
			request += "COALESCE(id_profilTarget, 0), " ;
			request += "COALESCE(valueTarget, 0), " ;
			request += "COALESCE(valueReference, 0), " ;
			request += "COALESCE(profil_id, ''), " ;
			request += "COALESCE(target_id, 0) " ;
			request += "FROM profilTarget " ;

			// query DB
			Cursor mCursor = db.rawQuery(request, null);
			if (mCursor.moveToFirst()) {
				// lTargets points at the same list the loop fills, so it still holds the rows
				// after the cursor and helper are closed.
				ArrayList<MTTarget> objectsList = new ArrayList<MTTarget>();
				lTargets = objectsList;
				do {
					MTTarget obj = new MTTarget();
					obj.setId(mCursor.getInt(0));
					obj.setValue(mCursor.getDouble(1));
					obj.setReference(mCursor.getDouble(2));
					obj.setUserId(mCursor.getString(3));
					obj.setTargetId(mCursor.getInt(4));
					objectsList.add(obj);
				} while (mCursor.moveToNext());
			}

			if (mCursor != null) {
				mCursor.close();
			}

		} catch (SQLException e) {
			Log.v("MTTargetDAO", "error while getting targets : " + e);
		} finally {
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			MTUtils.baseIsLocked = false;
		}

		// copy the targets read from the old database into the current one
		if (lTargets != null && lTargets.size() > 0) {
			// Runs only after the finally above has cleared MTUtils.baseIsLocked, since addTargets
			// performs its own takeBaseLock wait. Old id_profilTarget values are not carried over
			// because addTargets does not insert that column.
			MTTargetDAO.addTargets(pCtx, lTargets);
		}

	}

}
