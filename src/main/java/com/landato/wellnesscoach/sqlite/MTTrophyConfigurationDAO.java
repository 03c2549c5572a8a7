/*
 * Keeps per-profile trophy counters as key/value rows in the trophies_configuration SQLite table,
 * and copies such rows over from an older database. Each of the four database methods waits on
 * MTUtils.takeBaseLock, polling every 100 ms, then opens a new QueriesLibrary and wraps its work
 * in BEGIN/COMMIT. In finally it closes the helper and clears MTUtils.baseIsLocked. increaseValue
 * reads through valueForKey and writes through setValueForKey, and each of those takes and
 * releases the lock separately. SQL errors are logged and never thrown to callers.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTTrophyConfiguration;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTTrophyConfigurationDAO {
	
	/**
	 * Strings used as the key column of trophies_configuration.
	 */
	public static String MTTrophyTargetCreate = "trophy_target_create";
	public static String MTTrophyCookingRecipeCount = "trophy_recipe_count";
	public static String MTTrophyShareCount = "trophy_share_count";
	public static String MTTrophyTargetReachedCount = "trophy_target_reached_count";
	
	/**
	 * Synchronized on the class, so two increaseValue calls cannot both read the same value
	 * between the separate read and write locks and lose an increment. A missing or empty value
	 * counts as 0, and an unparsable one is logged and also counts as 0. For example "4" becomes
	 * "5", while "" and "abc" both become "1"; at Integer.MAX_VALUE the addition wraps to
	 * Integer.MIN_VALUE.
	 */
	public static synchronized void increaseValue(Context context, String key, String idProfil) {
		int currentValue = 0;
		
		String value = MTTrophyConfigurationDAO.valueForKey(context, key, idProfil);
	    if (value != null && value.length() > 0)
	    {
	    	try {
		    	currentValue = Integer.parseInt(value);
	    	}catch(Exception e) {
	    		Log.e("WellnessCoach", "exception", e);
	    	}
	    }
	    
	    currentValue += 1;
	    setValueForKey(context, String.valueOf(currentValue), key, idProfil);
	}
	
	/**
	 * INSERT OR REPLACE adds a row, or lets SQLite replace a row that the new one clashes with on
	 * a uniqueness constraint; date and target_id are not given here.
	 */
	public static void setValueForKey(final Context context, final String value, final String key, final String idProfil) {

    	// Waits with no timeout until takeBaseLock succeeds, checking every 100 ms.
    	while (!MTUtils.takeBaseLock()) {
    		SystemClock.sleep(100);
    	}

    	QueriesLibrary base = null;

    	try {
	    	base = new QueriesLibrary(context);
	    	final SQLiteDatabase db = base.getReadableDatabase();
	    	// If an execSQL call throws SQLException, COMMIT is skipped and the catch only logs.
	    	db.execSQL("BEGIN;");

	    	String query = "INSERT OR REPLACE INTO trophies_configuration (";
	    	query += "key, ";
	    	query += "value, ";
	    	query += "profil_id ";
	    	query += ") VALUES (?, ?, ?)";

	    	db.execSQL(query, new String[] {key, value, idProfil});
	    	db.execSQL("COMMIT");
    	} catch(final SQLException e) {
            Log.v("MTTrophyConfigurationDAO", "error while setting value for key : " + e);
    	} finally {
    		if (base != null) {
				try {
					base.close();
				}catch(Exception e) {
		    		Log.e("WellnessCoach", "exception", e);
		    	}
			}

			// Clearing the flag in finally releases the lock even when the insert or close failed,
			// and doing it after close keeps another caller from opening the database while this
			// helper is still open.
			MTUtils.baseIsLocked = false;
    	}
    }
	
	/**
	 * Returns "" when no row matches or when the query fails; COALESCE also turns a NULL value
	 * into "". If several rows match, the loop keeps the last one the cursor returns.
	 */
	public static String valueForKey(final Context context, final String key, final String idProfil) {

    	String value = "";

    	while (!MTUtils.takeBaseLock()) {
    		try {
    			// An interrupt is only logged and the loop goes on waiting, so it does not cut the
    			// wait short.
    			Thread.sleep(100);
    		}
    		catch (InterruptedException e) {
    			Log.e("WellnessCoach", "exception", e);
    		}
    	}

    	QueriesLibrary base = null;
    	Cursor cursor = null;

    	try {
	    	base = new QueriesLibrary(context);
	    	final SQLiteDatabase db = base.getReadableDatabase();
	    	db.execSQL("BEGIN;");

	    	String query = "SELECT ";
	    	query += "COALESCE(value, '') ";
	    	query += "FROM trophies_configuration ";
	    	query += "WHERE key = ? ";
	    	query += "AND profil_id = ? ";

	    	cursor = db.rawQuery(query, new String[] {key, idProfil});

    	    if (cursor.moveToFirst()) {
    	      do {
    	    	  value = cursor.getString(0);
    	      } while (cursor.moveToNext());
    	    }

    	    if (cursor != null) {
        	    cursor.close();
        	}
    	    db.execSQL("COMMIT");
    	} catch(final SQLException e) {
            Log.v("MTTrophyConfigurationDAO", "error while getting VALUE FOR KEY : " + e);
    	} finally {
    		if (base != null) {
					try {
						base.close();
					}catch(Exception e) {
			    		Log.e("WellnessCoach", "exception", e);
			    	}
    		}

    		MTUtils.baseIsLocked = false;
    	}
    	return value;
    }
	
	/**
	 * Writes the whole list in one transaction, binding target_id as its decimal string; an empty
	 * list just commits nothing. An SQLException on any row stops the loop and skips COMMIT.
	 */
	public static void addConfigurations(final Context context, final ArrayList<MTTrophyConfiguration> trophyConfigurations) {
    	while (!MTUtils.takeBaseLock()) {
    		SystemClock.sleep(100);
    	}

    	QueriesLibrary base = null;

    	try {
	    	base = new QueriesLibrary(context);
	    	final SQLiteDatabase db = base.getReadableDatabase();
	    	db.execSQL("BEGIN;");

	    	String query = "INSERT OR REPLACE INTO trophies_configuration (";
	    	query += "key, ";
	    	query += "value, ";
	    	query += "profil_id, ";
	    	query += "date, ";
	    	query += "target_id ";
	    	query += ") VALUES (?, ?, ?, ?, ?)";

	    	for (MTTrophyConfiguration trophyConfiguration : trophyConfigurations) {
	    		db.execSQL(query, new String[] {trophyConfiguration.getKey(), trophyConfiguration.getValue(), trophyConfiguration.getIdProfil(), trophyConfiguration.getDate(), String.valueOf(trophyConfiguration.getIdTarget())});
	    	}

	    	db.execSQL("COMMIT");
    	} catch(final SQLException e) {
            Log.v("MTTrophyConfigurationDAO", "error while adding configurations trophies : " + e);
    	} finally {
    		if (base != null) {
				try {
					base.close();
				}catch(Exception e) {
		    		Log.e("WellnessCoach", "exception", e);
		    	}
			}

			MTUtils.baseIsLocked = false;
    	}
    }

    /**
     * Reads every row of the older database named by QueriesLibrary.DB_NAME_OLD. NULL text columns
     * become "" and a NULL target_id becomes 0; the list stays null when the table is empty or the
     * read fails.
     */
    public static void patchTrophiesConfigurations(final Context context) {
    	while (!MTUtils.takeBaseLock()) {
    		try {
    			Thread.sleep(100);
    		}
    		catch (InterruptedException e) {
    			Log.e("WellnessCoach", "exception", e);
    		}
    	}

    	QueriesLibrary base_old = null;
    	Cursor cursor_old = null;
    	ArrayList<MTTrophyConfiguration> trophiesConfiguration = null;

    	try {
	    	base_old = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
	    	final SQLiteDatabase db_old = base_old.getReadableDatabase();
	    	db_old.execSQL("BEGIN;");

	    	String query_old = "SELECT ";
	    	query_old += "COALESCE(key, ''), ";
	    	query_old += "COALESCE(value, ''), ";
	    	query_old += "COALESCE(profil_id, ''), ";
	    	query_old += "COALESCE(date, ''), ";
	    	query_old += "COALESCE(target_id, 0) ";
	    	query_old += "FROM trophies_configuration ";

    	    cursor_old = db_old.rawQuery(query_old, null);

    	    if (cursor_old.moveToFirst()) {
    	      trophiesConfiguration = new ArrayList<MTTrophyConfiguration>();
    	      do {
    	    	  MTTrophyConfiguration trophyConfiguration = new MTTrophyConfiguration();
    	    	  trophyConfiguration.setKey(cursor_old.getString(0));
    	    	  trophyConfiguration.setValue(cursor_old.getString(1));
    	    	  trophyConfiguration.setIdProfil(cursor_old.getString(2));
    	    	  trophyConfiguration.setDate(cursor_old.getString(3));
    	    	  trophyConfiguration.setIdTarget(cursor_old.getInt(4));

    	    	  trophiesConfiguration.add(trophyConfiguration);
    	      } while (cursor_old.moveToNext());
    	    }

    	    if (cursor_old != null) {
        	    cursor_old.close();
        	}
    	    db_old.execSQL("COMMIT");
    	} catch(final SQLException e) {
            Log.v("MTTrophyConfigurationDAO", "error while getting VALUE FOR KEY : " + e);
    	} finally {
    		if (base_old != null) {
					try {
						base_old.close();
					}catch(Exception e) {
			    		Log.e("WellnessCoach", "exception", e);
			    	}
    		}

    		MTUtils.baseIsLocked = false;
    	}

    	// Copied into the current database once the lock on the old one is released
    	if (trophiesConfiguration != null && trophiesConfiguration.size() > 0) {
    		// Reached only when the old table gave at least one row, so an empty or failed read
    		// skips the second round of locking.
    		addConfigurations(context, trophiesConfiguration);
    	}
    }

}
