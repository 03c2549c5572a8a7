/*
 * Robolectric test that sets up what an older install left behind, then launches the app and
 * checks the upgrade. It creates the account on the server, copies a database file from the test
 * assets to the older name and inserts rows tied to that account's id. It also stores the older
 * login preferences. The launch must create the current database, delete the older file and carry
 * its rows over, readable through the DAOs, before the dashboard shows.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J45: the database of an older version of the app (landato.sqlite, read as 1.0.0) is patched
 * into this version's database (landato_1.0.sqlite) when the app starts, and then removed; the
 * login it held opens the dashboard, and its rows belong to that user.
 */
@RunWith(RobolectricTestRunner.class)
public class J45DatabaseUpgradeTest {

    /**
     * Held as a JUnit rule, whose launch starts the app that does the upgrade.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void olderDatabasePatchedInAtStart() throws Exception {
        // The server's "data" object supplies the id and token written into the older rows, so the
        // carried-over login matches a real account.
        JSONObject account = new JSONObject(Steps.post("user/add", "email", "old@example.com",
                "password", Steps.PASSWORD, "firstname", "Olga")).getJSONObject("data");

        // what the older version left: its database file, holding the user, an alarm, a family
        // member and a night, and the stored login
        Context app = RuntimeEnvironment.getApplication();
        // The file goes where the app looks for databases; the directory may not exist yet in a
        // fresh test, hence mkdirs.
        File old = app.getDatabasePath("landato.sqlite");
        old.getParentFile().mkdirs();
        // The asset gives the older schema; Files.copy without REPLACE_EXISTING fails if the file
        // is already there.
        try (InputStream asset = app.getAssets().open("landato.sqlite")) {
            Files.copy(asset, old.toPath());
        }
        // Opened directly, outside the app's own helpers, so the rows land in the older file and
        // not in the current one.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The placeholders are bound in order: the account id, then its token.
        db.execSQL("INSERT INTO profils (id_profil, firstname, mail, gender, birthday, size, weight, token)"
                + " VALUES (?, 'Olga', 'old@example.com', 'F', '02-Jan-1980', 170, 65, ?)",
                new Object[]{account.getString("id"), account.getString("token")});
        // Each row is tied to the user through the same account id; the time is checked after the
        // upgrade.
        db.execSQL("INSERT INTO alarm (id_alarm, time, repeat, active, id_user) VALUES (1, '7:45', 1, 1, ?)",
                new Object[]{account.getString("id")});
        db.execSQL("INSERT INTO family (id_family, profil_id, memberId, familyUserName, date, birthday, realtion)"
                + " VALUES (7, ?, 70, 'Leo', '2026-12-01 10:00:00', '01-Jan-2018', 'Son')", new Object[]{account.getString("id")});
        db.execSQL("INSERT INTO sleep (id_sleep, sleeptime, bedtime, sunrise, date, date_datas, profil_id)"
                + " VALUES ('s1', 7.5, 82800, 111600, '2026-12-16 07:00:00', '16-Dec-2026 07:00:00', ?)", new Object[]{account.getString("id")});
        // Closed before launch, so the app opens the file itself.
        db.close();
        MTUtils.setSharedPreferenceValue(app, "landato_login", "old@example.com");
        MTUtils.setSharedPreferenceValue(app, "landato_password", Steps.PASSWORD);
        // FirstTime set as Steps.store sets it, so the launch goes to the stored login rather than
        // first-launch screens.
        MTUtils.setSharedPreferenceValue(app, "FirstTime", true);

        // Launching runs the patch and logs in with the stored preferences.
        MainActivity activity = (MainActivity) host.launch();

        assertTrue(app.getDatabasePath("landato_1.0.sqlite").exists());
        // The older file must be deleted once its rows are copied.
        assertFalse("the older file is gone once patched", old.exists());
        // The user is looked up in the current database by email; name and token must match what
        // the older row held.
        MTUser user = MTUserDAO.getUserWithEmail(app, "old@example.com");
        assertNotNull(user);
        assertEquals("Olga", user.getFirstname());
        assertEquals(account.getString("token"), user.getToken());
        // The alarm, family member and sleep are each read back for that user, which shows they
        // belong to it.
        List<MTAlarm> alarms = MTAlarmDAO.getAlarmsForUser(app, user);
        assertEquals(1, alarms.size());
        assertEquals("7:45", alarms.get(0).getTime());
        assertEquals("Leo", MTFamilyDao.getFamilysForUser(app, user).get(0).getFamilyUserName());
        // Sleep time is a double, compared within 0.01.
        assertEquals(7.5, MTSleepDAO.getLastSleepForUser(app, user).getSleeptime(), 0.01);
        // The dashboard shows only if the carried-over login worked.
        assertNotNull(Steps.shown(activity, DashboardFragment.class));
    }
}
