/*
 * Robolectric tests for the goal screens of My goals on the account tab. Every goal is opened
 * through openGoal, since saving one leaves My goals. The test server keeps the account's target
 * record, read by target(). Each save changes one field of it while the others stay, which
 * setEachGoal re-checks after later saves.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.MyGoalsFragment;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J14: the goals of My goals (rows: weight, steps, calories, nutrients) -> Target/Create. */
@RunWith(RobolectricTestRunner.class)
public class J14GoalsTest {
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity a;

    @Before
    public void start() throws Exception {
        // Every test starts logged in on the dashboard, from where openGoal reaches the account
        // tab.
        a = Steps.loggedIn(host);
    }

    /** Opens a goal from the account tab; saving one leads back to the dashboard. */
    private void openGoal(int row) {
        Steps.click(a, R.id.dashboard_user_layout);
        // Row 2 of the preferences is My goals, and the assertion makes sure the next clickRow
        // hits that screen's list.
        Steps.clickRow(a, R.id.user_preferences_list, 2);
        assertTrue(Steps.shown(a) instanceof MyGoalsFragment);
        Steps.clickRow(a, R.id.mygoals_list, row);
    }

    private Map<String, String> target() {
        // Reads only the first target record for the account, so the tests expect each save to
        // update that one record and not to add another.
        return host.server.records("target", "ann@example.com").get(0);
    }

    /** Each goal saved in turn, the others kept; My goals then lists them. */
    @Test
    public void setEachGoal() {
        openGoal(0);
        Steps.pick(a, R.id.change_weight_goal_picker, "74");
        Steps.click(a, R.id.change_weight_goal_btn);
        AppHost.run(1000);
        assertEquals(74, Double.parseDouble(target().get("Weight")), 0.01);

        openGoal(1);
        // The step picker shows thousands with a space, "12 000", while the server gets the plain
        // "12000".
        Steps.pick(a, R.id.step_goal_distance, "12 000");
        Steps.click(a, R.id.step_goal_btn);
        AppHost.run(1000);
        assertEquals("12000", target().get("Step"));
        // The weight from the first save is still there after the step goal is saved.
        assertEquals(74, Double.parseDouble(target().get("Weight")), 0.01);

        openGoal(2);
        Steps.pick(a, R.id.calory_goal_picker, "2200");
        Steps.click(a, R.id.calory_goal_btn);
        AppHost.run(1000);
        assertEquals(2200, Double.parseDouble(target().get("Kcal")), 0.01);

        openGoal(3);
        Steps.type(a, R.id.nureient_protein_edit, "60");
        // Sodium takes a decimal value, 2.5.
        Steps.type(a, R.id.nureient_sodium_edit, "2.5");
        Steps.click(a, R.id.nureient_goal_btn);
        AppHost.run(1000);
        Map<String, String> target = target();
        assertEquals(60, Double.parseDouble(target.get("Protein")), 0.01);
        assertEquals(2.5, Double.parseDouble(target.get("Sodium")), 0.01);
        // After the nutrient save, the calorie and step goals from earlier saves are still in the
        // same record.
        assertEquals(2200, Double.parseDouble(target.get("Kcal")), 0.01);
        assertEquals("12000", target.get("Step"));

        Steps.click(a, R.id.dashboard_user_layout);
        Steps.clickRow(a, R.id.user_preferences_list, 2);
        // My goals lists label and value pairs for the four goals in row order. The values come
        // from the saves above, except the nutrient row, which shows "5" with its label.
        assertEquals(List.of(a.getString(R.string.account_goals_weight), "74 kg",
                a.getString(R.string.account_goals_step), "12000 " + a.getString(R.string.account_goals_step_unit),
                a.getString(R.string.account_goals_calory), "2200 " + a.getString(R.string.onboarding_profile_nutrition_target_unit),
                a.getString(R.string.account_goals_nutrient), "5 " + a.getString(R.string.account_goals_nutrient_target)),
                Steps.rowTexts(a, R.id.mygoals_list));
    }

    /** A goal deleted goes from the device and, as -1, from the server. */
    @Test
    public void deleteStepGoal() {
        openGoal(1);
        // Saving without picking stores the step goal of 10000 asserted next.
        Steps.click(a, R.id.step_goal_btn);
        AppHost.run(1000);
        assertEquals("10000", target().get("Step"));
        openGoal(1);
        Steps.click(a, R.id.step_goal_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete is confirmed through the dialog's button with id add_food_popup_cancel.
        confirm.findViewById(R.id.add_food_popup_cancel).performClick();
        AppHost.run(1000);
        assertEquals("-1", target().get("Step"));
        // The server record now holds "-1" for Step, and the local target looked up with category
        // 2 is gone.
        assertEquals(null, MTTargetDAO.getTargetForUserAndCategory(a, a.mtUser, 2));
    }
}
