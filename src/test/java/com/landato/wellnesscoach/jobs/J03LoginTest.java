/*
 * Logs in through LoginFragment against the host's server and checks what the device keeps: the
 * MTUserDAO row, its token and the shared preferences. errorsStayOnLogin makes four failing
 * attempts in the same activity. It looks up each error view by its id name and compares its text,
 * then confirms that no user row was written.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J03: log in from the welcome screen, and the errors LoginFragment shows. */
@RunWith(RobolectricTestRunner.class)
public class J03LoginTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        // Every test starts with this account on the server.
        Steps.account("ann@example.com", "secret1", "Ann");
    }

    @Test
    public void logInOpensDashboardAndStoresUser() {
        MainActivity a = Steps.logIn((MainActivity) host.launch(), "ann@example.com", "secret1");
        assertTrue(Steps.shown(a) instanceof DashboardFragment);
        MTUser user = MTUserDAO.getUserWithEmail(a, "ann@example.com");
        assertEquals("Ann", user.getFirstname());
        // The same token form as after sign-up: the user id, then a dash.
        assertTrue(user.getToken().startsWith(user.getIdUser() + "-"));
        // The e-mail and password are both kept as preference values under these keys.
        assertEquals("ann@example.com", MTUtils.getSharedPreferenceValue(a, "landato_login"));
        assertEquals("secret1", MTUtils.getSharedPreferenceValue(a, "landato_password"));
    }

    /** Invalid e-mail and short password are refused on the screen; the server's FAIL answers show their texts. */
    @Test
    public void errorsStayOnLogin() {
        MainActivity a = (MainActivity) host.launch();
        Steps.click(a, R.id.welcome_login_text);
        // Each row holds the e-mail, the password, the id name of the error view and the expected
        // text. The first two rows are refused on the screen; the last two are the server's FAIL
        // answers for a wrong password and an unknown account.
        String[][] cases = {
            {"ann.example.com", "secret1", "account_error", a.getString(R.string.onboarding_login_err_2)},
            {"ann@example.com", "12345", "password_error", a.getString(R.string.onboarding_profile_account_err_4)},
            {"ann@example.com", "wrong-one", "login_fail_error", a.getString(R.string.onboarding_login_err_4)},
            {"bob@example.com", "secret1", "account_error", a.getString(R.string.onboarding_login_err_1)},
        };
        for (String[] c : cases) {
            Steps.type(a, R.id.login_account, c[0]);
            Steps.type(a, R.id.login_password, c[1]);
            Steps.click(a, R.id.login_btn);
            // The wait covers the two cases whose answer comes from the server.
            AppHost.run(1000);
            // The view id is resolved from its name at run time, so the table can hold plain
            // strings.
            int id = a.getResources().getIdentifier(c[2], "id", a.getPackageName());
            assertTrue(Steps.shown(a) instanceof LoginFragment);
            assertEquals(c[0], View.VISIBLE, Steps.view(a, id).getVisibility());
            assertEquals(c[0], c[3], Steps.text(a, id));
        }
        // None of the failed attempts stored a user on the device.
        assertNull(MTUserDAO.getUserWithEmail(a, "ann@example.com"));
    }
}
