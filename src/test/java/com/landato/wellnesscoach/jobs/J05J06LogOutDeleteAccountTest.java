/*
 * Both tests start logged in on the account tab: Steps.loggedIn opens the dashboard, and a click
 * on its user layout shows AccountInfomationFragment inside it. logOut tries both buttons of the
 * confirmation dialog. deleteAccount confirms the deletion and checks that the account is gone
 * from the server and the device.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.DeleteAccountFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.fragment.WelcomeFragment;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J05 log out and J06 delete the account, both from the account tab of the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class J05J06LogOutDeleteAccountTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * start sets this again before each test.
     */
    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = Steps.loggedIn(host);
        Steps.click(a, R.id.dashboard_user_layout);
        // inner looks at the fragment inside the dashboard, while shown gives the top-level
        // screen.
        assertTrue(Steps.inner(a) instanceof AccountInfomationFragment);
    }

    /** J05: cancel keeps the session; OK forgets the token and shows the log-in screen. */
    @Test
    public void logOut() {
        Steps.click(a, R.id.user_logout_layout);
        // In this dialog the neutral button cancels, so the account tab stays.
        Steps.dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Steps.inner(a) instanceof AccountInfomationFragment);
        Steps.click(a, R.id.user_logout_layout);
        // The negative button is the one that confirms log-out.
        Steps.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Steps.shown(a) instanceof LoginFragment);
        // Log-out keeps the user row but empties its token, and the log-in form is prefilled with
        // the e-mail.
        assertEquals("", MTUserDAO.getUserWithEmail(a, "ann@example.com").getToken());
        assertEquals("ann@example.com", Steps.text(a, R.id.login_account));
    }

    /** J06: the account goes from the server and the device; the welcome screen follows. */
    @Test
    public void deleteAccount() {
        Steps.click(a, R.id.delete_account_layout);
        assertTrue(Steps.shown(a) instanceof DeleteAccountFragment);
        Steps.click(a, R.id.delete_account_btn);
        // Here too the negative button confirms.
        Steps.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppHost.run(1000);
        assertTrue(Steps.shown(a) instanceof WelcomeFragment);
        // null from both the server and the DAO means the account is gone on both sides.
        assertNull(host.server.account("ann@example.com"));
        assertNull(MTUserDAO.getUserWithEmail(a, "ann@example.com"));
    }
}
