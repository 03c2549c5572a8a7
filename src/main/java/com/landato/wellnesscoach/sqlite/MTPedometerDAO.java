/*
 * Reads, sums, deletes and writes step-counter records in the app's SQLite database, turning
 * cursor rows into MTPedometer objects and into totals for lists, charts and trophies. Raw
 * readings live in the pedometer table, while day, hour and month totals are read from
 * pedometer_day, pedometer_hour and pedometer_month. Every method that opens the database first
 * polls MTUtils.takeBaseLock with 100 ms sleeps and opens a fresh QueriesLibrary. In its finally
 * block it closes that helper and clears MTUtils.baseIsLocked, and calls to other database methods
 * are made only after that flag is cleared. Dates pass through QueriesLibrary.getSQLFormattedDate,
 * with false when reading and true when writing, and rows with profil_id '0' are handled as
 * readings not yet linked to a user.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MTPedometerDAO {

	private static final String TAG = "MTPedometerDAO";
	
	/**
	 * Returns the user's readings with more than zero steps, newest first, or null when the user
	 * is null, no row matches or the query fails before the first row. Each row becomes a new
	 * MTPedometer with its source and device name.
	 */
	public static ArrayList<MTPedometer> getPedometersForUser(Context context, MTUser mUser) {
		ArrayList<MTPedometer> mPedometers = null;
		
		if (mUser == null) {
			return null;
		}
		
		QueriesLibrary sqlLib = null;
		try {
			// Polls the shared flag every 100 ms until takeBaseLock succeeds. An interrupt is only
			// logged and the loop keeps waiting, so the method never goes on without the flag.
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			// A new helper is opened on each call and closed in finally, so no connection outlives
			// the method.
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();
			
			String sql = "";
			sql += "SELECT ";
			// COALESCE turns NULL columns into '' or 0, so the getString, getInt and getDouble
			// calls below always receive a concrete value.
			sql += "COALESCE(id_pedometer, ''), ";
			sql += "COALESCE(step, 0), ";
			sql += "COALESCE(calories, 0), ";
			sql += "COALESCE(distance, 0), ";
			sql += "COALESCE(uptime, 0), ";
			sql += "COALESCE(date, ''), ";
			sql += "COALESCE(profil_id, ''), ";
			sql += "COALESCE(timestamp, 0), ";
			sql += "COALESCE(source, ''), ";
			sql += "COALESCE(device, '') ";
			sql += "FROM pedometer ";
			sql += "WHERE profil_id = ? ";
			sql += "AND step > 0 ";
			// Rows that share the same second collapse into one. The other columns are not
			// aggregated, so SQLite takes them from a single row of that group. Example: two
			// readings stamped in the same second give one MTPedometer.
			sql += "GROUP BY strftime('%Y-%m-%d %H:%M:%S', date) ";
			sql += "ORDER BY strftime('%Y-%m-%d %H:%M:%S', date) DESC ";
		
			Cursor c = db.rawQuery(sql, new String[] {mUser.getIdUser()});
			
			// moveToFirst is false on an empty result, which leaves the list null rather than
			// empty, so callers must check for null.
			if (c.moveToFirst()) {
				mPedometers = new ArrayList<MTPedometer>();
				
				do {
					MTPedometer mPedometer = new MTPedometer();
					
					mPedometer.setIdPedometer(c.getString(0));
					mPedometer.setStep(c.getInt(1));
					mPedometer.setCalories(c.getDouble(2));
					mPedometer.setDistance(c.getDouble(3));
					mPedometer.setUptime(c.getDouble(4));
					// The date is converted in the read mode of getSQLFormattedDate;
					// savePedometers uses the write mode for the reverse step.
					mPedometer.setDate(QueriesLibrary.getSQLFormattedDate(c.getString(5), false));
					
					mPedometer.setIdUser(c.getString(6));
					mPedometer.setSource(c.getString(8));
					mPedometer.getDevice().setDeviceName(c.getString(9));
					mPedometers.add(mPedometer);
				} while (c.moveToNext());
			}
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			// An SQLException is only logged, and the method then returns whatever list was built
			// before the failure.
			Log.v(TAG, "error while getting pedometer for user : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			// Cleared in finally, so an SQLException or any runtime exception still releases the
			// flag for callers waiting in the polling loop.
			MTUtils.baseIsLocked = false;
		}
		
		return mPedometers;
	}
	
	/**
	 * Builds one record per clock hour for the given profile id, taking the hour's MAX of step,
	 * calories, distance, uptime and date. Example: readings of 300 and 800 steps at 10:05 and
	 * 10:40 give one entry with 800 steps and the 10:40 date. Unlike getPedometersForUser, it
	 * keeps zero-step rows and does not check idUser for null.
	 */
	public static ArrayList<MTPedometer> getFormsMaxHourWithIdUser(Context context, String idUser) {
		ArrayList<MTPedometer> mPedometers = null;
		QueriesLibrary sqlLib = null;
		try {	
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();

			String sql = "";
			sql += "SELECT ";
			sql += "COALESCE(id_pedometer, ''), ";
			sql += "MAX(step), ";
			sql += "MAX(calories), ";
			sql += "MAX(distance), ";
			sql += "MAX(uptime), ";
			sql += "MAX(date), ";
			// Id, profile, timestamp and device are bare columns next to the MAX aggregates, so
			// SQLite fills them from a single row of that hour.
			sql += "COALESCE(profil_id, ''), ";
			sql += "COALESCE(timestamp, 0), ";
			sql += "COALESCE(device, '') ";
			sql += "FROM pedometer ";
			sql += "WHERE profil_id = ? ";
			sql += "GROUP BY strftime('%Y-%m-%d %H', date) ";
			sql += "ORDER BY date DESC ";

			Cursor c = db.rawQuery(sql, new String[] {idUser});
			
			if (c.moveToFirst()) {
				mPedometers = new ArrayList<MTPedometer>();
				
				do {
					MTPedometer mPedometer = new MTPedometer();
					
					mPedometer.setIdPedometer(c.getString(0));
					mPedometer.setStep(c.getInt(1));
					mPedometer.setCalories(c.getDouble(2));
					mPedometer.setDistance(c.getDouble(3));
					mPedometer.setUptime(c.getDouble(4));
					mPedometer.setDate(QueriesLibrary.getSQLFormattedDate(c.getString(5), false));
					mPedometer.setIdUser(c.getString(6));
					// Index 8 is the device column here because this query selects no source
					// column, unlike getPedometersForUser.
					mPedometer.getDevice().setDeviceName(c.getString(8));
					mPedometers.add(mPedometer);
				} while (c.moveToNext());
			}
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting pedometer for user : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}

		return mPedometers;
	}
	
	/**
	 * Returns the user's readings whose timestamp is at or after the given value, newest timestamp
	 * first. Only id, counts, date and user id are set, so source, device and timestamp keep the
	 * MTPedometer defaults. A null user, no match or an early query failure gives null.
	 */
	public static ArrayList<MTPedometer> getPedometersForUserWithTimestamp(Context context, MTUser mUser, double timestamp) {
		ArrayList<MTPedometer> mPedometers = null;
		
		if (mUser == null) {
			return null;
		}
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();
			
			String sql = "";
			sql += "SELECT ";
			sql += "COALESCE(id_pedometer, ''), ";
			sql += "step, ";
			sql += "calories, ";
			sql += "distance, ";
			sql += "uptime, ";
			sql += "COALESCE(date, ''), ";
			sql += "COALESCE(profil_id, ''), ";
			sql += "timestamp ";
			sql += "FROM pedometer ";
			sql += "WHERE profil_id = ? ";
			sql += "AND timestamp >= ? ";
			sql += "ORDER BY timestamp DESC";

			// The double threshold is bound as text through String.valueOf, so a whole value such
			// as 1500 becomes "1500.0" before SQLite compares it with the timestamp column.
			Cursor c = db.rawQuery(sql, new String[] { mUser.getIdUser(), String.valueOf(timestamp)});
			
			if (c.moveToFirst()) {
				mPedometers = new ArrayList<MTPedometer>();
				
				do {
					MTPedometer mPedometer = new MTPedometer();
					
					mPedometer.setIdPedometer(c.getString(0));
					mPedometer.setStep(c.getInt(1));
					mPedometer.setCalories(c.getDouble(2));
					mPedometer.setDistance(c.getDouble(3));
					mPedometer.setUptime(c.getDouble(4));
					mPedometer.setDate(QueriesLibrary.getSQLFormattedDate(c.getString(5), false));
					mPedometer.setIdUser(c.getString(6));
					
					mPedometers.add(mPedometer);
				} while (c.moveToNext());
			}
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting pedometer for user : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}
		
		return mPedometers;
	}
	
	
	
	/**
	 * Counts the daily rows, for all profiles, whose calories are above zero by walking the cursor
	 * one row at a time. Returns 0 when the table is empty or the query fails.
	 */
	public static int getCount(Context context) {
		int count = 0;
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();

			String sql = "";
			sql += "select * from pedometer_day ";
			sql += "where calories >0";

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor != null) {
				while (cursor != null && cursor.moveToNext() && !cursor.isClosed()) {
			    	count++;
			    }

		        if (cursor != null)
		        	cursor.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting pedometer for user : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}

		return count;
	}

	/**
	 * Returns the user's single most recent reading, ordered by its parsed date, with timestamp
	 * and source set. Returns null for a null user, no rows or a query failure.
	 */
	public static MTPedometer getLastFormWithIdUser(Context context, MTUser mUser) {
		MTPedometer mPedometer = null;
		
		if (mUser == null) {
			return null;
		}
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();

			String sql = "";
			sql += "SELECT ";
			sql += "COALESCE(id_pedometer, ''), ";
			sql += "COALESCE(step, 0), ";
			sql += "COALESCE(calories, 0), ";
			sql += "COALESCE(distance, 0), ";
			sql += "COALESCE(uptime, 0), ";
			sql += "COALESCE(date, ''), ";
			sql += "COALESCE(profil_id, ''), ";
			sql += "COALESCE(timestamp, 0), ";
			sql += "COALESCE(device, ''), ";
			sql += "COALESCE(source, '') ";
			sql += "FROM pedometer ";
			sql += "WHERE profil_id = ? ";
			// Dates that strftime cannot parse give NULL, which SQLite sorts below every real
			// value. Under DESC such rows are picked only when no row has a date that parses.
			sql += "ORDER BY strftime('%Y-%m-%d %H:%M:%S', date) DESC ";
			sql += "LIMIT 1";

			Cursor c = db.rawQuery(sql, new String[] {mUser.getIdUser()});
			
			if (c.moveToFirst()) {
				// LIMIT 1 means this loop runs at most once.
				do {
					mPedometer = new MTPedometer();
					
					mPedometer.setIdPedometer(c.getString(0));
					mPedometer.setStep(c.getInt(1));
					mPedometer.setCalories(c.getDouble(2));
					mPedometer.setDistance(c.getDouble(3));
					mPedometer.setUptime(c.getDouble(4));
					mPedometer.setDate(QueriesLibrary.getSQLFormattedDate(c.getString(5), false));
					mPedometer.setIdUser(c.getString(6));
					mPedometer.setTimestamp(c.getLong(7));
					mPedometer.setSource(c.getString(9));
				} while (c.moveToNext());
			}
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting last pedometer for user : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}

		if (mPedometer != null) {
			MTWorkoutDAO.getTotalCaloriesForDay(context, mUser, mPedometer.getDate(), "phonevally");
		}
		
		return mPedometer;
	}
	
	/**
	 * Reads the user's daily rows with steps above zero in ascending date_view order. It keeps
	 * date_view exactly as stored instead of passing it through getSQLFormattedDate, and also
	 * reads the device name and maxdate. Returns null when nothing matches, the user is null or
	 * the query fails.
	 */
	public static ArrayList<MTPedometer> getNewPedometersForUser(Context context, MTUser mUser) {
		ArrayList<MTPedometer> mPedometers = null;
		
		if (mUser == null) {
			return null;
		}
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();
			
			String sql = "";
			sql += "SELECT ";
			sql += "COALESCE(date_view, ''), ";
			sql += "COALESCE(step, 0), ";
			sql += "COALESCE(device, ''), ";
			sql += "COALESCE(maxdate, '') ";
			sql += "FROM pedometer_day ";
			sql += "WHERE profil_id = ? ";
			sql += "AND step > 0 ";
			sql += "ORDER BY date_view ASC ";
		
			Cursor c = db.rawQuery(sql, new String[] {mUser.getIdUser()});
			
			if (c.moveToFirst()) {
				mPedometers = new ArrayList<MTPedometer>();
				
				do {
					MTPedometer mPedometer = new MTPedometer();
					mPedometer.setDate(c.getString(0));
					mPedometer.setStep(c.getInt(1));
					mPedometer.getDevice().setDeviceName(c.getString(2));
					mPedometer.setMaxdate(c.getString(3));
					
					mPedometers.add(mPedometer);
				} while (c.moveToNext());
			}
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting new pedometer : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}
		
		return mPedometers;
	}
	
	/**
	 * Finds the most recent reading, across all profiles, whose step count is within 500 of the
	 * given one, and returns its profil_id, or "" when nothing matches or the query fails.
	 * Example: 3200 steps searches 2700 to 3700 inclusive. A null mPedometer throws
	 * NullPointerException, which is not caught here, though finally still clears the flag.
	 */
	public static String getNearestUserWithPedometer(Context context, MTPedometer mPedometer) {
		String idUser = "";
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();
			
			String sql = "";
			sql += "SELECT ";
			sql += "COALESCE(profil_id, '') ";
			sql += "FROM pedometer ";
			sql += "WHERE step >= ? AND ";
			sql += "step <= ? ";
			sql += "ORDER BY timestamp DESC ";
			sql += "LIMIT 1 ";

			// Both bounds are bound as text. A count below 500 gives a negative lower bound, which
			// simply lets in every lower count.
			Cursor c = db.rawQuery(sql, new String[] {String.valueOf(mPedometer.getStep() - 500), String.valueOf(mPedometer.getStep() + 500)});
			
			if (c.moveToFirst()) {
				do {
					idUser = c.getString(0);
				} while (c.moveToNext());
			}
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting nearest user for pedometer : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			MTUtils.baseIsLocked = false;
		}
		
		return idUser;
	}
	  
	/**
	 * Returns one page of five daily rows for the user, newest first, between the fixed start date
	 * in the code and today. The list is empty, never null, when nothing matches or the query
	 * fails; only a null user returns null.
	 */
	public static ArrayList<MTPedometer> getFormsForUserLimit(Context context, MTUser mUser, int limitStart, int limitEnd) {
		if (mUser == null) {
			return null;
		}
		
		ArrayList<MTPedometer> mPedometers = new ArrayList<MTPedometer>();
		long endDate = System.currentTimeMillis(); 
		long startDate = MTUtils.timeToUnix("2010-01-01 00:00:00");
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();
			
			String tableName = "pedometer_day";
			
			Date startD = new Date(startDate);
			Date endD = new Date(endDate);
			
			// yyyy-MM-dd strings sort as text in the same order as the days, which lets the
			// date_view bounds below work as a date range.
			SimpleDateFormat filterDateFormat = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
			
			String start = filterDateFormat.format(startD);
			// Row offset of the page: five rows per limitStart step plus limitEnd extra rows.
			// Example: limitStart 2 and limitEnd 1 give offset 11, so LIMIT 11,5 returns rows 12
			// to 16.
			int menu = (5 * limitStart) + limitEnd;
			String end = filterDateFormat.format(endD);
			String sql = "";
			sql += "SELECT ";
			sql += "COALESCE(date_view, ''), ";
			sql += "COALESCE(step, 0), ";
			sql += "COALESCE(calories, 0), ";
			sql += "COALESCE(distance, 0), ";
			sql += "COALESCE(uptime, 0), ";
			sql += "COALESCE(maxdate, ''), ";
			sql += "COALESCE(source, '') ";
			sql += "FROM ";
			sql += tableName+" ";
			sql += "WHERE profil_id = ? ";
			sql += "AND date_view >= ? ";
			sql += "AND date_view <= ? ";
			sql += "ORDER BY date_view DESC";
			

			sql += " LIMIT "+menu+",5";
			
			String[] args = { mUser.getIdUser(), ""+start, end };
			
			String sqlForLog = sql;
			
			Log.w("getFormsForUserLimit: ", sqlForLog);
			Cursor c = db.rawQuery(sql, args);
			
			if (c.moveToFirst()) {
				do{
					MTPedometer mPedometer = new MTPedometer();
					mPedometer.setDate(c.getString(0));
					// The step value is read as a double and cast, so any fractional part stored
					// in the daily row is cut toward zero.
					mPedometer.setStep((int)c.getDouble(1));
					mPedometer.setCalories(c.getDouble(2));
					mPedometer.setDistance(c.getDouble(3));
					mPedometer.setUptime(c.getDouble(4));
					mPedometer.setMaxdate(c.getString(5));
					mPedometer.setSource(c.getString(6));
					mPedometers.add(mPedometer);
				}while (c.moveToNext());
			} 
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getFormsForChartWithIdUser : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			MTUtils.baseIsLocked = false;
		}
		
		return mPedometers;
	}
	
	/**
	 * Builds chart points of steps per period for the range that dateFormToUse and dateSelected
	 * select, then adds the user's first Form target and the start and end dates as dd/MM/yyyy.
	 * The result object is never null. Its data list is null when getTimestampsWithPeriod does not
	 * return exactly two bounds, and empty when no rows match.
	 */
	public static MTDatasForGraphResult getFormsForChartWithIdUser(Context context, MTUser mUser, String dateFormToUse, long dateSelected) {
		ArrayList<MTDataForGraph> mDatas = null;
		ArrayList<Long> datetimes = MTUtils.getTimestampsWithPeriod(dateFormToUse, 0, dateSelected);
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();
			
			String tableName = "pedometer_day";
			
			// datetimes must hold a start and an end in milliseconds; any other shape skips the
			// query entirely.
			if (datetimes != null && datetimes.size() == 2) {
				mDatas = new ArrayList<MTDataForGraph>();
				
				Date mStartDate = new Date(datetimes.get(0));
				Date mEndDate = new Date(datetimes.get(1));
				
				SimpleDateFormat filterDateFormat = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
				
				StringBuilder start = new StringBuilder();
				start.append(filterDateFormat.format(mStartDate));
				StringBuilder end = new StringBuilder();
				end.append(filterDateFormat.format(mEndDate));

				// Day reads hourly rows, so the bounds gain an hour suffix: yyyy-MM-dd 00 to
				// yyyy-MM-dd 23 covers the whole day. Month keeps pedometer_day, Year switches to
				// pedometer_month, and any other value keeps the pedometer_day default set above.
				if (dateFormToUse.contentEquals("Day")) {
					tableName = "pedometer_hour";
					start.append(" 00");
					end.append(" 23");
				} else if (dateFormToUse.contentEquals("Month")) {
					  tableName = "pedometer_day";
				} else if (dateFormToUse.contentEquals("Year")) {
					  tableName = "pedometer_month";
				}
				
				String sql = "";
				sql += "SELECT ";
				sql += "COALESCE(date_view, ''), ";
				sql += "COALESCE(step, 0) ";
				sql += "FROM ";
				sql += tableName+" ";
				sql += "WHERE profil_id = ? ";
				sql += "AND date_view >= ? ";
				sql += "AND date_view <= ? ";
				sql += "ORDER BY date_view ASC;";

				String[] args = new String[3];
				args[0] = mUser.getIdUser();
				
				// Monthly rows are keyed by month, so only the first seven characters of each
				// bound are kept. Example: a bound shaped yyyy-MM-dd becomes yyyy-MM.
				if (dateFormToUse.contentEquals("Year")) {
					args[1] = start.toString().substring(0, 7);
					args[2] = end.toString().substring(0, 7);
				} else {
					args[1] = start.toString();
					args[2] = end.toString();
				}
				
				// replace rewrites every occurrence of date_view, in SELECT, WHERE and ORDER BY
				// alike, so the monthly query uses date_view_2 throughout.
				if (tableName.contentEquals("pedometer_month") == true) {
					sql = sql.replace("date_view", "date_view_2");
				}
				
				Cursor c = db.rawQuery(sql, args);
				
				if (c.moveToFirst()) {
					do {
						String date = c.getString(0);
						double value1 = c.getDouble(1);
						
						MTDataForGraph data = new MTDataForGraph();
						data.setDate(date);
						data.setValue1(value1);
						
						mDatas.add(data);
					} while (c.moveToNext());
				} 
				
				if (c != null) {
					c.close();
				}
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getFormsForChartWithIdUser : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			MTUtils.baseIsLocked = false;
		}
		
		// on récupère l'objectif de base de cumul de pas
		int targetSteps = 0;
		// Called after the finally block has cleared the base flag, so this method no longer holds
		// it. Only the first returned target counts, cut to an int; with no target the value stays
		// 0.
		ArrayList<MTTarget> mTargets = MTTargetDAO.getTargetsForUser(context, mUser, "Form");
		
		if (mTargets != null && mTargets.size() > 0) {
			targetSteps = (int)mTargets.get(0).getValue();
		}
		
		// Recherche des dates de début et de fin (afin de les afficher sur le graph
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));
		
		String beginDateString = "";
		String endDateString = "";
		
		// When datetimes is null or too short, get throws and both strings fall back to "".
		// DateFormat.format accepts the Long as milliseconds.
		try {
			beginDateString = sdf.format(datetimes.get(0));
			endDateString = sdf.format(datetimes.get(1));
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
			beginDateString = "";
			endDateString = "";
		}
		
		MTDatasForGraphResult mResult = new MTDatasForGraphResult();
		mResult.setStartDateString(beginDateString);
		mResult.setEndDateString(endDateString);
		mResult.setTarget(targetSteps);
		mResult.setDatas(mDatas);
		
		return mResult;
	}
	
	/**
	 * Sums steps, calories, uptime and distance over the user's daily rows between the start and
	 * end days of the period. Stores them as Double values under steps, calories, uptime and
	 * distance, with the start day as dd/MM/yyyy under date. Returns null for a null user, when
	 * the period does not give two bounds, or when the query fails.
	 */
	public static HashMap<String, Object> getCumulFormWithIdUser(Context context, MTUser mUser, String dateFormToUse, long dateSelected) {
		if (mUser == null) {
			return null;
		}
		
		HashMap<String, Object> results = null;
		Cursor c = null;
		ArrayList<Long> datetimes = MTUtils.getTimestampsWithPeriod(dateFormToUse, 0, dateSelected);
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();
			
			if (datetimes != null && datetimes.size() == 2) {
				Date mStartDate = new Date(datetimes.get(0));
				Date mEndDate = new Date(datetimes.get(1));
				
				SimpleDateFormat filterDateFormat = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));
				
				String start = filterDateFormat.format(mStartDate);
				String end = filterDateFormat.format(mEndDate);
				String sql = "";
				sql += "SELECT ";
				// An aggregate without GROUP BY yields exactly one row even when no day matches,
				// so the loop below runs once and results is created whenever the query succeeds.
				sql += "SUM(step), ";
				sql += "SUM(calories), ";
				sql += "SUM(uptime), ";
				sql += "SUM(distance) ";
				sql += "FROM pedometer_day ";
				sql += "WHERE profil_id = ? ";
				sql += "AND date_view >= ? ";
				sql += "AND date_view <= ? ";
				sql += "LIMIT 1 ";
						
				c = db.rawQuery(sql, new String[] { mUser.getIdUser(), start, end });
				
				if (c.moveToFirst()) {
					results = new HashMap<String, Object>();
					do {
						results.put("steps", c.getDouble(0));
						results.put("calories", c.getDouble(1));
						results.put("uptime", c.getDouble(2));
						results.put("distance", c.getDouble(3));
						String beginDateString = "";
						
						if (datetimes != null && datetimes.size() == 2) {
							beginDateString = dateFormat.format(mStartDate);
						}
						
						results.put("date", beginDateString);
					} while (c.moveToNext());
				}
				
				if (c != null) {
					c.close();
				}
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting pedometer values for user : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			MTUtils.baseIsLocked = false;
		}
		
		return results;
	}
	
	/**
	 * Sums steps, calories, uptime and distance over the user's daily rows. The day range is
	 * applied only when both dates are given; if either date is null, every day of the profile is
	 * summed. A null user or a failed query gives null.
	 */
	public static HashMap<String, Double> getCumulFormForTrophiesWithIdUser(Context context, MTUser mUser, Date mStartDate, Date mEndDate) {
		if (mUser == null) {
			return null;
		}
		
		HashMap<String, Double> results = null;
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();
			
			String start = "";
			String end = "";
			
			if (mStartDate != null && mEndDate != null) {
				SimpleDateFormat filterDateFormat = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));

				start = filterDateFormat.format(mStartDate);
				end = filterDateFormat.format(mEndDate);
			}
			
			String sql = "";
			sql += "SELECT ";
			sql += "SUM(step), ";
			sql += "SUM(calories), ";
			sql += "SUM(uptime), ";
			sql += "SUM(distance) ";
			sql += "FROM pedometer_day ";
			sql += "WHERE profil_id = ? ";
			
			// The range clauses and the argument array are chosen by the same null check, so the
			// number of ? placeholders always matches the values bound.
			if (mStartDate != null && mEndDate != null) {
				sql += "AND date_view >= ? ";
				sql += "AND date_view <= ? ";
			}
			
			sql += "LIMIT 1 ";
					
			Cursor c = null;
			
			if (mStartDate != null && mEndDate != null) {
				c = db.rawQuery(sql, new String[] { mUser.getIdUser(), start, end });
			} else {
				c = db.rawQuery(sql, new String[] { mUser.getIdUser() });
			}
			
			if (c.moveToFirst()) {
				results = new HashMap<String, Double>();
				
				do {
					results.put("steps", c.getDouble(0));
					results.put("calories", c.getDouble(1));
					results.put("uptime", c.getDouble(2));
					results.put("distance", c.getDouble(3));
				} while (c.moveToNext());
			}
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting pedometer for trophies values for user : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			MTUtils.baseIsLocked = false;
		}
		
		return results;
	}
	
	/**
	 * Same as the four-argument overload, but sums only steps and distance, and only over days
	 * whose step count reaches minStepsTarget. Example: days of 8000, 12000 and 4000 steps with a
	 * target of 5000 give 20000 steps.
	 */
	public static HashMap<String, Double> getCumulFormForTrophiesWithIdUser(Context context, MTUser mUser, Date mStartDate, Date mEndDate, int minStepsTarget) {
		if (mUser == null) {
			return null;
		}
		
		HashMap<String, Double> results = null;
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();
			
			// The array size follows the placeholders: profile and target make 2, and a date range
			// adds start and end before the target, making 4.
			int numberOfParams = 2;

			String start = "";
			String end = "";
			
			if (mStartDate != null && mEndDate != null) {
				SimpleDateFormat filterDateFormat = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));

				start = filterDateFormat.format(mStartDate);
				end = filterDateFormat.format(mEndDate);
				
				numberOfParams = 4;
			}
			
			String sql = "";
			sql += "SELECT ";
			sql += "SUM(step), ";
			sql += "SUM(distance) ";
			sql += "FROM pedometer_day ";
			sql += "WHERE profil_id = ? ";
			
			if (mStartDate != null && mEndDate != null) {
				sql += "AND date_view >= ? ";
				sql += "AND date_view <= ? ";
			}
			
			// Added after the optional range so the target is always the last placeholder,
			// matching the last slot of mArguments.
			sql += "AND step >= ? ";
			sql += "LIMIT 1  ";

			Cursor c = null;
			
			String[] mArguments = new String[numberOfParams];
			mArguments[0] = mUser.getIdUser();
			
			if (mStartDate != null && mEndDate != null) {
				mArguments[1] = start;
				mArguments[2] = end;
				mArguments[3] = String.valueOf(minStepsTarget);
			} else {
				mArguments[1] = String.valueOf(minStepsTarget);
			}
			
			c = db.rawQuery(sql, mArguments);
			
			if (c.moveToFirst()) {
				results = new HashMap<String, Double>();
				
				do {
					results.put("steps", c.getDouble(0));
					results.put("distance", c.getDouble(1));
				} while (c.moveToNext());
			}
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting pedometer for trophies values for user : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			MTUtils.baseIsLocked = false;
		}
		
		return results;
	}
	
	/**
	 * Deletes the reading whose id_pedometer matches; finding no matching row is not an error. A
	 * failure is logged and the flag is still cleared.
	 */
	public static void deletePedometer(Context context, MTPedometer mPedometer) {
		QueriesLibrary sqlLib = null;
		try {			
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();

			String sql = "DELETE FROM pedometer WHERE id_pedometer = ?";
		
			db.execSQL(sql, new String[] {mPedometer.getIdPedometer()});
		} catch (SQLException e) {
			Log.v(TAG, "error while deleting pedometer : "+e);
		} finally {		
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Deletes every reading, for all profiles, whose date falls on the given day. date must be
	 * yyyy-MM-dd, the form STRFTIME produces here, or nothing matches.
	 */
	public static void deletePedometerByDay(Context context, String date) {
		QueriesLibrary sqlLib = null;
		try {			
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();

			String sql = "DELETE FROM pedometer WHERE STRFTIME ('%Y-%m-%d', [date]) = ?";
		
			db.execSQL(sql, new String[] {date});
		} catch (SQLException e) {
			Log.v(TAG, "error while deleting pedometer : "+e);
		} finally {		
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * Deletes readings one id at a time without a transaction, so an SQLException stops the loop
	 * while the earlier deletes stay applied. An empty list deletes nothing.
	 */
	public static void deletePedometers(Context context, ArrayList<MTPedometer> mPedometers) {
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();

			String sql = "DELETE FROM pedometer WHERE id_pedometer = ?";
		
			for (MTPedometer mPedometer : mPedometers) {
				db.execSQL(sql, new String[] {mPedometer.getIdPedometer()});
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while deleting pedometer : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * Removes every reading still stored with profil_id '0', the same value
	 * addUserIdInPedometersDatas looks up as unassigned.
	 */
	public static void deletePedometerWithNoUser(Context context) {
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();

			String sql = "DELETE FROM pedometer WHERE profil_id = '0'";
		
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.v(TAG, "error while deleting pedometer : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Works like deletePedometerWithNoUser but only removes unassigned readings on the given
	 * yyyy-MM-dd day.
	 */
	public static void DeleteUnConfirmPedometers(Context context, String date) {
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getReadableDatabase();

			String sql = "DELETE FROM pedometer WHERE profil_id = '0' AND STRFTIME ('%Y-%m-%d', [date]) = ?";
		
			db.execSQL(sql, new String[] {date});
		} catch (SQLException e) {
			Log.v(TAG, "error while deleting pedometer : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * Lors son arrivée dans le nouveau pedometer, l'id de l'utilisateur sera à 0.
	 * <br />
	 * Appeler cette méthode afin de retrouver son user id.
	 * @param context
	 * @param mPedometersFromJawbone
	 * @return ArrayList<MTPedometer> mis à jour avec l'id de l'utilisateur récupéré.
	 */
	public static ArrayList<MTPedometer> addUserIdInPedometersDatas(Context context, ArrayList<MTPedometer> mPedometersFromJawbone) {
		// The result holds only database rows that matched an incoming item. It is empty when the
		// input is null or empty, or when no unassigned rows exist.
		ArrayList<MTPedometer> mPedometersResult = new ArrayList<MTPedometer>();
		
		if (mPedometersFromJawbone != null && mPedometersFromJawbone.size() > 0) {
			MTUser mUser = new MTUser();
			mUser.setIdUser("0");
			// Loaded without any lock taken here, because getPedometersForUser takes and releases
			// the base flag on its own. Each row's date arrives already converted by
			// getSQLFormattedDate in read mode.
			ArrayList<MTPedometer> mPedometersFromDB = MTPedometerDAO.getPedometersForUser(context, mUser);
			
			if (mPedometersFromDB != null && mPedometersFromDB.size() > 0) {
				// Compares every incoming item with every unassigned row, so the work grows with
				// the product of the two counts.
				for (MTPedometer mPedometerFromJawbone : mPedometersFromJawbone) {
					for (MTPedometer mPedometerFromDB : mPedometersFromDB) {
						SimpleDateFormat sdfForDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
					
						Date pedometerFromDBDate = null;
						
						try {
							// A row whose date does not parse as dd-MMM-yyyy HH:mm:ss in English
							// leaves the date null and is skipped for every incoming item.
							pedometerFromDBDate = sdfForDate.parse(mPedometerFromDB.getDate());
						} catch (Exception e) {
							Log.e("WellnessCoach", "exception", e);
						}
						
						if (pedometerFromDBDate != null) {
							// On formate notre date en YYYY-MM-DD
							sdfForDate = new SimpleDateFormat("yyyy-MM-dd");
							String dateOfPedometerFromDB = null;
							
							try {
								dateOfPedometerFromDB = sdfForDate.format(pedometerFromDBDate);
							} catch (Exception e) {
								Log.e("WellnessCoach", "exception", e);
							}
							
							if (dateOfPedometerFromDB != null) {
								// The incoming date must be a plain yyyy-MM-dd day. A match copies
								// its user id into the database row object, which is not written
								// back to the database here.
								if (mPedometerFromJawbone.getDate().contentEquals(dateOfPedometerFromDB)) {
									mPedometerFromDB.setIdUser(mPedometerFromJawbone.getIdUser());
									
									// On formate la date en JJ-MMM-YYYY HH:MM:SS
									String dateOfPedometerFromDBWithTime = mPedometerFromDB.getDate();
									String[] items = null;
									String format = "yyyy-MM-dd HH:mm:ss";
									
									// The date's shape is guessed from its dash-separated parts. A
									// 2-character first part followed by a 3-character second part
									// means dd-MMM-yyyy; anything else is parsed as yyyy-MM-dd.
									// Example: a value shaped dd-MMM-yyyy HH:mm:ss splits into
									// parts of 2, 3 and more characters.
									if (dateOfPedometerFromDBWithTime.contains("-")) {
										items = dateOfPedometerFromDBWithTime.split("-");
									}
									
									if (items != null) {
										// Si le premier item est au format dd
										if (items[0].length() == 2) {
											// Si le deuxième item est au format MMM
											if (items[1].length() == 3) {
												// La date a déjà été traitée
												format = "dd-MMM-yyyy HH:mm:ss";
											} else {
												// Format par défaut
												format = "yyyy-MM-dd HH:mm:ss";
											}
										} else {
											format = "yyyy-MM-dd HH:mm:ss";
										}
									}
									
									// If this parse fails, pedometerFromDBDate keeps the value
									// from the first parse, so the row still gets a dd-MMM-yyyy
									// HH:mm:ss date.
									SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
									
									try {
										pedometerFromDBDate = sdf.parse(dateOfPedometerFromDBWithTime);
									} catch (Exception e) {
										Log.e("WellnessCoach", "exception", e);
									}
									
									if (pedometerFromDBDate != null) {
										sdfForDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
										
										try {
											dateOfPedometerFromDBWithTime = sdfForDate.format(pedometerFromDBDate);
										} catch (Exception e) {
											Log.e("WellnessCoach", "exception", e);
										}
										
										mPedometerFromDB.setDate(dateOfPedometerFromDBWithTime);
									}
									
									// On formate la date en JJ-MMM-YYYY HH:MM:SS
									String date = "";
									
									if (pedometerFromDBDate != null) {
										sdfForDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
										
										try {
											date = sdfForDate.format(pedometerFromDBDate);
										} catch (Exception e) {
											Log.e("WellnessCoach", "exception", e);
										}
									} else {
										date = mPedometerFromDB.getDate();
									}
									
									mPedometerFromDB.setDate(date);
									
									// contains stops the same row object from being added twice
									// when several incoming items fall on its day.
									if (mPedometersResult.contains(mPedometerFromDB) == false) {
										mPedometersResult.add(mPedometerFromDB);
									}
								}
							}
						}
					}
				}
			}
		}
		
		return mPedometersResult;
	}


	/**
	 * Writes all readings in batches inside transactions, replacing any stored row that conflicts
	 * on a unique key. Each row keeps its own idUser.
	 */
	public static void savePedometers(Context context, ArrayList<MTPedometer> mPedometers) {
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				// SystemClock.sleep ignores interrupts, so unlike the read methods this wait never
				// logs an InterruptedException.
				SystemClock.sleep(100);
			}

			sqlLib = new QueriesLibrary(context);

			SQLiteDatabase db = sqlLib.getWritableDatabase();
						
			db.beginTransaction();
			
			try
			{
				String sql = "";
				// INSERT OR REPLACE deletes a conflicting row before inserting, so columns not
				// listed here, such as device, take their default on the new row.
				sql += "INSERT OR REPLACE INTO pedometer (";
				sql += "id_pedometer, ";
				sql += "step, ";
				sql += "calories, ";
				sql += "distance, ";
				sql += "uptime, ";
				sql += "date, ";
				sql += "profil_id, ";
				sql += "timestamp, ";
				sql += "source";
				sql += ") ";
				sql += "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

				// One compiled statement is reused for every row, and each pass of the loop
				// rebinds all nine parameters before executeInsert.
				SQLiteStatement stmt = db.compileStatement(sql);

				int i = 0;
				
				for (MTPedometer mPedometer : mPedometers) {
					// bindString rejects null with IllegalArgumentException, which is not an
					// SQLException. A null id or user id therefore leaves this method as an
					// exception after both finally blocks have run.
					stmt.bindString(1, mPedometer.getIdPedometer());
					stmt.bindString(2, String.valueOf(mPedometer.getStep()));
					stmt.bindString(3, String.valueOf(mPedometer.getCalories()));
					stmt.bindString(4, String.valueOf(mPedometer.getDistance()));
					stmt.bindString(5, String.valueOf(mPedometer.getUptime()));
					// The date is stored in the write mode of getSQLFormattedDate, while the
					// timestamp is computed from the unconverted date.
					stmt.bindString(6, QueriesLibrary.getSQLFormattedDate(mPedometer.getDate(), true)); // ecriture
					stmt.bindString(7, mPedometer.getIdUser());
					stmt.bindString(8, String.valueOf(MTUtils.getTimestamp(mPedometer.getDate())));
					// String.valueOf turns a null source into the text "null" instead of failing.
					stmt.bindString(9, String.valueOf(mPedometer.getSource()));
					stmt.executeInsert();
					i++;

					// commit every 500 rows
					if (i % 500 == 0) {
						// Ends the current transaction as successful and opens a new one, so work
						// is committed in 500-row batches. Example: 1200 rows commit at 500 and
						// 1000, and the last 200 commit at the end. A failure at row 700 keeps
						// rows 1 to 500 and rolls back rows 501 to 700.
						db.setTransactionSuccessful();
						db.endTransaction();
						db.beginTransaction();
					}
				}
				
				db.setTransactionSuccessful();
			} finally {
				// Always ends the open transaction; if setTransactionSuccessful was not reached,
				// that last batch is rolled back.
				db.endTransaction();
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error while saving pedometers", e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "Exception closing database", e);
			}
			
			MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * Same batched write as the two-argument overload, except every row is stored under mUser's id
	 * whatever idUser the item carries.
	 */
	public static void savePedometers(Context context, ArrayList<MTPedometer> mPedometers, MTUser mUser) {
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				SystemClock.sleep(100);
			}

			sqlLib = new QueriesLibrary(context);

			SQLiteDatabase db = sqlLib.getWritableDatabase();
						
			db.beginTransaction();
			
			try
			{
				String sql = "";
				sql += "INSERT OR REPLACE INTO pedometer (";
				sql += "id_pedometer, ";
				sql += "step, ";
				sql += "calories, ";
				sql += "distance, ";
				sql += "uptime, ";
				sql += "date, ";
				sql += "profil_id, ";
				sql += "timestamp, ";
				sql += "source";
				sql += ") ";
				sql += "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

				SQLiteStatement stmt = db.compileStatement(sql);

				int i = 0;
				
				for (MTPedometer mPedometer : mPedometers) {
					stmt.bindString(1, mPedometer.getIdPedometer());
					stmt.bindString(2, String.valueOf(mPedometer.getStep()));
					stmt.bindString(3, String.valueOf(mPedometer.getCalories()));
					stmt.bindString(4, String.valueOf(mPedometer.getDistance()));
					stmt.bindString(5, String.valueOf(mPedometer.getUptime()));
					stmt.bindString(6, QueriesLibrary.getSQLFormattedDate(mPedometer.getDate(), true)); // ecriture
					stmt.bindString(7, mUser.getIdUser());
					stmt.bindString(8, String.valueOf(MTUtils.getTimestamp(mPedometer.getDate())));
					stmt.bindString(9, String.valueOf(mPedometer.getSource()));
					stmt.executeInsert();
					i++;

					// commit every 500 rows
					if (i % 500 == 0) {
						db.setTransactionSuccessful();
						db.endTransaction();
						db.beginTransaction();
					}
				}
				
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error while saving pedometers", e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "Exception closing database", e);
			}
			
			MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * Inserts one reading with its device name, or "" when it has no device. This is a plain
	 * INSERT, so a conflicting unique key raises an SQLException, which is logged instead of
	 * replacing the stored row.
	 */
	public static void addPedometer(Context context, MTPedometer mPedometer) {
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				SystemClock.sleep(100);
			}
			
			sqlLib = new QueriesLibrary(context);
			SQLiteDatabase db = sqlLib.getWritableDatabase();

			String sql = "INSERT INTO pedometer ( ";
			sql += "id_pedometer, ";
			sql += "step, ";
			sql += "calories, ";
			sql += "distance, ";
			sql += "uptime, ";
			sql += "date, ";
			sql += "profil_id, ";
			sql += "timestamp, ";
			sql += "source, ";
			sql += "device ";
			sql += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?) ";

			// The explicit BEGIN and COMMIT wrap the single insert in its own transaction.
			db.execSQL("BEGIN;");
			
			String date = QueriesLibrary.getSQLFormattedDate(mPedometer.getDate(), true);
			
			db.execSQL(sql, new String[] {
					mPedometer.getIdPedometer(), String.valueOf(mPedometer.getStep()), String.valueOf(mPedometer.getCalories()),
					String.valueOf(mPedometer.getDistance()), String.valueOf(mPedometer.getUptime()), date, 
					mPedometer.getIdUser(), String.valueOf(MTUtils.getTimestamp(mPedometer.getDate())), mPedometer.getSource(), mPedometer.getDevice() != null ? mPedometer.getDevice().getDeviceName() : ""
			});
			
			db.execSQL("COMMIT");
		} catch (SQLException e) {
			Log.v(TAG, "error while saving pedometers : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Copies every reading, for all profiles, from the old database file into the current one. It
	 * reads them from the DB_NAME_OLD database, closes that helper and clears the flag, then
	 * passes the list to savePedometers.
	 */
	public static void patchPedometers(Context context) {
		ArrayList<MTPedometer> mPedometers = null;
		
		QueriesLibrary sqlLib = null;
		try {
			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
			// Opens the old database file by name instead of the default file used by the other
			// methods.
			sqlLib = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
			SQLiteDatabase db = sqlLib.getReadableDatabase();

			String tableName = "pedometer";
			String sql = "";
			sql += "SELECT ";
			sql += "COALESCE(id_pedometer, ''), ";
			sql += "COALESCE(step, 0), ";
			sql += "COALESCE(calories, 0), ";
			sql += "COALESCE(distance, 0), ";
			sql += "COALESCE(uptime, 0), ";
			sql += "COALESCE(date, ''), ";
			sql += "COALESCE(profil_id, ''), ";
			sql += "COALESCE(timestamp, 0), ";
			sql += "COALESCE(device, '') ";
			sql += "FROM "+tableName+" ";
		
			Cursor c = null;
			
			c = db.rawQuery(sql, null);
			
			if (c.moveToFirst()) {
				mPedometers = new ArrayList<MTPedometer>();
				
				do {
					MTPedometer mPedometer = new MTPedometer();
					
					mPedometer.setIdPedometer(c.getString(0));
					mPedometer.setStep(c.getInt(1));
					mPedometer.setCalories(c.getDouble(2));
					mPedometer.setDistance(c.getDouble(3));
					mPedometer.setUptime(c.getDouble(4));
					// Source and timestamp are not read here, so savePedometers later recomputes
					// the timestamp from this date and writes whatever getSource returns.
					mPedometer.setDate(QueriesLibrary.getSQLFormattedDate(c.getString(5), false));
					
					mPedometer.setIdUser(c.getString(6));
					mPedometer.getDevice().setDeviceName(c.getString(8));
					mPedometers.add(mPedometer);
				} while (c.moveToNext());
			}
			
			if (c != null) {
				c.close();
			}
		} catch (SQLException e) {
			Log.v(TAG, "error while getting pedometer for user : "+e);
		} finally {
			try {
				if (sqlLib != null) {
					sqlLib.close();
				}
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			MTUtils.baseIsLocked = false;
		}
		
		if (mPedometers != null && mPedometers.size() > 0) {
			// Must stay after the finally block: savePedometers polls takeBaseLock itself, so the
			// flag has to be cleared first. An empty or failed read skips the save.
			savePedometers(context, mPedometers);
		}
	}
}
