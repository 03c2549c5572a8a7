/*
 * Reads and writes thermometer readings in the app's SQLite database and shapes them for charts.
 * Every public method first waits on MTUtils.takeBaseLock, sleeping 100 ms between tries. It then
 * opens a fresh QueriesLibrary, does its work, and in a finally block closes the helper and clears
 * MTUtils.baseIsLocked, so each call holds the shared flag for its whole database visit. The two
 * saveTemperatures overloads write batches inside BEGIN/COMMIT with INSERT OR REPLACE,
 * updateTemperature edits only note and medicine name, and the two delete methods remove rows by
 * reading id or by profile. The chart methods turn a period and reference timestamp into a date
 * range, query hour or day tables and wrap the rows in an MTDatasForGraphResult, while
 * patchTemperatures copies every row of the old database through the entity-based save.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Temperature model object (SQLite) (DAO pattern)
 * Database access is serialized through the MTUtils.baseIsLocked flag.
 */
public class MTTemperatureDao {

    /**
     * Log tag used by the entity-based save and by the list query; the other methods log under
     * fixed strings.
     */
    private static final String TAG =MTTemperatureDao.class.getSimpleName();

    /**
     * Stores a batch of readings for one user: profil_id comes from pUser rather than from each
     * entity, and an empty familyId or the literal text "null" is stored as "0". All rows go
     * through one BEGIN/COMMIT block, and an SQLException is only logged, never rethrown to the
     * caller.
     */
    public static void saveTemperatures(Context context, List<TemperatureEntity> pList, MTUser pUser) {
        // Retries every 100 ms until MTUtils.takeBaseLock succeeds; the finally block below clears
        // baseIsLocked again, so every path after this loop must pass through it.
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }

        // Declared outside the try so the finally block can close it even when opening the
        // database throws.
        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();
            // Opens an explicit transaction so the per-row inserts below are committed together by
            // the COMMIT after the loop.
            db.execSQL("BEGIN;");

            // In SQLite, INSERT OR REPLACE makes a row that collides with a uniqueness constraint
            // on thermometer replace the stored row instead of failing.
            String query_1 = "INSERT OR REPLACE INTO thermometer ( ";
            query_1 += "profil_id, ";
            query_1 += "id_temperature, ";
            query_1 += "familyId, ";
            query_1 += "memberId, ";
            query_1 += "date, ";
            query_1 += "measureType, ";
            query_1 += "temperature, ";
            query_1 += "note, ";
            query_1 += "medicineName, ";
            query_1 += "createTime ";
            // Ten placeholders, filled in order by the ten-element array bound for each entity;
            // adding a column means changing both lists together.
            query_1 += ") VALUES (?, ?, ?, ?, ?, ?, ?,?,?,?) ";
            // An empty list still runs BEGIN and COMMIT and writes nothing.
            for (TemperatureEntity entity : pList) {
                // All values are bound as text. A null note or medicine name is bound as SQL NULL.
                db.execSQL(query_1, new String[]
                        {
                                "" + pUser.getIdUser(),
                                String.valueOf(entity.getThermometerId()),
                                (TextUtils.isEmpty(entity.getFamilyId())||"null".equals(entity.getFamilyId()))?"0":String.valueOf(entity.getFamilyId()),
                                String.valueOf(entity.getMemberId()),
                                QueriesLibrary.getSQLFormattedDate(entity.getDate(), true),
                                String.valueOf(entity.getMeasureType()),
                                String.valueOf(entity.getTemperature()),
                                entity.getNote(),
                                entity.getMedicineName(),
                                String.valueOf(entity.getCreateTime())
                        });
            }

