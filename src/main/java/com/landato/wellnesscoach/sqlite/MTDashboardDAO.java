/*
 * Reads and writes the per-user dashboard layout kept in the dashboardPosition table, where each
 * row ties a profil_id to a dashboardElements entry together with a display order and an active
 * flag. Each method that opens the database follows the same steps: it spins on
 * MTUtils.takeBaseLock with 100 ms sleeps, opens a QueriesLibrary helper, and runs its query or
 * statements. In finally it closes the helper and clears MTUtils.baseIsLocked so the next waiting
 * caller can proceed. Writes are wrapped in explicit BEGIN and COMMIT so a batch of positions goes
 * in as one transaction. countNewDatas adds up list sizes returned by other DAOs, and
 * patchDatashboardPositions copies rows from the old database file into the current one through
 * saveDashboardPosition.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTDashboardPosition;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

/**
 * Holds only static methods and one constant, so it keeps no state of its own; coordination
 * between callers rests entirely on the lock flag in MTUtils.
 */
@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
public class MTDashboardDAO
{
    // Log tag used only for SQLException messages; other exceptions are logged under the
    // "WellnessCoach" tag.
    private final static String SERVICE_TAG 				                        = "MTDashboardDAO";
    /**
     * return a dashboard order, list of elements
     * @param c context
     * @param user user
     * @return list of elements in correct order to build the dashboard
     */
    public static ArrayList<MTDashboardPosition> getDashboardPositionWithUser(Context c,MTUser user)
    {
        QueriesLibrary bdd 											                                = null;
        SQLiteDatabase db                                                                           = null;
        ArrayList<MTDashboardPosition> positions 					                                = null;
        // The language code is spliced into the column name, so a code of "en" selects
        // Elements.name_en; it is read before the null-user check and before the lock is taken.
        String languageCode                                                                        = MTUserDAO.getLanguageCode(c);
        // A null user returns before the lock is taken, so the finally block that clears the flag
        // is never reached on this path.
        if(user == null)
            return null;

        try
        {
            // Busy-waits until the shared base lock is won, retrying every 100 ms; an interrupt is
            // logged and the loop simply tries again, so it can only leave through the break.
            do {
                try {
                    if(!MTUtils.takeBaseLock()){
                        Thread.sleep(100);
                    }
                    else{
                        bdd = new QueriesLibrary(c);
                        break;
                    }
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            while (true);
            // The helper is created only after the lock is held, so no two methods in this class
            // open the database at the same time.
            db = bdd.getReadableDatabase();
            String sql = "SELECT ";
            sql += "COALESCE(Position.id_dashboardPosition, ''), ";
            sql += "COALESCE(Position.ordre, ''), ";
            sql += "COALESCE(Elements.name_" + languageCode + ", ''), ";
            sql += "COALESCE(Position.profil_id, ''), ";
            sql += "COALESCE(Position.dashboardElements_id, ''), ";
            // A missing actif value defaults to 1, so such a row is reported as active.
            sql += "COALESCE(Position.actif, 1) ";
            sql += "FROM dashboardPosition as Position, ";
            sql += "dashboardElements as Elements ";
            sql += "WHERE Position.profil_id = ? AND ";
            sql += "Position.dashboardElements_id = Elements.id_dashboardElements ";
            // Rows are ordered by ordre; when two rows share the same order, the active one (actif
            // 1) comes before the inactive one (actif 0).
            sql += "ORDER BY Position.ordre ASC, actif DESC";

            Cursor c1 = db.rawQuery(sql, new String[]{user.getIdUser()});
            // positions stays null when the user has no rows or when the query fails, so callers
            // must handle null rather than an empty list.
            if (c1.moveToFirst())
            {
                positions = new ArrayList<>();
                do
                {
                    MTDashboardPosition position = new MTDashboardPosition();
                    position.setIdPosition(c1.getInt(0));
                    position.setOrder(c1.getInt(1));
                    position.setName(c1.getString(2));
                    position.setUserId(c1.getString(3));
                    position.setElementId(c1.getInt(4));
                    // Only the value 1 counts as active; any other stored value maps to false.
                    position.setActif(c1.getInt(5) == 1);
                    positions.add(position);
                }
                while (c1.moveToNext());
            }
            if (c1 != null)
                c1.close();

        }
        catch (SQLException s)
        {
            Log.v(SERVICE_TAG, "error while getting position for user : " + s);
        }
        finally
        {
            if (bdd != null) {
                try {
                    bdd.close();
                }
                catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            // Cleared only after the helper is closed, so the next caller that wins the lock never
            // finds this connection still open.
            MTUtils.baseIsLocked = false;
        }
        return positions;
    }

    /**
     * return the number of items in the user dashboard
     * @param c context
     * @param user user
     * @return number of items in user dashboard
     */
    public static int getCountDashboardPositionWithUser(Context c,MTUser user)
    {
        QueriesLibrary bdd 											                                = null;
        SQLiteDatabase db                                                                           = null;
        int countPosition 				                                                            = 0;

        // A null user yields 0 without touching the database or the lock.
        if(user == null)
            return 0;

        try
        {
            do {
                try {
                    if(!MTUtils.takeBaseLock()){
                        Thread.sleep(100);
                    }
                    else{
                        bdd = new QueriesLibrary(c);
                        break;
                    }
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            while (true);
            db = bdd.getReadableDatabase();
            String sql = "SELECT ";
            sql += "COUNT(id_dashboardPosition) ";
            sql += "FROM dashboardPosition ";
            sql += "WHERE profil_id = ? ";

            Cursor c1 = db.rawQuery(sql, new String[]{user.getIdUser()});
            // COUNT returns exactly one row, so the loop runs once and countPosition ends up
            // holding that count.
            if (c1.moveToFirst())
            {
                do
                {
                    countPosition = c1.getInt(0);
                }
                while (c1.moveToNext());
            }
            if (c1 != null)
                c1.close();

        }
        catch (SQLException s)
        {
            Log.v(SERVICE_TAG, "error while getting count : " + s);
        }
        finally
        {
            try {
                if (bdd != null)
                    bdd.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
        return countPosition;
    }

    /**
     * return a boolean if the element is actif or not for the user
     * @param c context
     * @return is actif or not for the user
     */
    public static boolean isActive(Context c,MTUser user, int elementId)
    {
        QueriesLibrary bdd 											                                = null;
        SQLiteDatabase db                                                                           = null;
        boolean actif 				                                                                = false;
        // A null user is treated as inactive without touching the database or the lock.
        if(user == null)
            return false;

        try
        {
            do {
                try {
                    if(!MTUtils.takeBaseLock()){
                        Thread.sleep(100);
                    }
                    else{
                        bdd = new QueriesLibrary(c);
                        break;
                    }
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            while (true);
            db = bdd.getReadableDatabase();
            String sql = "SELECT ";
            sql += "actif ";
            sql += "FROM dashboardPosition ";
            sql += "WHERE profil_id = ? ";
            sql += "AND dashboardElements_id = ? ";

            Cursor c1 = db.rawQuery(sql, new String[]{user.getIdUser(), String.valueOf(elementId)});
            // If several rows match the same user and element, the loop keeps the value of the
            // last row; with no matching row the result stays false.
            if (c1.moveToFirst())
            {
                do
                    actif = (c1.getInt(0) == 1 ? true : false);
                while (c1.moveToNext());
            }
            if (c1 != null)
                c1.close();

        }
        catch (SQLException s)
        {
            Log.v(SERVICE_TAG, "error while getting activity : " + s);
        }
        finally
        {
            try {
                if (bdd != null)
                    bdd.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
        return actif;
    }

    /**
     * save an order for user's dashboard
     * @param c context
     * @param positions positions ids and order
     */
    public static void saveDashboardPosition(Context c, ArrayList<MTDashboardPosition> positions)
    {
        QueriesLibrary bdd 											                                = null;
        SQLiteDatabase db                                                                           = null;

        try
        {
            do {
                // SystemClock.sleep does not throw InterruptedException, so, unlike the read
                // methods, this wait loop needs no catch.
                if(!MTUtils.takeBaseLock())
                    SystemClock.sleep(100);
                else{
                    bdd = new QueriesLibrary(c);
                    break;
                }
            }
            while (true);

            db = bdd.getWritableDatabase();
            // The explicit transaction makes all inserts of the batch commit together at COMMIT
            // instead of one by one.
            db.execSQL("BEGIN;");
            // INSERT OR REPLACE leaves id_dashboardPosition to the table, so each row is written
            // with just its order, owner, element and active flag.
            String sql = "INSERT OR REPLACE INTO dashboardPosition ( ";
            sql += "ordre, ";
            sql += "profil_id, ";
            sql += "dashboardElements_id, ";
            sql += "actif ";
            sql += ") VALUES (?, ?, ?, ?) ";
            // positions must not be null; an empty list still opens and commits an empty
            // transaction.
            for (MTDashboardPosition position : positions) {
                // Only elements with id 5 or below are written; for example, positions for
                // elements 2, 5 and 7 save two rows and silently drop element 7.
                if (position.getElementId() <= 5)
                    db.execSQL(sql, new String[]{String.valueOf(position.getOrder()),
                            position.getUserId(), String.valueOf(position.getElementId()), (position.isActif() ? "1" : "0")});
            }
            // COMMIT runs only after every insert in the loop has been issued.
            db.execSQL("COMMIT");
        }
        catch (SQLException s)
        {
            Log.v(SERVICE_TAG, "error while saving positions : " + s);
        }
        finally
        {
            try {
                if (bdd != null)
                    bdd.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // The flag is cleared in the finally block, once the helper has been closed.
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * update the order and active state of user's dashboard elements
     * @param c context
     * @param positions positions ids and order
     */
    public static void updateDashboardPosition(Context c, ArrayList<MTDashboardPosition> positions)
    {
        QueriesLibrary bdd 											                                = null;
        SQLiteDatabase db                                                                           = null;

        try
        {
            do {
                if(!MTUtils.takeBaseLock())
                    SystemClock.sleep(100);
                else{
                    bdd = new QueriesLibrary(c);
                    break;
                }
            }
            while (true);

            db = bdd.getWritableDatabase();
            db.execSQL("BEGIN;");
            // Rows are matched by both owner and position id, so an entry whose id belongs to
            // another user, or to no row at all, changes nothing.
            String sql = "UPDATE dashboardPosition SET ";
            sql += "ordre = ?, ";
            sql += "actif = ? ";
            sql += "WHERE profil_id = ? AND ";
            sql += "id_dashboardPosition = ? ";
            for (MTDashboardPosition position : positions) {
                // For example, a position with id 3, order 2 and actif false sets ordre to 2 and
                // actif to 0 on row 3 of that user.
                db.execSQL(sql, new String[]{String.valueOf(position.getOrder()), (position.isActif() ? "1" : "0"), position.getUserId(), String.valueOf(position.getIdPosition())});
            }
            db.execSQL("COMMIT");
        }
        catch (SQLException s)
        {
            Log.v(SERVICE_TAG, "error while updating positions : " + s);
        }
        finally
        {
            try {
                if (bdd != null)
                    bdd.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * update the active state of user's dashboard elements
     * @param c context
     * @param positions positions ids and active state
     */
    public static void updateDashboardActivity(Context c, ArrayList<MTDashboardPosition> positions)
    {
        QueriesLibrary bdd 											                                = null;
        SQLiteDatabase db                                                                           = null;

        try
        {
            do {
                if(!MTUtils.takeBaseLock())
                    SystemClock.sleep(100);
                else{
                    bdd = new QueriesLibrary(c);
                    break;
                }
            }
            while (true);

            db = bdd.getWritableDatabase();
            db.execSQL("BEGIN;");
            // Same matching as updateDashboardPosition, but only the active flag changes and every
            // row keeps its ordre.
            String sql = "UPDATE dashboardPosition SET ";
            sql += "actif = ? ";
            sql += "WHERE profil_id = ? AND ";
            sql += "id_dashboardPosition = ? ";
            for (MTDashboardPosition position : positions) {
                db.execSQL(sql, new String[]{(position.isActif() ? "1" : "0"), position.getUserId(), String.valueOf(position.getIdPosition())});
            }
            db.execSQL("COMMIT");
        }
        catch (SQLException s)
        {
            Log.v(SERVICE_TAG, "error while updating positions : " + s);
        }
        finally
        {
            try {
                if (bdd != null)
                    bdd.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * delete an order for user's dashboard
     * @param c context
     * @param userId user Id
     */
    public static void deleteDashboardPositionForUser(Context c, String userId)
    {
        QueriesLibrary bdd 											                                = null;
        SQLiteDatabase db                                                                           = null;

        try
        {
            do {
                if(!MTUtils.takeBaseLock())
                    SystemClock.sleep(100);
                else{
                    bdd = new QueriesLibrary(c);
                    break;
                }
            }
            while (true);

            db = bdd.getWritableDatabase();
            db.execSQL("BEGIN;");
            // Removes every layout row of the given user in one statement; an unknown userId
            // deletes nothing.
            String sql = "DELETE FROM dashboardPosition ";
            sql += "WHERE profil_id = ? ";
            db.execSQL(sql, new String[]{userId});
            db.execSQL("COMMIT");
        }
        catch (SQLException s)
        {
            Log.v(SERVICE_TAG, "error while deleting positions : " + s);
        }
        finally
        {
            try {
                if (bdd != null)
                    bdd.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * get the number of new datas for displaying in the dashboard position 1
     * @param c context
     * @return number of new datas
     */
    public static int countNewDatas(Context c)
    {
        int newValues                                                                               = 0;
        // The lookups below run for the user with id "0".
        MTUser user                                                                                 = new MTUser();
        user.setIdUser("0");

        //----------------------get weight new datas----------
        ArrayList<MTWeight> weights                                                                 = MTWeightDAO.getWeightForUser(c, user, 0);
        //----------------------Get Sleep new data------------
        ArrayList<MTSleep> sleeps                                                                   = MTSleepDAO.getSleepForNewDatasFoundsWithdUser(c);

        //----------------------Get Pedometer new data--------
        ArrayList<MTPedometer> pedometer                                                            = MTPedometerDAO.getNewPedometersForUser(c, user);

        //------------------- Get Tensions new data--------------
        ArrayList<MTTension> tensions                                                               = MTTensionDAO.getTensionsForUser(c, user);
        // A null or empty list adds nothing. For example, 2 weights, 1 sleep, no pedometer rows
        // and 3 tensions give 2 + 1 + 0 + 3 = 6.
        if(weights != null && weights.size() > 0)
            newValues = weights.size();

        if(sleeps != null && sleeps.size() > 0)
            newValues += sleeps.size();

        if(pedometer != null && pedometer.size() > 0)
            newValues += pedometer.size();

        if(tensions != null && tensions.size() > 0)
            newValues += tensions.size();

        return newValues;
    }

    /**
     * patch the dashboard positions: copy the positions found in the old database into the current one
     * @param c context
     */
    public static void patchDatashboardPositions(Context c)
    {
        QueriesLibrary bdd 											                                = null;
        SQLiteDatabase db                                                                           = null;
        ArrayList<MTDashboardPosition> positions 					                                = null;

        try
        {
            do {
                try {
                    if(!MTUtils.takeBaseLock()){
                        Thread.sleep(100);
                    }
                    else{
                        // Opens the old database file rather than the current one, so the rows
                        // read below come from the previous store.
                        bdd = new QueriesLibrary(c, QueriesLibrary.DB_NAME_OLD);
                        break;
                    }
                }
                catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            while (true);
            db = bdd.getReadableDatabase();
            // Reads every user's rows, not just one profile, and selects no actif column, so the
            // copied positions carry whatever active state MTDashboardPosition starts with.
            String sql = "SELECT ";
            sql += "COALESCE(id_dashboardPosition, ''), ";
            sql += "COALESCE(ordre, ''), ";
            sql += "COALESCE(profil_id, ''), ";
            sql += "COALESCE(dashboardElements_id, '') ";
            sql += "FROM dashboardPosition";

            Cursor c1 = db.rawQuery(sql, null);
            if (c1.moveToFirst())
            {
                positions = new ArrayList<>();
                do
                {
                    MTDashboardPosition position = new MTDashboardPosition();
                    position.setIdPosition(c1.getInt(0));
                    position.setOrder(c1.getInt(1));
                    position.setUserId(c1.getString(2));
                    position.setElementId(c1.getInt(3));
                    positions.add(position);
                }
                while (c1.moveToNext());
            }
            if (c1 != null)
                c1.close();

        }
        catch (SQLException s)
        {
            Log.v(SERVICE_TAG, "error while getting position for user : " + s);
        }
        finally
        {
            try {
                if (bdd != null)
                    bdd.close();
            }
            catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // The lock is released here, before the save below, because saveDashboardPosition
            // takes the same lock itself; calling it while still holding the lock would leave it
            // waiting in its 100 ms loop indefinitely.
            MTUtils.baseIsLocked = false;
        }

        // The save runs only when the old database was opened and returned at least one row, so an
        // empty or failed read leaves the current table untouched; the id-5 filter in
        // saveDashboardPosition also applies to these copied rows.
        if(bdd != null && positions != null && positions.size() > 0)
        {
            //-----------save patch in order to correct the table of reference--------------
            saveDashboardPosition(c,positions);
        }
    }
}
