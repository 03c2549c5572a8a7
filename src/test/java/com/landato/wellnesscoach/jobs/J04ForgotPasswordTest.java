/*
 * Asks for a new password from ForgotPasswordFragment, reached from LoginFragment, against the
 * host's server. One test makes three attempts on the same screen. A malformed e-mail is refused
 * locally and an unknown one by the server. For the known account, the app returns to log-in and
 * shows a dialog saying the mail was sent.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.ForgotPasswordFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J04: a new password asked for from the log-in screen (user/reset-password). */
@RunWith(RobolectricTestRunner.class)
public class J04ForgotPasswordTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        // The known account used in the last attempt.
        Steps.account("ann@example.com", "secret1", "Ann");
    }

    /** The e-mail typed on the log-in screen is taken over; a wrong one and an unknown one show their errors first. */
    @Test
    public void resetFromLogin() {
        MainActivity a = (MainActivity) host.launch();
        Steps.click(a, R.id.welcome_login_text);
        Steps.type(a, R.id.login_account, "ann.example.com");
        Steps.click(a, R.id.login_forgetpad);
        assertTrue(Steps.shown(a) instanceof ForgotPasswordFragment);
        // The field is prefilled with what was typed on the log-in screen, even though it is
        // malformed.
        assertEquals("ann.example.com", Steps.text(a, R.id.forgot_password_account));
        // No wait is needed here, because the malformed e-mail is refused on the screen.
        Steps.click(a, R.id.forgot_password_end);
        assertEquals(a.getString(R.string.onboarding_login_password_forgot_err_2), Steps.text(a, R.id.forgot_account_error));

        Steps.type(a, R.id.forgot_password_account, "bob@example.com");
        Steps.click(a, R.id.forgot_password_end);
        // The unknown account is only found out from the server's answer, hence the wait.
        AppHost.run(1000);
        assertEquals(a.getString(R.string.onboarding_login_password_forgot_err_1), Steps.text(a, R.id.forgot_account_error));

        Steps.type(a, R.id.forgot_password_account, "ann@example.com");
        Steps.click(a, R.id.forgot_password_end);
        AppHost.run(1000);
        assertTrue(Steps.shown(a) instanceof LoginFragment);
        // The latest dialog is the confirmation shown after the return to LoginFragment; its
        // respone_text view holds the message.
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        assertEquals(a.getString(R.string.onboarding_login_password_sent_popup),
                ((TextView) sent.findViewById(R.id.respone_text)).getText().toString());
    }
}
