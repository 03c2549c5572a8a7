/*
 * Robolectric tests that drive the profile screens of the account tab through the Steps helpers,
 * then check the account held by the AppHost test server and, in editProfile, the local user read
 * through MTUserDAO. Each test starts from the account created in start and logs in through logIn,
 * which also opens the account tab. It then opens a profile row by its list position and confirms
 * with save, which waits on the host clock and checks that the account screen is back. The
 * clickRow indexes follow the order of the profile list, so a change to that order shifts every
 * index here.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.ChangeInitialWeightFragment;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import java.util.Calendar;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J08: the profile edited from the account tab (rows: name, gender, birth date, height, weight, activity). */
@RunWith(RobolectricTestRunner.class)
public class J08ProfileTest {
    /**
     * The rule supplies the launched activity and the server whose stored accounts the assertions
     * read by e-mail.
     */
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Set by logIn, which every test calls before it touches the activity.
     */
    private MainActivity a;

    /**
     * Creates the account that logIn and the API log-in in initialWeight both use, with the same
     * e-mail and password.
     */
    @Before
    public void start() throws Exception {
        Steps.account("ann@example.com", "secret1", "Ann");
    }

    /**
     * Launches the main activity, logs in as the account from start and clicks the dashboard user
     * button, which opens the account tab where the profile and preference lists are clicked.
     */
    private void logIn() {
        a = Steps.logIn((MainActivity) host.launch(), "ann@example.com", "secret1");
        Steps.click(a, R.id.dashboard_user_layout);
    }

    /**
     * Clicks a confirm button, runs the host clock for 1000 ms so the update can complete, then
     * asserts that the inner fragment is the account information screen again, so that the next
     * clickRow finds its list.
     */
    private void save(int button) {
        Steps.click(a, button);
        AppHost.run(1000);
        assertTrue(Steps.inner(a) instanceof AccountInfomationFragment);
    }

    /** Metric units: each edit goes to user/update and the local user. */
    @Test
    public void editProfile() {
        logIn();
        Steps.clickRow(a, R.id.user_info_list, 0);
        Steps.type(a, R.id.change_name_edit, "Annie");
        save(R.id.change_name_btn);
        Steps.clickRow(a, R.id.user_info_list, 1);
        Steps.click(a, R.id.change_gender_Female);
        save(R.id.change_gender_btn);
        Steps.clickRow(a, R.id.user_info_list, 2);
        Steps.click(a, R.id.change_birthdate_layout);
        // 4 July 1991 is expected back on the server as "04-Jul-1991".
        Steps.pickDate(1991, Calendar.JULY, 4);
        save(R.id.change_birthdate_btn);
        Steps.clickRow(a, R.id.user_info_list, 3);
        // In metric units only change_height_picker2 is set, and the asserted size of 172 shows
        // that it holds the whole height in this mode.
        Steps.pick(a, R.id.change_height_picker2, "172");
        save(R.id.change_height_btn);
        Steps.clickRow(a, R.id.user_info_list, 4);
        Steps.pick(a, R.id.change_weight_picker, "75");
        save(R.id.change_weight_btn);
        Steps.clickRow(a, R.id.user_info_list, 5);
        // Picking row 3 of the activity list saves without a button, hence the bare clock run. The
        // server then holds athleteLevel "4", one above the zero-based row index.
        Steps.clickRow(a, R.id.change_pratice_list, 3);
        AppHost.run(1000);

        // The server keeps every field as a string, so numeric fields are parsed and compared with
        // a 0.01 tolerance.
        Map<String, String> account = host.server.account("ann@example.com");
        assertEquals("Annie", account.get("firstname"));
        assertEquals("F", account.get("gender"));
        assertEquals("04-Jul-1991", account.get("birthday"));
        assertEquals(172, Double.parseDouble(account.get("size")), 0.01);
        assertEquals(75, Double.parseDouble(account.get("weight")), 0.01);
        assertEquals("4", account.get("athleteLevel"));
        // The local user must carry the same name, height and activity level as the server.
        MTUser user = MTUserDAO.getUserWithEmail(a, "ann@example.com");
        assertEquals("Annie", user.getFirstname());
        assertEquals(172, user.getSize(), 0.01);
        assertEquals(4, user.getAthleteActivityLevel());
    }

