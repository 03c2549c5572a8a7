/*
 * Reads activity rows from the sports table into MTMetEntity objects with a localized label and
 * type, either every row or only those whose icon matches a name. Both public methods run the same
 * steps in order: take the shared flag through waitForDatabaseUnlock, build the SQL, run it, map
 * the rows with extractMetEntitiesFromCursor, then close the helper and clear the flag in finally.
 * Unlike the other DAOs, they return an empty list, not null, when nothing is found or the query
 * fails.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTMetEntity;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTMetDao {

	/**
	 * Returns the rows whose icon equals iconName in lower case. A null or empty iconName adds no
	 * filter, so every row is returned, as in getAllMetList.
	 */
	public static ArrayList<MTMetEntity> getMetList(Context context, String iconName) {
		ArrayList<MTMetEntity> metList = new ArrayList<MTMetEntity>();
		QueriesLibrary queriesLibrary = null;
		
		try {
			waitForDatabaseUnlock();
			queriesLibrary = new QueriesLibrary(context);
			
			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			
			String req = buildMetQuery(iconName, context);
			
			Log.w("getMetList: ", req);
			
			Cursor cursor = db.rawQuery(req, null);

			// The inner finally closes the cursor even if mapping a row throws.
			if (cursor != null) {
				try {
					extractMetEntitiesFromCursor(cursor, metList);
				} finally {
					cursor.close();
				}
			}
			
		} catch (SQLException e) {
			Log.e("WellnessCoach", "获取MET数据错误", e);
		} finally {
			closeQueryLibrary(queriesLibrary);
			// The finally block clears the flag on every exit, including errors. The flag was
			// always taken by waitForDatabaseUnlock before the try body continued.
			MTUtils.baseIsLocked = false;
		}
		
		return metList;
	}

	public static ArrayList<MTMetEntity> getAllMetList(Context context) {
		ArrayList<MTMetEntity> metList = new ArrayList<MTMetEntity>();
		QueriesLibrary queriesLibrary = null;

		try {
			waitForDatabaseUnlock();
			queriesLibrary = new QueriesLibrary(context);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();

			String req = buildAllMetQuery(context);

			Log.w("getAllMetList: ", req);

			Cursor cursor = db.rawQuery(req, null);

			if (cursor != null) {
				try {
					extractMetEntitiesFromCursor(cursor, metList);
				} finally {
					cursor.close();
				}
			}

		} catch (SQLException e) {
			Log.e("WellnessCoach", "获取MET数据错误", e);
		} finally {
			closeQueryLibrary(queriesLibrary);
			MTUtils.baseIsLocked = false;
		}

		return metList;
	}

	/**
	 * Blocks until this caller holds the flag, retrying every 100 ms. An interruption is logged
	 * and polling continues, so the method never returns without the flag.
	 */
	private static void waitForDatabaseUnlock() {
		while (true) {
			// The flag is tested and taken in one step so only one caller gets past the wait.
			if (MTUtils.takeBaseLock()) {
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("WellnessCoach", "等待数据库锁时被中断", e);
			}
		}
	}

	private static String buildAllMetQuery(Context context) {
		String languageCode = MTUserDAO.getLanguageCode(context);
		
		// The column order must match the indexes 0 to 5 read in extractMetEntitiesFromCursor.
		String req = "SELECT "
			+ "COALESCE(" + languageCode + "_libelle, ''), "
			+ "COALESCE(" + languageCode + "_type, ''), "
			+ "COALESCE(description, ''), "
			+ "COALESCE(id, 0), "
			+ "COALESCE(MET, 0), "
			+ "COALESCE(icon, '') "
			+ "FROM sports";

		return req;
	}

	private static String buildMetQuery(String iconName, Context context) {
		String languageCode = MTUserDAO.getLanguageCode(context);
		
		String req = "SELECT "
				+ "COALESCE("
				+ languageCode
				+ "_libelle, ''), "
				+ "COALESCE("
				+ languageCode
				+ "_type, ''), "
				+ "COALESCE(description, ''), "
				+ "COALESCE(id, 0), "
				+ "COALESCE(MET, 0), " 
				+ "COALESCE(icon, '') "
				+ "FROM sports";

		// The name is lowercased and its single quotes are doubled before it is placed in the
		// literal. E.g. "Run's" becomes WHERE icon = 'run''s'.
		if (iconName != null && !iconName.isEmpty()) {
			req = req + " WHERE icon = '" + iconName.toLowerCase().replace("'", "''") + "'";
		}

		return req;
	}

	/**
	 * Appends to the caller's list and leaves it unchanged when the cursor is empty. MET is read
	 * as a float from index 4, and the icon at index 5 is stored as the name.
	 */
	private static void extractMetEntitiesFromCursor(Cursor cursor, ArrayList<MTMetEntity> metList) {
		if (cursor.moveToFirst()) {
			do {
				MTMetEntity metEntity = new MTMetEntity();
				metEntity.setLibelle(cursor.getString(0));
				metEntity.setType(cursor.getString(1));
				metEntity.setDescription(cursor.getString(2));
				metEntity.setId(cursor.getInt(3));
				metEntity.setMet(cursor.getFloat(4));
				metEntity.setName(cursor.getString(5));
				metList.add(metEntity);
			} while (cursor.moveToNext());
		}
	}

	/**
	 * A close failure is only logged, so the flag release that follows in the callers' finally
	 * blocks still runs.
	 */
	private static void closeQueryLibrary(QueriesLibrary queriesLibrary) {
		if (queriesLibrary != null) {
			try {
				queriesLibrary.close();
			} catch (Exception e) {
				Log.e("WellnessCoach", "关闭查询库异常", e);
			}
		}
	}
}
