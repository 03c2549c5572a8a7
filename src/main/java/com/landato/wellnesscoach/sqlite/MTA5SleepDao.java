/*
 * Saves, deletes and reads sleep records in the a5sleep SQLite table, and copies rows across from
 * an older database file. Every method that touches the database first loops on
 * MTUtils.takeBaseLock, sleeping 100 ms between tries. It then opens a QueriesLibrary and does its
 * work. In finally it closes the library and sets MTUtils.baseIsLocked back to false, so that flag
 * is shared state which each call must release whether it succeeded or not. patchA5Sleeps reads
 * old rows, normalises their dates and passes them to the two-argument saveA5Sleep once its own
 * lock has been released.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTA5SleepEntity;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds only static methods and no fields; coordination with other database code goes through
 * MTUtils' lock flag alone.
 */
public class MTA5SleepDao {

    /* ================================= -= A5 SLEEP =- =========================================*/

    public static void saveA5Sleep(Context ctx, ArrayList<MTA5SleepEntity> sleeps) {
        // Declared outside the try so the finally block can close the library even when opening
        // the database or a statement fails.
        QueriesLibrary lib = null;
        try {
            // on attend que la base soit libre puis on la bloque
            while (!MTUtils.takeBaseLock()) {
                // Waits with no upper bound; a caller that never clears the flag would keep this
                // thread polling every 100 ms.
                SystemClock.sleep(100);
            }

            lib = new QueriesLibrary(ctx); //Initialisation de la lib
            SQLiteDatabase bdd = lib.getWritableDatabase(); //Ouverture de la bdd en écriture
            // The inserts run as one transaction; if any insert throws SQLException, control jumps
            // to the catch and the COMMIT below is never reached.
            bdd.execSQL("BEGIN;"); //On débute la transaction

            // The twelve columns listed here must stay in the same order as the twelve values
            // bound in the loop, since binding is purely positional.
            String insert = "INSERT OR REPLACE INTO a5sleep ( ";

            insert += "profil_id, ";
            insert += "id_sleep, ";
            insert += "Status, ";
            insert += "StartTime, ";
            insert += "EndTime, ";
            insert += "Duration, ";
            insert += "GetUpTime, ";
            insert += "SleepTime, ";
            insert += "SleepHours, ";
            insert += "Date, ";
            insert += "Source, ";
            insert += "MemberId ";
            insert += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?) ";

            for (MTA5SleepEntity sleep : sleeps) {
                // Every value is bound as a string; numeric fields that are zero or negative
                // become null, so the column holds NULL rather than 0. For example, a Duration of
                // 0 is stored as NULL. Unlike the three-argument overload, profil_id comes from
                // each entity and Date is stored exactly as the entity holds it.
                bdd.execSQL(insert, new String[]{String.valueOf(sleep.getUserId()),
                        "" + sleep.getId(),
                        sleep.getStatus(),
                        sleep.getStartTime() > 0 ? String.valueOf(sleep.getStartTime()) : null,
                        sleep.getEndTime() > 0 ? String.valueOf(sleep.getEndTime()) : null,
                        sleep.getDuration() > 0 ? String.valueOf(sleep.getDuration()) : null,
                        sleep.getGetUpTime() > 0.0 ? String.valueOf(sleep.getGetUpTime()) : null,
                        sleep.getSleepTime() > 0.0 ? String.valueOf(sleep.getSleepTime()) : null,
                        sleep.getSleepHours() > 0.0 ? String.valueOf(sleep.getSleepHours()) : null,
                        sleep.getDate(),
                        sleep.getSource(),
                        sleep.getMemberId() > 0 ? String.valueOf(sleep.getMemberId()) : null});
            }
            bdd.execSQL("COMMIT"); //On se finalise la transaction
        } catch (SQLException e) {
            Log.v("MTSportDAO", "error while saving sports : " + e);
        } finally {
            if (lib != null) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // Cleared in finally so that an error still frees the lock; otherwise every later DAO
            // call would poll forever.
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Overload that writes every row under currentUser's id instead of the entity's own user id,
     * fills the time columns with fallbacks and reformats Date before storing.
     */
    public static void saveA5Sleep(Context ctx, ArrayList<MTA5SleepEntity> sleeps, MTUser currentUser) {
        QueriesLibrary lib = null;
        try {
            // on attend que la base soit libre puis on la bloque
            while (!MTUtils.takeBaseLock()) {
                SystemClock.sleep(100);
            }

            lib = new QueriesLibrary(ctx); //Initialisation de la lib
            SQLiteDatabase bdd = lib.getWritableDatabase(); //Ouverture de la bdd en écriture
            bdd.execSQL("BEGIN;"); //On débute la transaction

            String insert = "INSERT OR REPLACE INTO a5sleep ( ";

            insert += "profil_id, ";
            insert += "id_sleep, ";
            insert += "Status, ";
            insert += "StartTime, ";
            insert += "EndTime, ";
            insert += "Duration, ";
            insert += "GetUpTime, ";
            insert += "SleepTime, ";
            insert += "SleepHours, ";
            insert += "Date, ";
            insert += "Source, ";
            insert += "MemberId ";
            insert += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?) ";

            for (MTA5SleepEntity sleep : sleeps) {
                // GetUpTime is kept only when above 3600; otherwise StartTime is stored in that
                // column, or NULL if StartTime is not positive. SleepTime falls back to EndTime
                // the same way. SleepHours keeps a positive value; otherwise a SleepTime strictly
                // between 0 and 3600 is multiplied by 3600. For example, SleepHours 0 and
                // SleepTime 7.5 store 27000.0. Date goes through getSQLFormattedDate with true.
                bdd.execSQL(insert, new String[]{"" + currentUser.getIdUser(),
                        String.valueOf(sleep.getId()),
                        sleep.getStatus(),
                        sleep.getStartTime() > 0 ? String.valueOf(sleep.getStartTime()) : null,
                        sleep.getEndTime() > 0 ? String.valueOf(sleep.getEndTime()) : null,
                        sleep.getDuration() > 0 ? String.valueOf(sleep.getDuration()) : null,
                        sleep.getGetUpTime() > 3600 ? new BigDecimal(sleep.getGetUpTime()).toString() : sleep.getStartTime() > 0 ? String.valueOf(sleep.getStartTime()) : null,
                        sleep.getSleepTime() > 3600 ? new BigDecimal(sleep.getSleepTime()).toString() : sleep.getEndTime() > 0 ? String.valueOf(sleep.getEndTime()) : null,
                        sleep.getSleepHours() > 0 ? String.valueOf(sleep.getSleepHours()) : sleep.getSleepTime() > 0 && sleep.getSleepTime() < 3600 ? String.valueOf(sleep.getSleepTime() * 3600.0) : null,
                        QueriesLibrary.getSQLFormattedDate(sleep.getDate(), true),
                        sleep.getSource(),
                        sleep.getMemberId() > 0 ? String.valueOf(sleep.getMemberId()) : null});
            }
            bdd.execSQL("COMMIT"); //On se finalise la transaction
        } catch (SQLException e) {
            Log.v("MTSportDAO", "error while saving sports : " + e);
        } finally {
            if (lib != null) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Removes the single row whose id_sleep equals idSleep; the int is written into the SQL text
     * inside quotes rather than bound as a parameter.
     */
    public static void deleteA5SleepWithId(Context ctx, int idSleep) {
        QueriesLibrary lib = null;
        try {
            // on attend que la base soit libre puis on la bloque
            while (!MTUtils.takeBaseLock()) {
                try {
                    // An interrupt is only logged and the wait loop carries on, so interrupting
                    // the thread does not abort the call.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            lib = new QueriesLibrary(ctx);
            SQLiteDatabase bdd = lib.getReadableDatabase();
            bdd.execSQL("DELETE FROM a5sleep WHERE id_sleep = '" + idSleep + "'");
        } catch (SQLException e) {
            Log.v("MTWorkoutDAO", "error while deleting sports : " + e);
        } finally {
            if (lib != null) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Deletes every row whose profil_id matches the user's id, which is bound as a parameter.
     */
    public static void deleteA5SleepWithUser(Context ctx, MTUser currentUser) {
        QueriesLibrary lib = null;
        try {
            // on attend que la base soit libre puis on la bloque
            while (!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            lib = new QueriesLibrary(ctx);
            SQLiteDatabase bdd = lib.getReadableDatabase();
            bdd.execSQL("DELETE FROM a5sleep WHERE profil_id = ?", new String[]{currentUser.getIdUser()});
        } catch (SQLException e) {
            Log.v("MTWorkoutDAO", "error while deleting sports : " + e);
        } finally {
            if (lib != null) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Builds chart data for one period: MTUtils.getTimestampsWithPeriod gives the window bounds in
     * milliseconds, the matching rows become MTDataForGraph entries, and the result also carries
     * the bounds as dd/MM/yyyy strings.
     */
    public static MTDatasForGraphResult getA5SleepsForChartWithIdUser(Context ctx, MTUser currentUser, String period, long endDateMS) {
        ArrayList<MTDataForGraph> datas = null;
        QueriesLibrary lib = null;
        // Computed before taking the lock; the same list is read again after the lock is released
        // to build the display dates.
        ArrayList<Long> timestamps = MTUtils.getTimestampsWithPeriod(period, 0, endDateMS);
        try {
            // on attend que la base soit libre puis on la bloque
            while (!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            lib = new QueriesLibrary(ctx); //Initialisation de la lib
            SQLiteDatabase bdd = lib.getReadableDatabase(); //Ouverture de la bdd en lecture

            // Anything other than exactly two bounds skips the query, leaving datas null in the
            // returned result.
            if (timestamps != null && timestamps.size() == 2) {
                datas = new ArrayList<>();
                long minTimestamp = timestamps.get(0);
                long maxTimestamp = timestamps.get(1);

                Date startDate = new java.util.Date(minTimestamp);
                Date endDate = new java.util.Date(maxTimestamp);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(ctx));
                String startDateString = dateFormat.format(startDate);
                String endDateString = dateFormat.format(endDate);

                // The window runs from 19:00:00 on the start day to 11:00:00 on the end day.
                // Records from the evening of the first day through the morning of the last day
                // are included; records after 11:00 on the last day are not.
                startDateString += " 19:00:00";
                endDateString += " 11:00:00";

                // Date is compared as text, so the bounds only order correctly against stored
                // values in the same yyyy-MM-dd HH:mm:ss shape.
                String toCoalesce = "COALESCE(Date, ''), ";
                String whereAnd = "AND Date >= ? ";
                String whereAnd3 = "AND Date <= ? ";
                String orderBy = "ORDER BY Date ASC ";
                String selectionArgs[] = {currentUser.getIdUser(), startDateString.toString(), endDateString.toString()};

                // COALESCE turns NULL text into an empty string and NULL numbers into 0. Rows come
                // back oldest first, so the chart entries are in time order.
                Cursor c = bdd.rawQuery("SELECT "
                        + toCoalesce
                        + "COALESCE(Status, ''), "
                        + "COALESCE(StartTime, 0), "
                        + "COALESCE(EndTime, 0), "
                        + "COALESCE(Duration, 0) "
                        + "FROM a5sleep WHERE profil_id = ? "
                        + whereAnd
                        + whereAnd3
                        + orderBy, selectionArgs);
                if (c.moveToFirst()) {
                    do {
                        String date = c.getString(0);
                        String status = c.getString(1);
                        // Times and duration are read as int, so any fractional part stored in
                        // these columns is dropped.
                        int startTime = c.getInt(2);
                        int endTime = c.getInt(3);
                        int duration = c.getInt(4);

                        MTDataForGraph data = new MTDataForGraph();
                        data.setDate(date);
                        // Each graph entry maps StartTime, EndTime and Duration to value1, value2
                        // and value3, and puts the Status text in the product-list slot.
                        data.setValue1(startTime);
                        data.setValue2(endTime);
                        data.setValue3(duration);
                        data.setProductList(status);
                        datas.add(data);
                    } while (c.moveToNext());
                }
                if (c != null)
                    c.close();
            }
        } catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getFormsForChartWithIdUser : " + e);
        } finally {
            if (lib != null) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        // The display dates are built outside the lock from the same two timestamps used for the
        // query.
        SimpleDateFormat dateFormatString = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(ctx));

        String startDateString;
        String endDateString;
        try {
            // DateFormat.format accepts a Long as milliseconds. If timestamps is null or too
            // short, the exception lands in the catch below and both strings become empty.
            startDateString = dateFormatString.format(timestamps.get(0));
            endDateString = dateFormatString.format(timestamps.get(1));
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
            startDateString = "";
            endDateString = "";
        }

        MTDatasForGraphResult result = new MTDatasForGraphResult();
        result.setStartDateString(startDateString);
        result.setEndDateString(endDateString);
        result.setDatas(datas);
        return result;
    }

    /**
     * Returns null for a null user and also when the user has no rows; otherwise returns one
     * entity per row, in no guaranteed order because there is no ORDER BY.
     */
    public static ArrayList<MTA5SleepEntity> getA5SleepsForUser(Context ctx, MTUser currentUser) {
        if (currentUser == null)
            return null;

        ArrayList<MTA5SleepEntity> sleeps = null;
        QueriesLibrary lib = null;
        try {
            // on attend que la base soit libre puis on la bloque
            while (!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            lib = new QueriesLibrary(ctx);
            SQLiteDatabase bdd = lib.getReadableDatabase();
            String sql = "SELECT ";
            sql += "COALESCE(id_sleep, ''), ";
            sql += "COALESCE(Status, ''), ";
            // These numeric columns are not wrapped in COALESCE, unlike the text columns, so their
            // NULLs reach the cursor as NULL.
            sql += "StartTime, ";
            sql += "EndTime, ";
            sql += "Duration, ";
            sql += "GetUpTime, ";
            sql += "SleepTime, ";
            sql += "SleepHours, ";
            sql += "COALESCE(Date, ''), ";
            sql += "COALESCE(Source, ''), ";
            sql += "COALESCE(profil_id, ''), ";
            sql += "MemberId ";
            sql += "FROM a5sleep WHERE profil_id = ?";

            Cursor c = bdd.rawQuery(sql, new String[]{currentUser.getIdUser()});
            if (c.moveToFirst()) {
                sleeps = new ArrayList<>();
                do {
                    MTA5SleepEntity sleep = new MTA5SleepEntity();
                    // id_sleep is COALESCEd to an empty string but read with getInt.
                    sleep.setId(c.getInt(0));
                    sleep.setStatus(c.getString(1));
                    sleep.setStartTime(c.getInt(2));
                    sleep.setEndTime(c.getInt(3));
                    sleep.setDuration(c.getInt(4));
                    sleep.setGetUpTime(c.getInt(5));
                    sleep.setSleepTime(c.getInt(6));
                    // SleepHours is the only column read as float; GetUpTime and SleepTime are
                    // read as int.
                    sleep.setSleepHours(c.getFloat(7));
                    sleep.setDate(c.getString(8));
                    sleep.setSource(c.getString(9));
                    sleep.setUserId(c.getString(10));
                    sleep.setMemberId(c.getInt(11));
                    sleeps.add(sleep);
                }
                while (c.moveToNext());
            }
            if (c != null)
                c.close();
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while getting weight for user : " + e);
        } finally {
            if (lib != null) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return sleeps;
    }

    /**
     * Copies all a5sleep rows, for every user, from the database named by
     * QueriesLibrary.DB_NAME_OLD into the current one through saveA5Sleep.
     */
    public static void patchA5Sleeps(Context ctx) {
        ArrayList<MTA5SleepEntity> sleeps = null;
        QueriesLibrary lib = null;
        try {
            // on attend que la base soit libre puis on la bloque
            while (!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // Opens the old database file rather than the default one, so this read never touches
            // the rows it is about to write.
            lib = new QueriesLibrary(ctx, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase bdd = lib.getReadableDatabase();
            String sql = "SELECT ";
            sql += "COALESCE(id_sleep, ''), ";
            sql += "COALESCE(Status, ''), ";
            sql += "StartTime, ";
            sql += "EndTime, ";
            sql += "Duration, ";
            sql += "GetUpTime, ";
            sql += "SleepTime, ";
            sql += "SleepHours, ";
            sql += "COALESCE(Date, ''), ";
            sql += "COALESCE(Source, ''), ";
            sql += "COALESCE(profil_id, ''), ";
            sql += "MemberId ";
            sql += "FROM a5sleep ";

            Cursor c = bdd.rawQuery(sql, null);
            if (c.moveToFirst()) {
                sleeps = new ArrayList<>();
                do {
                    MTA5SleepEntity sleep = new MTA5SleepEntity();
                    sleep.setId(c.getInt(0));
                    sleep.setStatus(c.getString(1));
                    sleep.setStartTime(c.getInt(2));
                    sleep.setEndTime(c.getInt(3));
                    sleep.setDuration(c.getInt(4));
                    sleep.setGetUpTime(c.getInt(5));
                    sleep.setSleepTime(c.getInt(6));
                    sleep.setSleepHours(c.getFloat(7));
                    // Date is COALESCEd to an empty string in the query, so it is never null here
                    // and the replace calls below can run.
                    String date = c.getString(8);
                    // A date made only of digits, dashes, colons and spaces is rewritten with
                    // getSQLFormattedDate(…, false); any other text, including an empty string, is
                    // copied unchanged.
                    if (MTUtils.isNumber(date.replace("-", "").replace(":", "").replace(" ", ""))) {
                        sleep.setDate(QueriesLibrary.getSQLFormattedDate(c.getString(8), false));
                    } else {
                        sleep.setDate(date);
                    }
                    sleep.setSource(c.getString(9));
                    sleep.setUserId(c.getString(10));
                    sleep.setMemberId(c.getInt(11));
                    sleeps.add(sleep);
                }
                while (c.moveToNext());
            }
            if (c != null)
                c.close();
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while getting weights for user : " + e);
        } finally {
            if (lib != null) {
                try {
                    lib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        // Runs after the finally block has cleared the lock, because saveA5Sleep takes the lock
        // itself. Its two-argument form keeps each row's original profil_id, so records keep their
        // owners.
        if (sleeps != null && sleeps.size() > 0) {
            saveA5Sleep(ctx, sleeps);
        }
    }
}
