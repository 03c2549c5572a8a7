/*
 * Changes the password and the e-mail from the account tab, starting logged in through
 * Steps.loggedIn. Each test first feeds input the screen must refuse, checking error views looked
 * up by their id names. It then makes a valid change and checks the server's account, the device's
 * copy, and that the flow returns to AccountInfomationFragment.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.ChangeEmailFragment;
import com.landato.wellnesscoach.fragment.ChangePasswordFragment;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J07: change the password and the e-mail from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class J07PasswordEmailTest {
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = Steps.loggedIn(host);
        Steps.click(a, R.id.dashboard_user_layout);
    }

    /** A wrong current password, a new one equal to it or too short are refused on the screen. */
    @Test
    public void changePassword() {
        Steps.click(a, R.id.user_password_layout);
        assertTrue(Steps.shown(a) instanceof ChangePasswordFragment);
        // Each row holds the current password, the new one, the error view's id name and the
        // expected text: a wrong current password, a new one equal to the current, and one that is
        // too short.
        String[][] refused = {
            {"secret9", "secret2", "current_password_error", a.getString(R.string.account_password_err_1)},
            {"secret1", "secret1", "new_password_error", a.getString(R.string.account_password_err_2)},
            {"secret1", "abc", "new_password_error", a.getString(R.string.account_password_err_)},
        };
        for (String[] c : refused) {
            Steps.type(a, R.id.current_password, c[0]);
            Steps.type(a, R.id.new_password, c[1]);
            // These are refused without asking the server, so no wait follows the click.
            Steps.click(a, R.id.change_password_btn);
            int id = a.getResources().getIdentifier(c[2], "id", a.getPackageName());
            assertEquals(c[1], View.VISIBLE, Steps.view(a, id).getVisibility());
            assertEquals(c[1], c[3], Steps.text(a, id));
        }
        // After the three refusals, the server still holds the original password.
        assertEquals("secret1", host.server.account("ann@example.com").get("password"));

        Steps.type(a, R.id.current_password, "secret1");
        Steps.type(a, R.id.new_password, "secret2");
        Steps.click(a, R.id.change_password_btn);
        AppHost.run(1000);
        assertEquals("secret2", host.server.account("ann@example.com").get("password"));
        // The preference copy of the password is updated too, so it matches the server's.
        assertEquals("secret2", MTUtils.getSharedPreferenceValue(a, "landato_password"));
        assertTrue(Steps.inner(a) instanceof AccountInfomationFragment);
    }

    /** An e-mail another account uses shows the error; a free one is taken on server and device. */
    @Test
    public void changeEmail() throws Exception {
        // Bob's account makes his e-mail a taken one.
        Steps.account("bob@example.com", "secret1", "Bob");
        Steps.click(a, R.id.change_email_layout);
        assertTrue(Steps.shown(a) instanceof ChangeEmailFragment);
        Steps.type(a, R.id.email_edit, "bob@example.com");
        Steps.click(a, R.id.change_email_btn);
        // Whether the e-mail is free is answered by the server, hence the wait.
        AppHost.run(1000);
        assertEquals(View.VISIBLE, Steps.view(a, R.id.change_email_error).getVisibility());

        Steps.type(a, R.id.email_edit, "ann.new@example.com");
        Steps.click(a, R.id.change_email_btn);
        AppHost.run(1000);
        // The server now keeps the account under the new e-mail; the first name shows it is still
        // Ann's account.
        assertEquals("Ann", host.server.account("ann.new@example.com").get("firstname"));
        assertEquals("Ann", MTUserDAO.getUserWithEmail(a, "ann.new@example.com").getFirstname());
        assertTrue(Steps.inner(a) instanceof AccountInfomationFragment);
        // The account tab shows the new e-mail.
        assertEquals("ann.new@example.com", Steps.text(a, R.id.user_email_text));
    }
}
