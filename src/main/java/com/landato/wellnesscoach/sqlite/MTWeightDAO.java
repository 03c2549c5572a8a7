/*
 * Stores, reads and deletes body-measurement rows in the SQLite weight table, and builds chart
 * series from the aggregate tables weight_day, weight_month and weight_year. Each method that
 * touches the database follows the same pattern: spin on MTUtils.takeBaseLock() with 100 ms
 * sleeps, open a fresh QueriesLibrary helper, run its SQL, then close the helper and clear
 * MTUtils.baseIsLocked in a finally block, so that static flag gates database access for every
 * caller in this class. An SQLException is logged and swallowed, so reads return null or partial
 * results and writes simply stop. The chart methods map the TYPE_* codes to the columns they read,
 * convert mass values through MTUnitUtils, and attach the user's first weight target. patchWeights
 * copies every row from the helper's old database name into the current one through saveWeights.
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
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is use to save delete and get weight
 */
public class MTWeightDAO {

    /**
     * Chart selectors passed as pTypeUnit to getWeightsForChartWithIdUser. Each code decides which
     * aggregate columns are read after date_view. Any code not listed here falls to the switch's
     * default branch, which reads weight alone, exactly as TYPE_WEIGHT does.
     */
    public static final int TYPE_WEIGHT = 0;
    public static final int TYPE_FATMASS = 1;
    public static final int TYPE_BONEMASS = 2;
    public static final int TYPE_BODYWATER = 3;
    public static final int TYPE_MUSCLEMASS = 4;
    /**
     * Codes 5 and 6 read two body-composition columns. The chart code returns both values raw,
     * without unit conversion.
     */
    public static final int TYPE_MUSCLE_BODYWATER = 5;
    public static final int TYPE_FATMASS_MUSCLE = 6;
    /**
     * Codes 10, 30 and 40 pair one measure with weight. This lets the chart code turn the first
     * value into a mass as value1 * weight / 100.
     */
    public static final int TYPE_FAT_WEIGHT = 10;
    public static final int TYPE_BODYWATER_WEIGHT = 30;
    public static final int TYPE_MUSCLE = 40;

    /**
     * Save weights in DB
     */
    public static void saveWeights(Context context, ArrayList<MTWeight> pWeights, MTUser activeUser, boolean oneXXGold) {

        // Waits in 100 ms steps until the shared base lock is taken. The finally block below is
        // the only place this method releases it, so every exit from the try passes through that
        // release. This overload writes the active user's id as profil_id for every row, whatever
        // id the weight itself carries.
        while(!MTUtils.takeBaseLock())
            SystemClock.sleep(100);

        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();
            // All inserts run inside one explicit transaction. COMMIT is reached only when every
            // row succeeds. An SQLException on any row jumps to the catch, which only logs it, so
            // that COMMIT is skipped.
            db.execSQL("BEGIN;");
            // INSERT OR REPLACE: a row that collides with an existing row on a unique constraint
            // of the weight table replaces it instead of raising an error. Saving an id_weight
            // that is already stored therefore overwrites it.
            String query = "INSERT OR REPLACE INTO weight ( " +
                    "id_weight, " +
                    "weight, " +
                    "muscle, " +
                    "fatMass, " +
                    "boneMass, " +
                    "bodywater, " +
                    "date, " +
                    "profil_id, " +
                    "timestamp, " +
                    "familyid, " +
                    "totalmusclemass, " +
                    "source " +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?) ";

            for (MTWeight weight : pWeights) {
                Log.w("saveWeights: ", weight.toString());
                // Twelve string arguments, bound in the same order as the twelve column names
                // listed above.
                String [] sqlArgs = new String[12];
                sqlArgs[0] = weight.getIdWeight();
                sqlArgs[1] = String.valueOf(weight.getWeight());
                // In this overload muscle is stored as a share of body weight: muscle 30 with
                // weight 75 gives (30 / 75) * 100 = 40.0. The muscle, fat, bone and water columns
                // are all written only when muscle is positive; otherwise all four bind as NULL.
                sqlArgs[2] = (weight.getMuscle() > 0) ? String.valueOf((weight.getMuscle() / weight.getWeight()) * 100) : null;
                sqlArgs[3] = (weight.getMuscle() > 0) ? String.valueOf(weight.getFatMass()) : null;
                sqlArgs[4] = (weight.getMuscle() > 0) ? String.valueOf(weight.getBoneMass()) : null;
                sqlArgs[5] = (weight.getMuscle() > 0) ? String.valueOf(weight.getBodyWater()) : null;
                // The date column and the timestamp column are both derived from the same weight
                // date. Ordering by timestamp in the read methods therefore follows the
                // measurement date.
                sqlArgs[6] = QueriesLibrary.getSQLFormattedDate(weight.getDate(), true);
                sqlArgs[7] = activeUser.getIdUser();
                sqlArgs[8] = String.valueOf(MTUtils.getTimestamp(weight.getDate()));
                // Family column: familyId when it is positive, otherwise familyaccountId when
                // positive, otherwise "0". For example, familyId null and familyaccountId 7 gives
                // "7". The read methods filter on this column, so rows without a family share the
                // value 0.
                sqlArgs[9] = (weight.getFamilyId() != null && weight.getFamilyId().intValue() > 0) ? String.valueOf(weight.getFamilyId()) : (weight.getFamilyaccountId() != null && weight.getFamilyaccountId().intValue() > 0) ? String.valueOf(weight.getFamilyaccountId()) : String.valueOf(0);
                // Total muscle mass binds as NULL unless it is positive, so a zero is never stored
                // in that column.
                sqlArgs[10] = weight.getTotalMuscleMass() > 0 ? String.valueOf(weight.getTotalMuscleMass()) : null;
                sqlArgs[11] = String.valueOf(weight.getSource());
                db.execSQL(query, sqlArgs);
            }

