/*
 * Drives the BMI calculator for a user stored with a size of zero and one weight of 70 kg dated
 * today, both seeded in setUp before each test launches the app. Each test waits after launch,
 * uses calculator to confirm that the weight card offers no BMI and to open the calculator from
 * its button, moves the second picker, calculates and waits again. assertHeightSaved then checks
 * the height on both the server and the local profile. The feet test also checks that the app's
 * size unit became inches.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.CalculateBMIFragment;
import com.landato.wellnesscoach.fragment.WeightDetailedDataFragment;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J25: a user without a height sees no BMI on the weight card; its button opens the BMI
 * calculator, where the height is picked in centimetres or in feet and inches; calculating saves
 * it (user/update and the local profile) and the card shows the BMI.
 */
@RunWith(RobolectricTestRunner.class)
public class J25CalculateBmiTest {

    @Rule
    public final AppHost host = new AppHost();
    private MTUser user;

    @Before
    public void setUp() throws Exception {
        // A size of 0 is the height-less profile that makes the weight card show its no-BMI layout
        // instead of a BMI.
        user = Steps.store("size", "0");
        // Today's 70 kg reading is the weight the BMI in the centimetre test is worked from.
        Steps.post("weight/create", "token", user.getToken(), "memberId", user.getIdUser(),
                "weight", "70", "date", Steps.daysAgo(0, "dd-MMM-yyyy") + " 08:00:00");
    }

    /**
     * Checks the starting state as well as navigating: if the card already showed a BMI, the rest
     * of the test would prove nothing, so both layouts are asserted before the no-BMI button is
     * pressed.
     */
    private static View calculator(MainActivity main) {
        View card = Steps.shown(main, WeightDetailedDataFragment.class).getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.no_bmi_layout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.bmi_layout).getVisibility());
        Steps.click(card.findViewById(R.id.no_bmi_btn));
        CalculateBMIFragment bmi = Steps.shown(main, CalculateBMIFragment.class);
        assertNotNull(bmi);
        return bmi.getView();
    }

    /**
     * Reads the height back from the data.size field of the user/current answer and from the local
     * row found by the test e-mail, each within 0.01 cm, so a height saved on only one side fails.
     */
    private void assertHeightSaved(MainActivity main, double cm) throws Exception {
        JSONObject onServer = new JSONObject(Steps.post("user/current", "token", user.getToken())).getJSONObject("data");
        assertEquals(cm, onServer.getDouble("size"), 0.01);
        assertEquals(cm, MTUserDAO.getUserWithEmail(main, Steps.EMAIL).getSize(), 0.01);
    }

    @Test
    public void heightInCentimetresGivesTheBmi() throws Exception {
        MainActivity main = Steps.launch(host);
        AppHost.run(1000);
        View bmi = calculator(main);
        // Dragging the second picker 10 steps takes the default 160 cm to the 170 cm asserted
        // below.
        Steps.drag(bmi.findViewById(R.id.calculation_bmi_picker2), 10);
        Steps.click(bmi.findViewById(R.id.calculation_bmi_btn));
        AppHost.run(1500);
        assertHeightSaved(main, 170);
        View card = Steps.shown(main, WeightDetailedDataFragment.class).getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.bmi_layout).getVisibility());
        // 70 kg / (1.70 m)^2
        assertEquals("24.2", Steps.text(card, R.id.weight_bmi_value));
    }

    @Test
    public void heightInFeetAndInchesIsSavedInCentimetres() throws Exception {
        MainActivity main = Steps.launch(host);
        AppHost.run(1000);
        View bmi = calculator(main);
        // 160 cm, the default, shows as 5 ft 3 in; five inches more make 5 ft 8 in, 68 in.
        Steps.click(bmi.findViewById(R.id.calculation_bmi_feet));
        Steps.drag(bmi.findViewById(R.id.calculation_bmi_picker2), 5);
        Steps.click(bmi.findViewById(R.id.calculation_bmi_btn));
        AppHost.run(1500);
        // 68 in at 2.54 cm each is 172.72 cm, but the assert expects 173 within 0.01, so the saved
        // height is the whole-centimetre value.
        assertHeightSaved(main, 173);
        // Picking feet also switches the app's Size unit, looked up here by that name.
        assertEquals("inch", MTUnitUtils.getUnitWithName(main, "Size").getIndicative());
    }
}
