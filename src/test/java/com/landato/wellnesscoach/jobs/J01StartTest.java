/*
 * Drives the app's start under Robolectric against the host's server. AppHost launches the app,
 * and the Steps helpers create an account, log in and post records. restart then builds a fresh
 * WelcomeActivity and follows it into MainActivity. The first test checks that a stored login
 * syncs weight, blood pressure and sleep into the local DAOs and lands on the dashboard. The
 * second points ApiConstants.kApiHost at a second StandInServer that knows the account but not its
 * session, so the restart ends on the log-in screen.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WelcomeActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.fragment.WelcomeFragment;
import com.landato.wellnesscoach.server.StandInServer;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J01: the start, first launch, with a stored login, and with a token the server no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class J01StartTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Only the expired-token test sets this; in the other test it stays null, which is why stop
     * checks before closing it.
     */
    private StandInServer other;

    @After
    public void stop() {
        if (other != null) other.stop();
    }

    /** WelcomeActivity of a later start: runs until it opens MainActivity, which is returned. */
    private static Activity restart(String[] progress) {
        // setup() carries the activity through create, start and resume, so the welcome screen's
        // work begins here.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = null;
        // Polls for at most 100 rounds of AppHost.run(100), stopping as soon as the welcome screen
        // has started another activity.
        for (int i = 0; i < 100 && next == null; i++) {
            AppHost.run(100);
            next = Shadows.shadowOf(welcome).getNextStartedActivity();
        }
        // The progress text is read from the welcome screen before moving on, so the caller can
        // check which sync step was reached.
        progress[0] = ((TextView) welcome.findViewById(R.id.progress_index)).getText().toString();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is handed to MainActivity, so it gets whatever WelcomeActivity put
        // into it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Gives MainActivity's own loading time to finish before the caller inspects it.
        AppHost.run(1000);
        return main;
    }

    @Test
    public void firstLaunchThenStoredLoginSyncsToDashboard() throws Exception {
        Steps.account("sam@example.com", "secret1", "Sam");
        MainActivity first = (MainActivity) host.launch();
        assertTrue(Steps.shown(first) instanceof WelcomeFragment);
        Steps.logIn(first, "sam@example.com", "secret1");
        // The token is read from the user row that logIn stored, so the posts below go to the same
        // session the restart will use.
        String token = MTUserDAO.getUserWithEmail(first, "sam@example.com").getToken();
        Steps.post(ApiConstants.kServiceCreateWeight, "token", token, "weight", "72.5", "date", "10-Dec-2026 08:00:00");
        Steps.post(ApiConstants.kServiceCreateTensiometer, "token", token, "systolic", "121", "diastolic", "79",
                "hearthbeat", "64", "date", "10-Dec-2026 08:05:00");
        // a tracker's 20-minute nap from 13:10 UTC, shorter than the time left to the full hour
        int nap = 1796908200;
        // The nap runs from nap to nap + 1200 seconds, which is 20 minutes; this matches
        // Duration:20 and SleepHours 0.33 (20 / 60). The last assertion expects those 20 minutes
        // as light sleep.
        Steps.post(ApiConstants.kServiceA5SleepBatchCreate, "token", token, "entitys", "[{Status:'2',StartTime:" + nap
                + ",EndTime:" + (nap + 1200) + ",Duration:20,SleepTime:" + nap + ",GetUpTime:" + (nap + 1200)
                + ",SleepHours:0.33,Date:'10-Dec-2026 13:30:00',Source:'A5'}]");

        String[] progress = new String[1];
        Activity main = restart(progress);
        // The welcome sync must have reached the last of its six steps.
        assertTrue(progress[0], progress[0].startsWith("Step6/ 6 :"));
        assertTrue(Steps.shown(main) instanceof DashboardFragment);
        MTUser user = MTUserDAO.getUserWithEmail(main, "sam@example.com");
        assertEquals(72.5, MTWeightDAO.getLastWeightForUser(main, user, 0).getWeight(), 0.001);
        assertEquals(121, MTTensionDAO.getLastTensionForUser(main, user).getSystolic(), 0.001);
        assertEquals("the nap's light sleep", 20, MTSleepDAO.getLastSleepForUser(main, user).getLightSleep(), 0.001);
    }

    @Test
    public void expiredTokenLeadsToLogin() throws Exception {
        Steps.account("sam@example.com", "secret1", "Sam");
        Steps.logIn((MainActivity) host.launch(), "sam@example.com", "secret1");
        // a server that knows the account but none of its sessions
        other = StandInServer.start();
        // From here on the app talks to the second server; the account is created there again with
        // the same credentials but no session, so the stored token is unknown to it.
        ApiConstants.kApiHost = other.baseUrl();
        Steps.account("sam@example.com", "secret1", "Sam");

        Activity main = restart(new String[1]);
        // The stored token is overwritten with the text "Token expired", not emptied.
        assertEquals("Token expired", MTUserDAO.getUserWithEmail(main, "sam@example.com").getToken());
        assertTrue(Steps.shown(main) instanceof LoginFragment);
        // The log-in form comes prefilled with the stored e-mail.
        assertEquals("sam@example.com", Steps.text(main, R.id.login_account));
    }
}