            // Reached only when every insert succeeded; an SQLException on any row jumps straight
            // to the catch, so COMMIT is not executed here.
            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTFamilyDao", "error while saving familys : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // Releases the shared flag even when the write failed, letting the next waiting DAO
            // call proceed.
            MTUtils.baseIsLocked = false;
        }
    }



    /**
     * Same batch write as the user-based overload, but profil_id is taken from each entity's
     * getUserId, so one batch may span several profiles; patchTemperatures relies on this to copy
     * rows. familyId is passed as given, without the empty-to-"0" mapping of the other overload.
     */
    public static void saveTemperatures(Context context, List<TemperatureEntity> pList) {
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }

        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();
            db.execSQL("BEGIN;");

            String query_1 = "INSERT OR REPLACE INTO thermometer ( ";
            query_1 += "profil_id, ";
            query_1 += "id_temperature, ";
            query_1 += "familyId, ";
            query_1 += "memberId, ";
            query_1 += "date, ";
            query_1 += "measureType, ";
            query_1 += "temperature, ";
            query_1 += "note, ";
            query_1 += "medicineName, ";
            query_1 += "createTime ";
            query_1 += ") VALUES (?, ?, ?, ?, ?, ?, ?,?,?,?) ";
            // Each entity becomes one row; the array order must follow the column list above.
            for (TemperatureEntity entity : pList) {
                db.execSQL(query_1, new String[]
                        {
                                entity.getUserId()+"",
                                String.valueOf(entity.getThermometerId()),
                                String.valueOf(entity.getFamilyId()),
                                String.valueOf(entity.getMemberId()),
                                QueriesLibrary.getSQLFormattedDate(entity.getDate(), true),
                                String.valueOf(entity.getMeasureType()),
                                String.valueOf(entity.getTemperature()),
                                String.valueOf(entity.getNote()),
                                String.valueOf(entity.getMedicineName()),
                                String.valueOf(entity.getCreateTime())
                        });
            }

            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v(TAG, "error while saving Temperature : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * :delete temperature data for user function
     *
     * @param context context
     * @param user    user model object
     */
    public static void deleteTemperaturesWithUser(Context context, MTUser user) {
        // An interrupt during the wait is logged and the loop keeps retrying, so the call still
        // blocks until the flag is free.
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

            // Removes every reading stored under the user's profile, across all families; matching
            // no rows is not an error.
            String query_1 = "DELETE FROM thermometer WHERE profil_id = ?";
            db.execSQL(query_1, new String[]{String.valueOf(user.getIdUser())});
        } catch (SQLException e) {
            Log.v("MTWorkoutDAO", "error while deleting sports : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * :get data by timestamps (dynamic period) and with user function
     *
     * @param context          context
     * @param user             user model object
     * @param period           period
     * @param timestamp        reference timestamp
     * @param pCurrentFamilyId current family id
     * @return graph data result
     */
    public static MTDatasForGraphResult getMedicineForChartWithIdUserAndFamilyId(MainActivity context, MTUser user, String period, long timestamp, String pCurrentFamilyId) {
        // Stays null unless the period yields exactly two timestamps, in which case the returned
        // result carries a null data list rather than an empty one.
        ArrayList<MTDataForGraph> result = null;

        // Index 0 is used as the start of the range and index 1 as its end; the range is computed
        // before the lock is taken.
        ArrayList<Long> timestamps = MTUtils.getTimestampsWithPeriod(period, 0, timestamp);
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
            // Any other shape of the list skips the query; the label formatting after the finally
            // block then falls back to empty strings.
            if (timestamps != null && timestamps.size() == 2) {
                result = new ArrayList<MTDataForGraph>();
                // get dates used
                Date startDate = new Date(timestamps.get(0));
                Date endDate = new Date(timestamps.get(1));
                Locale currentLocale = MTUtils.getCurrentLocale(context);
                // The yyyy-MM-dd text built here is compared with date_view as strings in the
                // WHERE clause.
                SimpleDateFormat datesFormat = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
                StringBuilder startDateBuilder = new StringBuilder();
                startDateBuilder.append(datesFormat.format(startDate));
                StringBuilder endDateBuilder = new StringBuilder();
                endDateBuilder.append(datesFormat.format(endDate));


                String table = null;
                // For a day view the bounds get an hour suffix, so the range runs from "yyyy-MM-dd
                // 00" of the start date to "yyyy-MM-dd 23" of the end date against the hourly
                // medicine table.
                if (period.contentEquals("Day")) {
                    table = "medicine_hour";
                    startDateBuilder.append(" 00");
                    endDateBuilder.append(" 23");
                }

                // get datas
                StringBuilder query = new StringBuilder();
                String[] queryParams = null;
                // Bound in order to profil_id, familyId and the inclusive lower and upper
                // date_view bounds.
                queryParams = new String[]{
                        user.getIdUser(),
                        pCurrentFamilyId,
                        startDateBuilder.toString(),
                        endDateBuilder.toString()
                };
                query.append("SELECT ");
                query.append("COALESCE(date_view, ''), ");
                query.append("COALESCE(medicineName, '') ");
                query.append("FROM ");
                query.append(table);
                query.append(" ");
                query.append("WHERE profil_id = ? ");
                query.append("AND familyId = ? ");
                query.append("AND date_view >= ? ");
                query.append("AND date_view <= ? ");
                query.append("ORDER BY date_view ASC;");
                Cursor cursor = db.rawQuery(query.toString(), queryParams);

                if (cursor.moveToFirst()) {
                    do {
                        // Each row becomes a graph point holding the date label and the medicine
                        // name text as its product list; no numeric value is set.
                        String temp_date_view = cursor.getString(0);
                        MTDataForGraph newData = new MTDataForGraph();
                        newData.setDate(temp_date_view);

                        newData.setProductList(cursor.getString(1));
                        result.add(newData);
                        Log.w("getTemperatureForChartWithIdUserAndFamilyId: ", newData.toString());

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
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // Cleared here, before the labels are built, so the formatting below runs without
            // holding the flag.
            MTUtils.baseIsLocked = false;
        }

        String startDateString;
        String endDateString;
        Locale currentLocale = MTUtils.getCurrentLocale(context);
        // Range labels use dd/MM/yyyy; SimpleDateFormat.format accepts the Long timestamps
        // directly, because DateFormat formats any Number as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", currentLocale);
        // If timestamps is null or has fewer than two entries, the thrown exception is caught and
        // both labels become empty strings.
        try {
            startDateString = sdf.format(timestamps.get(0));
            endDateString = sdf.format(timestamps.get(1));
        } catch (Exception e) {
            startDateString = "";
            endDateString = "";
        }
        MTDatasForGraphResult datasForGraphResult = new MTDatasForGraphResult();
        datasForGraphResult.setStartDateString(startDateString);
        datasForGraphResult.setEndDateString(endDateString);
        // Target is fixed at 0; the data list is null when no range was computed and empty when no
        // rows matched.
        datasForGraphResult.setTarget(0);
        datasForGraphResult.setDatas(result);
        return datasForGraphResult;

    }

    /**
     * :get data by timestamps (dynamic period) and with user function
     *
     * @param context          context
     * @param user             user model object
     * @param period           period
     * @param timestamp        reference timestamp
     * @param pCurrentFamilyId current family id
     * @return graph data result
     */
    public static MTDatasForGraphResult getTemperatureForChartWithIdUserAndFamilyId(MainActivity context, MTUser user, String period, long timestamp, String pCurrentFamilyId) {
        // Follows the medicine chart's flow, but also reads temperatures, converts and rounds
        // them, and widens the range for periods other than Day.
        ArrayList<MTDataForGraph> result = null;
        ArrayList<Long> timestamps = MTUtils.getTimestampsWithPeriod(period, 0, timestamp);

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
            // Same two-element check as the medicine chart; otherwise result stays null.
            if (timestamps != null && timestamps.size() == 2) {
                result = new ArrayList<MTDataForGraph>();
                // get dates used
                long start = timestamps.get(0);
                Date startDate = new Date(start);
                long end = timestamps.get(1);
                Date endDate = new Date(end);
                Locale currentLocale = MTUtils.getCurrentLocale(context);
                SimpleDateFormat datesFormat = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
                StringBuilder startDateBuilder = new StringBuilder();
                startDateBuilder.append(datesFormat.format(startDate));
                StringBuilder endDateBuilder = new StringBuilder();
                endDateBuilder.append(datesFormat.format(endDate));

                // Periods other than Day read thermometer_day; Day switches to thermometer_hour
                // and adds hour suffixes to both bounds.
                String table = "thermometer_day";
                if (period.contentEquals("Day")) {
                    table = "thermometer_hour";
                    startDateBuilder.append(" 00");
                    endDateBuilder.append(" 23");
                }

                // get datas
                StringBuilder query = new StringBuilder();
                String[] queryParams = null;
                // The Day query also returns the medicine name as a third column, read into the
                // product list below; other periods select only date and temperature.
                if (period.contentEquals("Day")) {
                    query.append("SELECT ");
                    query.append("COALESCE(date_view, ''), ");
                    query.append("COALESCE(temperature, 0), ");
                    query.append("COALESCE(medicineName, '') ");
                    query.append("FROM ");
                    query.append(table);
                    query.append(" ");
                    query.append("WHERE profil_id = ? ");
                    query.append("AND familyId = ? ");
                    query.append("AND date_view >= ? ");
                    query.append("AND date_view <= ? ");
                    query.append("ORDER BY date_view ASC;");
                    queryParams = new String[]{
                            user.getIdUser(),
                            pCurrentFamilyId,
                            startDateBuilder.toString(),
                            endDateBuilder.toString()
                    };
                } else {
                    // When start and end are equal, no query text is appended on this branch.
                    if (start != end) {
                        query.append("SELECT ");
                        query.append("COALESCE(date_view, ''), ");
                        query.append("COALESCE(temperature, 0) ");
                        query.append("FROM ");
                        query.append(table);
                        query.append(" ");
                        query.append("WHERE profil_id = ? ");
                        query.append("AND familyId = ? ");
                        // Widens the lower bound to the latest date_view before the start for this
                        // profile and the upper bound to the earliest one after the end, falling
                        // back to the bounds themselves when none exist. For stored days D1, D3
                        // and D7 and a range D2 to D6, the bounds become D1 and D7, so D1, D3 and
                        // D7 are returned. The subqueries filter on profil_id only, not on
                        // familyId.
                        query.append("AND date_view >= COALESCE((");
                        query.append("SELECT MAX(date_view) ");
                        query.append("FROM ");
                        query.append(table);
                        query.append(" ");
                        query.append("WHERE profil_id = ? ");
                        query.append("AND date_view < ?), ?) ");
                        query.append("AND date_view <= COALESCE((");
                        query.append("SELECT MIN(date_view) ");
                        query.append("FROM ");
                        query.append(table);
                        query.append(" ");
                        query.append("WHERE profil_id = ? ");
                        query.append("AND date_view > ?), ?) ");
                        query.append("ORDER BY date_view ASC;");
                        // Eight values in placeholder order: outer profile and family, then
                        // profile, start and start fallback for the lower subquery, then profile,
                        // end and end fallback for the upper one.
                        queryParams = new String[]{
                                user.getIdUser(),
                                pCurrentFamilyId,
                                user.getIdUser(),
                                startDateBuilder.toString(),
                                startDateBuilder.toString(),
                                user.getIdUser(),
                                endDateBuilder.toString(),
                                endDateBuilder.toString()
                        };
                    }
                }
                Cursor cursor = db.rawQuery(query.toString(), queryParams);


                if (cursor.moveToFirst()) {
                    do {
                        String temp_date_view = cursor.getString(0);

                        // Column 1 is the stored temperature; COALESCE turns NULL into 0 before
                        // conversion.
                        double temp_temperature = cursor.getDouble(1);

                        MTDataForGraph newData = new MTDataForGraph();
                        newData.setDate(temp_date_view);
                        // Converts the stored value for the Temperature unit through MTUnitUtils
                        // before it is rounded.
                        double dataValue = MTUnitUtils.recoverValueByStandartUnit(context, "Temperature", temp_temperature, false);
                        // round to one decimal
                        BigDecimal bigDecimalValue = new BigDecimal(dataValue);
                        // new BigDecimal(double) keeps the double's exact binary value and HALF_UP
                        // rounds that value to one decimal: 37.25 is exact in binary and becomes
                        // 37.3, while 37.44 becomes 37.4.
                        newData.setValue1(bigDecimalValue.setScale(1, RoundingMode.HALF_UP).doubleValue());
                        // Only the Day query has a third column, so index 2 is read only for that
                        // period.
                        if (period.contentEquals("Day")) newData.setProductList(cursor.getString(2));
                        result.add(newData);
                        Log.w("getTemperatureForChartWithIdUserAndFamilyId: ", newData.toString());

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
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        String startDateString;
        String endDateString;
        Locale currentLocale = MTUtils.getCurrentLocale(context);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", currentLocale);
        try {
            // Same label formatting as the medicine chart; any failure leaves both labels empty.
            startDateString = sdf.format(timestamps.get(0));
            endDateString = sdf.format(timestamps.get(1));
        } catch (Exception e) {
            startDateString = "";
            endDateString = "";
        }
        MTDatasForGraphResult datasForGraphResult = new MTDatasForGraphResult();
        datasForGraphResult.setStartDateString(startDateString);
        datasForGraphResult.setEndDateString(endDateString);
        datasForGraphResult.setTarget(0);
        datasForGraphResult.setDatas(result);
        return datasForGraphResult;
    }

    /**
     * :update temperature function
     *
     * @param context     context
     * @param pTemperatureEntity temperature model object
     */
    public static void updateTemperature(Context context, TemperatureEntity pTemperatureEntity) {
        // Rewrites only the note and medicine name of the reading with this id_temperature; date,
        // value and owner columns stay as stored, and an unknown id updates nothing without an
        // error.
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }

        QueriesLibrary queriesLibrary = null;
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();
            // A single statement wrapped in BEGIN/COMMIT; an SQLException skips the COMMIT and is
            // only logged.
            db.execSQL("BEGIN;");
            db.execSQL("UPDATE thermometer SET note = ? ,medicineName=? WHERE id_temperature = ?",
                    new String[]
                            {
                                    pTemperatureEntity.getNote(),
                                    pTemperatureEntity.getMedicineName(),
                                    String.valueOf(pTemperatureEntity.getThermometerId())
                            });
            db.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while update token : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }



    /**
     * : delete temperature function
     *
     * @param context    context
     * @param temperature temperature model object
     */
    public static void deleteTemperatures(Context context, TemperatureEntity temperature)
    {
        // Deletes the reading whose id_temperature equals the entity's thermometer id; no other
        // field of the entity is consulted.
        while (!MTUtils.takeBaseLock())
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        try
        {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query_1 = "DELETE FROM thermometer WHERE id_temperature = '" + temperature.getThermometerId() + "'";
            db.execSQL(query_1);
        }
        catch (SQLException e)
        {
            Log.v("MTWorkoutDAO", "error while deleting sports : " + e);
        }
        finally
        {
            try
            {
                if (queriesLibrary != null)
                {
                    queriesLibrary.close();
                }
            }
            catch (Exception e)
            {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * getTemperaturesWithIdUserAndFamilyId :get temperature function
     *
     * @param context         context
     * @param user            user model object
     * @param pCurrentFamilyId current family id, or null for all families
     * @return TemperatureEntity list, or null when nothing is found
     */
    public static ArrayList<TemperatureEntity> getTemperaturesWithIdUserAndFamilyId(Context context, MTUser user, String pCurrentFamilyId)
    {
        // Stays null when no row matches or a query error occurs, so callers must treat null as an
        // empty list.
        ArrayList<TemperatureEntity> result = null;
        while (!MTUtils.takeBaseLock())
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        try
        {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();
            // COALESCE keeps each column non-null: text columns default to '' and temperature to
            // 0.
            String query = "SELECT ";
            query += "COALESCE(id_temperature, ''), ";
            query += "COALESCE(familyId, ''), ";
            query += "COALESCE(memberId, ''), ";
            query += "COALESCE(date, ''), ";
            query += "COALESCE(measureType, ''), ";
            query += "COALESCE(temperature, 0), ";
            query += "COALESCE(note,  ''), ";
            query += "COALESCE(medicineName, ''), ";
            query += "COALESCE(createTime, '') ";
            query += "FROM thermometer ";
            query += "WHERE profil_id = ? ";
            String[] params;
            // A null family id drops the familyId condition and returns the profile's readings
            // from every family; the params array length must match the placeholders appended.
            if (pCurrentFamilyId != null)
            {
                params = new String[]{user.getIdUser(), pCurrentFamilyId};
                query += "AND familyId = ? ";
            }
            else
            {
                params = new String[]{user.getIdUser()};
            }
            // Newest first, ordered by the stored date text.
            query += "ORDER BY date DESC";

            Cursor cursor = db.rawQuery(query, params);
            // fill the result with data from db
            if (cursor.moveToFirst())
            {
                // The list is created only when a first row exists, so an empty result stays null.
                result = new ArrayList<TemperatureEntity>();
                do
                {
                    TemperatureEntity newTemperature = new TemperatureEntity();
                    // Id and member id come back as text and are parsed to int.
                    newTemperature.setThermometerId(Integer.parseInt(cursor.getString(0)));

                    newTemperature.setFamilyId( cursor.getString(1));

                    newTemperature.setMemberId(Integer.parseInt(cursor.getString(2)));

                    // The stored date is converted back with the flag false, where saving passes
                    // true.
                    String date = QueriesLibrary.getSQLFormattedDate(cursor.getString(3), false);
                    newTemperature.setDate(date);

                    newTemperature.setMeasureType(cursor.getString(4));

                    // Unlike the chart query, the value is returned as stored, without unit
                    // conversion or rounding.
                    double temperature = cursor.getDouble(5);
                    newTemperature.setTemperature(temperature);

                    newTemperature.setNote(cursor.getString(6));
                    newTemperature.setMedicineName(cursor.getString(7));
                    newTemperature.setCreateTime(cursor.getString(8));

                    result.add(newTemperature);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (SQLException e)
        {
            Log.v(TAG, "error while getting Temperature for user : " + e);
        }
        finally
        {
            try
            {
                if (queriesLibrary != null)
                {
                    queriesLibrary.close();
                }
            }
            catch (Exception e)
            {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return result;
    }



    /**
     * getCount : get data count function
     *
     * @param context   context
     * @param pUserEntity user model object
     * @return int value
     */
    public static int getCount(Context context, MTUser pUserEntity)
    {
        // Counts every thermometer row under the user's profile, across all families, by stepping
        // a cursor one row at a time; a query error leaves the count at 0.
        while (!MTUtils.takeBaseLock())
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        Cursor cursor = null;
        int count = 0;
        try
        {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();
            String selectQuery = "select * from thermometer  " +
                    "where profil_id  =? ";

            String[] values = {pUserEntity.getIdUser()};
            cursor = db.rawQuery(selectQuery, values);

            // count the rows of the user
            if (cursor != null)
            {
                // A fresh cursor sits before the first row, so the first moveToNext lands on row
                // one and the loop runs once per row.
                while (cursor.moveToNext() && !cursor.isClosed())
                {
                    count = count + 1;
                }
                cursor.close();
            }
        }
        catch (SQLException e)
        {
            Log.v("MTTemperatureDAO", "error while getting Temperature for user : " + e);
        }
        finally
        {
            try
            {
                if (queriesLibrary != null)
                {
                    queriesLibrary.close();
                }
            }
            catch (Exception e)
            {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
        return count;
    }


    /**
     * : patch temperature function, copies the temperatures of the old database
     *
     * @param context context
     */
    public static void patchTemperatures(Context context)
    {
        // Stays null when the old database has no thermometer rows, which skips the copy at the
        // end.
        ArrayList<TemperatureEntity> result = null;
        while (!MTUtils.takeBaseLock())
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Log.e("WellnessCoach", "exception", e);
            }
        }

        QueriesLibrary queriesLibrary = null;
        try
        {
            // Opens the old database file by name; all reads in this method come from it rather
            // than from the current database.
            queriesLibrary = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();
            // Selects every row with no WHERE clause and includes profil_id as a tenth column, so
            // each copied entity keeps its owner.
            String query = "SELECT ";
            query += "COALESCE(id_temperature, ''), ";
            query += "COALESCE(familyId, ''), ";
            query += "COALESCE(memberId, ''), ";
            query += "COALESCE(date, ''), ";
            query += "COALESCE(measureType, ''), ";
            query += "COALESCE(temperature, 0), ";
            query += "COALESCE(note,  ''), ";
            query += "COALESCE(medicineName, ''), ";
            query += "COALESCE(createTime, ''), ";
            query += "COALESCE(profil_id, '') ";
            query += "FROM thermometer ";
            // Null selection arguments, since the query has no placeholders.
            String[] params = null;

            Cursor cursor = db.rawQuery(query, params);
            // fill the result with data from db
            if (cursor.moveToFirst())
            {
                result = new ArrayList<TemperatureEntity>();
                do
                {
                    TemperatureEntity newTemperature = new TemperatureEntity();
                    newTemperature.setThermometerId(Integer.parseInt(cursor.getString(0)));

                    newTemperature.setFamilyId(cursor.getString(1));

                    newTemperature.setMemberId(Integer.parseInt(cursor.getString(2)));

                    String date = QueriesLibrary.getSQLFormattedDate(cursor.getString(3), false);
                    newTemperature.setDate(date);

                    newTemperature.setMeasureType(cursor.getString(4));

                    double temperature = cursor.getDouble(5);
                    newTemperature.setTemperature(temperature);

                    newTemperature.setNote(cursor.getString(6));
                    newTemperature.setMedicineName(cursor.getString(7));
                    newTemperature.setCreateTime(cursor.getString(8));
                    // The owner id goes into userId, which the entity-based saveTemperatures
                    // writes back as profil_id.
                    newTemperature.setUserId(cursor.getString(9));

                    result.add(newTemperature);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (SQLException e)
        {
            Log.v("MTFamilyDao", "error while getting familys for user : " + e);
        }
        finally
        {
            try
            {
                if (queriesLibrary != null)
                {
                    queriesLibrary.close();
                }
            }
            catch (Exception e)
            {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        // The copy runs after the finally block has cleared baseIsLocked, because saveTemperatures
        // takes the same flag through its own wait loop. Copied rows that collide with a
        // uniqueness constraint in the current database replace the stored ones through INSERT OR
        // REPLACE.
        if (result != null && result.size() > 0)
        {
            saveTemperatures(context, result);
        }
    }
}
