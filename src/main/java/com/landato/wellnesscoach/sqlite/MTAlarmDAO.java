/*
 * Static data-access methods that read, insert, update and delete rows of the alarm table and map
 * each row to an MTAlarm. Each method spins on MTUtils.takeBaseLock, sleeping 100 ms between
 * tries, before it opens a fresh QueriesLibrary. Its finally block closes that library and clears
 * MTUtils.baseIsLocked, so only one of these calls works on the database at a time. This is why
 * getAlarmsForUser and patchAlarms call other methods here only after they have released the lock.
 * The no_repeat_timestamp column holds either a date string from MTUtils.timeStamp2Date or the
 * text "0", and readers turn it back into a number with MTUtils.timeToUnix. SQLException is logged
 * rather than thrown, so callers see null, 0 or an unchanged table instead.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTAlarmDAO {
	
	/**
	 * Returns every alarm of the user, or null when the user has none or the query fails. u must
	 * not be null because its id is read without a check. After reading, it normalises each alarm
	 * and writes it back, so this read also changes stored rows.
	 */
	public static ArrayList<MTAlarm> getAlarmsForUser(Context ctx, MTUser u) {

		ArrayList<MTAlarm> mAlarmList = null;
		QueriesLibrary queriesLibrary = null;

		try {

			// Wait until no other DAO call holds the database
			while (!MTUtils.takeBaseLock()) {
				// An interrupt during the wait is only logged, and the loop keeps retrying until
				// the lock is taken.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			queriesLibrary = new QueriesLibrary(ctx);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();

			String query = "";

			query += "SELECT ";
			// COALESCE turns NULL columns into 0 or '', so the getters below never see null, and a
			// missing no_repeat_timestamp arrives as ''.
			query += "COALESCE(id_alarm, 0), ";
			query += "COALESCE(time, ''), ";
			query += "COALESCE(repeat, 0), ";
			query += "COALESCE(active, 0), ";
			query += "COALESCE(id_user, ''), ";
			query += "COALESCE(no_repeat_timestamp, '') ";
			query += "FROM alarm ";
			query += "WHERE id_user = ? ";

			Cursor cursor = db.rawQuery(query, new String[] { u.getIdUser() });

			if (cursor.moveToFirst()) {

				mAlarmList = new ArrayList<MTAlarm>();

				do {

					MTAlarm obj = new MTAlarm();
					obj.setIdAlarm(cursor.getInt(0));
					obj.setTime(cursor.getString(1));
					obj.setRepeat(cursor.getInt(2));
					// Any stored value other than 1 counts as inactive.
					obj.setActive(cursor.getInt(3) == 1);
					obj.setUserId(cursor.getString(4));
					String time = cursor.getString(5);
					// Both '' (NULL in the table) and '0' (what the writers below store for a zero
					// timestamp) mean no timestamp; any other string is parsed by timeToUnix.
					if (time != null && !"".equals(time) && !"0".equals(time)) {
						obj.setTimestamp(MTUtils.timeToUnix(time));
					} else {
						obj.setTimestamp(0);
					}

					mAlarmList.add(obj);

				} while (cursor.moveToNext());

			}

			if (cursor != null) {
				cursor.close();
			}

		} catch (SQLException ex) {
			Log.v("MTAlarmDAO",
					"error while getting alarms for user : " + ex);
		} finally {
			if (queriesLibrary != null) {

				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}

			}
			// Releases the lock even after an SQLException, so later calls are not left spinning.
			MTUtils.baseIsLocked = false;
		}

		// Deactivate one-shot alarms that are already past, clear the timestamp of repeating ones
		if (mAlarmList != null && mAlarmList.size() > 0) {
			for (MTAlarm alarm : mAlarmList) {
				// Example: an active one-shot alarm whose timestamp is earlier than
				// System.currentTimeMillis() becomes inactive with timestamp 0. A one-shot alarm
				// with timestamp 0 or a later timestamp keeps its values.
				if (alarm.isActive() && alarm.getRepeat() == MTAlarm.RECURRENCY_NO_REPEAT && alarm.getTimestamp() > 0 && alarm.getTimestamp() <= System.currentTimeMillis()) {
					alarm.setActive(false);
					alarm.setTimestamp(0);
				} else if (alarm.getRepeat() != MTAlarm.RECURRENCY_NO_REPEAT) {
					alarm.setTimestamp(0);
				}
				// Every alarm is written back, changed or not. updateAlarm takes the lock itself,
				// which is free again only because the finally block above has already run.
				updateAlarm(ctx, alarm);
			}
		}

		return mAlarmList;
	}
	
	/**
	 * Same read as getAlarmsForUser but limited to rows with active = 1, with no normalising pass
	 * and no writes. Returns null for a null user, when nothing matches, or on SQLException.
	 */
	public static ArrayList<MTAlarm> getActiveAlarmsForUser(Context ctx, MTUser u) {

		ArrayList<MTAlarm> mAlarmList = null;
		QueriesLibrary queriesLibrary = null;

		// Checked before the lock is taken, so this early return leaves baseIsLocked untouched.
		if (u == null) {
			return null;
		}

		try {

			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			queriesLibrary = new QueriesLibrary(ctx);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();

			String query = "";

			query += "SELECT ";
			query += "COALESCE(id_alarm, 0), ";
			query += "COALESCE(time, ''), ";
			query += "COALESCE(repeat, 0), ";
			query += "COALESCE(active, 0), ";
			query += "COALESCE(id_user, ''), ";
			query += "COALESCE(no_repeat_timestamp, '') ";
			query += "FROM alarm ";
			query += "WHERE id_user = ? ";
			query += "AND active = 1 ";

			Cursor cursor = db.rawQuery(query, new String[] { u.getIdUser() });

			if (cursor.moveToFirst()) {

				mAlarmList = new ArrayList<MTAlarm>();

				do {

					MTAlarm obj = new MTAlarm();
					obj.setIdAlarm(cursor.getInt(0));
					obj.setTime(cursor.getString(1));
					obj.setRepeat(cursor.getInt(2));
					obj.setActive(cursor.getInt(3) == 1);
					obj.setUserId(cursor.getString(4));
					String time = cursor.getString(5);
					// Same decoding as above: '' or '0' give timestamp 0.
					if (time != null && !"".equals(time) && !"0".equals(time)) {
						obj.setTimestamp(MTUtils.timeToUnix(time));
					} else {
						obj.setTimestamp(0);
					}

					mAlarmList.add(obj);

				} while (cursor.moveToNext());

			}

			if (cursor != null) {
				cursor.close();
			}

		} catch (SQLException ex) {
			Log.v("MTAlarmDAO",
					"error while getting alarms for user : " + ex);
		} finally {
			if (queriesLibrary != null) {

				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}

			}
			MTUtils.baseIsLocked = false;
		}

		return mAlarmList;
	}

	/**
	 * Returns the highest id_alarm among the user's alarms, or 0 when the user has none or the
	 * query fails.
	 */
	public static int getLastId(Context ctx, MTUser u) {

		int id = 0;
		QueriesLibrary queriesLibrary = null;

		try {

			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach","exception", e);
				}
			}

			queriesLibrary = new QueriesLibrary(ctx);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();

			String query = "";

			query += "SELECT ";
			query += "COALESCE(id_alarm, 0)";
			query += "FROM alarm ";
			query += "WHERE id_user = ? ";
			// Descending order with LIMIT 1 leaves at most one row, so the loop below runs once at
			// most; for example, ids 3, 7 and 5 give 7.
			query += "ORDER BY id_alarm DESC ";
			query += "LIMIT 1";

			Cursor cursor = db.rawQuery(query, new String[] { u.getIdUser() });

			if (cursor.moveToFirst()) {

				do {

					id = cursor.getInt(0);

				} while (cursor.moveToNext());

			}

			if (cursor != null) {
				cursor.close();
			}

		} catch (SQLException ex) {
			Log.v("MTAlarmDAO",
					"error while getting last id for user : " + ex);
		} finally {

			if (queriesLibrary != null) {

				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}

			}

			MTUtils.baseIsLocked = false;
		}

		return id;
	}
	
	/**
	 * Removes every alarm row of the user inside an explicit BEGIN/COMMIT. An SQLException is
	 * logged and not rethrown.
	 */
	public static void deleteAllAlarmForUser(Context ctx, MTUser u) {

		QueriesLibrary queriesLibrary = null;

		try {

			while (!MTUtils.takeBaseLock()) {
				// SystemClock.sleep ignores interrupts, so an interrupt cannot cut this wait
				// short.
				SystemClock.sleep(100);
			}

			queriesLibrary = new QueriesLibrary(ctx);

			SQLiteDatabase db = queriesLibrary.getWritableDatabase();

			db.execSQL("BEGIN;");

			String query = "";

			query += "DELETE FROM alarm ";
			query += "WHERE id_user = ? ";

			db.execSQL(query, new String[] { u.getIdUser() });

			db.execSQL("COMMIT");

		} catch (SQLException ex) {
			Log.v("MTAlarmDAO",
					"error while deleting alarm : " + ex);
		} finally {

			if (queriesLibrary != null) {

				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}

			}
			MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * Deletes one alarm only when both its id and the user's id match, so an alarm id belonging to
	 * another user deletes nothing.
	 */
	public static void deleteAlarmForUser(Context ctx, MTAlarm a, MTUser u) {

		QueriesLibrary queriesLibrary = null;

		try {

			while (!MTUtils.takeBaseLock()) {
				SystemClock.sleep(100);
			}

			queriesLibrary = new QueriesLibrary(ctx);

			SQLiteDatabase db = queriesLibrary.getWritableDatabase();

			db.execSQL("BEGIN;");

			String query = "";

			query += "DELETE FROM alarm ";
			query += "WHERE id_user = ? ";
			query += "AND id_alarm = ?";

			db.execSQL(query, new String[] { u.getIdUser(), String.valueOf(a.getIdAlarm()) });

			db.execSQL("COMMIT");

		} catch (SQLException ex) {
			Log.v("MTAlarmDAO",
					"error while deleting alarm : " + ex);
		} finally {

			if (queriesLibrary != null) {

				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}

			}
			MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * Overwrites time, repeat, active and no_repeat_timestamp of the row whose id_alarm equals a's
	 * id. The user column is neither changed nor used in the match, and an id with no row updates
	 * nothing.
	 */
	public static void updateAlarm(Context ctx, MTAlarm a) {
		
		QueriesLibrary queriesLibrary = null;

		try {

			while (!MTUtils.takeBaseLock()) {
				SystemClock.sleep(100);
			}

			queriesLibrary = new QueriesLibrary(ctx);

			SQLiteDatabase db = queriesLibrary.getWritableDatabase();

			db.execSQL("BEGIN;");

			String query = "";

			query += "UPDATE alarm SET ";
			query += "time = ?, ";
			query += "repeat = ?, ";
			query += "active = ?, ";
			query += "no_repeat_timestamp = ? ";
			query += "WHERE id_alarm = ? ";

			// A positive timestamp is stored as the date string from timeStamp2Date. Zero or a
			// negative value is stored as its decimal text, so 0 becomes '0', which the readers
			// above treat as no timestamp.
			db.execSQL(
					query,
					new String[] { a.getTime(), String.valueOf(a.getRepeat()),
							String.valueOf(a.isActive() ? 1 : 0), a.getTimestamp() > 0 ? MTUtils.timeStamp2Date(a.getTimestamp() + "", null) : String.valueOf(a.getTimestamp()),
							String.valueOf(a.getIdAlarm()) });

			db.execSQL("COMMIT");

		} catch (SQLException ex) {
			Log.v("MTAlarmDAO",
					"error while updating alarm : " + ex);
		} finally {

			if (queriesLibrary != null) {

				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}

			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Inserts one alarm. id_alarm is not in the column list, so the new row's id comes from the
	 * table definition and not from a.getIdAlarm(). OR REPLACE matters only when the row clashes
	 * with another on a unique constraint.
	 */
	public static void addAlarm(Context ctx, MTAlarm a) {

		QueriesLibrary queriesLibrary = null;

		try {

			while (!MTUtils.takeBaseLock()) {
				SystemClock.sleep(100);
			}

			queriesLibrary = new QueriesLibrary(ctx);

			SQLiteDatabase db = queriesLibrary.getWritableDatabase();

			db.execSQL("BEGIN;");

			String query = "";

			query += "INSERT OR REPLACE INTO alarm ( ";
			query += "time, ";
			query += "repeat, ";
			query += "active, ";
			query += "id_user, ";
			query += "no_repeat_timestamp ";
			query += ") VALUES (?, ?, ?, ?, ?) ";

			db.execSQL(
					query,
					new String[] { a.getTime(), String.valueOf(a.getRepeat()),
							String.valueOf(a.isActive() ? 1 : 0), a.getUserId(), a.getTimestamp() > 0 ? MTUtils.timeStamp2Date(a.getTimestamp() + "", null) : String.valueOf(a.getTimestamp()) });

			db.execSQL("COMMIT");

		} catch (SQLException ex) {
			Log.v("MTAlarmDAO",
					"error while saving alarm : " + ex);
		} finally {

			if (queriesLibrary != null) {

				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}

			}
			MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * Inserts all alarms of aList under one lock and one BEGIN/COMMIT, using the same statement
	 * and timestamp encoding as addAlarm. An empty list opens and commits an empty transaction.
	 */
	public static void addAlarms(Context ctx, ArrayList<MTAlarm> aList) {

		QueriesLibrary queriesLibrary = null;

		try {

			while (!MTUtils.takeBaseLock()) {
				SystemClock.sleep(100);
			}

			queriesLibrary = new QueriesLibrary(ctx);

			SQLiteDatabase db = queriesLibrary.getWritableDatabase();

			db.execSQL("BEGIN;");

			String query = "";

			query += "INSERT OR REPLACE INTO alarm ( ";
			query += "time, ";
			query += "repeat, ";
			query += "active, ";
			query += "id_user, ";
			query += "no_repeat_timestamp ";
			query += ") VALUES (?, ?, ?, ?, ?) ";

			// If one insert throws SQLException, COMMIT is skipped and the remaining alarms of the
			// list are not inserted.
			for (MTAlarm a : aList) {
				db.execSQL(
						query,
						new String[] { a.getTime(), String.valueOf(a.getRepeat()),
								String.valueOf(a.isActive() ? 1 : 0), a.getUserId(), a.getTimestamp() > 0 ? MTUtils.timeStamp2Date(a.getTimestamp() + "", null) : String.valueOf(a.getTimestamp()) });
			}

			db.execSQL("COMMIT");

		} catch (SQLException ex) {
			Log.v("MTAlarmDAO",
					"error while saving alarms : " + ex);
		} finally {

			if (queriesLibrary != null) {

				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}

			}
			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Copies every alarm row, for all users, from the database named QueriesLibrary.DB_NAME_OLD
	 * into the current database. The rows in the old database are left in place.
	 */
	public static void patchAlarms(Context ctx) {

		ArrayList<MTAlarm> mAlarmList = null;
		QueriesLibrary queriesLibrary = null;

		try {

			while (!MTUtils.takeBaseLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("WellnessCoach","exception", e);
				}
			}
			// Read the alarms from the old database so they can be copied into the current one
			queriesLibrary = new QueriesLibrary(ctx, QueriesLibrary.DB_NAME_OLD);

			SQLiteDatabase db = queriesLibrary.getReadableDatabase();

			String query = "";

			query += "SELECT ";
			query += "COALESCE(id_alarm, 0), ";
			query += "COALESCE(time, ''), ";
			query += "COALESCE(repeat, 0), ";
			query += "COALESCE(active, 0), ";
			query += "COALESCE(id_user, ''), ";
			query += "COALESCE(no_repeat_timestamp, '') ";
			query += "FROM alarm ";

			// No WHERE clause and no arguments, so rows of every user are read.
			Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {

				mAlarmList = new ArrayList<MTAlarm>();

				do {

					MTAlarm obj = new MTAlarm();
					obj.setIdAlarm(cursor.getInt(0));
					obj.setTime(cursor.getString(1));
					obj.setRepeat(cursor.getInt(2));
					obj.setActive(cursor.getInt(3) == 1);
					obj.setUserId(cursor.getString(4));
					String time = cursor.getString(5);
					if (time != null && !"".equals(time) && !"0".equals(time)) {
						obj.setTimestamp(MTUtils.timeToUnix(time));
					} else {
						obj.setTimestamp(0);
					}

					mAlarmList.add(obj);

				} while (cursor.moveToNext());

			}

			if (cursor != null) {
				cursor.close();
			}

		} catch (SQLException ex) {
			Log.v("MTAlarmDAO",
					"error while getting alarms for user : " + ex);
		} finally {
			if (queriesLibrary != null) {

				try {
					queriesLibrary.close();
				} catch (Exception e) {
					Log.e("WellnessCoach","exception", e);
				}

			}
			MTUtils.baseIsLocked = false;
		}

		// addAlarms takes the lock itself, so the copy runs only after the finally block has
		// released it. Because the insert omits id_alarm, the old ids are not carried over.
		if (mAlarmList != null && mAlarmList.size() > 0) {
			MTAlarmDAO.addAlarms(ctx, mAlarmList);
		}
	}
	
}
