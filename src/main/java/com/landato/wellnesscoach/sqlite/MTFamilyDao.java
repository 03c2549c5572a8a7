/*
 * Stores a user's family members in the local SQLite family table and reads them back as
 * MemberResponse.MembersEntity objects. Every method that touches the database first spins on
 * MTUtils.takeBaseLock, sleeping 100 ms between tries, then opens a fresh QueriesLibrary. In its
 * finally block it closes that library and clears MTUtils.baseIsLocked, so these calls take turns
 * on that shared flag. Rows are tied to an owner through profil_id: saving writes it, while
 * reading and bulk deletion filter on it. patchFamilys reads every row from the old database and
 * then passes each one to saveFamilys on the current database.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class MTFamilyDao {

	/**
	 * Save the list of familys to the database linked to the given user
	 * 
	 * @param context
	 * @param familys
	 * @param user
	 */
	@SuppressWarnings("unused")
	public static void saveFamilys(final Context context,
			final List<MemberResponse.MembersEntity> familys,
			final MTUser user) {
		// Waits for the shared base lock, retrying every 100 ms until takeBaseLock succeeds; the
		// finally block below releases it.
		while (!MTUtils.takeBaseLock()) {
			SystemClock.sleep(100);
		}
		QueriesLibrary library = null;
		try {
			library = new QueriesLibrary(context);
			final SQLiteDatabase db = library.getWritableDatabase();

			final String FAMILY_TABLE = "family";
			final String CLM_FAMILY_ID = "id_family";
			final String CLM_FAMILY_RELATION = "realtion";
			final String CLM_FAMILY_NAME = "familyUserName";
			final String CLM_FAMILY_DATE = "date";
			final String CLM_FAMILY_BIRTHDAY = "birthday";
			final String CLM_FAMILY_USER_ID = "memberId";

			// All inserts run inside one transaction and are committed together by the COMMIT
			// below; a SQLException jumps to the catch before COMMIT runs.
			db.execSQL("BEGIN;");

			// Columns are listed in the order the bind array fills them: profil_id, id_family,
			// memberId, familyUserName, date, birthday, realtion. INSERT OR REPLACE overwrites a
			// row that conflicts on a unique constraint instead of failing.
			String insertFamilyQuery = "INSERT OR REPLACE INTO "
					+ FAMILY_TABLE + " (" + " profil_id, ";

			insertFamilyQuery += CLM_FAMILY_ID + ", ";
			insertFamilyQuery += CLM_FAMILY_USER_ID + ", ";
			insertFamilyQuery += CLM_FAMILY_NAME + ", ";
			insertFamilyQuery += CLM_FAMILY_DATE + ", ";
			insertFamilyQuery += CLM_FAMILY_BIRTHDAY + ", ";
			insertFamilyQuery += CLM_FAMILY_RELATION + " ";

			// Seven placeholders, one per listed column; every bound value is passed as a String.
			insertFamilyQuery += ") VALUES (?, ?, ?, ?, ?, ?, ?) ";

			for (final MemberResponse.MembersEntity family : familys) {
				// profil_id comes from the user's id through string concatenation, so a null id is
				// stored as the text "null". String.valueOf does the same for a null name,
				// birthday or relation.
				db.execSQL(insertFamilyQuery, new String[] { "" + user.getIdUser(),// profil_id
						String.valueOf(family.getFamilyId()),
						String.valueOf(family.getMemberId()),
						String.valueOf(family.getFamilyUserName()),
						QueriesLibrary.getSQLFormattedDate(family.getDate(),
								true), String.valueOf(family.getBirthday()),
						String.valueOf(family.getRelation()) });

			}

			db.execSQL("COMMIT");
		} catch (final SQLException e) {
			// The failure is only logged; the method returns normally, so the caller cannot tell
			// whether anything was saved.
			Log.v("MTFamilyDao", "error while saving familys : " + e);
		} finally {
			try {
				if (library != null) {
					library.close();
				}
			} catch (final Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			// Clearing the flag in finally releases the lock even after a failure, so the next
			// waiting call can proceed.
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Save the list of familys to the database, using each member id as profile id
	 * 
	 * @param context
	 * @param publicFamilys
	 */
	@SuppressWarnings("unused")
	public static void saveFamilys(final Context context,
			final ArrayList<MemberResponse.MembersEntity> publicFamilys) {
		while (!MTUtils.takeBaseLock()) {
			SystemClock.sleep(100);
		}
		QueriesLibrary library = null;
		try {
			library = new QueriesLibrary(context);
			final SQLiteDatabase db = library.getWritableDatabase();

			final String FAMILY_TABLE = "family";
			final String CLM_FAMILY_ID = "id_family";
			final String CLM_FAMILY_RELATION = "realtion";
			final String CLM_FAMILY_NAME = "familyUserName";
			final String CLM_FAMILY_DATE = "date";
			final String CLM_FAMILY_BIRTHDAY = "birthday";
			final String CLM_FAMILY_USER_ID = "memberId";

			// As in the user variant, the whole batch is committed at once by the COMMIT below.
			db.execSQL("BEGIN;");

			String insertFamilyQuery = "INSERT OR REPLACE INTO "
					+ FAMILY_TABLE + " (" + " profil_id, ";

			insertFamilyQuery += CLM_FAMILY_ID + ", ";
			insertFamilyQuery += CLM_FAMILY_USER_ID + ", ";
			insertFamilyQuery += CLM_FAMILY_NAME + ", ";
			insertFamilyQuery += CLM_FAMILY_DATE + ", ";
			insertFamilyQuery += CLM_FAMILY_BIRTHDAY + ", ";
			insertFamilyQuery += CLM_FAMILY_RELATION;

			insertFamilyQuery += ") VALUES (?, ?, ?, ?, ?, ?, ?) ";

			// This variant files each member under its own member id as profil_id.
			for (final MemberResponse.MembersEntity publicFamily : publicFamilys) {
				// profil_id and memberId both receive getMemberId. For example, member 42 is
				// stored with profil_id "42" and memberId "42", so getFamilysForUser later finds
				// it for a user whose id is "42".
				db.execSQL(insertFamilyQuery, new String[] {
						String.valueOf(publicFamily.getMemberId()),
						String.valueOf(publicFamily.getFamilyId()),
						String.valueOf(publicFamily.getMemberId()),
						String.valueOf(publicFamily.getFamilyUserName()),
						QueriesLibrary.getSQLFormattedDate(
								publicFamily.getDate(), true),
						String.valueOf(publicFamily.getBirthday()),
						String.valueOf(publicFamily.getRelation()) });

			}

			db.execSQL("COMMIT");

		} catch (final SQLException e) {
			Log.v("MTFamilyDao", "error while saving familys : " + e);
		} finally {
			try {
				if (library != null) {
					library.close();
				}
			} catch (final Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Delete all the familys from the database for the given user
	 * 
	 * @param context
	 * @param user
	 */
	public static void deleteFamilysWithUser(final Context context, final MTUser user) {
		// An interrupted sleep is logged and the loop keeps retrying rather than giving up the
		// wait.
		while (!MTUtils.takeBaseLock()) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				Log.e("WellnessCoach", "exception", e);
			}
		}
		QueriesLibrary library = null;
		try {
			library = new QueriesLibrary(context);
			final SQLiteDatabase db = library.getReadableDatabase();
			// Removes every row owned by this user id; no matching rows is not an error.
			final String whereClause = "DELETE FROM family WHERE profil_id = ?";
			db.execSQL(whereClause, new String[] { "" + user.getIdUser() });
		} catch (final SQLException e) {
			Log.v("MTWorkoutDAO", "error while deleting sports : " + e);
		} finally {
			try {
				if (library != null) {
					library.close();
				}
			} catch (final Exception e) {
				Log.e("WellnessCoach", "exception", e);

			}
			MTUtils.baseIsLocked = false;
		}
	}

	public static void deleteFamily(final Context context, final MemberResponse.MembersEntity family) {
		while (!MTUtils.takeBaseLock()) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				Log.e("WellnessCoach", "exception", e);
			}
		}
		QueriesLibrary library = null;
		try {
			library = new QueriesLibrary(context);
			final SQLiteDatabase db = library.getReadableDatabase();
			// Matches on id_family alone, whatever the owner. The id is written into the statement
			// as a quoted literal rather than bound.
			final String whereClause = "DELETE FROM family WHERE id_family = '"
					+ family.getFamilyId() + "'";
			db.execSQL(whereClause);
		} catch (final SQLException e) {
			Log.v("MTWorkoutDAO", "error while deleting sports : " + e);
		} finally {
			try {
				if (library != null) {
					library.close();
				}
			} catch (final Exception e) {
				Log.e("WellnessCoach", "exception", e);

			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Update the family's user name
	 * 
	 * @param context
	 * @param family
	 */
	public static void updateFamily(final Context context, final MemberResponse.MembersEntity family) {
		while (!MTUtils.takeBaseLock()) {
			SystemClock.sleep(100);
		}
		QueriesLibrary library = null;
		try {
			library = new QueriesLibrary(context);
			final SQLiteDatabase db = library.getWritableDatabase();

			final String FAMILY_TABLE = "family";

			db.execSQL("BEGIN;");
			// Only familyUserName changes; the other columns keep their stored values. If no row
			// has this id_family, nothing is updated and no exception is raised.
			final String request = "UPDATE " + FAMILY_TABLE
					+ " SET familyUserName = ? WHERE id_family = ?";
			db.execSQL(request,
					new String[] { family.getFamilyUserName(),
							String.valueOf(family.getFamilyId()) });

			db.execSQL("COMMIT");
		} catch (final SQLException e) {
			Log.v("MTUserDAO", "error while update token : " + e);
		} finally {
			try {
				if (library != null) {
					library.close();
				}
			} catch (final Exception e) {
				Log.e("WellnessCoach", "exception", e);

			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Get the list of user's familys
	 * 
	 * @param context
	 * @param user
	 * @return the familys, or null if the user is null or has none
	 */
	public static ArrayList<MemberResponse.MembersEntity> getFamilysForUser(
			final Context context, final MTUser user) {
		// A null user returns null before the lock is taken, so the lock is never held in that
		// case.
		if (user == null) {
			return null;
		}

		while (!MTUtils.takeBaseLock()) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				Log.e("WellnessCoach", "exception", e);
			}
		}
		QueriesLibrary library = null;
		ArrayList<MemberResponse.MembersEntity> familys = null;
		try {
			library = new QueriesLibrary(context);
			final SQLiteDatabase db = library.getReadableDatabase();

			final String CLM_FAMILY_ID = "id_family";
			final String CLM_FAMILY_USER_ID = "memberId";
			final String CLM_FAMILY_NAME = "familyUserName";
			// "Date" names the same column the save methods write as "date", because SQLite column
			// names are case-insensitive.
			final String CLM_FAMILY_DATE = "Date";
			final String CLM_FAMILY_BIRTHDAY = "birthday";
			final String CLM_FAMILY_RELATION = "realtion";
			final String FAMILY_TABLE = "family";

			String query = "SELECT ";
			// COALESCE turns a NULL into an empty string. familyUserName and memberId are selected
			// without it, so a NULL name comes back as null.
			query += "COALESCE(" + CLM_FAMILY_ID + ", ''), ";
			query += "COALESCE(" + CLM_FAMILY_RELATION + ", ''), ";
			query += CLM_FAMILY_NAME + ", ";
			query += "COALESCE(" + CLM_FAMILY_DATE + ", ''), ";
			query += "COALESCE(" + CLM_FAMILY_BIRTHDAY + ", ''), ";
			query += CLM_FAMILY_USER_ID + " ";
			query += "FROM " + FAMILY_TABLE + " ";
			query += "WHERE profil_id = ?";

			final String profileId = user.getIdUser();
			// Filters on the user's id as a string, matching the text that the save methods bind
			// into profil_id.
			final Cursor cursor = db.rawQuery(query, new String[] { profileId });

			// When no rows match, familys stays null rather than an empty list, so callers must
			// check for null. It also stays null after a logged SQLException.
			if (cursor.moveToFirst()) {
				familys = new ArrayList<>();
				do {
					final MemberResponse.MembersEntity familyTemp = new
                            MemberResponse.MembersEntity();
					// Cursor indexes follow the SELECT order: 0 id, 1 relation, 2 name, 3 date, 4
					// birthday, 5 memberId.
					familyTemp.setFamilyId(cursor.getInt(0));
					familyTemp.setRelation(cursor.getString(1));
					familyTemp.setFamilyUserName(cursor.getString(2));
					// Reading passes false to getSQLFormattedDate, while the save methods pass
					// true for the same column.
					familyTemp.setDate(QueriesLibrary
							.getSQLFormattedDate(cursor.getString(3), false));
					familyTemp.setBirthday(cursor.getString(4));
					familyTemp.setMemberId(cursor.getInt(5));
					familys.add(familyTemp);

				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (final SQLException e) {
			Log.v("MTFamilyDao", "error while getting familys for user : " + e);
		} finally {
			try {
				if (library != null) {
					library.close();
				}
			} catch (final Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			MTUtils.baseIsLocked = false;
		}
		return familys;
	}

	/**
     * Copies the familys from the old database into the current one.
     *
     * @param context
     */
    public static void patchFamilys(final Context context) {
        ArrayList<MemberResponse.MembersEntity> familys = null;
        // the old profil_id of each row read, in the same order
        final ArrayList<String> owners = new ArrayList<>();

        // Retrieve familys from the old database
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        QueriesLibrary library = null;
        try {
            // Opens the database named by DB_NAME_OLD instead of the default one, so rows are read
            // from the old store.
            library = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            final SQLiteDatabase db = library.getReadableDatabase();

            final String CLM_FAMILY_ID = "id_family";
            final String CLM_FAMILY_USER_ID = "memberId";
            final String CLM_FAMILY_NAME = "familyUserName";
            final String CLM_FAMILY_DATE = "Date";
            final String CLM_USER_ID = "profil_id";
            final String CLM_FAMILY_BIRTHDAY = "birthday";
            final String CLM_FAMILY_RELATION = "realtion";
            final String FAMILY_TABLE = "family";


            // Also selects profil_id, and has no WHERE clause, so rows of every owner are read.
            String query = "SELECT ";
            query += "COALESCE(" + CLM_FAMILY_ID + ", ''), ";
            query += "COALESCE(" + CLM_FAMILY_RELATION + ", ''), ";
            query += CLM_FAMILY_NAME + ", ";
            query += "COALESCE(" + CLM_FAMILY_DATE + ", ''), ";
            query += "COALESCE(" + CLM_USER_ID + ", ''), ";
            query += "COALESCE(" + CLM_FAMILY_BIRTHDAY + ", ''), ";
            query += CLM_FAMILY_USER_ID + " ";
            query += "FROM " + FAMILY_TABLE + " ";


            final Cursor cursor = db
                    .rawQuery(query, null);

            if (cursor.moveToFirst()) {
                familys = new ArrayList<>();
                do {
                    final MemberResponse.MembersEntity familyTemp = new
                            MemberResponse.MembersEntity();
                    // Indexes are shifted by the extra profil_id column: 0 id, 1 relation, 2 name,
                    // 3 date, 4 profil_id, 5 birthday, 6 memberId.
                    familyTemp.setFamilyId(cursor.getInt(0));
                    familyTemp.setRelation(cursor.getString(1));
                    familyTemp.setFamilyUserName(cursor.getString(2));
                    familyTemp.setDate(QueriesLibrary
                            .getSQLFormattedDate(cursor.getString(3), false));
                    familyTemp.setBirthday(cursor.getString(5));
                    familyTemp.setMemberId(cursor.getInt(6));
                    familys.add(familyTemp);
                    // owners is filled in step with familys, so owners.get(i) is the profil_id of
                    // familys.get(i). A NULL profil_id arrives as an empty string through
                    // COALESCE.
                    owners.add(cursor.getString(4));

                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (final SQLException e) {
            Log.v("MTFamilyDao", "error while getting familys for user : " + e);
        } finally {
            try {
                if (library != null) {
                    library.close();
                }
            } catch (final Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // The lock must be released here before the save loop starts, because each saveFamilys
            // call below takes the same lock itself.
            MTUtils.baseIsLocked = false;
        }

        // Save them in the new database
        if (familys != null && familys.size() > 0) {
            // Each copied row is filed under its old profil_id, so its owner finds it again.
            for (int i = 0; i < familys.size(); i++) {
                // Builds a throwaway MTUser carrying only the old profil_id, so saveFamilys files
                // the row under that owner. For example, old rows owned by "7", "7" and "9" become
                // three calls with those three ids.
                final MTUser owner = new MTUser();
                owner.setIdUser(owners.get(i));
                // subList(i, i + 1) passes a one-element list. Each row therefore gets its own
                // lock wait and its own transaction, and a failed row does not stop the rows after
                // it.
                MTFamilyDao.saveFamilys(context, familys.subList(i, i + 1), owner);
            }
        }
    }

}
