package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTTrophy;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

/**
 * this facade makes the passage between the database (sqlite) and the trophies structure.
 */
public class MTTrophyDAO {

    /**
     * add trophies already unlocked for a user in database
     *
     * @param context : app context, used to open the database
     * @param trophyArray : the trophies to add
     *
     * @param user : the user to add trophies to
     */
    public static void saveTrophiesForUser(Context context, ArrayList<MTTrophy> trophyArray, MTUser user) {

        // Every method here spins on MTUtils.takeBaseLock() in 100 ms steps, which tests and sets
        // the shared flag in one step, before opening the database. Any new database access in this
        // class has to follow the same take and clear sequence.
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }
        // The flag is held from here until the helper is closed below, so the next waiter always
        // opens its own fresh helper.

        QueriesLibrary queriesLibrary = null;

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase myDataBase = queriesLibrary.getWritableDatabase();
            // BEGIN and COMMIT wrap the whole loop, so all rows of one call are written as a
            // single transaction rather than one per row.
            myDataBase.execSQL("BEGIN;");

            String sql = "";
            // With INSERT OR REPLACE, a row that conflicts with an existing unique key replaces
            // the stored row instead of raising an error, so saving the same trophy again
            // overwrites it.
            sql += "INSERT OR REPLACE INTO profilTrophy ( ";
            sql += "id_profil_trophy, ";
            sql += "profil_id, ";
            sql += "trophy_id, ";
            sql += "date ";
            sql += ") VALUES (?, ?, ?, ?) ";
            for (MTTrophy thisTrophy: trophyArray) {
                // The date goes through getSQLFormattedDate with true before storing. The read
                // methods pass the stored value back through it with false, so keep both calls in
                // step if the stored format changes.
                myDataBase.execSQL(sql, new String[]{thisTrophy.getIdTrophy(), user.getIdUser(),
                                                     thisTrophy.getTrophyId(), QueriesLibrary.getSQLFormattedDate(thisTrophy.getDate(), true)});
            }

