/*
 * Checks how QueriesLibrary.open prepares the database file that the DAOs use. On a first start
 * the bundled database is provided under DB_NAME, and a later open keeps that file. When a
 * database is present under the older file name, its rows are carried into the new file and the
 * old file is removed. The upgrade test builds that older file from the bundled asset, adds a
 * profile, a weighing and a unit choice, then reads them back through the DAOs.
 */
package com.landato.wellnesscoach.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;

import com.landato.wellnesscoach.entity.MTUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Start of the app (BaseActivity.onCreate opens the database) and the upgrade from an older one. */
@RunWith(RobolectricTestRunner.class)
public class QueriesLibraryTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anOlderDatabaseIsPatchedIntoTheNewOneAndDeleted() throws Exception {
        // The older database sits under the asset's own file name in the app's database folder.
        File old = context.getDatabasePath("landato.sqlite");
        copyBundledDatabaseTo(old);
        SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        oldDb.execSQL("INSERT INTO profils (id_profil, firstname, mail, token) VALUES ('7', 'Ann', 'ann@example.org', 't')");
        oldDb.execSQL("INSERT INTO weight (id_weight, weight, date, profil_id, familyid, timestamp) "
                + "VALUES ('w1', 70.5, '2024-03-10 08:00:00', '7', 0, 1710057600000)");
        // Changing the weight unit in the old file shows that settings are carried over, not only
        // data rows.
        oldDb.execSQL("UPDATE unities SET indicative = 'lbs' WHERE name = 'Weight'");
        oldDb.close();

        QueriesLibrary.open(context);
        assertEquals("landato_1.0.sqlite", QueriesLibrary.DB_NAME);
        assertTrue(context.getDatabasePath(QueriesLibrary.DB_NAME).exists());
        // open may return before the old file is gone, so the test polls for up to ten seconds
        // before checking it.
        long deadline = SystemClock.uptimeMillis() + 10_000;
        while (old.exists() && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Runs whatever is queued on the main looper, so work the upgrade posted there is finished
        // before the reads.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(old.exists());
        MTUser user = MTUserDAO.getUserWithEmail(context, "ann@example.org");
        assertEquals("Ann", user.getFirstname());
        assertEquals(70.5, MTWeightDAO.getLastWeightForUser(context, user, 0).getWeight(), 0.001);
        assertEquals("lbs", MTUnitDAO.getUnitWithName(context, "Weight").getIndicative());
    }

    @Test
    public void theBundledDatabaseWithItsSportsIsCopiedOnceWhereTheHelperOpensIt() {
        QueriesLibrary.open(context);
        // A value stored after the first open survives the second open, so the bundled file is not
        // copied over the live database again.
        MTUserDAO.setValueForKey(context, "kept", "first_start");

        QueriesLibrary.open(context);

        // DB_PATH ends with a slash and names the folder in which the helper opens the file.
        assertEquals(context.getDatabasePath(QueriesLibrary.DB_NAME).getParent() + "/", QueriesLibrary.DB_PATH);
        assertEquals("kept", MTUserDAO.valueForKey(context, "first_start"));
        // The bundled file comes with 18 sports rows.
        assertEquals(18, MTMetDao.getAllMetList(context).size());
    }

    private void copyBundledDatabaseTo(File file) throws Exception {
        // Creates the database folder, which may not exist before any database has been opened.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("landato.sqlite");
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8 KB chunks until read returns no more bytes.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }
}
