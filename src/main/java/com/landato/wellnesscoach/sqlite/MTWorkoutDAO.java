/*
 * Stores, deletes and reads workout rows in a local SQLite table named workout, tied to a profile
 * by the profil_id column, and computes per-day totals from them. Each method serializes access
 * through the shared static lock helpers. It polls takeBaseLock with a 100 ms sleep until it
 * returns true, opens a fresh QueriesLibrary helper and does its work. It then closes the helper
 * and sets baseIsLocked back to false in a finally block. The save methods derive a day column
 * from the measure time, which the by-day and latest-day queries filter and sort on.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTUser;

import java.util.ArrayList;

import static com.landato.wellnesscoach.utils.MTUtils.baseIsLocked;
import static com.landato.wellnesscoach.utils.MTUtils.takeBaseLock;

/**
 * Static-only data access class with no instance state; the only state its methods share is the
 * baseIsLocked flag that each one clears when it finishes.
 */
public class MTWorkoutDAO {

    //________________[ SAVE ]________________

    public static void saveSports(Context context, ArrayList<MTSportsEntity> workoutList, MTUser user) {
        // Inserts or replaces each entity in workoutList, stamping every row with the given user's
        // id as profil_id instead of any id held by the entity. The whole batch runs between BEGIN
        // and COMMIT. If any insert throws SQLException, COMMIT is not reached, the error is only
        // logged and the method returns normally. An empty list still takes the lock, opens the
        // database and commits an empty transaction.
        QueriesLibrary ql = null;
        SQLiteDatabase db;

        try {
            // The lock is polled rather than blocked on: each failed takeBaseLock call sleeps 100
            // ms and retries, with no upper bound on the total wait.
            while (true) {
                if (takeBaseLock()) {
                    ql = new QueriesLibrary(context);
                    db = ql.getWritableDatabase();

                    // BEGIN before the insert loop groups all rows of the batch into a single
                    // transaction instead of committing each row on its own.
                    db.execSQL("BEGIN;");

                    // The column list must stay in the same order as the 22 placeholders and the
                    // 22 entries of the args array built below, so adding a column means changing
                    // all three together. INSERT OR REPLACE lets a row that clashes with an
                    // existing one on a unique constraint overwrite it, so saving the same
                    // workouts again updates them instead of failing.
                    String str = "INSERT OR REPLACE INTO workout ( ";
                    str += "id_workout, ";
                    str += "profil_id, ";
                    str += "Time, ";
                    str += "TotalSteps, ";
                    str += "TotalCalories, ";
                    str += "MaxHeartRate, ";
                    str += "AvgHeartRate, ";
                    str += "MaxSpeed, ";
                    str += "AvgSpeed, ";
                    str += "Distance, ";
                    str += "MaxPitch, ";
                    str += "AvgPitch, ";
                    str += "StartUTC, ";
                    str += "EndUTC, ";
                    str += "HeartRates, ";
                    str += "Calories, ";
                    str += "Paces, ";
                    str += "Laps, ";

                    str += "MeasureTime, ";
                    str += "day, ";

                    str += "SportsMode, ";
                    str += "Source ";

                    str += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

                    // The ten numeric metrics from Time to AvgPitch, and Laps, are bound as NULL
                    // when zero or negative, so absent readings are not stored as 0. A measure
                    // time containing a slash must start with ten characters of the form
                    // dd/MM/yyyy. For "aa/bb/cccc hh:mm", MeasureTime gets "cccc-bb-aa hh:mm" and
                    // day gets "cccc-bb-aa". A value with a dash is kept as is and its first ten
                    // characters become day. A null value, or one with neither mark, stores NULL
                    // in both columns.
                    for (MTSportsEntity workout : workoutList) {
                        // dd/MM/yyyy measure times are stored as yyyy-MM-dd
                        String[] args = new String[]{
                                "" + workout.getId(),
                                user.getIdUser(),
                                workout.getTime() > 0 ? String.valueOf(workout.getTime()) : null,
                                workout.getTotalSteps() > 0 ? String.valueOf(workout.getTotalSteps()) : null,
                                workout.getTotalCalories() > 0 ? String.valueOf(workout.getTotalCalories()) : null,
                                workout.getMaxHeartRate() > 0 ? String.valueOf(workout.getMaxHeartRate()) : null,
                                workout.getAvgHeartRate() > 0 ? String.valueOf(workout.getAvgHeartRate()) : null,
                                workout.getMaxSpeed() > 0 ? String.valueOf(workout.getMaxSpeed()) : null,
                                workout.getAvgSpeed() > 0 ? String.valueOf(workout.getAvgSpeed()) : null,
                                workout.getDistance() > 0 ? String.valueOf(workout.getDistance()) : null,
                                workout.getMaxPitch() > 0 ? String.valueOf(workout.getMaxPitch()) : null,
                                workout.getAvgPitch() > 0 ? String.valueOf(workout.getAvgPitch()) : null,
                                String.valueOf(workout.getStartUTC()),
                                String.valueOf(workout.getEndUTC()),
                                String.valueOf(workout.getHeartRates()),
                                String.valueOf(workout.getCalories()),
                                String.valueOf(workout.getPaces()),
                                workout.getLaps() > 0 ? String.valueOf(workout.getLaps()) : null,
                                workout.getMeasureTime() != null ?
                                        workout.getMeasureTime().contains("/") ? ((workout.getMeasureTime().substring(0, 10).trim().split("/"))[2] + "-" + (workout.getMeasureTime().substring(0, 10).trim().split("/"))[1] + "-" + (workout.getMeasureTime().substring(0, 10).trim().split("/"))[0]) + workout.getMeasureTime().substring(10)
                                                : workout.getMeasureTime().contains("-") ? workout.getMeasureTime() : null
                                        : null,

                                workout.getMeasureTime() != null ?
                                        workout.getMeasureTime().contains("/") ? ((workout.getMeasureTime().substring(0, 10).trim().split("/"))[2] + "-" + (workout.getMeasureTime().substring(0, 10).trim().split("/"))[1] + "-" + (workout.getMeasureTime().substring(0, 10).trim().split("/"))[0])
                                                : workout.getMeasureTime().contains("-") ? workout.getMeasureTime().substring(0, 10) : null
                                        : null,

                                String.valueOf(workout.getSportsMode()),

                                workout.getSource() != null ? workout.getSource() : "",

                        };
                        // Each row reuses the same SQL text with its own bound arguments, which
                        // keeps values such as Source out of the SQL string; a null Source is
                        // bound as an empty string rather than NULL.
                        db.execSQL(str, args);
                    }

                    // The rows become visible together only at COMMIT; the break that follows
                    // leaves the polling loop so the batch is written once.
                    db.execSQL("COMMIT");
                    break;
                } else {
                    // SystemClock.sleep ignores thread interruption, so this wait cannot be cut
                    // short; the other methods use Thread.sleep and just log an interruption and
                    // keep polling.
                    SystemClock.sleep(100);
                }
            }
        } catch (SQLException e) {
            // The failure is only logged, so callers get no signal that the batch was not saved.
            Log.v("MTSportDAO", "error while saving sports : " + e);
        } finally {
            try {
                if (ql != null) {
                    ql.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // Resetting the flag in finally releases the lock after success and after a logged
            // SQLException alike, and also before any other exception from the body propagates.
            baseIsLocked = false;
        }
    }

    /**
     * Same batch write as the overload above, but each row's profil_id comes from the entity's own
     * user id, and MeasureTime is bound exactly as the entity holds it, without reformatting. Only
     * the day column is derived. patchWorkouts relies on this to copy rows while keeping their
     * owner and their measure time.
     */
    public static void saveSports(Context context, ArrayList<MTSportsEntity> workoutList) {
        QueriesLibrary ql = null;
        SQLiteDatabase db;

        try {
            while (true) {
                if (takeBaseLock()) {
                    ql = new QueriesLibrary(context);
                    db = ql.getWritableDatabase();

                    db.execSQL("BEGIN;");

                    String str = "INSERT OR REPLACE INTO workout ( ";
                    str += "id_workout, ";
                    str += "profil_id, ";
                    str += "Time, ";
                    str += "TotalSteps, ";
                    str += "TotalCalories, ";
                    str += "MaxHeartRate, ";
                    str += "AvgHeartRate, ";
                    str += "MaxSpeed, ";
                    str += "AvgSpeed, ";
                    str += "Distance, ";
                    str += "MaxPitch, ";
                    str += "AvgPitch, ";
                    str += "StartUTC, ";
                    str += "EndUTC, ";
                    str += "HeartRates, ";
                    str += "Calories, ";
                    str += "Paces, ";
                    str += "Laps, ";

                    str += "MeasureTime, ";
                    str += "day, ";

                    str += "SportsMode, ";
                    str += "Source ";

                    str += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

                    for (MTSportsEntity workout : workoutList) {
                        // day is derived as in the user overload: a dd/MM/yyyy prefix becomes
                        // yyyy-MM-dd, a dashed value gives its first ten characters, and anything
                        // else gives NULL. Because MeasureTime is not reordered here, a slash-form
                        // time keeps its slash form while its day is stored in dash form.
                        String[] args = new String[]{
                                "" + workout.getId(),
                                String.valueOf(workout.getUserId()),
                                workout.getTime() > 0 ? String.valueOf(workout.getTime()) : null,
                                workout.getTotalSteps() > 0 ? String.valueOf(workout.getTotalSteps()) : null,
                                workout.getTotalCalories() > 0 ? String.valueOf(workout.getTotalCalories()) : null,
                                workout.getMaxHeartRate() > 0 ? String.valueOf(workout.getMaxHeartRate()) : null,
                                workout.getAvgHeartRate() > 0 ? String.valueOf(workout.getAvgHeartRate()) : null,
                                workout.getMaxSpeed() > 0 ? String.valueOf(workout.getMaxSpeed()) : null,
                                workout.getAvgSpeed() > 0 ? String.valueOf(workout.getAvgSpeed()) : null,
                                workout.getDistance() > 0 ? String.valueOf(workout.getDistance()) : null,
                                workout.getMaxPitch() > 0 ? String.valueOf(workout.getMaxPitch()) : null,
                                workout.getAvgPitch() > 0 ? String.valueOf(workout.getAvgPitch()) : null,
                                String.valueOf(workout.getStartUTC()),
                                String.valueOf(workout.getEndUTC()),
                                String.valueOf(workout.getHeartRates()),
                                String.valueOf(workout.getCalories()),
                                String.valueOf(workout.getPaces()),
                                workout.getLaps() > 0 ? String.valueOf(workout.getLaps()) : null,
                                String.valueOf(workout.getMeasureTime()),
                                workout.getMeasureTime() != null ?
                                        workout.getMeasureTime().contains("/") ? ((workout.getMeasureTime().substring(0, 10).trim().split("/"))[2] + "-" + (workout.getMeasureTime().substring(0, 10).trim().split("/"))[1] + "-" + (workout.getMeasureTime().substring(0, 10).trim().split("/"))[0])
                                                : workout.getMeasureTime().contains("-") ? workout.getMeasureTime().substring(0, 10) : null
                                        : null,
                                String.valueOf(workout.getSportsMode()),
                                workout.getSource() != null ? workout.getSource() : ""
                        };
                        db.execSQL(str, args);
                    }

                    db.execSQL("COMMIT");
                    break;
                } else {
                    SystemClock.sleep(100);
                }
            }
        } catch (SQLException e) {
            Log.v("MTSportDAO", "error while saving sports : " + e);
        } finally {
            try {
                if (ql != null) {
                    ql.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            baseIsLocked = false;
        }
    }

    /**
     * Deletes the workout rows whose id_workout equals idSports; an id with no matching row
     * deletes nothing and raises no error. The statement runs on its own, outside any explicit
     * transaction. Because idSports is an int, the text placed between the quotes can only be
     * digits with an optional minus sign.
     */
    public static void deleteSportsWithId(Context context, int idSports) {
        QueriesLibrary ql = null;
        SQLiteDatabase db;
        try {
            while (true) {
                if (takeBaseLock()) {
                    ql = new QueriesLibrary(context);

                    db = ql.getReadableDatabase();
                    db.execSQL("DELETE FROM workout WHERE id_workout = '" + idSports + "'");
                    break;
                } else {
                    try {
                        // An interrupted sleep is logged and the loop keeps polling, so an
                        // interruption does not abandon the delete.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
            }
        } catch (SQLException ex) {
            Log.v("MTWorkoutDAO", "error while deleting sports : " + ex);
        } finally {
            try {
                if (ql != null) {
                    ql.close();
                }
            } catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }
            baseIsLocked = false;
        }
    }

    /**
     * Removes every workout row owned by the given user, binding the user's id as a parameter. A
     * null user makes getIdUser throw inside the try after the lock has been won. That exception
     * is not caught here, but the finally block still closes the helper and clears the flag.
     */
    public static void deleteSportsWithUser(Context context, MTUser u) {
        QueriesLibrary ql = null;
        SQLiteDatabase db;
        try {
            while (true) {
                if (takeBaseLock()) {
                    ql = new QueriesLibrary(context);

                    db = ql.getReadableDatabase();
                    db.execSQL("DELETE FROM workout WHERE profil_id = ?", new Object[]{u.getIdUser()});

                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
            }
        } catch (SQLException ex) {
            Log.v("MTWorkoutDAO", "error while deleting sports : " + ex);
        } finally {
            try {
                if (ql != null) {
                    ql.close();
                }
            } catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }
            baseIsLocked = false;
        }
    }

    /**
     * Returns the user's workouts whose day column equals the given day, in ascending MeasureTime
     * order. It returns null, not an empty list, when p_user is null, when no row matches and when
     * the query throws SQLException, so callers must check for null. The day argument has to match
     * the form the save methods derive, yyyy-MM-dd, because the filter is an equality test on the
     * stored value.
     */
    public static ArrayList<MTSportsEntity> getSportsForUserByTime(Context context, MTUser p_user, String day) {
        QueriesLibrary ql = null;
        // The null check comes before the lock is taken, so this early return has nothing to
        // release.
        if (p_user == null)
            return null;

        ArrayList<MTSportsEntity> listWorkout = null;
        try {

            // Only the helper is created inside the polling loop; the query below runs after the
            // break while the lock is still held, until the finally block clears it.
            while (true) {
                if (takeBaseLock()) {
                    ql = new QueriesLibrary(context);
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
            }

            SQLiteDatabase db = ql.getReadableDatabase();

            // Text columns are wrapped in COALESCE so a NULL comes back as '' rather than null,
            // while the numeric columns are read as stored. The order of this SELECT fixes the
            // cursor indices 0 to 20 used below.
            String str2 = "SELECT ";
            str2 += "COALESCE(id_workout, ''), ";
            str2 += "Time, ";
            str2 += "TotalSteps, ";
            str2 += "TotalCalories, ";
            str2 += "MaxHeartRate, ";
            str2 += "AvgHeartRate, ";
            str2 += "MaxSpeed, ";
            str2 += "AvgSpeed, ";
            str2 += "Distance, ";
            str2 += "MaxPitch, ";
            str2 += "AvgPitch, ";
            str2 += "StartUTC, ";
            str2 += "EndUTC, ";
            str2 += "COALESCE(HeartRates, ''), ";
            str2 += "COALESCE(Calories, ''), ";
            str2 += "COALESCE(Paces, ''), ";
            str2 += "COALESCE(profil_id, ''), ";
            str2 += "Laps, ";
            str2 += "COALESCE(SportsMode, ''), ";
            str2 += "COALESCE(MeasureTime, ''), ";
            str2 += "COALESCE(Source, '') ";

            str2 += "FROM workout ";

            str2 += "WHERE profil_id = ?";
            str2 += " AND day = ? ";

            // Ordering the text MeasureTime is chronological only for values in yyyy-MM-dd form,
            // which is the form the user overload of saveSports writes.
            str2 += " ORDER BY MeasureTime ASC;";

            Cursor cursor = db.rawQuery(str2, new String[]{p_user.getIdUser(), day});

            // listWorkout is created on the first row only, which is why an empty result yields
            // null rather than an empty list.
            if (cursor.moveToFirst()) {
                listWorkout = new ArrayList<>();

                do {
                    MTSportsEntity workout = new MTSportsEntity();
                    // The indices follow the SELECT order above: 0 is the id, 16 the profile id,
                    // 19 the measure time and 20 the source. Reordering either side requires
                    // updating the other.
                    workout.setId(cursor.getInt(0));
                    workout.setTime(cursor.getInt(1));
                    workout.setTotalSteps(cursor.getInt(2));
                    workout.setTotalCalories(cursor.getFloat(3));
                    workout.setMaxHeartRate(cursor.getInt(4));
                    workout.setAvgHeartRate(cursor.getInt(5));
                    workout.setMaxSpeed(cursor.getFloat(6));
                    workout.setAvgSpeed(cursor.getFloat(7));
                    workout.setDistance(cursor.getFloat(8));
                    workout.setMaxPitch(cursor.getInt(9));
                    workout.setAvgPitch(cursor.getInt(10));
                    workout.setStartUTC(cursor.getString(11));
                    workout.setEndUTC(cursor.getString(12));
                    workout.setHeartRates(cursor.getString(13));
                    workout.setCalories(cursor.getString(14));
                    workout.setPaces(cursor.getString(15));
                    workout.setUserId(cursor.getString(16));
                    workout.setLaps(cursor.getInt(17));
                    workout.setSportsMode(cursor.getString(18));
                    workout.setMeasureTime(cursor.getString(19));
                    workout.setSource(cursor.getString(20));
                    listWorkout.add(workout);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e1) {
            Log.v("MTWeightDAO", "error while getting weight for user : " + e1);
        } finally {
            try {
                if (ql != null) {
                    ql.close();
                }
            } catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }
            baseIsLocked = false;
        }
        return listWorkout;
    }

    /**
     * Sums TotalCalories for one user and day, optionally limited to one source. It returns 0 when
     * the user or day is null, when no row matches and on SQLException. The day is compared with
     * SQLite's date(MeasureTime), not the stored day column, so it must be given as yyyy-MM-dd.
     * Rows whose MeasureTime date() cannot parse, such as ones kept in dd/MM/yyyy form, never
     * match.
     */
    public static float getTotalCaloriesForDay(Context context, MTUser p_user, String day, String source) {
        // Logs every call at warning level with the requested day and, when given, the source.
        Log.w("getTotalCaloriesForDay: ", day + (source != null ? ", source: " + source : ""));
        QueriesLibrary ql = null;
        SQLiteDatabase db;

        // Returning before the wait loop means the lock is taken only when a query will actually
        // run.
        if (p_user == null || day == null) return 0;

        // Unlike the list readers, this wait loop sits outside the try, so the finally block that
        // clears baseIsLocked is entered only after the lock has been won.
        while (!takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "等待数据库锁时被中断", e);
            }
        }

        float totalCalories = 0;
        Cursor cursor = null;

        try {
            ql = new QueriesLibrary(context);
            db = ql.getReadableDatabase();

            String queryStr = "SELECT SUM(TotalCalories) FROM workout WHERE profil_id = ? AND date(MeasureTime) = ?";
            String[] queryArgs;

            // A null or empty source means no source filter. The argument array must grow together
            // with the extra placeholder, so it holds three values instead of two.
            if (source != null && !source.isEmpty()) {
                queryStr += " AND Source = ?";
                queryArgs = new String[]{p_user.getIdUser(), day, source};
            } else {
                queryArgs = new String[]{p_user.getIdUser(), day};
            }

            cursor = db.rawQuery(queryStr, queryArgs);

            // SUM yields one row holding NULL when nothing matches, and the isNull check keeps the
            // result at 0 in that case. For example, two matching rows with 120.5 and 80 give
            // 200.5.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                totalCalories = cursor.getFloat(0);
            }
            if (cursor != null) cursor.close();
        } catch (SQLException e) {
            Log.e("MTWorkoutDAO", "获取日卡路里消耗量错误: " + e.getMessage(), e);
        } finally {
            try {
                if (ql != null) {
                    ql.close();
                }
            } catch (Exception ex) {
                Log.e("WellnessCoach", "关闭数据库连接异常", ex);
            }
            baseIsLocked = false;
        }
        return totalCalories;
    }

    //________________[ GET ]________________
    public static ArrayList<MTSportsEntity> getSportsForUser(Context context, MTUser p_user) {
        // Returns every workout row of the user in ascending MeasureTime order, with the same
        // column layout and index mapping as getSportsForUserByTime. As there, a null user, no
        // matching rows or a query failure all give null, never an empty list.
        QueriesLibrary ql = null;
        if (p_user == null)
            return null;

        ArrayList<MTSportsEntity> listWorkout = null;
        try {

            while (true) {
                if (takeBaseLock()) {
                    ql = new QueriesLibrary(context);
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
            }

            SQLiteDatabase db = ql.getReadableDatabase();

            String str2 = "SELECT ";
            str2 += "COALESCE(id_workout, ''), ";
            str2 += "Time, ";
            str2 += "TotalSteps, ";
            str2 += "TotalCalories, ";
            str2 += "MaxHeartRate, ";
            str2 += "AvgHeartRate, ";
            str2 += "MaxSpeed, ";
            str2 += "AvgSpeed, ";
            str2 += "Distance, ";
            str2 += "MaxPitch, ";
            str2 += "AvgPitch, ";
            str2 += "StartUTC, ";
            str2 += "EndUTC, ";
            str2 += "COALESCE(HeartRates, ''), ";
            str2 += "COALESCE(Calories, ''), ";
            str2 += "COALESCE(Paces, ''), ";
            str2 += "COALESCE(profil_id, ''), ";
            str2 += "Laps, ";
            str2 += "COALESCE(SportsMode, ''), ";
            str2 += "COALESCE(MeasureTime, ''), ";
            str2 += "COALESCE(Source, '') ";

            str2 += "FROM workout ";

            // Only profil_id filters here, with no day condition, so the argument array has a
            // single entry.
            str2 += "WHERE profil_id = ?";

            str2 += " ORDER BY MeasureTime ASC;";

            Cursor cursor = db.rawQuery(str2, new String[]{p_user.getIdUser()});

            if (cursor.moveToFirst()) {
                listWorkout = new ArrayList<>();

                do {
                    MTSportsEntity workout = new MTSportsEntity();
                    workout.setId(cursor.getInt(0));
                    workout.setTime(cursor.getInt(1));
                    workout.setTotalSteps(cursor.getInt(2));
                    workout.setTotalCalories(cursor.getFloat(3));
                    workout.setMaxHeartRate(cursor.getInt(4));
                    workout.setAvgHeartRate(cursor.getInt(5));
                    workout.setMaxSpeed(cursor.getFloat(6));
                    workout.setAvgSpeed(cursor.getFloat(7));
                    workout.setDistance(cursor.getFloat(8));
                    workout.setMaxPitch(cursor.getInt(9));
                    workout.setAvgPitch(cursor.getInt(10));
                    workout.setStartUTC(cursor.getString(11));
                    workout.setEndUTC(cursor.getString(12));
                    workout.setHeartRates(cursor.getString(13));
                    workout.setCalories(cursor.getString(14));
                    workout.setPaces(cursor.getString(15));
                    workout.setUserId(cursor.getString(16));
                    workout.setLaps(cursor.getInt(17));
                    workout.setSportsMode(cursor.getString(18));
                    workout.setMeasureTime(cursor.getString(19));
                    workout.setSource(cursor.getString(20));
                    listWorkout.add(workout);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e1) {
            Log.v("MTWeightDAO", "error while getting weight for user : " + e1);
        } finally {
            try {
                if (ql != null) {
                    ql.close();
                }
            } catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }
            baseIsLocked = false;
        }
        return listWorkout;
    }

    /**
     * Copies every workout row from the database named by QueriesLibrary.DB_NAME_OLD into the
     * current database. It reads the old rows under the lock, then closes that database and clears
     * baseIsLocked in finally. Only after that does it call the non-user saveSports overload,
     * which takes the lock itself through the same polling loop.
     */
    public static void patchWorkouts(Context context) {
        QueriesLibrary ql = null;
        ArrayList<MTSportsEntity> listWorkout = null;
        try {

            while (true) {
                if (takeBaseLock()) {
                    // Passing DB_NAME_OLD points the helper at the older database file instead of
                    // the default one used by the other methods.
                    ql = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
            }

            SQLiteDatabase db = ql.getReadableDatabase();

            // The old table is read without TotalSteps, so from index 2 onward every cursor index
            // below is one lower than in the other readers. setTotalSteps is never called on the
            // copied entities.
            String str2 = "SELECT ";
            str2 += "COALESCE(id_workout, ''), ";
            str2 += "Time, ";
            str2 += "TotalCalories, ";
            str2 += "MaxHeartRate, ";
            str2 += "AvgHeartRate, ";
            str2 += "MaxSpeed, ";
            str2 += "AvgSpeed, ";
            str2 += "Distance, ";
            str2 += "MaxPitch, ";
            str2 += "AvgPitch, ";
            str2 += "StartUTC, ";
            str2 += "EndUTC, ";
            str2 += "COALESCE(HeartRates, ''), ";
            str2 += "COALESCE(Calories, ''), ";
            str2 += "COALESCE(Paces, ''), ";
            str2 += "COALESCE(profil_id, ''), ";
            str2 += "Laps, ";
            str2 += "COALESCE(SportsMode, ''), ";
            str2 += "COALESCE(MeasureTime, ''), ";
            str2 += "COALESCE(Source, '') ";

            str2 += "FROM workout ";

            // There is no WHERE clause, so rows of all profiles are copied; each keeps its own
            // profil_id because the second save overload takes it from the entity's user id.
            Cursor cursor = db.rawQuery(str2, null);

            if (cursor.moveToFirst()) {
                listWorkout = new ArrayList<>();

                do {
                    MTSportsEntity workout = new MTSportsEntity();
                    workout.setId(cursor.getInt(0));
                    workout.setTime(cursor.getInt(1));
                    workout.setTotalCalories(cursor.getFloat(2));
                    workout.setMaxHeartRate(cursor.getInt(3));
                    workout.setAvgHeartRate(cursor.getInt(4));
                    workout.setMaxSpeed(cursor.getFloat(5));
                    workout.setAvgSpeed(cursor.getFloat(6));
                    workout.setDistance(cursor.getFloat(7));
                    workout.setMaxPitch(cursor.getInt(8));
                    workout.setAvgPitch(cursor.getInt(9));
                    workout.setStartUTC(cursor.getString(10));
                    workout.setEndUTC(cursor.getString(11));
                    workout.setHeartRates(cursor.getString(12));
                    workout.setCalories(cursor.getString(13));
                    workout.setPaces(cursor.getString(14));
                    workout.setUserId(cursor.getString(15));
                    workout.setLaps(cursor.getInt(16));
                    workout.setSportsMode(cursor.getString(17));
                    workout.setMeasureTime(cursor.getString(18));
                    workout.setSource(cursor.getString(19));
                    listWorkout.add(workout);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e1) {
            Log.v("MTWeightDAO", "error while getting weights for user : " + e1);
        } finally {
            try {
                if (ql != null) {
                    ql.close();
                }
            } catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }
            baseIsLocked = false;
        }
        // Nothing is written when the old table is empty or the read failed, since listWorkout
        // stays null in both cases.
        if (listWorkout != null && listWorkout.size() > 0) {
            saveSports(context, listWorkout);
        }
    }

    //获取最新日期的运动汇总数据
    public static MTSportsEntity getLatestDaySummary(Context context, MTUser p_user) {
        // Returns totals for the most recent day on which the user has workouts: summed calories,
        // time, distance and steps, with MeasureTime set to that day string. It returns null for a
        // null user, when the user has no row with a non-null day, and on SQLException. No other
        // fields of the returned entity are set.
        if (p_user == null) return null;

        QueriesLibrary ql = null;
        SQLiteDatabase db;
        MTSportsEntity daySummary = new MTSportsEntity();

        while (!takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "等待数据库锁时被中断", e);
            }
        }

        try {
            ql = new QueriesLibrary(context);
            db = ql.getReadableDatabase();

            // 获取用户的最新日期
            String latestDate = null;
            // DESC with LIMIT 1 picks the latest day because days are stored as yyyy-MM-dd text,
            // which sorts chronologically; in SQLite, NULL sorts lowest, so NULL days come last
            // here.
            Cursor dateCursor = db.rawQuery(
                    "SELECT day FROM workout WHERE profil_id = ? ORDER BY day DESC LIMIT 1",
                    new String[]{p_user.getIdUser()});

            // The cursor is closed here after a hit, and the isClosed guard below closes it on a
            // miss without closing it twice.
            if (dateCursor != null && dateCursor.moveToFirst() && !dateCursor.isNull(0)) {
                latestDate = dateCursor.getString(0);
                dateCursor.close();
            }
            if (dateCursor != null && !dateCursor.isClosed()) {
                dateCursor.close();
            }

            // 如果找到最新日期，获取该日期的汇总
            if (latestDate != null) {
                // An aggregate without GROUP BY always yields one row. The isNull checks cover a
                // SUM over a column holding only NULLs, such as zero metrics saved as NULL,
                // mapping it to 0. For example, two workouts on that day with Time 1800 and 1200
                // give 3000.
                Cursor cursor = db.rawQuery(
                        "SELECT SUM(TotalCalories), SUM(Time), SUM(Distance), SUM(TotalSteps) " +
                                "FROM workout WHERE profil_id = ? AND day = ?",
                        new String[]{p_user.getIdUser(), latestDate});

                if (cursor != null && cursor.moveToFirst()) {
                    daySummary.setTotalCalories(cursor.isNull(0) ? 0 : cursor.getFloat(0));
                    daySummary.setTime(cursor.isNull(1) ? 0 : cursor.getInt(1));
                    daySummary.setDistance(cursor.isNull(2) ? 0 : cursor.getFloat(2));
                    daySummary.setTotalSteps(cursor.isNull(3) ? 0 : cursor.getInt(3));
                    daySummary.setMeasureTime(latestDate); // 设置最新日期

                    cursor.close();
                    Log.d("MTWorkoutDAO", "获取到最新日期(" + latestDate + ")运动汇总：" +
                            "卡路里=" + daySummary.getTotalCalories() +
                            ", 时间=" + daySummary.getTime() +
                            ", 距离=" + daySummary.getDistance() +
                            ", 步数=" + daySummary.getTotalSteps());
                    // Returning from inside the try still runs the finally block, so the helper is
                    // closed and the lock released before the caller gets the summary.
                    return daySummary;
                }
            }
        } catch (SQLException e) {
            Log.e("MTWorkoutDAO", "获取最新日期运动汇总错误: " + e.getMessage(), e);
            return null;
        } finally {
            try {
                if (ql != null) {
                    ql.close();
                }
            } catch (Exception ex) {
                Log.e("WellnessCoach", "关闭数据库连接异常", ex);
            }
            baseIsLocked = false;
        }

        // Reached when the user has no row with a non-null day.
        return null;
    }

}
