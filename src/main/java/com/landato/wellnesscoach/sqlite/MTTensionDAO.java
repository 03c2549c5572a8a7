/*
 * Stores, reads, aggregates and deletes blood-pressure readings (heartbeat, systolic, diastolic)
 * in the SQLite table tensiometer, and reads the chart data from the tensiometer_hour,
 * tensiometer_day, tensiometer_month and tensiometer_year tables. Every method first spins on
 * MTUtils.takeBaseLock(), sleeping 100 ms between tries, then opens its own QueriesLibrary, runs
 * raw SQL and, in a finally block, closes the library and sets MTUtils.baseIsLocked back to false.
 * That flag is the only state the methods share, so a method must never call another one of them
 * while it holds the lock. Only android.database.SQLException is caught and logged, so callers see
 * failed SQL as an empty, null or zero result rather than an exception. patchTension is the one
 * place where two methods chain: it reads every row from the old database, releases the lock, then
 * hands the rows to saveTensions.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no fields; all members are static, and each call builds and closes its own QueriesLibrary
 * instead of keeping a connection open between calls.
 */
public class MTTensionDAO {

	/**
	 * Writes every reading in the list under the profile of userWhereAdd, ignoring each reading's
	 * own user id, and fills the source column; the lock is taken before the try block, so a wait
	 * that never ends also never reaches the finally.
	 */
	public static void saveTensions(Context context, ArrayList<MTTension> tensions, MTUser userWhereAdd) {
		// Wait until no other DAO call holds the database
		while (!MTUtils.takeBaseLock()) {
			SystemClock.sleep(100L);
		}

		QueriesLibrary queriesLibrary = null;

		try {
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase db = queriesLibrary.getWritableDatabase();

			// INSERT OR REPLACE makes a row that clashes with an existing row on a unique
			// constraint replace that row, so saving the same readings again updates them instead
			// of failing.
			String queryInsert = "INSERT OR REPLACE INTO tensiometer ( ";
			queryInsert += "id_tensiometer, ";
			queryInsert += "heartbeat, ";
			queryInsert += "systolic, ";
			queryInsert += "diastolic, ";
			queryInsert += "date, ";
			queryInsert += "profil_id, ";
			queryInsert += "timestamp, ";
			queryInsert += "source ";
			queryInsert += ") VALUES (?, ?, ?, ?, ?, ?, ?,?) ";

			// All inserts run in one explicit transaction; if any insert throws, COMMIT is skipped
			// and the catch only logs the error.
			db.execSQL("BEGIN;");
			for (MTTension tension : tensions) {
				// The timestamp column is derived from the reading's date through
				// MTUtils.getTimestamp, which keeps it matched with the date column; a null source
				// is bound as the text "null" because of the string concatenation.
				db.execSQL(queryInsert, new String[] { tension.getIdTension(), tension.getHearthbeat() + "", tension.getSystolic() + "", tension.getDiastolic() + "", QueriesLibrary.getSQLFormattedDate(tension.getDate(), true), userWhereAdd.getIdUser(), MTUtils.getTimestamp(tension.getDate()) + "",
						tension.getSource() + "" });
			}
			db.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while saving tensions : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			// The flag is cleared in the finally block, so a write failing with any exception
			// still releases it.
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Same batch write as the overload above, but each row keeps the reading's own user id and
	 * stores the device name in the device column instead of a source; patchTension relies on this
	 * overload.
	 */
	public static void saveTensions(Context context, ArrayList<MTTension> tensions) {
		while (!MTUtils.takeBaseLock()) {
			SystemClock.sleep(100L);
		}

		QueriesLibrary queriesLibrary = null;

		try {
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase db = queriesLibrary.getWritableDatabase();

			String queryInsert = "INSERT OR REPLACE INTO tensiometer ( ";
			queryInsert += "id_tensiometer, ";
			queryInsert += "heartbeat, ";
			queryInsert += "systolic, ";
			queryInsert += "diastolic, ";
			queryInsert += "date, ";
			queryInsert += "profil_id, ";
			queryInsert += "timestamp, ";
			queryInsert += "device ";
			queryInsert += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";

			db.execSQL("BEGIN;");
			for (MTTension tension : tensions) {
				// A reading without a device stores an empty device name rather than null.
				db.execSQL(queryInsert, new String[] { tension.getIdTension(), tension.getHearthbeat() + "", tension.getSystolic() + "", tension.getDiastolic() + "", QueriesLibrary.getSQLFormattedDate(tension.getDate(), true), tension.getIdUser(), MTUtils.getTimestamp(tension.getDate()) + "", tension.getDevice() != null ? tension.getDevice().getDeviceName():"" });
			}
			db.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while saving tensions : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Stores a single reading with a plain INSERT, so a reading whose key already exists raises an
	 * SQLException, which is logged, and the stored row stays unchanged.
	 */
	public static void addTension(Context context, MTTension tension) {
		while (!MTUtils.takeBaseLock()) {
			SystemClock.sleep(100L);
		}

		QueriesLibrary queriesLibrary = null;

		try {
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase db = queriesLibrary.getWritableDatabase();
			db.execSQL("BEGIN;");

			String queryInsert = "INSERT INTO tensiometer ( ";
			queryInsert += "id_tensiometer, ";
			queryInsert += "heartbeat, ";
			queryInsert += "systolic, ";
			queryInsert += "diastolic, ";
			queryInsert += "date, ";
			queryInsert += "profil_id, ";
			queryInsert += "timestamp, ";
			queryInsert += "device ";
			queryInsert += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";

			db.execSQL(queryInsert, new String[] { tension.getIdTension(), tension.getHearthbeat() + "", tension.getSystolic() + "", tension.getDiastolic() + "", QueriesLibrary.getSQLFormattedDate(tension.getDate(), true), tension.getIdUser(), MTUtils.getTimestamp(tension.getDate()) + "", tension.getDevice() != null ? tension.getDevice().getDeviceName():"" });
			db.execSQL("COMMIT");

		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while saving tensions : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Returns one page of a profile's readings, newest timestamp first; it returns null for a null
	 * user and an empty list when the page has no rows or the query fails.
	 */
	public static ArrayList<MTTension> getTensionsForUserLimit(Context context, MTUser userWhereAdd, int currentPage) {
		if (userWhereAdd == null) {
			return null;
		}
		// The first page holds 6 rows, the following ones 5 rows each
		int step = 6;
		int pageEnd = 0;
		// Page 0 reads rows 1 to 6; every later page n starts after 5n + 1 rows, so page 1 covers
		// rows 7 to 11 and page 2 covers rows 12 to 16, with no gap or overlap.
		if (currentPage == 0) {
			step = 6;
			pageEnd = 0;
		}
		else {
			pageEnd = 1;
			step = 5;
		}

		ArrayList<MTTension> resultList = new ArrayList<MTTension>();
		QueriesLibrary queriesLibrary = null;

		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}

			queriesLibrary = new QueriesLibrary(context);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			// SQLite reads LIMIT a,b as offset a and count b; for currentPage 2 this gives " LIMIT
			// 11,5".
			String queryLimit = " LIMIT " + (currentPage * step + pageEnd) + "," + step;
			// Column 6 (timestamp) is selected but never read; the loop below reads source from
			// index 7 and device from index 8.
			Cursor cursor = db.rawQuery("SELECT COALESCE(id_tensiometer, ''), heartbeat, systolic, diastolic, COALESCE(date, ''), COALESCE(profil_id, ''), timestamp, source, COALESCE(device, '') FROM tensiometer WHERE profil_id = ? ORDER BY timestamp DESC" + queryLimit, new String[] { userWhereAdd.getIdUser() });

			MTTension tensionItem = null;

			if (cursor.moveToFirst()) {
				do {
					tensionItem = new MTTension();
					tensionItem.setIdTension(cursor.getString(0));
					tensionItem.setHearthbeat(cursor.getInt(1));
					tensionItem.setSystolic(cursor.getDouble(2));
					tensionItem.setDiastolic(cursor.getDouble(3));
					tensionItem.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(4), false));
					tensionItem.setIdUser(cursor.getString(5));
					tensionItem.setSource(cursor.getString(7));
					// The device name goes into the object returned by getDevice(), so no new
					// device object is assigned here.
					tensionItem.getDevice().setDeviceName(cursor.getString(8));
					resultList.add(tensionItem);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.v("MTPedometerDAO", "error while getFormsForChartWithIdUser : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}

		return resultList;
	}

	/**
	 * Counts a profile's readings by stepping through every row of a SELECT *; the result is 0
	 * when the profile has none or the query fails.
	 */
	public static int getCount(Context context, MTUser currentUser) {
		int count = 0;
		QueriesLibrary queriesLibrary = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}

			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase db = queriesLibrary.getReadableDatabase();

			Cursor cursor = db.rawQuery("select * from tensiometer where profil_id  =? ", new String[] { currentUser.getIdUser() });
			if (cursor != null) {
				while (cursor.moveToNext() && !cursor.isClosed()) {
					count++;
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			Log.v("MTPedometerDAO", "error while getting pedometer for user : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}
		return count;
	}

	/**
	 * Loads all of a profile's readings, newest first; unlike the paged method it returns null,
	 * not an empty list, when the profile has no rows.
	 */
	public static ArrayList<MTTension> getTensionsForUser(Context context, MTUser userWhereAdd) {
		if (userWhereAdd == null) {
			return null;
		}
		ArrayList<MTTension> resultList = null;
		QueriesLibrary queriesLibrary = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}

			queriesLibrary = new QueriesLibrary(context);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			String selectQuery = "SELECT ";
			selectQuery += "COALESCE(id_tensiometer, ''), ";
			selectQuery += "heartbeat, ";
			selectQuery += "systolic, ";
			selectQuery += "diastolic, ";
			selectQuery += "COALESCE(date, ''), ";
			selectQuery += "COALESCE(profil_id, ''), ";
			selectQuery += "timestamp, ";
			selectQuery += "COALESCE(device, '') ";
			selectQuery += "FROM tensiometer ";
			selectQuery += "WHERE profil_id = ?";
			selectQuery += "ORDER BY timestamp DESC";
			// The query selects no source column, so index 7 here is COALESCE(device, '') and the
			// readings come back with no source set.
			Cursor cursor = db.rawQuery(selectQuery, new String[] { userWhereAdd.getIdUser() });
			if (cursor.moveToFirst()) {
				resultList = new ArrayList<MTTension>();

				MTTension tensionItem = null;
				do {
					tensionItem = new MTTension();
					tensionItem.setIdTension(cursor.getString(0));
					tensionItem.setHearthbeat(cursor.getInt(1));
					tensionItem.setSystolic(cursor.getDouble(2));
					tensionItem.setDiastolic(cursor.getDouble(3));
					tensionItem.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(4), false));
					tensionItem.setIdUser(cursor.getString(5));
					tensionItem.getDevice().setDeviceName(cursor.getString(7));

					resultList.add(tensionItem);
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while getting tension for user : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}

		return resultList;
	}

	/**
	 * Returns the single reading with the highest timestamp for the profile, or null when the user
	 * is null, the profile has no rows or the query fails.
	 */
	public static MTTension getLastTensionForUser(Context context, MTUser userWhereAdd) {
		if (userWhereAdd == null) {
			return null;
		}
		MTTension resultValue = null;
		QueriesLibrary queriesLibrary = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}

			queriesLibrary = new QueriesLibrary(context);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			String selectQuery = "SELECT ";
			selectQuery += "COALESCE(id_tensiometer, ''), ";
			selectQuery += "heartbeat, ";
			selectQuery += "systolic, ";
			selectQuery += "diastolic, ";
			selectQuery += "COALESCE(date, ''), ";
			selectQuery += "COALESCE(profil_id, ''), ";
			selectQuery += "timestamp, ";
			selectQuery += "COALESCE(device, '') ";
			selectQuery += "FROM tensiometer ";
			selectQuery += "WHERE profil_id = ?";
			selectQuery += "ORDER BY timestamp DESC ";
			// LIMIT 1 with the descending order keeps only the newest row, so moveToFirst decides
			// between a reading and null.
			selectQuery += "LIMIT 1";
			Cursor cursor = db.rawQuery(selectQuery, new String[] { userWhereAdd.getIdUser() });
			if (cursor.moveToFirst()) {
				resultValue = new MTTension();
				resultValue.setIdTension(cursor.getString(0));
				resultValue.setHearthbeat(cursor.getInt(1));
				resultValue.setSystolic(cursor.getDouble(2));
				resultValue.setDiastolic(cursor.getDouble(3));
				resultValue.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(4), false));
				resultValue.setIdUser(cursor.getString(5));
				resultValue.getDevice().setDeviceName(cursor.getString(7));
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while getting tension for user : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}

		return resultValue;
	}

	/**
	 * Loads the readings whose timestamp is at least minTimestampToLoad, newest first; device and
	 * source stay unset because neither column is selected, and the method returns null when
	 * nothing matches.
	 */
	public static ArrayList<MTTension> getTensionsForUserWithTimestamp(Context context, MTUser userWhereAdd, double minTimestampToLoad) {
		if (userWhereAdd == null) {
			return null;
		}
		ArrayList<MTTension> resultList = null;
		QueriesLibrary queriesLibrary = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}

			queriesLibrary = new QueriesLibrary(context);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			String selectQuery = "SELECT ";
			selectQuery += "COALESCE(id_tensiometer, ''), ";
			selectQuery += "heartbeat, ";
			selectQuery += "systolic, ";
			selectQuery += "diastolic, ";
			selectQuery += "COALESCE(date, ''), ";
			selectQuery += "COALESCE(profil_id, ''), ";
			selectQuery += "timestamp ";
			selectQuery += "FROM tensiometer ";
			selectQuery += "WHERE profil_id = ?";
			selectQuery += "AND timestamp >= ? ";
			selectQuery += "ORDER BY timestamp DESC";
			// The bound value is Java's text form of the double; a value of 10^7 or more is
			// written in exponent form, for example 1.5E9 for 1500000000.0.
			Cursor cursor = db.rawQuery(selectQuery, new String[] { userWhereAdd.getIdUser(), String.valueOf(minTimestampToLoad) });
			if (cursor.moveToFirst()) {
				resultList = new ArrayList<MTTension>();

				MTTension tensionItem = null;
				do {
					tensionItem = new MTTension();
					tensionItem.setIdTension(cursor.getString(0));
					tensionItem.setHearthbeat(cursor.getInt(1));
					tensionItem.setSystolic(cursor.getDouble(2));
					tensionItem.setDiastolic(cursor.getDouble(3));
					tensionItem.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(4), false));
					tensionItem.setIdUser(cursor.getString(5));

					resultList.add(tensionItem);
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while getting tension for user : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}

		return resultList;
	}

	/**
	 * Builds chart points for one period; the table, the string form of the range bounds and the
	 * row filter all depend on period ("Day", "Year", "All" or any other value, which uses the
	 * daily table). The result always carries the formatted start and end dates and target 0, and
	 * its data list stays null when no usable range is available.
	 */
	public static MTDatasForGraphResult getTensionsForChartWithIdUser(MainActivity activity, MTUser currentUser, String period, String dayPeriod, long minTimeTarget) {
		MTDatasForGraphResult datasToReturn = null;
		ArrayList<MTDataForGraph> mTDatasArray = null;
		QueriesLibrary queriesLibrary = null;
		// The helper is expected to return two epoch-millisecond values, the start and the end of
		// the period; any other shape skips the whole query block.
		ArrayList<Long> listTimestampTime = MTUtils.getTimestampsWithPeriod(period, 0, minTimeTarget);

		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}

			queriesLibrary = new QueriesLibrary(activity);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			String startDate = "";
			String endDate = "";

			if (listTimestampTime != null && listTimestampTime.size() == 2) {
				mTDatasArray = new ArrayList<MTDataForGraph>();
				MTDataForGraph item = null;

				Date startDateToSend = new Date(listTimestampTime.get(0));
				Date endDateToSend = new Date(listTimestampTime.get(1));
				Locale currentLocale = MTUtils.getCurrentLocale(activity);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
				startDate = formatter.format(startDateToSend);
				endDate = formatter.format(endDateToSend);

				boolean isDayPeriod = period.contentEquals("Day");
				// The table holding daily rows is the default, used for every period that is not
				// "Day", "Year" or "All".
				String tableName = "tensiometer_day";

				if (isDayPeriod) {
					tableName = "tensiometer_hour";
					// A day is split into slots matched against the hourly table: "1" covers
					// 03:00:00 to 10:59:59, "2" covers 11:00:00 to 15:59:59, "3" runs from
					// 16:00:00 to 01:59:59 of the next day, and "4" compares against hour prefixes
					// " 00" and " 23".
					if (dayPeriod.contentEquals("1")) {
						startDate += " 03:00:00";
						endDate += " 10:59:59";
					}
					else if (dayPeriod.contentEquals("2")) {
						startDate += " 11:00:00";
						endDate += " 15:59:59";
					}
					else if (dayPeriod.contentEquals("3")) {
						// Evening period ends on the following day
						startDate += " 16:00:00";
						// Adding 24 × 3,600,000 ms moves the end forward one day before it is
						// formatted again as yyyy-MM-dd, so the slot ends at 01:59:59 on the day
						// after the period's end date.
						endDate = endDateToSend.getTime() + 24 * 3_600_000L + "";
						Date date = new Date(Long.valueOf(endDate));
						endDate = formatter.format(date);
						endDate += " 01:59:59";
					}
					else if (dayPeriod.contentEquals("4")) {
						startDate += " 00";
						endDate += " 23";
					}
				}
				else if (period.contentEquals("Year")) {
					tableName = "tensiometer_month";
					// The monthly table is matched on yyyy-MM, so the 10-character yyyy-MM-dd
					// strings lose their last three characters, "-dd", and become 7 characters
					// long.
					if ((startDate.length() == endDate.length()) && (startDate.length() == 10)) {
						startDate = startDate.substring(0, startDate.length() - 3);
						endDate = endDate.substring(0, endDate.length() - 3);
					}
				}
				else if (period.contentEquals("All")) {
					tableName = "tensiometer_year";
				}

				String selectQuery = "SELECT ";
				selectQuery += "COALESCE(date_view, ''), ";
				selectQuery += "COALESCE(systolic, 0), ";
				selectQuery += "COALESCE(diastolic, 0), ";
				selectQuery += "COALESCE(heartbeat,0) ";
				selectQuery += "FROM " + tableName + " ";
				selectQuery += "WHERE profil_id = ? ";

				if (period.contentEquals("Day")) {
					selectQuery += "AND date_view >= ? ";
					selectQuery += "AND date_view <= ? ";
					selectQuery += "ORDER BY date_view ASC;";
				}
				else if (!listTimestampTime.get(0).equals(listTimestampTime.get(1)))// for periode other than 1 day
				{
					// For a multi-day range, the lower bound moves back to the user's latest
					// date_view before startDate, and the upper bound moves forward to the
					// earliest date_view after endDate. COALESCE falls back to the range's own
					// bound when no such row exists, so the result can hold one extra row on each
					// side.
					selectQuery += "AND date_view >= COALESCE((";
					selectQuery += "SELECT MAX(date_view) ";
					selectQuery += "FROM " + tableName + " ";
					selectQuery += "WHERE profil_id = ? ";
					selectQuery += "AND date_view < ?), ?) ";
					selectQuery += "AND date_view <= COALESCE((";
					selectQuery += "SELECT MIN(date_view) ";
					selectQuery += "FROM " + tableName + " ";
					selectQuery += "WHERE profil_id = ? ";
					selectQuery += "AND date_view > ?), ?) ";
					selectQuery += "ORDER BY date_view ASC;";
				}

				Cursor cursor = null;

				if (period.contentEquals("Day")) {
					cursor = db.rawQuery(selectQuery, new String[] { currentUser.getIdUser(), startDate, endDate });
				}
				else if (!listTimestampTime.get(0).equals(listTimestampTime.get(1)))// for periode other than 1 day
				{
					// The parameters follow the placeholders in text order: outer profil_id, inner
					// profil_id, inner date_view < startDate, fallback startDate, then the same
					// three for the upper bound with endDate.
					cursor = db.rawQuery(selectQuery, new String[] { currentUser.getIdUser(), currentUser.getIdUser(), startDate, startDate, currentUser.getIdUser(), endDate, endDate });
				}
				else {
					// When start and end are equal and the period is not "Day", the query has only
					// the profil_id filter, so it returns every row of the chosen table for the
					// user.
					cursor = db.rawQuery(selectQuery, new String[] { currentUser.getIdUser() });
				}

				if (cursor.moveToFirst()) {
					do {
						String date = cursor.getString(0);
						double v1 = cursor.getDouble(1);
						double v2 = cursor.getDouble(2);
						double v3 = cursor.getDouble(3);
						item = new MTDataForGraph();
						item.setDate(date);
						// Systolic and diastolic are converted from the stored standard unit with
						// MTUnitUtils and then cut to int, so a converted 119.8 becomes 119.
						item.setValue1((int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", v1, false));
						item.setValue2((int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", v2, false));
						// Math.rint rounds halves to the even neighbour, so a heartbeat of 72.5
						// gives 72.0 and 73.5 gives 74.0.
						item.setValue3(Math.rint(v3));

						if (period.contentEquals("Year")) {
							if (date.length() > 4) {
								// For "Year", a point is kept only if its four-digit year is at
								// least the year of startDate; this drops an earlier neighbour row
								// pulled in by the range extension.
								int year = Integer.valueOf(date.substring(0, 4));
								int yearLastValue = Integer.valueOf(startDate.substring(0, 4));
								if (year >= yearLastValue) {
									if (v1 > 0 && v2 > 0) {
										mTDatasArray.add(item);
									}
								}
							}
						}
						else {
							// The COALESCE to 0 in the query makes rows with a missing or zero
							// systolic or diastolic fail this check, so they never reach the
							// chart.
							if (v1 > 0 && v2 > 0) {
								mTDatasArray.add(item);
							}
						}
					} while (cursor.moveToNext());
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while getTensionsForChartWithIdUser : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}

		//Set start/end date
		Locale currentLocale = MTUtils.getCurrentLocale(activity);
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", currentLocale);
		String startDateString = "";
		String endDateString = "";

		try {
			// DateFormat.format accepts a Number as epoch milliseconds; when listTimestampTime is
			// null, the exception is caught and both strings stay empty.
			startDateString = formatter.format(listTimestampTime.get(0));
			endDateString = formatter.format(listTimestampTime.get(1));
		} catch (Exception ex) {
			startDateString = "";
		}

		datasToReturn = new MTDatasForGraphResult();
		datasToReturn.setStartDateString(startDateString);
		datasToReturn.setEndDateString(endDateString);
		datasToReturn.setTarget(0);
		datasToReturn.setDatas(mTDatasArray);

		return datasToReturn;
	}

	/**
	 * Returns [average heartbeat, average systolic, average diastolic] over the daily rows in the
	 * period. The order differs from the chart values, which start with systolic. The result is
	 * null when the user is null, the period gives no two-element range, or the query fails.
	 */
	public static ArrayList<Double> getAverageTensionsWithIdUser(Context context, MTUser currentUser, String period, long minTimeTarget) {
		if (currentUser == null) {
			return null;
		}

		QueriesLibrary queriesLibrary = null;
		ArrayList<Double> resultList = null;
		ArrayList<Long> listTimestampTime = MTUtils.getTimestampsWithPeriod(period, 0, minTimeTarget);

		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}

			queriesLibrary = new QueriesLibrary(context);

			Cursor cursor = null;
			SQLiteDatabase db = queriesLibrary.getReadableDatabase();

			if (listTimestampTime != null && listTimestampTime.size() == 2) {
				Date startDateToSend = new Date(listTimestampTime.get(0));
				Date endDateToSend = new Date(listTimestampTime.get(1));
				Locale currentLocale = MTUtils.getCurrentLocale(context);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
				String startDate = formatter.format(startDateToSend);
				String endDate = formatter.format(endDateToSend);

				String queryChart = "SELECT ";
				queryChart += "AVG(heartbeat), ";
				queryChart += "AVG(systolic), ";
				queryChart += "AVG(diastolic) ";
				queryChart += "FROM tensiometer_day ";
				queryChart += "WHERE profil_id = ? ";
				queryChart += "AND date_view >= ? ";
				queryChart += "AND date_view <= ? ";
				// An aggregate with no GROUP BY yields exactly one row, so the loop adds exactly
				// three values even when no day matches and every AVG is NULL.
				queryChart += "LIMIT 1 ";

				cursor = db.rawQuery(queryChart, new String[] { currentUser.getIdUser(), startDate, endDate });

				if (cursor.moveToFirst()) {
					resultList = new ArrayList<Double>();
					do {
						resultList.add(cursor.getDouble(0));
						resultList.add(cursor.getDouble(1));
						resultList.add(cursor.getDouble(2));
					} while (cursor.moveToNext());
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while getting tension for user : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}

		return resultList;
	}

	/**
	 * Finds the profile of the most recent reading, across all profiles, whose systolic and
	 * diastolic both lie within 20 of the pattern's values; the result is an empty string when no
	 * reading qualifies or the query fails.
	 */
	public static String getNearestUserWithTension(Context context, MTTension tensionPattern) {
		String idUser = "";
		QueriesLibrary queriesLibrary = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}
			queriesLibrary = new QueriesLibrary(context);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			String selectQuery = "SELECT ";
			selectQuery += "COALESCE(profil_id, '') ";
			selectQuery += "FROM tensiometer ";
			selectQuery += "WHERE systolic >= ? AND ";
			selectQuery += "systolic <= ? AND ";
			selectQuery += "diastolic >= ? AND ";
			selectQuery += "diastolic <= ? ";
			selectQuery += "ORDER BY timestamp DESC ";
			selectQuery += "LIMIT 1";
			// For a pattern of 120 over 80, the window is systolic 100 to 140 and diastolic 60 to
			// 100, both bounds included.
			int marginForTolerance = 20;
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { tensionPattern.getSystolic() - marginForTolerance + "",
							tensionPattern.getSystolic() + marginForTolerance + "",
							tensionPattern.getDiastolic() - marginForTolerance + "",
							tensionPattern.getDiastolic() + marginForTolerance + "" });

			// LIMIT 1 means this loop runs at most once and keeps the newest match.
			if (cursor.moveToFirst()) {
				do {
					idUser = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while getting nearest user for tension : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}
		return idUser;
	}

	/**
	 * Counts readings or days for a trophy test between two yyyy-MM-dd strings, which are compared
	 * as text against strftime('%Y-%m-%d') or date_view; returns 0 on no rows or failure.
	 */
	public static int getCountTensionForTrophiesValue(Context context, String idUser, String minTimeForTest, String maxTimeForTest, int targetForTrophy) {
		int resultValue = 0;

		QueriesLibrary queriesLibrary = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}

			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			String queryCount = "SELECT ";
			String queryEnd = "";

			// With a target, count the days reaching it; otherwise count the days with data
			if (targetForTrophy > 0) {
				// Each group is one calendar day of the date column, and HAVING keeps only the
				// days inside the range whose reading count reaches the target.
				queryCount += "count(1) ";
				queryCount += "FROM tensiometer ";
				queryCount += "WHERE profil_id = ? ";
				queryCount += "GROUP BY strftime('%Y-%m-%d', date) ";
				queryCount += "HAVING strftime('%Y-%m-%d', date) >= ? ";
				queryCount += "AND strftime('%Y-%m-%d', date) <= ? ";
				queryEnd += "AND count(1) >= ? ";
			}
			else {
				queryCount += "count(date_view) ";
				queryCount += "FROM tensiometer_day ";
				queryCount += "WHERE profil_id = ? ";
				queryCount += "AND date_view >= ? ";
				queryCount += "AND date_view <= ? ";
				queryEnd += "LIMIT 1 ";
			}
			queryCount += queryEnd;

			// The array length follows the number of placeholders: four with a target, three
			// without; a null idUser is bound as the text "null" because of the concatenation.
			String[] params = new String[targetForTrophy > 0 ? 4 : 3];
			params[0] = idUser + "";
			params[1] = minTimeForTest + "";
			params[2] = maxTimeForTest + "";
			if (targetForTrophy > 0) {
				params[3] = targetForTrophy + "";
			}
			Cursor cursor = db.rawQuery(queryCount, params);

			if (cursor.moveToFirst()) {
				do {
					// The counts of all returned rows are added up, so with a target the result is
					// the total number of readings on the qualifying days; days with 3, 1 and 2
					// readings and target 2 give 3 + 2 = 5. Without a target there is a single row
					// holding the number of daily rows in the range.
					resultValue += cursor.getInt(0);

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while getting count tension by period : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}
		return resultValue;
	}

	/**
	 * Deletes the one reading whose id_tensiometer matches; a missing id deletes nothing and
	 * raises no error.
	 */
	public static void deleteTension(Context context, MTTension tension) {
		while (!MTUtils.takeBaseLock()) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException error) {
				Log.e("WellnessCoach", "exception", error);
			}
		}
		QueriesLibrary queriesLibrary = null;
		try {
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			String[] params = new String[] { tension.getIdTension() };

			db.execSQL("DELETE FROM tensiometer WHERE id_tensiometer = ?", params);
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while deleting tension : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Deletes every reading, of any profile, whose date falls on the given day; day must use
	 * yyyy-MM-dd so it equals the strftime output.
	 */
	public static void deleteTensionByDay(Context context, String day) {
		while (!MTUtils.takeBaseLock()) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException error) {
				Log.e("WellnessCoach", "exception", error);
			}
		}

		QueriesLibrary queriesLibrary = null;
		try {
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			String[] params = new String[] { day };

			db.execSQL("DELETE FROM tensiometer WHERE STRFTIME ('%Y-%m-%d', [date]) = ?", params);
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while deleting tension : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Deletes the readings one statement at a time with no explicit transaction, so if one delete
	 * fails the loop stops and the rows already deleted stay deleted.
	 */
	public static void deleteTensions(Context context, ArrayList<MTTension> tensions) {
		while (!MTUtils.takeBaseLock()) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException error) {
				Log.e("WellnessCoach", "exception", error);
			}
		}

		QueriesLibrary queriesLibrary = null;
		try {
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase db = queriesLibrary.getReadableDatabase();

			for (MTTension item : tensions) {
				String[] params = new String[] { item.getIdTension() };

				db.execSQL("DELETE FROM tensiometer WHERE id_tensiometer = ?", params);
			}

		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while deleting tension : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Deletes the readings whose profil_id is the literal '0', the value this method treats as
	 * belonging to no user.
	 */
	public static void deleteTensionWithNoUser(Context context) {
		while (!MTUtils.takeBaseLock()) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException error) {
				Log.e("WellnessCoach", "exception", error);
			}
		}
		QueriesLibrary queriesLibrary = null;
		try {
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			db.execSQL("DELETE FROM tensiometer WHERE profil_id = '0'");
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while deleting tension : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Copies every reading from the database named by QueriesLibrary.DB_NAME_OLD into the current
	 * one through saveTensions; the stored timestamp is not read but recomputed from each date
	 * when the rows are saved.
	 */
	public static void patchTension(Context context) {
		ArrayList<MTTension> resultList = null;
		QueriesLibrary queriesLibrary = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException error) {
					Log.e("WellnessCoach", "exception", error);
				}
			}
			// Read the tensions from the old database to copy them into the current one
			queriesLibrary = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();
			String selectQuery = "SELECT ";
			selectQuery += "COALESCE(id_tensiometer, ''), ";
			selectQuery += "heartbeat, ";
			selectQuery += "systolic, ";
			selectQuery += "diastolic, ";
			selectQuery += "COALESCE(date, ''), ";
			selectQuery += "COALESCE(profil_id, ''), ";
			selectQuery += "timestamp, ";
			selectQuery += "COALESCE(device, '') ";
			selectQuery += "FROM tensiometer ";
			// No WHERE clause and no bound arguments, so every profile's rows are copied.
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				resultList = new ArrayList<MTTension>();

				MTTension tensionItem = null;
				do {
					tensionItem = new MTTension();
					tensionItem.setIdTension(cursor.getString(0));
					tensionItem.setHearthbeat(cursor.getInt(1));
					tensionItem.setSystolic(cursor.getDouble(2));
					tensionItem.setDiastolic(cursor.getDouble(3));
					tensionItem.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(4), false));
					tensionItem.setIdUser(cursor.getString(5));
					tensionItem.getDevice().setDeviceName(cursor.getString(7));

					resultList.add(tensionItem);
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.v("MTTensionDAO", "error while getting tension for user : " + e);
		} finally {
			try {
				if (queriesLibrary != null) {
					queriesLibrary.close();
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			MTUtils.baseIsLocked = false;
		}

		// This call must come after the finally block has cleared the lock: saveTensions waits on
		// the same flag, and calling it while the lock is still held would make it wait forever.
		if (resultList != null && resultList.size() > 0) {
			saveTensions(context, resultList);
		}
	}
}