            myDataBase.execSQL("COMMIT");

        } catch (SQLException sqle){
            // The error is only logged at verbose level, so the caller cannot tell whether any
            // rows were written.
            Log.v("MTTrophyDAO", "error while saving unlocked trophies : " + sqle);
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
     * add a trophy already unlocked for a user in database
     *
     * @param context : app context, used to open the database
     * @param trophy : the trophy to add
     * @param user : the user to add trophies to
     */
    public static void addTrophyForUser(Context context, MTTrophy trophy, MTUser user) {

        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }

        QueriesLibrary queriesLibrary = null;

        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase myDataBase = queriesLibrary.getWritableDatabase();
            myDataBase.execSQL("BEGIN;");

            String sql = "";
            sql += "INSERT OR REPLACE INTO profilTrophy ( ";
            sql += "id_profil_trophy, ";
            sql += "profil_id, ";
            sql += "trophy_id, ";
            sql += "date ";
            sql += ") VALUES (?, ?, ?, ?) ";
            // This is the single-trophy form of saveTrophiesForUser and binds the same four values
            // in the same order as the placeholders.
            myDataBase.execSQL(sql, new String[]{trophy.getIdTrophy(), user.getIdUser(), trophy.getTrophyId(), QueriesLibrary.getSQLFormattedDate(trophy.getDate(), true)});

            myDataBase.execSQL("COMMIT");

        } catch (SQLException sqle){
            Log.v("MTTrophyDAO", "error while saving unlocked trophies : " + sqle);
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
     * get the whole trophies list an array
     *
     * @param pContext : app context, will be used to find the good language version
     * @return The trophies list
     */
    public static ArrayList<MTTrophy> getAllTrophies(Context pContext) {

        // Stays null when the table has no rows or the query fails, so callers get null rather
        // than an empty list.
        ArrayList<MTTrophy> trophiesArray = null;

        // The code is spliced into the column names. For example, "fr" would select name_fr and
        // description_fr, so it must match an existing column suffix.
        String languageCode = MTUserDAO.getLanguageCode(pContext);

        QueriesLibrary queriesLibrary = null;

        // An interrupt is logged and the wait continues, so this loop only ends once the flag is
        // cleared.
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        Cursor cursor = null;

        try {
            queriesLibrary = new QueriesLibrary(pContext);
            SQLiteDatabase myDataBase = queriesLibrary.getReadableDatabase();

            String sql = "";
            sql += "SELECT ";
            // COALESCE turns NULL columns into '', so getString never returns null for these
            // columns.
            sql += "COALESCE(id_trophy, ''), ";
            sql += "COALESCE(name_" + languageCode + ", ''), ";
            sql += "COALESCE(description_" + languageCode + ", ''), ";
            sql += "COALESCE(category, '') ";
            sql += "FROM trophies ";

            cursor = myDataBase.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                trophiesArray = new ArrayList<MTTrophy>();
                do {
                    // creates trophy
                    MTTrophy trophy = new MTTrophy();
                    // Only catalogue fields are filled here, and the user id and date stay unset.
                    trophy.setTrophyId(cursor.getString(0));
                    trophy.setName(cursor.getString(1));
                    trophy.setDescription(cursor.getString(2));
                    trophy.setCategory(cursor.getString(3));
                    trophiesArray.add(trophy);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException sqle){
            Log.v("MTTrophyDAO", "error while getting trophies : " + sqle);
        } finally {
            try {
                if (queriesLibrary != null) {
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // Clearing the flag in finally releases it whether or not the query threw.
            MTUtils.baseIsLocked = false;
        }

        return trophiesArray;
    }

    /**
     * get the trophies unlocked by a given user
     *
     * @param pContext : app context, will be used to find the good language version
     * @param pUser : the user to get trophies list for
     * @return the trophies
     */
    public static ArrayList<MTTrophy> getUnlockedTrophiesForUser(Context pContext, MTUser pUser) {

        ArrayList<MTTrophy> trophiesArray = null;

        // A null user returns at once without touching the flag.
        if (pUser == null) {
            return null;
        }

        String languageCode = MTUserDAO.getLanguageCode(pContext);

        QueriesLibrary queriesLibrary = null;

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        Cursor cursor = null;

        try {
            queriesLibrary = new QueriesLibrary(pContext);
            SQLiteDatabase myDataBase = queriesLibrary.getReadableDatabase();

            String sql = "";
            sql += "SELECT ";
            sql += "COALESCE(trophies.id_trophy, ''), ";
            sql += "COALESCE(trophies.name_" + languageCode + ", ''), ";
            sql += "COALESCE(trophies.description_" + languageCode + ", ''), ";
            sql += "COALESCE(trophies.category, ''), ";
            sql += "COALESCE(profilTrophy.profil_id, ''), ";
            sql += "COALESCE(profilTrophy.trophy_id, ''), ";
            sql += "COALESCE(profilTrophy.date, '') ";
            // The join has no GROUP BY, so a trophy stored several times for the user comes back
            // once per stored row.
            sql += "FROM trophies, profilTrophy ";
            sql += "WHERE profilTrophy.trophy_id = trophies.id_trophy ";
            sql += "AND profilTrophy.profil_id = ? ";

            cursor = myDataBase.rawQuery(sql, new String[]{pUser.getIdUser()});

            if (cursor.moveToFirst()) {
                trophiesArray = new ArrayList<MTTrophy>();
                do {
                    // creates trophy
                    MTTrophy trophy = new MTTrophy();
                    // Through the join condition, columns 0 and 5 hold the same value, so idTrophy
                    // and trophyId are equal here.
                    trophy.setIdTrophy(cursor.getString(0));
                    trophy.setName(cursor.getString(1));
                    trophy.setDescription(cursor.getString(2));
                    trophy.setCategory(cursor.getString(3));
                    trophy.setUserId(cursor.getString(4));
                    trophy.setTrophyId(cursor.getString(5));
                    trophy.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    trophiesArray.add(trophy);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException sqle){
            Log.v("MTTrophyDAO", "error while getting unlocked trophies : " + sqle);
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

        return trophiesArray;
    }

    /**
     * get the trophies unlocked by a given user, one row per trophy
     *
     * @param pContext : app context, will be used to find the good language version
     * @param pUser : the user to get trophies list for
     * @return : the trophies
     */
    public static ArrayList<MTTrophy> getTrophiesWithUser(Context pContext, MTUser pUser) {

        ArrayList<MTTrophy> trophiesArray = null;

        if (pUser == null) {
            return null;
        }

        String languageCode = MTUserDAO.getLanguageCode(pContext);

        QueriesLibrary queriesLibrary = null;

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        Cursor cursor = null;

        try {
            queriesLibrary = new QueriesLibrary(pContext);
            SQLiteDatabase myDataBase = queriesLibrary.getReadableDatabase();

            String sql = "";
            sql += "SELECT ";
            sql += "COALESCE(profilTrophy.id_profil_trophy, ''), ";
            sql += "COALESCE(trophies.id_trophy, ''), ";
            sql += "COALESCE(trophies.name_" + languageCode + ", ''), ";
            sql += "COALESCE(trophies.description_" + languageCode + ", ''), ";
            // Category falls back to 0 here, not '' as in getAllTrophies, so a missing category
            // reads as "0".
            sql += "COALESCE(trophies.category, 0), ";
            sql += "COALESCE(profilTrophy.profil_id, ''), ";
            sql += "COALESCE(profilTrophy.date, '') ";
            sql += "FROM profilTrophy, trophies ";
            sql += "WHERE profilTrophy.trophy_id = trophies.id_trophy ";
            sql += "AND profilTrophy.profil_id = ? ";
            // GROUP BY keeps one row per trophy. The other columns of that row come from one of
            // the grouped rows, with no defined choice between them.
            sql += "GROUP BY trophies.id_trophy";

            cursor = myDataBase.rawQuery(sql, new String[]{pUser.getIdUser()});

            if (cursor.moveToFirst()) {
                trophiesArray = new ArrayList<MTTrophy>();
                do {
                    // creates trophy
                    MTTrophy trophy = new MTTrophy();
                    // Column 0 is the profilTrophy row id and column 1 the catalogue id.
                    // getUnlockedTrophiesForUserAndCategory reads the same two columns into the
                    // same setters.
                    trophy.setIdTrophy(cursor.getString(0));
                    trophy.setTrophyId(cursor.getString(1));
                    trophy.setName(cursor.getString(2));
                    trophy.setDescription(cursor.getString(3));
                    trophy.setCategory(cursor.getString(4));
                    trophy.setUserId(cursor.getString(5));
                    trophy.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    trophiesArray.add(trophy);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException sqle){
            Log.v("MTTrophyDAO", "error while getting user's trophies : " + sqle);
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

        return trophiesArray;
    }

    /**
     * get the last trophy unlocked by user for a given category,
     * or the two last ones over all categories if category is 0
     *
     * @param pContext : app context, will be used to find the good language version
     * @param pUser : the user to get trophies list for
     * @param pCategory : the category to get trophies for
     * @return the trophies list
     */
    public static ArrayList<MTTrophy> getUnlockedTrophiesForUserAndCategory(Context pContext, MTUser pUser, int pCategory) {

        ArrayList<MTTrophy> trophiesArray = null;

        if (pUser == null) {
            return null;
        }

        String languageCode = MTUserDAO.getLanguageCode(pContext);

        QueriesLibrary queriesLibrary = null;

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        Cursor cursor = null;

        try {
            queriesLibrary = new QueriesLibrary(pContext);
            SQLiteDatabase myDataBase = queriesLibrary.getReadableDatabase();

            String sql = "";
            sql += "SELECT ";
            sql += "COALESCE(profilTrophy.id_profil_trophy, ''), ";
            sql += "COALESCE(trophies.id_trophy, ''), ";
            sql += "COALESCE(trophies.name_" + languageCode + ", ''), ";
            sql += "COALESCE(trophies.description_" + languageCode + ", ''), ";
            sql += "COALESCE(trophies.category, 0), ";
            sql += "COALESCE(profilTrophy.profil_id, ''), ";
            sql += "COALESCE(profilTrophy.date, '') ";
            sql += "FROM profilTrophy, trophies ";
            sql += "WHERE profilTrophy.trophy_id = trophies.id_trophy ";
            sql += "AND profilTrophy.profil_id = ? ";
            // Only a positive category adds the filter. Zero or a negative value covers all
            // categories.
            if (pCategory > 0) {
                sql += "AND trophies.category = ? ";
            }
            // Grouping by trophy keeps repeated entries of one trophy from taking both slots of
            // the LIMIT 2.
            sql += "GROUP BY profilTrophy.trophy_id ";
            // strftime normalises the stored date for ordering. A value it cannot parse becomes
            // NULL and sorts last under DESC.
            sql += "ORDER BY strftime('%Y-%m-%d %H:%M:%S', date) DESC ";

            // This test must match the one above, because the number of bound values (two here,
            // one below) has to equal the number of placeholders.
            if (pCategory > 0) {
                sql += "LIMIT 1 ";
                // The category is bound as text. For example, 3 is bound as "3".
                cursor = myDataBase.rawQuery(sql, new String[]{pUser.getIdUser(), String.valueOf(pCategory)});
            } else {
                sql += "LIMIT 2 ";
                cursor = myDataBase.rawQuery(sql, new String[]{pUser.getIdUser()});
            }

            if (cursor.moveToFirst()) {
                trophiesArray = new ArrayList<MTTrophy>();
                do {
                    // creates trophy
                    MTTrophy trophy = new MTTrophy();
                    // Column 0 is profilTrophy.id_profil_trophy and column 1 is
                    // trophies.id_trophy.
                    trophy.setIdTrophy(cursor.getString(0));
                    trophy.setTrophyId(cursor.getString(1));
                    trophy.setName(cursor.getString(2));
                    trophy.setDescription(cursor.getString(3));
                    trophy.setCategory(cursor.getString(4));
                    trophy.setUserId(cursor.getString(5));
                    trophy.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    trophiesArray.add(trophy);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException sqle){
            Log.v("MTTrophyDAO", "error while getting unlocked trophies for category : " + sqle);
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

        return trophiesArray;
    }

    /**
     * get a single trophy from an id
     *
     * @param pContext : app context, will be used to find the good language version
     * @return the trophy
     */
    public static MTTrophy getTrophyWithId(Context pContext, String pUserId, String pIdTrophy) {
        // Stays null when no catalogue row matches pIdTrophy or the query fails.
        MTTrophy resultTrophy = null;

        String languageCode = MTUserDAO.getLanguageCode(pContext);

        QueriesLibrary queriesLibrary = null;

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        Cursor cursor = null;

        try {
            queriesLibrary = new QueriesLibrary(pContext);
            SQLiteDatabase myDataBase = queriesLibrary.getReadableDatabase();

            String sql = "";
            sql += "SELECT ";
            sql += "COALESCE(trophies.id_trophy, ''), ";
            sql += "COALESCE(trophies.name_" + languageCode + ", ''), ";
            sql += "COALESCE(trophies.description_" + languageCode + ", ''), ";
            sql += "COALESCE(trophies.category, 0) ";
            sql += "FROM trophies ";
            sql += "WHERE trophies.id_trophy = ? ";

            cursor = myDataBase.rawQuery(sql, new String[]{pIdTrophy});

            if (cursor.moveToFirst()) {
                // If several rows matched, the last one read is kept.
                do {
                    // creates trophy
                    MTTrophy trophy = new MTTrophy();
                    resultTrophy = trophy;
                    trophy.setTrophyId(cursor.getString(0));
                    trophy.setName(cursor.getString(1));
                    trophy.setDescription(cursor.getString(2));
                    // Category falls back to 0 when NULL, as in getTrophiesWithUser.
                    trophy.setCategory(cursor.getString(3));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException sqle){
            Log.v("MTTrophyDAO", "error while getting trophy with id : " + sqle);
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

        // datas are also needed
        if (resultTrophy != null) {
            ArrayList<String> trophyDatas = getTrophyUnlockedDatas(pContext, pUserId, pIdTrophy);
            // The user id and date are set only when a profilTrophy row exists. Otherwise they
            // keep the values a new MTTrophy has.
            if (trophyDatas != null && trophyDatas.size() == 2) {
                resultTrophy.setUserId(trophyDatas.get(0));
                // The date is passed through getSQLFormattedDate as in the list methods.
                resultTrophy.setDate(QueriesLibrary.getSQLFormattedDate(trophyDatas.get(1), false));
            }
        }

        return resultTrophy;
    }

    /**
     * util function, get the array of unlocked datas for a trophy and a user (in array position 0 : user , position 1 : date)
     *
     * @param pContext : app context, used to open the database
     * @param pUserId : the user id to get trophy unlocked datas for
     * @param pIdTrophy : the trophy id to get unlocked datas for
     * @return : an array with the two trophy's unlocked datas
     */
    public static ArrayList<String> getTrophyUnlockedDatas(Context pContext, String pUserId, String pIdTrophy) {
        // Null means no matching row or a failed query. Otherwise the list holds exactly two
        // entries: user id, then date.
        ArrayList<String> resultDatasArray = null;

        QueriesLibrary queriesLibrary = null;

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        Cursor cursor = null;

        try {
            queriesLibrary = new QueriesLibrary(pContext);
            SQLiteDatabase myDataBase = queriesLibrary.getReadableDatabase();

            String sql = "";
            sql += "SELECT ";
            sql += "COALESCE(profilTrophy.profil_id, ''), ";
            sql += "COALESCE(profilTrophy.date, '') ";
            sql += "FROM profilTrophy ";
            sql += "WHERE profilTrophy.trophy_id = ? ";
            sql += "AND profilTrophy.profil_id = ? ";

            // The bound values follow the placeholder order: trophy id first, then user id.
            cursor = myDataBase.rawQuery(sql, new String[]{pIdTrophy, pUserId});

            // only the first row is read
            if (cursor.moveToFirst()) {
                // set data
                resultDatasArray = new ArrayList<String>();
                resultDatasArray.add(cursor.getString(0));
                resultDatasArray.add(cursor.getString(1));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException sqle){
            Log.v("MTTrophyDAO", "error while getting unlocked datas : " + sqle);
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

        return resultDatasArray;
    }

    /**
     * get trophies list from trophies ids
     *
     * @param pContext : app context, will be used to find the good language version
     * @param pUserId : the user id to get trophy unlocked datas for
     * @param pIdsArray : the array of trophies ids
     * @return : an array with the trophies
     */
    public static ArrayList<MTTrophy> getTrophiesWithIds(Context pContext, String pUserId, String[] pIdsArray) {
        // Never returns null. The list keeps the order of pIdsArray, and an id with no catalogue
        // row adds a null element.
        ArrayList<MTTrophy> resultArray = new ArrayList<MTTrophy>();

        if (pIdsArray != null && pIdsArray.length > 0) {
            for (String thisId: pIdsArray) {
                // Each id opens the database twice, once for the trophy and once for its unlocked
                // data.
                resultArray.add(getTrophyWithId(pContext, pUserId, thisId));
            }
        }

        return resultArray;
    }

    /**
     * ----- the following functions are used to calculate stat counts
     */

    /**
     * @param pContext : app context, used to open the database
     * @param pUserId : the user to get data rows list for
     * @param pStartDate : start date
     * @param pEndDate : end date
     * @param pDataType : the data row type : [0 : weight] [1 : blood pressure] [2 : sleep] [3 : pedometer] [4 : recipe]
     * @return the datas count
     */
    public static int getDatasCountWithUser(Context pContext, String pUserId, String pStartDate, String pEndDate, int pDataType) {

        int resultCount = 0;

        QueriesLibrary queriesLibrary = null;

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        Cursor cursor = null;

        try {
            queriesLibrary = new QueriesLibrary(pContext);
            SQLiteDatabase myDataBase = queriesLibrary.getReadableDatabase();

            // A pDataType outside 0 to 4 leaves the table name empty, so the statement fails to
            // prepare and the method returns 0.
            String sourceTable = "";
            switch (pDataType) {
                case 0: // weight
                    sourceTable = "weight_day";
                    break;
                case 1: // blood pressure
                    sourceTable = "tensiometer_day";
                    break;
                case 2: // sleep
                    sourceTable = "sleep_night";
                    break;
                case 3: // pedometer
                    sourceTable = "pedometer_day";
                    break;
                case 4: // recipe
                    sourceTable = "recipe_day";
                    break;
            }

            String sql = "";
            sql += "SELECT ";
            sql += "count(date_view) ";
            sql += "FROM " + sourceTable + " ";
            sql += "WHERE profil_id = ? ";
            // Both bounds are inclusive and compared as text, so they must use the same sortable
            // format as date_view. A stored value with a time part sorts after a date-only bound
            // with the same date.
            sql += "AND date_view >= ? ";
            sql += "AND date_view <= ? ";

            cursor = myDataBase.rawQuery(sql, new String[]{pUserId, pStartDate, pEndDate});

            if (cursor.moveToFirst()) {
                // count always yields one row, so 0 means either no matching rows or a failed
                // query.
                resultCount = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException sqle){
            Log.v("MTTrophyDAO", "error while getting datas count : " + sqle);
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

        return resultCount;
    }

    /**
     * get number of trophies unlocked between two dates
     *
     * @param pContext : app context, used to open the database
     * @param pUserId : the user to get trophies count for
     * @param pStartDate : start date
     * @param pEndDate : end date
     * @return the trophies count
     */
    public static int getTargetCountWithUser(Context pContext, String pUserId, String pStartDate, String pEndDate) {

        int resultCount = 0;

        QueriesLibrary queriesLibrary = null;

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        Cursor cursor = null;

        try {
            queriesLibrary = new QueriesLibrary(pContext);
            SQLiteDatabase myDataBase = queriesLibrary.getReadableDatabase();

            String sql = "";
            sql += "SELECT ";
            // Every stored row is counted, so a trophy stored twice in the range counts twice.
            sql += "count(id_profil_trophy) ";
            sql += "FROM profilTrophy ";
            sql += "WHERE profil_id = ? ";
            // As in getDatasCountWithUser, the bounds are inclusive text comparisons. An end bound
            // without a time part leaves out that day's rows whose stored date carries a time.
            sql += "AND date >= ? ";
            sql += "AND date <= ? ";

            cursor = myDataBase.rawQuery(sql, new String[]{pUserId, pStartDate, pEndDate});

            if (cursor.moveToFirst()) {
               resultCount = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException sqle){
            Log.v("MTTrophyDAO", "error while getting trophies count : " + sqle);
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

        return resultCount;
    }
}