    /** Height in feet and inches, weight in pounds then in stones and pounds: stored in cm and kg. */
    @Test
    public void heightAndWeightInImperialUnits() {
        logIn();
        // Row 4 of the preferences is the units screen, where ft and lbs switch height and weight
        // before the profile rows are edited.
        Steps.clickRow(a, R.id.user_preferences_list, 4);
        Steps.click(a, R.id.units_preferences_ft);
        Steps.click(a, R.id.units_preferences_lbs);
        save(R.id.units_preferences_btn);
        Steps.clickRow(a, R.id.user_info_list, 3);
        Steps.pick(a, R.id.change_height_picker1, "5");
        Steps.pick(a, R.id.change_height_picker2, "9");
        save(R.id.change_height_btn);
        // 5 ft 9 in is 69 inches, or 175.26 cm at 2.54 cm per inch. Given the 0.01 tolerance, the
        // server is expected to hold a whole 175.
        assertEquals(175, Double.parseDouble(host.server.account("ann@example.com").get("size")), 0.01);
        Steps.clickRow(a, R.id.user_info_list, 4);
        Steps.pick(a, R.id.change_weight_picker, "165");
        save(R.id.change_weight_btn);
        // 165 lb is about 74.84 kg, expected on the server as 75.
        assertEquals(75, Double.parseDouble(host.server.account("ann@example.com").get("weight")), 0.01);

        // Stones replace the single weight picker with two pickers, one for stones and one for
        // pounds.
        Steps.clickRow(a, R.id.user_preferences_list, 4);
        Steps.click(a, R.id.units_preferences_st);
        save(R.id.units_preferences_btn);
        Steps.clickRow(a, R.id.user_info_list, 4);
        Steps.pick(a, R.id.change_weightst_picker1, "12");
        Steps.pick(a, R.id.change_weightst_picker2, "0");
        save(R.id.change_weight_btn);
        // 12 st 0 lb is 168 lb, about 76.2 kg, expected on the server as 76.
        assertEquals(76, Double.parseDouble(host.server.account("ann@example.com").get("weight")), 0.01);
    }

    /** A name of other signs than letters and digits, a birth date to come: refused on the screen. */
    @Test
    public void refusedEdits() {
        logIn();
        Steps.clickRow(a, R.id.user_info_list, 0);
        Steps.type(a, R.id.change_name_edit, "Ann-Marie");
        // The hyphen shows the error and disables the button, so no update can be sent.
        assertEquals(View.VISIBLE, Steps.view(a, R.id.change_name_error).getVisibility());
        assertFalse(Steps.view(a, R.id.change_name_btn).isEnabled());
        Steps.click(a, R.id.userinf_common_back);
        // Back leaves without saving, and the 500 ms run lets the account screen return before the
        // next row is clicked.
        AppHost.run(500);
        Steps.clickRow(a, R.id.user_info_list, 2);
        Steps.click(a, R.id.change_birthdate_layout);
        // Next year's 1 January is in the future on whatever day the test runs.
        Steps.pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        assertEquals(a.getString(R.string.onboarding_profile_birthdate_title_err2), Steps.text(a, R.id.thermometer_birthday_error));
        assertFalse(Steps.view(a, R.id.change_birthdate_btn).isEnabled());
        // The first name from start is still on the server, so neither refused edit was sent.
        assertEquals("Ann", host.server.account("ann@example.com").get("firstname"));
    }

    /** The initial weight, from the top card of the weight page of the progress tab (the weights
     * loaded from the server after log-in). */
    @Test
    public void initialWeight() throws Exception {
        // Logs in over the API and reads the token from the "data" field of the JSON reply. The
        // token is then used to post a weight, which the app loads after the log-in through the
        // screens.
        String token = new JSONObject(Steps.post(ApiConstants.kServiceLoginUser, "name", "ann@example.com", "password", "secret1")).getString("data");
        Steps.post(ApiConstants.kServiceCreateWeight, "token", token, "weight", "82.4", "date", "10-Dec-2026 08:00:00");
        logIn();
        Steps.click(a, R.id.dashboard_chart_layout);
        Steps.click(a, R.id.weight_img);
        // The first row of the popup list opened from the weight image leads to the initial weight
        // screen.
        Steps.click(Steps.row(Steps.dialogList(R.id.alarm_popu_list), 0));
        assertTrue(Steps.shown(a) instanceof ChangeInitialWeightFragment);
        Steps.pick(a, R.id.change_weight_picker, "90");
        Steps.click(a, R.id.change_weight_btn);
        AppHost.run(1000);
        // The new value lands in the account's initialWeight field, not in a weight record.
        assertEquals(90, Double.parseDouble(host.server.account("ann@example.com").get("initialWeight")), 0.01);
    }

    /** With the weight page of the progress tab ticked off (J10), a new height is saved. */
    @Test
    public void heightWithTheWeightPageHidden() {
        logIn();
        // Page 0 is ticked off, and the progress tab is then opened and left again, so the height
        // edit comes after that tab has been shown without the page.
        Steps.tickOffPage(a, 0);
        Steps.click(a, R.id.dashboard_chart_layout);
        Steps.click(a, R.id.dashboard_user_layout);
        Steps.clickRow(a, R.id.user_info_list, 3);
        Steps.pick(a, R.id.change_height_picker2, "172");
        save(R.id.change_height_btn);
        assertEquals(172, Double.parseDouble(host.server.account("ann@example.com").get("size")), 0.01);
    }
}