            db.execSQL("COMMIT");
        } catch (SQLException e) {
            // Failures are logged at verbose level and not rethrown. A caller sees the same return
            // for a failed save as for a successful one.
            Log.v("MTWeightDAO", "error while saving weights : " + e);
        } finally {
            // The helper is created inside the try, so it is still null here if the lock was taken
            // but the constructor threw.
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // The flag is cleared in the finally block, after the helper has been closed.
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Save weights in DB
     */
    public static void saveWeights(Context context, ArrayList<MTWeight> pWeights) {

        // Same lock and transaction pattern as the overload above. This variant takes profil_id
        // from each weight and also writes the device column.
        while(!MTUtils.takeBaseLock())
            SystemClock.sleep(100);

        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();
            db.execSQL("BEGIN;");
            String query = "INSERT OR REPLACE INTO weight ( " +
                    "id_weight, " +
                    "weight, " +
                    "muscle, " +
                    "fatMass, " +
                    "boneMass, " +
                    "bodywater, " +
                    "date, " +
                    "profil_id, " +
                    "timestamp, " +
                    "familyid, " +
                    "totalmusclemass, " +
                    "source, " +
                    "device " +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?) ";

            for (MTWeight weight : pWeights) {
                // Thirteen arguments matching the thirteen listed columns, with device in the last
                // position.
                String [] sqlArgs = new String[13];
                sqlArgs[0] = weight.getIdWeight();
                sqlArgs[1] = String.valueOf(weight.getWeight());
                // Unlike the other overload, muscle is written as the raw value, not divided by
                // weight. Fat, bone and water are still written only when muscle is positive.
                sqlArgs[2] = (weight.getMuscle() > 0) ? String.valueOf(weight.getMuscle()) : null;
                sqlArgs[3] = (weight.getMuscle() > 0) ? String.valueOf(weight.getFatMass()) : null;
                sqlArgs[4] = (weight.getMuscle() > 0) ? String.valueOf(weight.getBoneMass()) : null;
                sqlArgs[5] = (weight.getMuscle() > 0) ? String.valueOf(weight.getBodyWater()) : null;
                sqlArgs[6] = QueriesLibrary.getSQLFormattedDate(weight.getDate(), true);
                // profil_id comes from each weight, so one call can save rows for different
                // profiles. patchWeights uses this when it copies every row of the old database
                // through here.
                sqlArgs[7] = weight.getIdUser();
                sqlArgs[8] = String.valueOf(MTUtils.getTimestamp(weight.getDate()));
                sqlArgs[9] = (weight.getFamilyId() != null && weight.getFamilyId().intValue() > 0) ? String.valueOf(weight.getFamilyId()) : (weight.getFamilyaccountId() != null && weight.getFamilyaccountId().intValue() > 0) ? String.valueOf(weight.getFamilyaccountId()) : String.valueOf(0);
                sqlArgs[10] = weight.getTotalMuscleMass() > 0 ? String.valueOf(weight.getTotalMuscleMass()) : null;
                sqlArgs[11] = String.valueOf(weight.getSource());
                // Without a device the column gets an empty string rather than NULL. That matches
                // the COALESCE(device, '') used by the read methods, which turns NULL into the
                // same empty string.
                sqlArgs[12] = weight.getDevice() != null ? weight.getDevice().getDeviceName() : "";
                db.execSQL(query, sqlArgs);
            }

            db.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while saving weights : " + e);
        } finally {
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Get a page of five weights for an user
     */
    public static ArrayList<MTWeight> getWeightsForUserLimit(Context context, MTUser activeUser, int familyId, int day, int period) {

        // A null user returns null before the lock is taken, so this path leaves the flag
        // untouched.
        if (activeUser == null) {
            return null;
        } else {

            // Thread.sleep is used here instead of SystemClock.sleep. An interrupt is logged, and
            // the loop keeps waiting for the lock rather than giving up.
            while(!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            QueriesLibrary queriesLibrary = null;
            ArrayList<MTWeight> resultWeights = null;
            try {
                queriesLibrary = new QueriesLibrary(context);

                SQLiteDatabase db = queriesLibrary.getReadableDatabase();

                // Eleven columns are selected. Timestamp at index 8 is selected for ordering but
                // is not read back into the weight.
                String query = "SELECT ";
                query += "COALESCE(id_weight, ''), ";
                query += "weight, ";
                query += "muscle, ";
                query += "fatMass, ";
                query += "boneMass, ";
                query += "bodyWater, ";
                query += "COALESCE(date, ''), ";
                query += "COALESCE(profil_id, ''), ";
                query += "timestamp, ";

                query += "totalmusclemass, ";
                query += "source ";
                query += "FROM weight ";
                query += "WHERE profil_id = ? and familyid = ? ";
                query += " ORDER BY timestamp DESC";

                // Pages through the user's rows newest first, five per page. The offset is day * 5
                // + period, so day 2 with period 1 skips 11 rows and returns rows 12 to 16. Both
                // are ints concatenated into the SQL text; only the profile and family are bound.
                Cursor cursor = db.rawQuery(query + " LIMIT " + (day * 5 + period) + ",5", new String[] {activeUser.getIdUser(), familyId + ""});

                // With no matching rows the list is never created, and the method returns null
                // rather than an empty list.
                if (cursor.moveToFirst()) {
                    resultWeights = new ArrayList<MTWeight>();

                    do {
                        MTWeight weight = new MTWeight();

                        weight.setIdWeight(cursor.getString(0));
                        weight.setWeight(cursor.getDouble(1));
                        weight.setMuscle(cursor.getDouble(2));
                        weight.setFatMass(cursor.getDouble(3));
                        weight.setBoneMass(cursor.getDouble(4));
                        weight.setBodyWater(cursor.getDouble(5));
                        weight.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                        weight.setIdUser(cursor.getString(7));
                        // In this query index 9 is totalmusclemass and index 10 is source,
                        // matching the select order above.
                        weight.setTotalMuscleMass(cursor.getDouble(9));
                        weight.setSource(cursor.getString(10));

                        resultWeights.add(weight);
                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }

            } catch (SQLException e) {
                Log.v("MTWeightDAO", "error while getting weight for user : " + e);
            } finally {
                if (queriesLibrary != null) {
                    try {
                        queriesLibrary.close();
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
                MTUtils.baseIsLocked = false;
            }

            // Returns null when no row matched or when an SQLException was logged before the list
            // was created.
            return resultWeights;
        }
    }


    /**
     * Add weight for an user
     */
    public static void addWeight(Context context, MTWeight model) {

        // Inserts or replaces one weight in its own transaction, under the same base lock as the
        // batch saves.
        while (!MTUtils.takeBaseLock())
            SystemClock.sleep(100);

        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();
            db.execSQL("BEGIN;");
            // The column order here differs from saveWeights: familyid comes before timestamp, and
            // source before totalmusclemass. The argument indices below follow this order, not the
            // batch methods' order.
            String query = "INSERT OR REPLACE INTO weight ( " +
                    "id_weight, " +
                    "weight, " +
                    "muscle, " +
                    "fatMass, " +
                    "boneMass, " +
                    "bodywater, " +
                    "date, " +
                    "profil_id, " +
                    "familyid, " +
                    "timestamp, " +
                    "source," +
                    "totalmusclemass, " +
                    "device " +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?) ";

            String [] sqlArgs = new String[13];
            sqlArgs[0] = model.getIdWeight();
            sqlArgs[1] = String.valueOf(model.getWeight());
            // Each composition value is checked on its own. A positive fat mass is therefore kept
            // even when muscle is zero, unlike the batch saves, which write all four only when
            // muscle is positive.
            sqlArgs[2] = (model.getMuscle() > 0) ? String.valueOf(model.getMuscle()) : null;
            sqlArgs[3] = (model.getFatMass() > 0) ? String.valueOf(model.getFatMass()) : null;
            sqlArgs[4] = (model.getBoneMass() > 0) ? String.valueOf(model.getBoneMass()) : null;
            sqlArgs[5] = (model.getBodyWater() > 0) ? String.valueOf(model.getBodyWater()) : null;
            sqlArgs[6] = QueriesLibrary.getSQLFormattedDate(model.getDate(), true);
            sqlArgs[7] = model.getIdUser();
            // Only familyId is consulted here, not familyaccountId. A null or non-positive
            // familyId stores "0".
            sqlArgs[8] = (model.getFamilyId() != null && model.getFamilyId().intValue() > 0) ? String.valueOf(model.getFamilyId()) : "0";
            sqlArgs[9] = String.valueOf(MTUtils.getTimestamp(model.getDate()));
            // source is bound as it is, so a null source binds SQL NULL.
            sqlArgs[10] = model.getSource();
            sqlArgs[11] = (model.getTotalMuscleMass() > 0) ? String.valueOf(model.getTotalMuscleMass()) : null;
            // Without a device the column gets an empty string, as in the batch save.
            sqlArgs[12] = model.getDevice() != null ? model.getDevice().getDeviceName() : "";
            db.execSQL(query, sqlArgs);
            Log.w("addWeight: ", model.toString());
            db.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while saving weights : " + e);
        } finally {
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Get all weights for an user
     */
    public static ArrayList<MTWeight> getWeightForUser(Context context, MTUser activeUser, int familyId) {

        // A null user returns null without taking the lock.
        if (activeUser == null) {
            return null;
        } else {

            while(!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            QueriesLibrary queriesLibrary = null;
            ArrayList<MTWeight> resultWeights = null;
            try {
                queriesLibrary = new QueriesLibrary(context);

                SQLiteDatabase db = queriesLibrary.getReadableDatabase();

                // Twelve columns are selected. Timestamp at index 8 is used only for ordering and
                // is not read back.
                String query = "SELECT ";
                query += "COALESCE(id_weight, ''), ";
                query += "weight, ";
                query += "muscle, ";
                query += "fatMass, ";
                query += "boneMass, ";
                query += "bodyWater, ";
                query += "COALESCE(date, ''), ";
                query += "COALESCE(profil_id, ''), ";
                query += "timestamp, ";
                query += "source, ";
                query += "totalmusclemass, ";
                query += "COALESCE(device, '') ";
                query += "FROM weight ";
                query += "WHERE profil_id = ? and familyid = ? ";
                query += "ORDER BY timestamp DESC";
                String[] selectionArgs = new String[] {activeUser.getIdUser(), familyId + ""};
                Log.w("getWeightForUser: ", query + "--->" + selectionArgs);
                // Every row for the profile and family, newest timestamp first. Rows for the same
                // profile under another familyid are excluded.
                Cursor cursor = db.rawQuery(query, selectionArgs);

                // With no rows the method returns null, not an empty list.
                if (cursor.moveToFirst()) {
                    resultWeights = new ArrayList<MTWeight>();

                    do {
                        MTWeight weight = new MTWeight();

                        weight.setIdWeight(cursor.getString(0));
                        weight.setWeight(cursor.getDouble(1));
                        weight.setMuscle(cursor.getDouble(2));
                        weight.setFatMass(cursor.getDouble(3));
                        weight.setBoneMass(cursor.getDouble(4));
                        weight.setBodyWater(cursor.getDouble(5));
                        weight.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                        weight.setIdUser(cursor.getString(7));
                        // In this query source is index 9 and totalmusclemass index 10, the
                        // reverse of getWeightsForUserLimit.
                        weight.setSource(cursor.getString(9));
                        weight.setTotalMuscleMass(cursor.getDouble(10));
                        // The name is set on the device object the new MTWeight already holds. An
                        // empty string comes back when no device was stored, because of the
                        // COALESCE in the select.
                        weight.getDevice().setDeviceName(cursor.getString(11));
                        resultWeights.add(weight);
                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLException e) {
                Log.v("MTWeightDAO", "error while getting weights for user : " + e);
            } finally {
                if (queriesLibrary != null) {
                    try {
                        queriesLibrary.close();
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
                MTUtils.baseIsLocked = false;
            }

            return resultWeights;
        }
    }

    /**
     * Get the last weight for user
     */
    public static MTWeight getLastWeightForUser(Context context, MTUser activeUser, int familyId) {

        // A null user returns null without taking the lock.
        if (activeUser == null) {
            return null;
        } else {

            while(!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            QueriesLibrary queriesLibrary = null;
            MTWeight resultWeight = null;
            try {
                queriesLibrary = new QueriesLibrary(context);

                SQLiteDatabase db = queriesLibrary.getReadableDatabase();

                String query = "SELECT ";
                query += "COALESCE(id_weight, ''), ";
                query += "weight, ";
                query += "muscle, ";
                query += "fatMass, ";
                query += "boneMass, ";
                query += "bodyWater, ";
                query += "COALESCE(date, ''), ";
                query += "COALESCE(profil_id, ''), ";
                query += "timestamp, ";
                query += "COALESCE(device, ''), ";
                query += "totalmusclemass, ";
                query += "source ";
                query += "FROM weight ";
                query += "WHERE profil_id = ? and familyid = ? ";
                query += "ORDER BY timestamp DESC ";
                // ORDER BY timestamp DESC with LIMIT 1 keeps only the newest measurement for the
                // profile and family. When there is none, resultWeight stays null and is returned.
                query += "LIMIT 1";

                Cursor cursor = db.rawQuery(query, new String[] {activeUser.getIdUser(), familyId + ""});

                if (cursor.moveToFirst()) {
                    MTWeight weight = new MTWeight();
                    resultWeight = weight;

                    weight.setIdWeight(cursor.getString(0));
                    weight.setWeight(cursor.getDouble(1));
                    weight.setMuscle(cursor.getDouble(2));
                    weight.setFatMass(cursor.getDouble(3));
                    weight.setBoneMass(cursor.getDouble(4));
                    weight.setBodyWater(cursor.getDouble(5));
                    weight.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    weight.setIdUser(cursor.getString(7));
                    // In this query device is index 9, totalmusclemass 10 and source 11. Each
                    // getter must follow this exact order.
                    weight.getDevice().setDeviceName(cursor.getString(9));
                    weight.setTotalMuscleMass(cursor.getDouble(10));
                    weight.setSource(cursor.getString(11));
                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLException e) {
                Log.v("MTWeightDAO", "error while getting weights for user : " + e);
            } finally {
                if (queriesLibrary != null) {
                    try {
                        queriesLibrary.close();
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
                MTUtils.baseIsLocked = false;
            }

            return resultWeight;
        }
    }

    /**
     * Get all weights for an user from this timestamp on
     */
    public static ArrayList<MTWeight> getWeightsForUserWithTimestamp(Context context, MTUser activeUser, double pTimestamp) {

        // A null user returns null without taking the lock.
        if (activeUser == null) {
            return null;
        } else {

            while(!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            QueriesLibrary queriesLibrary = null;
            ArrayList<MTWeight> resultWeights = null;
            try {
                queriesLibrary = new QueriesLibrary(context);

                SQLiteDatabase db = queriesLibrary.getReadableDatabase();

                // Only the first nine columns are selected, so total muscle mass, source and
                // device keep the MTWeight defaults. There is no familyid filter, so rows from
                // every family of the profile are returned.
                String query = "SELECT ";
                query += "COALESCE(id_weight, ''), ";
                query += "weight, ";
                query += "muscle, ";
                query += "fatMass, ";
                query += "boneMass, ";
                query += "bodyWater, ";
                query += "COALESCE(date, ''), ";
                query += "COALESCE(profil_id, ''), ";
                query += "timestamp ";
                query += "FROM weight ";
                query += "WHERE profil_id = ?";
                // pTimestamp is bound as the text form of the double, and the comparison is
                // inclusive: a row whose timestamp equals pTimestamp is returned.
                query += "AND timestamp >= ? ";
                query += "ORDER BY timestamp DESC";

                Cursor cursor = db.rawQuery(query, new String[] {activeUser.getIdUser(), String.valueOf(pTimestamp)});

                // With no matching rows the method returns null rather than an empty list.
                if (cursor.moveToFirst()) {
                    resultWeights = new ArrayList<MTWeight>();

                    do {
                        MTWeight weight = new MTWeight();

                        weight.setIdWeight(cursor.getString(0));
                        weight.setWeight(cursor.getDouble(1));
                        weight.setMuscle(cursor.getDouble(2));
                        weight.setFatMass(cursor.getDouble(3));
                        weight.setBoneMass(cursor.getDouble(4));
                        weight.setBodyWater(cursor.getDouble(5));
                        weight.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                        weight.setIdUser(cursor.getString(7));

                        resultWeights.add(weight);
                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLException e) {
                Log.v("MTWeightDAO", "error while getting weight for user : " + e);
            } finally {
                if (queriesLibrary != null) {
                    try {
                        queriesLibrary.close();
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
                MTUtils.baseIsLocked = false;
            }

            return resultWeights;
        }
    }

    /**
     * Delete a weight by its id
     */
    public static void deleteWeight(Context context, MTWeight model) {

        // Removes the single row whose id_weight matches the model. No transaction is opened, and
        // an unknown id deletes nothing without error.
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "DELETE FROM weight WHERE id_weight = ?";

            db.execSQL(query, new String[] {model.getIdWeight()});
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while deleting weight : " + e);
        } finally {
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Deletes every weight row whose date falls on the given day, for every profile, because no
     * profile or family filter is applied. The day must have the YYYY-MM-DD form that
     * STRFTIME('%Y-%m-%d', date) produces, or nothing matches.
     */
    public static void deleteWeightByDay(Context context, String day) {

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "DELETE FROM weight" +
                    " WHERE STRFTIME ('%Y-%m-%d', [date]) = ?";

            db.execSQL(query, new String[] {day});
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while deleting weight : " + e);
        } finally {
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }


    /**
     * Deletes each listed weight by id, one statement per element and with no surrounding
     * transaction. An SQLException partway leaves the earlier deletions in place, and an empty
     * list deletes nothing.
     */
    public static void deleteWeights(Context context, ArrayList<MTWeight> ids) {

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "DELETE FROM weight WHERE id_weight = ?";

            for (MTWeight weight : ids) {
                db.execSQL(query, new String[] {weight.getIdWeight()});
            }
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while deleting weight : " + e);
        } finally {
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }





    /**
     * Get the user with the nearest weight
     */
    public static MTUser getNearestUserWithWeight(Context context, MTWeight pWeight) {

        // Looks for a profile whose stored weight lies within 2 of the given weight, bounds
        // included. The same lock pattern is used even though the profils table is read, not the
        // weight table.
        while(!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        MTUser resultUser = null;
        try {
            queriesLibrary = new QueriesLibrary(context);

            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(id_profil, ''), ";
            query += "COALESCE(token, ''), ";
            query += "COALESCE(size, ''), ";
            query += "COALESCE(gender, ''), ";
            query += "COALESCE(athleteLevel, 0), ";
            query += "COALESCE(weight, 0), ";
            query += "COALESCE(birthday, '') ";
            query += "FROM profils ";
            query += "WHERE weight >= ? AND ";
            query += "weight <= ? ";

            // The bounds are pWeight - 2 and pWeight + 2, so a weight of 70 searches profiles
            // weighing 68 to 72 inclusive.
            Cursor c = db.rawQuery(query, new String[] { String.valueOf(pWeight.getWeight() - 2), String.valueOf(pWeight.getWeight() + 2) });

            // Only the first row is parsed; the second pass of the loop reaches the break. The
            // query has no ORDER BY, so rows are not ranked by distance from the weight. With no
            // match, resultUser stays null.
            if (c.moveToFirst()) {
                do {
                    if (resultUser == null) {
                        MTUser parsedUser = new MTUser();
                        resultUser = parsedUser;
                        parsedUser.setIdUser(c.getString(0));
                        parsedUser.setToken(c.getString(1));
                        parsedUser.setSize(c.getDouble(2));
                        parsedUser.setGender(c.getString(3));
                        parsedUser.setAthleteActivityLevel(c.getInt(4));
                        parsedUser.setWeight(c.getDouble(5));
                        parsedUser.setBirthday(c.getString(6));
                    } else
                        break;
                } while (c.moveToNext());
            }

            if (c != null)
                c.close();
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while getting nearest user for weight : " + e);
        } finally {
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        return resultUser;
    }

    /**
     * Get all weights for an user for current period and type unit
     */
    public static MTDatasForGraphResult getWeightsForChartWithIdUser(MainActivity activity, MTUser activeUser, int pTypeUnit, String pPeriod, int familyId) {

        // Builds the chart series over the user's whole history for the family, with no date
        // range. A null user returns null without taking the lock.
        if (activeUser == null) {
            return null;
        } else {
            QueriesLibrary queriesLibrary = null;
            ArrayList<MTDataForGraph> weightsForChart = new ArrayList<MTDataForGraph>();

            // The lock is taken only after the result list exists, so the list is returned empty
            // if the query fails.
            while(!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            try {
                queriesLibrary = new QueriesLibrary(activity);
                SQLiteDatabase db = queriesLibrary.getReadableDatabase();

                // A negative pTypeUnit skips the query entirely. The series stays empty, but a
                // result carrying the target is still returned.
                if (pTypeUnit >= 0) {
                    String TABLE = "";
                    String query = "SELECT ";
                    query += "COALESCE(date_view, ''), ";

                    // The period picks the aggregate table: "All" reads yearly rows, "Year" reads
                    // monthly rows, and any other string reads daily rows.
                    if (pPeriod.contentEquals("All")) {
                        TABLE = "weight_year";
                    } else if (pPeriod.contentEquals("Year")) {
                        TABLE = "weight_month";
                    } else {
                        TABLE = "weight_day";
                    }

                    String WHERE = "";

                    // Each type code appends one or two value columns after date_view. Every
                    // branch also adds weight > 0.0, so aggregate rows without a weight are
                    // dropped.
                    switch (pTypeUnit) {
                        case TYPE_FATMASS:
                            query += "COALESCE(fatMass, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_BONEMASS:
                            query += "COALESCE(boneMass, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_BODYWATER:
                            query += "COALESCE(bodyWater, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_MUSCLEMASS:
                            query += "COALESCE(muscle, 0) ";
                            WHERE = "AND weight > 0.0  ";
                            break;
                        case TYPE_MUSCLE_BODYWATER:
                            query += "COALESCE(muscle, 0), ";
                            query += "COALESCE(bodyWater, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_FATMASS_MUSCLE:
                            query += "COALESCE(fatMass, 0), ";
                            query += "COALESCE(muscle, 0) ";
                            WHERE = "AND weight > 0.0  ";
                            break;
                        case TYPE_FAT_WEIGHT:
                            query += "COALESCE(fatMass, 0), ";
                            query += "COALESCE(weight, 0) ";
                            WHERE = "AND weight > 0.0  ";
                            break;
                        case TYPE_BODYWATER_WEIGHT:
                            query += "COALESCE(bodyWater, 0), ";
                            query += "COALESCE(weight, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_MUSCLE:
                            query += "COALESCE(muscle, 0), ";
                            query += "COALESCE(weight, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        default:
                            query += "COALESCE(weight, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                    }

                    query += "FROM " + TABLE + " ";

                    query += "WHERE profil_id = ? and familyid = ? ";
                    // Every switch branch sets WHERE to a non-empty clause, so this condition
                    // holds for each type code.
                    if(WHERE.length() > 0)
                        query += WHERE;
                    query += "ORDER BY date_view ASC;";

                    Cursor c = db.rawQuery(query, new String[] {activeUser.getIdUser(), familyId + ""});

                    if (c.moveToFirst()) {
                        do {
                            String date = c.getString(0);

                            // Yearly and monthly rows carry shorter date_view values. A
                            // four-character YYYY becomes YYYY-01-01, and a seven-character
                            // YYYY-MM becomes YYYY-MM-01, so every point carries a full day.
                            if (date != null) {
                                if (date.length() < 5)
                                    date += "-01-01";
                                else if (date.length() < 8)
                                    date += "-01";
                            }

                            double value1 = c.getDouble(1);
                            double value2 = 0.0;

                            // A third column exists only for the two-value type codes. For
                            // single-value codes value2 keeps its 0.0 default.
                            int count = c.getColumnCount();
                            if (count > 2) {
                                value2 = c.getDouble(2);
                            }

                            // Weight and bone mass are both masses, so both values go through unit
                            // conversion. For these single-column codes, value2 is the converted
                            // 0.0 default.
                            if (pTypeUnit == TYPE_WEIGHT || pTypeUnit == TYPE_BONEMASS) {
                                MTDataForGraph data = new MTDataForGraph();
                                data.setValue1(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight" , value1, false));
                                data.setValue2(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight" , value2, false));
                                data.setDate(date);
                                weightsForChart.add(data);
                            } else {
                                MTDataForGraph data = new MTDataForGraph();
                                // For the three weight-paired codes, value1 is treated as a
                                // percentage of value2: fat 20 with weight 80 gives 20 * 80 / 100
                                // = 16, which is then unit-converted. Other codes, including fat,
                                // water and muscle on their own, keep value1 as read.
                                if (pTypeUnit == TYPE_FAT_WEIGHT || pTypeUnit == TYPE_BODYWATER_WEIGHT || pTypeUnit == TYPE_MUSCLE)
                                    data.setValue1(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight" , (value1 * value2) / 100 , false));
                                else
                                    data.setValue1(value1);
                                // value2 is not converted in this branch, so for the paired codes
                                // it stays in the unit stored in the table.
                                data.setValue2(value2);
                                data.setDate(date);
                                weightsForChart.add(data);
                            }
                        } while (c.moveToNext());
                    }

                    if (c != null) {
                        c.close();
                    }
                }
            } catch (SQLException e) {
                Log.v("MTWeightDAO", "error while getWeightsForChartWithIdUser : " + e);
            } finally {
                if (queriesLibrary != null) {
                    try {
                        queriesLibrary.close();
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
                MTUtils.baseIsLocked = false;
            }

            // The target lookup runs after the finally block above has cleared the base lock flag.
            ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(activity, activeUser, "Weight");

            int targetValue = 0, targetValueG = 0;

            if (targets != null && targets.size() > 0) {
                // Only the first target is used, and its value is truncated to an int, so 72.8
                // becomes 72 before unit conversion. With no target, the chart target is the
                // conversion of 0.
                targetValue = (int) targets.get(0).getValue();
                targetValueG = targetValue;
            }

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(activity));
            // In this overload the start and end strings stay empty because no date range is
            // computed. The formatter above is created but not applied.
            String dateStartAll = "";
            String dateEndAll = "";

            MTDatasForGraphResult result = new MTDatasForGraphResult();
            result.setStartDateString(dateStartAll);
            result.setEndDateString(dateEndAll);
            result.setTarget(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight" , targetValueG, false));
            result.setDatas(weightsForChart);

            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            return result;
        }
    }

    /**
     * Same as the overload above, but limited to one period around the given time.
     * MTUtils.getTimestampsWithPeriod2 supplies a start and an end in milliseconds, and the query
     * keeps rows between them plus the nearest row on each side.
     */
    public static MTDatasForGraphResult getWeightsForChartWithIdUser(MainActivity activity, MTUser activeUser, int pTypeUnit, String pPeriod, long date, int familyId) {

        if (activeUser == null) {
            return null;
        } else {
            QueriesLibrary queriesLibrary = null;
            ArrayList<MTDataForGraph> weightsForChart = new ArrayList<MTDataForGraph>();
            // times is computed before the lock is taken. It must hold exactly two values for the
            // query below to run.
            ArrayList<Long> times = MTUtils.getTimestampsWithPeriod2(pPeriod, 0, date);

            while(!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            try {
                queriesLibrary = new QueriesLibrary(activity);
                SQLiteDatabase db = queriesLibrary.getReadableDatabase();

                // When times is null or does not have exactly two entries, no query runs and the
                // series is returned empty.
                if (times != null && times.size() == 2) {
                    // Both bounds are formatted as yyyy-MM-dd text, and they are compared as
                    // strings against date_view in the subqueries.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(activity));
                    String dateMin = format.format(new Date(times.get(0)));
                    String dateMax = format.format(new Date(times.get(1)));

                    String TABLE = "";
                    if (pPeriod.contentEquals("All")) {
                        TABLE = "weight_year";
                    } else if (pPeriod.contentEquals("Year")) {
                        TABLE = "weight_month";
                    } else {
                        TABLE = "weight_day";
                    }

                    String query = "SELECT ";
                    query += "COALESCE(date_view, ''), ";
                    String WHERE = "";

                    switch (pTypeUnit) {
                        case TYPE_FATMASS:
                            query += "COALESCE(fatMass, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_BONEMASS:
                            query += "COALESCE(boneMass, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_BODYWATER:
                            query += "COALESCE(bodyWater, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_MUSCLEMASS:
                            query += "COALESCE(muscle, 0) ";
                            WHERE = "AND weight > 0.0  ";
                            break;
                        case TYPE_MUSCLE_BODYWATER:
                            query += "COALESCE(muscle, 0), ";
                            query += "COALESCE(bodyWater, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_FATMASS_MUSCLE:
                            query += "COALESCE(fatMass, 0), ";
                            query += "COALESCE(muscle, 0) ";
                            WHERE = "AND weight > 0.0  ";
                            break;
                        case TYPE_FAT_WEIGHT:
                            query += "COALESCE(fatMass, 0), ";
                            query += "COALESCE(weight, 0) ";
                            WHERE = "AND weight > 0.0  ";
                            break;
                        case TYPE_BODYWATER_WEIGHT:
                            query += "COALESCE(bodyWater, 0), ";
                            query += "COALESCE(weight, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        case TYPE_MUSCLE:
                            query += "COALESCE(muscle, 0), ";
                            query += "COALESCE(weight, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                        default:
                            query += "COALESCE(weight, 0) ";
                            WHERE = "AND weight > 0.0 ";
                            break;
                    }

                    query += "FROM " + TABLE + " ";
                    query += "WHERE profil_id = ? and familyid = ? ";
                    // Widen the range to the nearest values just outside the period
                    if (!times.get(0).equals(times.get(1))) {
                        // The lower bound is the latest date_view of this profile before dateMin,
                        // falling back to dateMin when there is none. The upper bound mirrors it
                        // with the earliest date_view after dateMax. With daily rows on days 3, 8
                        // and 20 and a period from day 5 to day 15, the chart shows all three. The
                        // subqueries filter by profile only, not by family.
                        query += "AND date_view >= COALESCE((";
                        query += "SELECT MAX(date_view) ";
                        query += "FROM " + TABLE + " ";
                        query += "WHERE profil_id = ? ";
                        query += "AND date_view < ?), ?) ";

                        query += "AND date_view <= COALESCE((";
                        query += "SELECT MIN(date_view) ";
                        query += "FROM " + TABLE + " ";
                        query += "WHERE profil_id = ? ";
                        query += "AND date_view > ?), ?) ";
                    }

                    if (WHERE.length() > 0)
                        query += WHERE;
                    query += "ORDER BY date_view ASC;";

                    String[] selection;
                    // The eight values line up with the eight placeholders in order: profile and
                    // family, then profile, dateMin, dateMin for the lower subquery, then profile,
                    // dateMax, dateMax for the upper. When start and end are equal, no date clause
                    // is added and only two values are bound, so every row of the profile and
                    // family is returned.
                    if (!times.get(0).equals(times.get(1)))
                        selection = new String[]{activeUser.getIdUser(), familyId+"", activeUser.getIdUser(), dateMin, dateMin,
                                activeUser.getIdUser(), dateMax, dateMax};
                    else
                        selection = new String[]{activeUser.getIdUser(), familyId+""};
                    Log.w("getWeightsForChartWithIdUser: ", query + "--->" + dateMin + "--->" + dateMax);
                    Cursor c = db.rawQuery(query, selection);

                    if (c.moveToFirst()) {
                        do {
                            // Unlike the other overload, date_view is passed through as stored,
                            // without padding yearly or monthly values to a full date.
                            String date_ = c.getString(0);
                            double value1 = c.getDouble(1);
                            double value2 = 0.0;
                            Log.w("getWeightsForChartWithIdUser: ", date_);

                            // As above, a third column appears only for the two-value codes;
                            // otherwise value2 stays 0.0.
                            int count = c.getColumnCount();
                            if (count > 2) {
                                value2 = c.getDouble(2);
                            }
                            Log.w("getWeightsForChartWithIdUser: ", value1+"---->"+value2);
                            if (pTypeUnit == TYPE_WEIGHT || pTypeUnit == TYPE_BONEMASS) {
                                MTDataForGraph data = new MTDataForGraph();
                                data.setValue1(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight" , value1, false));
                                data.setValue2(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight" , value2, false));
                                data.setDate(date_);
                                weightsForChart.add(data);
                            } else {
                                MTDataForGraph data = new MTDataForGraph();
                                // The paired codes compute value1 * value2 / 100 and round it half
                                // up to one decimal with BigDecimal, without unit conversion. Fat
                                // 20.5 with weight 81.3 gives about 16.6665, charted as 16.7.
                                if (pTypeUnit == TYPE_FAT_WEIGHT || pTypeUnit == TYPE_BODYWATER_WEIGHT || pTypeUnit == TYPE_MUSCLE)
                                    data.setValue1(new BigDecimal((value1 * value2) / 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                                else
                                    data.setValue1(value1);
                                data.setValue2(value2);
                                data.setDate(date_);
                                weightsForChart.add(data);
                            }
                        } while (c.moveToNext());
                    }

                    if (c != null) {
                        c.close();
                    }
                }
            } catch (SQLException e) {
                Log.v("MTWeightDAO", "error while getWeightsForChartWithIdUser : " + e);
            } finally {
                if (queriesLibrary != null) {
                    try {
                        queriesLibrary.close();
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
                MTUtils.baseIsLocked = false;
            }

            // The target is read after the lock flag has been cleared. Its first value is
            // truncated to an int, as in the other overload.
            ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(activity, activeUser, "Weight");

            int targetValue = 0, targetValueG = 0;

            if (targets != null && targets.size() > 0) {
                targetValue = (int) targets.get(0).getValue();
                targetValueG = targetValue;
            }

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(activity));
            String dateStartAll = "";
            String dateEndAll = "";

            // If times is null or too short, a format call throws. The catch logs it, and both
            // strings end up empty, because dateStartAll is assigned only after the end date has
            // been formatted.
            try {
                // SimpleDateFormat.format accepts the Long values directly as millisecond numbers.
                String dateStart = format.format(times.get(0));
                dateEndAll = format.format(times.get(1));
                dateStartAll = dateStart;
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
                dateEndAll = "";
            }

            MTDatasForGraphResult result = new MTDatasForGraphResult();
            result.setStartDateString(dateStartAll);
            result.setEndDateString(dateEndAll);
            result.setTarget(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight" , targetValueG, false));
            result.setDatas(weightsForChart);

            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            return result;
        }
    }

    /**
     * Removes every weight row whose profil_id is the text '0'. Nothing is bound; the value is
     * part of the SQL.
     */
    public static void deleteWeightWithNoUser(Context context) {

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "DELETE FROM weight WHERE profil_id = '0'";

            db.execSQL(query);
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while deleting weight : " + e);
        } finally {
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Reports whether the user has a daily aggregate weight within 1 of pWeight, bounds included,
     * on one chosen day: 70 accepts 69 to 71. A null user returns false without taking the lock.
     */
    public static boolean getWeightNoMoreWeightWithUserId(Context context, MTUser activeUser, double pWeight, String pDate) {

        if (activeUser == null) {
            return false;
        } else {

            while(!MTUtils.takeBaseLock()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            QueriesLibrary queriesLibrary = null;
            boolean result = false;
            try {
                queriesLibrary = new QueriesLibrary(context);

                SQLiteDatabase db = queriesLibrary.getReadableDatabase();

                String query = "SELECT ";
                query += "COALESCE(weight, 0) ";
                query += "FROM weight_day ";
                query += "WHERE profil_id = ? AND ";
                query += "weight >= ? AND ";
                query += "weight <= ? AND ";
                // The subquery picks the latest date_view at or before pDate across the whole
                // weight_day table, with no profile filter. If there is none, COALESCE falls back
                // to pDate itself as the day to match.
                query += "date_view = COALESCE((";
                query += "SELECT date_view ";
                query += "FROM weight_day ";
                query += "WHERE date_view <= ? ";
                query += "ORDER BY date_view DESC ";
                query += "LIMIT 1";
                query += "), ?)";
                query += "ORDER BY date_view DESC ";
                query += "LIMIT 1";

                // Five values for the five placeholders: profile, the lower and upper weight
                // bounds, then pDate for the subquery and again for its fallback.
                String[] whereArgs = new String[] {
                        activeUser.getIdUser(),
                        String.valueOf(pWeight - 1),
                        String.valueOf(pWeight + 1),
                        pDate ,
                        pDate };

                Cursor c = db.rawQuery(query, whereArgs);

                // One matching row is enough to return true; an empty cursor leaves the result
                // false.
                if (c.moveToFirst()) {
                    result = true;
                    while (c.moveToNext()) {} // Move to the end of the cursor
                }

                if (c != null)
                    c.close();
            } catch (SQLException e) {
                Log.v("MTWeightDAO", "error while getting weights for user : " + e);
            } finally {
                if (queriesLibrary != null) {
                    try {
                        queriesLibrary.close();
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
                MTUtils.baseIsLocked = false;
            }

            return result;
        }
    }

    /**
     * Copies every weight row from the database opened under QueriesLibrary.DB_NAME_OLD into the
     * current database. All rows are first read into memory, then handed to saveWeights.
     */
    public static void patchWeights(Context context) {

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        ArrayList<MTWeight> resultWeights = null;
        try {
            // The helper is opened on the old database name instead of the default, so this read
            // never touches the current file.
            queriesLibrary = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);

            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(id_weight, ''), ";
            query += "weight, ";
            query += "muscle, ";
            query += "fatMass, ";
            query += "boneMass, ";
            query += "bodyWater, ";
            query += "COALESCE(date, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "COALESCE(familyid, 0), ";
            query += "timestamp, ";
            query += "totalmusclemass, ";
            query += "COALESCE(device, '') ";
            query += "FROM weight ";

            // No filter and no ordering: every row of every profile is read.
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                resultWeights = new ArrayList<MTWeight>();

                do {
                    MTWeight weight = new MTWeight();

                    weight.setIdWeight(cursor.getString(0));
                    weight.setWeight(cursor.getDouble(1));
                    weight.setMuscle(cursor.getDouble(2));
                    weight.setFatMass(cursor.getDouble(3));
                    weight.setBoneMass(cursor.getDouble(4));
                    weight.setBodyWater(cursor.getDouble(5));
                    weight.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    weight.setIdUser(cursor.getString(7));
                    // familyid is kept so saveWeights writes it back. A value that is not positive
                    // goes through saveWeights' family rule and is stored as "0" unless
                    // familyaccountId is set.
                    weight.setFamilyId(cursor.getInt(8));
                    // Index 9, the timestamp, is not read. saveWeights recomputes the timestamp
                    // from the date when it writes the row.
                    weight.setTotalMuscleMass(cursor.getDouble(10));
                    weight.getDevice().setDeviceName(cursor.getString(11));

                    resultWeights.add(weight);
                } while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        } catch (SQLException e) {
            Log.v("MTWeightDAO", "error while getting weights for user : " + e);
        } finally {
            if (queriesLibrary != null) {
                try {
                    queriesLibrary.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        // saveWeights takes the base lock itself, so it is called only after the finally block
        // above has cleared the flag. Nothing is written when the old table is empty or its read
        // failed.
        if (resultWeights != null && resultWeights.size() > 0) {
            saveWeights(context, resultWeights);
        }
    }
}
