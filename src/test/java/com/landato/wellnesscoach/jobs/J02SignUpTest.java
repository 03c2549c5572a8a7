/*
 * Walks sign-up through MainActivity's onboarding screens with the Steps helpers, then reads what
 * the host's server received and what MTUserDAO stored. aboutMe drives the shared start: the
 * welcome screen, a device row, then name, gender, birthday, height and weight. The row chosen
 * decides which screens follow, so each test continues from there and most end with createAccount.
 * Location permissions are granted before every test, ahead of any launch.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.InfoBirthdayAndBodyFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.fragment.MemberManagmentFragment;
import com.landato.wellnesscoach.fragment.RegisteAccountFragment;
import com.landato.wellnesscoach.fragment.SelectBraceletFragment;
import com.landato.wellnesscoach.fragment.StepGoalFragment;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import java.util.Calendar;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J02: sign up from the welcome screen through the onboarding screens to the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class J02SignUpTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void start() {
        // Runs before each test, so every flow starts with both location permissions already
        // granted.
        Steps.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** From the welcome screen, the device row chosen, then name, birthday and body. */
    private MainActivity aboutMe(int deviceRow) {
        MainActivity a = (MainActivity) host.launch();
        Steps.click(a, R.id.welcome_sign_btn);
        // The row index picks the kind of device; the tests use 1 for the activity tracker, 3 for
        // nutrition and 4 for the thermometer, and each leads to different screens.
        Steps.clickRow(a, R.id.registe_device_list, deviceRow);
        Steps.type(a, R.id.scale_info2_name, "Eve");
        Steps.click(a, R.id.scale_info2_next);
        Steps.click(a, R.id.thermometer_info_Female);
        Steps.click(a, R.id.thermometer_birthday_layout);
        // Months are zero-based Calendar constants; this MAY date is read back as "12-May-1985" on
        // the server and as "12051985" on MTUser.
        Steps.pickDate(1985, Calendar.MAY, 12);
        Steps.type(a, R.id.thermometer_info_height_value, "168");
        Steps.type(a, R.id.thermometer_info_weight_value, "61.5");
        Steps.click(a, R.id.thermometer_info_next);
        return a;
    }

    private void createAccount(MainActivity a) {
        // createAccount needs the flow to have reached the account screen; the assertion checks
        // that first.
        assertTrue(Steps.shown(a) instanceof RegisteAccountFragment);
        Steps.type(a, R.id.registe_step2_account, "eve@example.com");
        Steps.type(a, R.id.registe_step2_password, "secret1");
        Steps.click(a, R.id.registe_step2_check1);
        Steps.click(a, R.id.registe_btn);
        // Gives the register request, and whatever the app sends after it, time to finish before
        // the caller asserts.
        AppHost.run(3000);
    }

    /** The nutrition row: name, birthday and body, weight goal, activity, calorie goal, account. */
    @Test
    public void signUpThroughOnboardingToDashboard() {
        // Row 3 leads through the weight goal (scale_info7), the activity list (scale_info6) and
        // the daily calorie screen before the account.
        MainActivity a = aboutMe(3);
        Steps.click(a, R.id.scale_info7_next);
        // Row 2 of the activity list is read back on the server as athleteLevel "3".
        Steps.clickRow(a, R.id.scale_info6_list, 2);
        Steps.click(a, R.id.daily_calorie_next);
        createAccount(a);

        assertTrue(Steps.shown(a) instanceof DashboardFragment);
        // The server returns each field it received as a string, hence the parseDouble calls.
        Map<String, String> account = host.server.account("eve@example.com");
        assertEquals("Eve", account.get("firstname"));
        assertEquals("F", account.get("gender"));
        assertEquals("12-May-1985", account.get("birthday"));
        assertEquals(168, Double.parseDouble(account.get("size")), 0.01);
        assertEquals(61.5, Double.parseDouble(account.get("weight")), 0.01);
        assertEquals("3", account.get("athleteLevel"));
        // the goals chosen on the way: the weight goal the picker offers and the calorie goal
        Map<String, String> target = host.server.records("target", "eve@example.com").get(0);
        // The weight goal is left at what the picker offers; with 61.5 kg entered, it reads back
        // as 61.
        assertEquals(61, Double.parseDouble(target.get("Weight")), 0.01);
        // The exact calorie goal is not pinned, only that it exceeds 1000; the value is printed if
        // it does not.
        assertTrue(target.get("Kcal"), Double.parseDouble(target.get("Kcal")) > 1000);
        MTUser user = MTUserDAO.getUserWithEmail(a, "eve@example.com");
        assertEquals(account.get("id"), user.getIdUser());
        // The server's tokens start with the user id and a dash, and the local row carries the
        // same id the server assigned.
        assertTrue(user.getToken().startsWith(user.getIdUser() + "-"));
    }

    /** Back from the weight goal to the name screen and on: a new birthday-and-body screen keeps
     * the saved birthday, and a height given in feet, when Next is pressed again. */
    @Test
    public void birthdayAndHeightKeptOnReturn() {
        MainActivity a = aboutMe(3);
        // Two backs lead from the weight goal to birthday-and-body, then to the name screen.
        Steps.click(a, R.id.common_back);
        Steps.click(a, R.id.common_back);
        Steps.click(a, R.id.scale_info2_next);
        // the height in feet: 168 cm shows as 5.51 ft
        Steps.click(a, R.id.thermometer_info_height_unit_layout);
        Steps.click(Steps.row(Steps.dialogList(R.id.alarm_popu_list), a.getString(R.string.foot)));
        Steps.click(a, R.id.thermometer_info_next);
        // A second round trip, so the height now given in feet must come back as centimetres after
        // Next.
        Steps.click(a, R.id.common_back);
        Steps.click(a, R.id.common_back);
        Steps.click(a, R.id.scale_info2_next);
        // nothing edited; a gender tap enables Next
        Steps.click(a, R.id.thermometer_info_Female);
        Steps.click(a, R.id.thermometer_info_next);

        // MTUser keeps the birthday as day, month, year without separators, so 12 May 1985 becomes
        // "12051985".
        assertEquals("12051985", a.mtUser.getBirthday());
        // The 1 cm tolerance absorbs the rounding through feet: 5.51 × 30.48 ≈ 167.9.
        assertEquals(168, a.mtUser.getSize(), 1);
    }

    /** The thermometer row: family members, one added (AddMemberStep1-3), then the account;
     * the member goes to familyAccount/create and the dashboard follows. */
    @Test
    public void signUpWithFamilyMember() {
        // Row 4 opens the family member list instead of the goal screens.
        MainActivity a = aboutMe(4);
        assertTrue(Steps.shown(a) instanceof MemberManagmentFragment);
        // The member is added in three steps: name, then gender, birthday and body, then an
        // activity row.
        Steps.click(a, R.id.add_family_layout);
        Steps.type(a, R.id.change_family_name, "Tom");
        Steps.click(a, R.id.change_family_btn);
        Steps.click(a, R.id.thermometer_info_Male);
        Steps.click(a, R.id.thermometer_birthday_layout);
        Steps.pickDate(2015, Calendar.MAY, 12);
        Steps.type(a, R.id.thermometer_info_height_value, "130");
        Steps.type(a, R.id.thermometer_info_weight_value, "30");
        Steps.click(a, R.id.thermometer_info_next);
        // Activity row 2 again, which the family record stores as athleteLevel "3".
        Steps.clickRow(a, R.id.scale_info6_list, 2);
        createAccount(a);

        assertTrue(Steps.shown(a) instanceof DashboardFragment);
        // records(kind, e-mail) lists what the server stored for that account; index 0 is the
        // first member, here the only one.
        Map<String, String> tom = host.server.records("family", "eve@example.com").get(0);
        assertEquals("Tom", tom.get("familyUserName"));
        assertEquals("12-May-2015", tom.get("birthday"));
        assertEquals(130, Double.parseDouble(tom.get("size")), 0.01);
        assertEquals("3", tom.get("athleteLevel"));
    }

    /** The activity tracker row: the step goal, then the account, then the tracker to pair. */
    @Test
    public void signUpWithStepGoal() {
        MainActivity a = aboutMe(1);
        assertTrue(Steps.shown(a) instanceof StepGoalFragment);
        // The picker shows the goal with a space between the thousands, but the server receives
        // "8000".
        Steps.pick(a, R.id.step_goal_distance, "8 000");
        Steps.click(a, R.id.step_goal_next);
        createAccount(a);

        // For the tracker row, the account screen is followed by tracker pairing rather than the
        // dashboard.
        assertTrue(Steps.shown(a) instanceof SelectBraceletFragment);
        assertEquals("8000", host.server.records("target", "eve@example.com").get(0).get("Step"));
    }

    /** The checks on the way: a name of letters and digits only, a birthday not in the future, a valid
     * e-mail, a password of 6 or more, an e-mail that has no account yet. */
    @Test
    public void onboardingChecks() throws Exception {
        // The account already exists, so the final register attempt hits the existing-account
        // dialog.
        Steps.account("eve@example.com", "secret1", "Eve");
        MainActivity a = (MainActivity) host.launch();
        Steps.click(a, R.id.welcome_sign_btn);
        // This link leads to the name screen without choosing a device row.
        Steps.click(a, R.id.registe1_explortext);
        Steps.type(a, R.id.scale_info2_name, "Eve!");
        // The error shows and Next is disabled while typing, without any click.
        assertEquals(View.VISIBLE, Steps.view(a, R.id.info_name_error).getVisibility());
        assertFalse(Steps.view(a, R.id.scale_info2_next).isEnabled());
        Steps.type(a, R.id.scale_info2_name, "Eve");
        Steps.click(a, R.id.scale_info2_next);

        Steps.click(a, R.id.thermometer_info_Male);
        Steps.type(a, R.id.thermometer_info_height_value, "180");
        Steps.type(a, R.id.thermometer_info_weight_value, "80");
        Steps.click(a, R.id.thermometer_birthday_layout);
        // The first of January of next year lies in the future on whatever day the test runs.
        Steps.pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        assertEquals(a.getString(R.string.onboarding_profile_birthdate_title_err2), Steps.text(a, R.id.thermometer_birthday_error));
        assertFalse(Steps.view(a, R.id.thermometer_info_next).isEnabled());
        Steps.click(a, R.id.thermometer_birthday_layout);
        Steps.pickDate(1980, Calendar.MARCH, 3);
        Steps.click(a, R.id.thermometer_info_next);

        assertTrue(Steps.shown(a) instanceof RegisteAccountFragment);
        // The checkbox is ticked first, so in each attempt only the e-mail or the password is
        // wrong.
        Steps.click(a, R.id.registe_step2_check1);
        Steps.type(a, R.id.registe_step2_account, "eve.example.com");
        Steps.type(a, R.id.registe_step2_password, "secret1");
        Steps.click(a, R.id.registe_btn);
        assertEquals(a.getString(R.string.onboarding_profile_account_err_1), Steps.text(a, R.id.email_error));
        Steps.type(a, R.id.registe_step2_account, "eve@example.com");
        // Five characters, one fewer than the minimum of six.
        Steps.type(a, R.id.registe_step2_password, "12345");
        Steps.click(a, R.id.registe_btn);
        assertEquals(a.getString(R.string.onboarding_profile_account_err_4), Steps.text(a, R.id.password_error));
        Steps.type(a, R.id.registe_step2_password, "secret2");
        Steps.click(a, R.id.registe_btn);
        // The server refuses the existing e-mail; confirming the dialog it triggers leads to the
        // log-in screen.
        AppHost.run(1000);
        Dialog exists = ShadowDialog.getLatestDialog();
        assertTrue(exists.isShowing());
        exists.findViewById(R.id.account_dialog_confirm).performClick();
        AppHost.run(500);
        assertTrue(Steps.shown(a) instanceof LoginFragment);
    }
}
