/*
 * Reads and writes rows of the unities table, each a name and an indicative string, through static
 * methods that all follow one pattern. Each method spins until MTUtils.takeBaseLock returns true,
 * opens a QueriesLibrary, runs its SQL, closes the helper, and resets MTUtils.baseIsLocked in a
 * finally block. Writes are wrapped in an explicit BEGIN and COMMIT. patchUnits reads units from
 * the database named by QueriesLibrary.DB_NAME_OLD, releases the flag, and then passes them to
 * updateUnits, which takes the flag again for the current database.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTUnitDAO {

    /**
     * Each group is a quantity name followed by the indicative strings for that quantity; all
     * indicative values are lowercase, matching the case getUnits and patchUnits produce when they
     * read rows.
     */
    public static final String MTUnitWeight = "Weight";
    public static final String MTUnitWeightKG = "kg";
    public static final String MTUnitWeightLBS = "lbs";
    public static final String MTUnitWeightST = "st lb";

    public static final String MTUnitTemperature = "Temperature";
    public static final String MTUnitTemperatureCelsius = "celsius";
    public static final String MTUnitTemperatureFahrenheit = "cahrenheit";

    public static final String MTUnitSize = "Size";
    public static final String MTUnitSizeCM = "cm";
    public static final String MTUnitSizeInch = "inch";

    public static final String MTUnitPressure = "Pressure";
    public static final String MTUnitPressureMmHg = "mmhg";
    public static final String MTUnitPressureKPa = "kpa";

    /**
     * Returns every row of unities as an MTUnit, with indicative lowercased. It returns null
     * rather than an empty list when the table has no rows or the query throws SQLException, so
     * callers must check for null.
     */
    public static ArrayList<MTUnit> getUnits(Context aContext) {

        ArrayList<MTUnit> result = null;

        // wait until no other access holds the database
        while (!MTUtils.takeBaseLock()) {
            try {
                // Retries every 100 ms. An interrupt is only logged and the loop keeps waiting, so
                // the call blocks until the flag can be taken.
                Thread.sleep(100);
            } catch (InterruptedException anException) {
                Log.e("WellnessCoach", "exception", anException);
            }
        }
        QueriesLibrary quFactory = null;
        // The flag is taken by the wait loop itself. The finally block below clears it again,
        // even when the query fails.

        try {

            quFactory = new QueriesLibrary(aContext);

            SQLiteDatabase database = quFactory.getReadableDatabase();

            String searchedQuery = "SELECT ";
            // COALESCE turns NULL columns into empty strings, so cursor.getString never returns
            // null here and the toLowerCase call below cannot throw on a NULL indicative.
            searchedQuery += "COALESCE(name, ''), ";
            searchedQuery += "COALESCE(indicative, '') ";
            searchedQuery += "FROM unities ";

            Cursor cursor = database.rawQuery(searchedQuery, null);

            // When moveToFirst returns false the table is empty, and result stays null instead of
            // becoming an empty list.
            if (cursor.moveToFirst()) {
                result = new ArrayList<>();
                do {
                    MTUnit tempUnit = new MTUnit();
                    tempUnit.setName(cursor.getString(0));
                    tempUnit.setIndicative(cursor.getString(1).toLowerCase());
                    result.add(tempUnit);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException anException) {
            Log.v("MTUnitDAO", "error while getting units : " + anException);
        } finally {
            if (quFactory != null) {
                try {
                    quFactory.close();
                } catch (Exception anException) {
                    Log.e("WellnessCoach", "exception", anException);
                }
            }
            // Cleared only after close, so no other caller can open the database while this
            // connection is still being closed.
            MTUtils.baseIsLocked = false;
        }

        return result;
    }

    /**
     * Looks up rows by exact name. If several rows match, each pass of the loop replaces result,
     * so the last row wins; if none match, the method returns null. Unlike getUnits, the
     * indicative is returned without lowercasing.
     */
    public static MTUnit getUnitWithName(Context aContext, String aName) {

        MTUnit result = null;

        // wait until no other access holds the database
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException anException) {
                Log.e("WellnessCoach", "exception", anException);
            }
        }
        QueriesLibrary quFactory = null;

        try {

            quFactory = new QueriesLibrary(aContext);

            SQLiteDatabase database = quFactory.getReadableDatabase();

            String searchedQuery = "SELECT ";
            searchedQuery += "COALESCE(name, ''), ";
            searchedQuery += "COALESCE(indicative, '') ";
            searchedQuery += "FROM unities ";
            // The placeholder is bound to aName through the argument array, so the name is never
            // spliced into the SQL text.
            searchedQuery += "WHERE name = ? ";

            Cursor cursor = database.rawQuery(searchedQuery, new String[]{aName});

            if (cursor.moveToFirst()) {
                do {
                    result = new MTUnit();
                    result.setName(cursor.getString(0));
                    result.setIndicative(cursor.getString(1));
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException anException) {
            Log.v("MTUnitDAO", "error while getting unit with name : " + anException);
        } finally {
            if (quFactory != null) {
                try {
                    quFactory.close();
                } catch (Exception anException) {
                    Log.e("WellnessCoach", "exception", anException);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        return result;
    }

    /**
     * INSERT OR REPLACE adds a new row, or replaces the existing row when the insert would break a
     * uniqueness constraint on unities. SystemClock.sleep ignores interrupts, so this wait loop
     * needs no try block.
     */
    public static void addUnit(Context aContext, MTUnit aUnit) {

        // wait until no other access holds the database
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }
        QueriesLibrary quFactory = null;

        try {

            quFactory = new QueriesLibrary(aContext);

            SQLiteDatabase mDb = quFactory.getWritableDatabase();
            mDb.execSQL("BEGIN;");

            String searchedQuery = "INSERT OR REPLACE INTO unities ( ";
            searchedQuery += "name, ";
            searchedQuery += "indicative ";
            searchedQuery += ") VALUES (?, ?) ";

            // Array order must match the column list: name first, then indicative.
            mDb.execSQL(searchedQuery, new String[]{
                    aUnit.getName(),
                    aUnit.getIndicative(),
            });

            mDb.execSQL("COMMIT");

        } catch (SQLException anException) {
            Log.v("MTUnitDAO", "error while saving unit : " + anException);
        } finally {
            if (quFactory != null) {
                try {
                    quFactory.close();
                } catch (Exception anException) {
                    Log.e("WellnessCoach", "exception", anException);
                }
            }
            // The flag is cleared in finally, once the connection is closed.
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Changes only the indicative of the row with a matching name. A name that is not in the table
     * updates zero rows and raises no error, whereas addUnit would insert it.
     */
    public static void updateUnit(Context aContext, MTUnit aUnit) {

        // wait until no other access holds the database
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }
        QueriesLibrary quFactory = null;

        try {

            quFactory = new QueriesLibrary(aContext);

            SQLiteDatabase mDb = quFactory.getWritableDatabase();
            mDb.execSQL("BEGIN;");

            String searchedQuery = "UPDATE unities SET ";
            searchedQuery += "indicative = ? ";
            searchedQuery += "WHERE name = ? ";

            // Indicative comes first and name second, matching the SET placeholder followed by the
            // WHERE placeholder.
            mDb.execSQL(searchedQuery, new String[]{
                    aUnit.getIndicative(),
                    aUnit.getName(),
            });

            mDb.execSQL("COMMIT");

        } catch (SQLException anException) {
            Log.v("MTUnitDAO", "error while update unit : " + anException);
        } finally {
            if (quFactory != null) {
                try {
                    quFactory.close();
                } catch (Exception anException) {
                    Log.e("WellnessCoach", "exception", anException);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Runs the same UPDATE for every unit in aList inside one BEGIN/COMMIT, taking the flag once
     * for the whole list. An empty list still executes BEGIN and COMMIT with no updates between
     * them.
     */
    public static void updateUnits(Context aContext, ArrayList<MTUnit> aList) {

        // wait until no other access holds the database
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }
        QueriesLibrary quFactory = null;

        try {

            quFactory = new QueriesLibrary(aContext);

            SQLiteDatabase mDb = quFactory.getWritableDatabase();
            mDb.execSQL("BEGIN;");

            String searchedQuery = "UPDATE unities SET ";
            searchedQuery += "indicative = ? ";
            searchedQuery += "WHERE name = ? ";

            // aList must not be null. A NullPointerException here is not a SQLException, so it
            // propagates to the caller after the finally block has closed the helper and cleared
            // the flag.
            for (MTUnit tempUnit : aList) {

                mDb.execSQL(searchedQuery, new String[]{
                        tempUnit.getIndicative(),
                        tempUnit.getName(),
                });
            }

            mDb.execSQL("COMMIT");

        } catch (SQLException anException) {
            Log.v("MTUnitDAO", "error while update units : " + anException);
        } finally {
            if (quFactory != null) {
                try {
                    quFactory.close();
                } catch (Exception anException) {
                    Log.e("WellnessCoach", "exception", anException);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    // copies the units of the old database into the current one
    public static void patchUnits(Context aContext) {

        ArrayList<MTUnit> myUnits = null;

        // wait until no other access holds the database
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException anException) {
                Log.e("WellnessCoach", "exception", anException);
            }
        }
        QueriesLibrary quFactory = null;

        try {

            // The two-argument constructor opens the database named by DB_NAME_OLD instead of the
            // one the single-argument constructor opens.
            quFactory = new QueriesLibrary(aContext, QueriesLibrary.DB_NAME_OLD);

            SQLiteDatabase database = quFactory.getReadableDatabase();

            String searchedQuery = "SELECT ";
            searchedQuery += "COALESCE(name, ''), ";
            searchedQuery += "COALESCE(indicative, '') ";
            searchedQuery += "FROM unities ";

            Cursor cursor = database.rawQuery(searchedQuery, null);

            if (cursor.moveToFirst()) {
                myUnits = new ArrayList<>();
                do {
                    MTUnit tempUnit = new MTUnit();
                    tempUnit.setName(cursor.getString(0));
                    // Lowercased here, so the indicatives that updateUnits writes to the current
                    // database are lowercase.
                    tempUnit.setIndicative(cursor.getString(1).toLowerCase());
                    myUnits.add(tempUnit);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (SQLException anException) {
            Log.v("MTUnitDAO", "error while getting units : " + anException);
        } finally {
            if (quFactory != null) {
                try {
                    quFactory.close();
                } catch (Exception anException) {
                    Log.e("WellnessCoach", "exception", anException);
                }
            }
            // The flag must be cleared before the updateUnits call below, because updateUnits
            // waits in its own takeBaseLock loop; keeping the flag set here would leave that loop
            // spinning forever.
            MTUtils.baseIsLocked = false;
        }

        // Only rows whose names already exist in the current table change, because updateUnits
        // issues UPDATE and never INSERT, so old units with no matching name are not copied. A
        // null or empty list means nothing was read, and nothing is written.
        if (myUnits != null) {
            if (myUnits.size() > 0) {
                MTUnitDAO.updateUnits(aContext, myUnits);
            }
        }
    }

}
