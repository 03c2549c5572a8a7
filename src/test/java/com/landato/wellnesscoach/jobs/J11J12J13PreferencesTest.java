/*
 * Robolectric tests for four preference screens of the account tab, each reached by its row in
 * user_preferences_list after start logs in and opens the tab. A test changes a switch, field or
 * list row, confirms and runs the host clock. It then checks the result on the test server, in the
 * local database or in shared preferences keyed by the e-mail plus a suffix, and checks the
 * fragment shown afterwards.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11 newsletter and account protection, J12 eating habits, J13 tracking curve, from the
 * preferences of the account tab. */
@RunWith(RobolectricTestRunner.class)
public class J11J12J13PreferencesTest {
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = Steps.loggedIn(host);
        Steps.click(a, R.id.dashboard_user_layout);
    }

    /** J11: the newsletter goes to user/update; a protected account's password is not filled in
     * on the log-in screen after log-out. */
    @Test
    public void newsletterAndProtection() {
        Steps.clickRow(a, R.id.user_preferences_list, 6);
        // One click turns the newsletter on. The server then holds optin "1" and the local user
        // reports isOptin.
        Steps.click(a, R.id.receive_news_switch);
        Steps.click(a, R.id.receive_news_btn);
        AppHost.run(1000);
        assertEquals("1", host.server.account("ann@example.com").get("optin"));
        assertTrue(MTUserDAO.getUserWithEmail(a, "ann@example.com").isOptin());
        assertTrue(Steps.inner(a) instanceof AccountInfomationFragment);

        Steps.clickRow(a, R.id.user_preferences_list, 3);
        assertTrue("the label tells what the switch does", Steps.texts(a).contains("Ask for my password at the next log-in (do not fill it in)"));
        Steps.click(a, R.id.protect_account_switch);
        Steps.click(a, R.id.protect_account_btn);
        AppHost.run(500);
        // Protection is stored per account, under the e-mail followed by PROTECT_ACCOUNT.
        assertTrue(MTUtils.getSharedPreferenceValueBoolean(a, "ann@example.com" + "PROTECT_ACCOUNT"));
        Steps.click(a, R.id.user_logout_layout);
        // Log-out asks for confirmation, and here the negative button completes it, since the
        // log-in screen is expected next.
        Steps.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Steps.shown(a) instanceof LoginFragment);
        assertEquals("ann@example.com", Steps.text(a, R.id.login_account));
        // The e-mail stays filled in while the password is left empty because the account is
        // protected.
        assertEquals("", Steps.text(a, R.id.login_password));
    }

    /** J12: a fifth meal named and saved to meals/save. */
    @Test
    public void eatingHabits() {
        Steps.clickRow(a, R.id.user_preferences_list, 5);
        // Typing into row 4 of the meals list names the fifth meal. The server record stores it as
        // meal5, one above the row index, while meal1 keeps the breakfast label.
        Steps.typeInRow(a, R.id.customize_meals_list, 4, R.id.customize_meals_edit, "Brunch");
        Steps.click(a, R.id.customize_meals_btn);
        AppHost.run(1000);
        Map<String, String> meals = host.server.records("meals", "ann@example.com").get(0);
        System.out.println(meals);
        assertEquals("Brunch", meals.get("meal5"));
        assertEquals(a.getString(R.string.account_member_meal_breakfast), meals.get("meal1"));
        // The meals are also kept in shared preferences under the e-mail followed by
        // Customize_Meals.
        assertTrue(MTUtils.getSharedPreferenceValue(a, "ann@example.com" + "Customize_Meals").contains("Brunch"));
        assertTrue(Steps.inner(a) instanceof AccountInfomationFragment);
    }

    /** J13: a custom range for the weight curve; a range whose minimum is not below its maximum
     * is refused. */
    @Test
    public void trackingCurve() {
        Steps.clickRow(a, R.id.user_preferences_list, 8);
        Steps.click(a, R.id.tracking_curve_switch);
        Steps.type(a, R.id.weight_min_edit, "90");
        Steps.type(a, R.id.weight_max_edit, "80");
        // A minimum of 90 above a maximum of 80 shows the error and disables Save.
        assertEquals(View.VISIBLE, Steps.view(a, R.id.tracking_curve_error).getVisibility());
        assertFalse(Steps.view(a, R.id.tracking_curve_btn).isEnabled());
        Steps.type(a, R.id.weight_min_edit, "70");
        // With the minimum lowered to 70, the 10 kg range is labelled with a 2kg interval.
        assertEquals(a.getString(R.string.account_member_chart_weight_interval) + " 2kg", Steps.text(a, R.id.tracking_curve_interval));
        Steps.click(a, R.id.tracking_curve_btn);
        AppHost.run(500);
        // The range is stored as "min-max" with one decimal, and the switch state is stored under
        // CurveValueCheck, both keyed by the e-mail.
        assertEquals("70.0-80.0", MTUtils.getSharedPreferenceValue(a, "ann@example.com" + "CurveValue"));
        assertTrue(MTUtils.getSharedPreferenceValueBoolean(a, "ann@example.com" + "CurveValueCheck"));
        assertTrue(Steps.inner(a) instanceof AccountInfomationFragment);
    }

    /** J13 in stones: the pound field of the range takes a value typed over its text. */
    @Test
    public void trackingCurveInStonesTakesPoundsTypedOver() throws Exception {
        // With one record of each kind stored and the units switched to stones, the pound part of
        // the minimum starts at "6".
        Steps.storeOneOfEach(a.mtUser);
        Steps.clickRow(a, R.id.user_preferences_list, 4);
        Steps.click(a, R.id.units_preferences_st);
        Steps.click(a, R.id.units_preferences_btn);
        Steps.clickRow(a, R.id.user_preferences_list, 8);
        EditText pounds = Steps.view(a, R.id.weight_min_edit2);
        assertEquals("6", pounds.getText().toString());
        // Replacing the whole Editable text, as typing over it does, must leave exactly "5".
        pounds.getText().replace(0, pounds.length(), "5");
        assertEquals("5", pounds.getText().toString());
    }
}
