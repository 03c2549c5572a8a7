package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J09 units and J10 the order of the data pages, from the preferences of the account tab. */
@RunWith(RobolectricTestRunner.class)
public class J09J10UnitsOrderTest {
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = Steps.loggedIn(host);
        Steps.click(a, R.id.dashboard_user_layout);
    }

    /** J09: Save waits for a change; the four units chosen are stored and the profile shows them. */
    @Test
    public void units() {
        Steps.clickRow(a, R.id.user_preferences_list, 4);
        Steps.click(a, R.id.units_preferences_lbs);
        Steps.click(a, R.id.units_preferences_kg);
        assertFalse(Steps.view(a, R.id.units_preferences_btn).isEnabled());
        Steps.click(a, R.id.units_preferences_lbs);
        Steps.click(a, R.id.units_preferences_ft);
        Steps.click(a, R.id.units_preferences_kpa);
        Steps.click(a, R.id.units_preferences_fahrenheit);
        Steps.click(a, R.id.units_preferences_btn);
        AppHost.run(500);
        assertTrue(Steps.inner(a) instanceof AccountInfomationFragment);
        Map<String, String> units = new HashMap<>();
        for (MTUnit unit : MTUnitDAO.getUnits(a)) units.put(unit.getName(), unit.getIndicative());
        assertEquals("lbs", units.get("Weight"));
        assertEquals("inch", units.get("Size"));
        assertEquals("kpa", units.get("Pressure"));
        assertEquals("cahrenheit", units.get("Temperature"));
        // 180 cm and 80 kg in the profile rows
        List<String> rows = Steps.rowTexts(a, R.id.user_info_list);
        assertTrue(rows.toString(), rows.contains(" 5" + a.getString(R.string.onboarding_profile_height_unit2) + "10inch"));
        assertTrue(rows.toString(), rows.contains("176.4 lbs"));
    }

    /** J10: a page moved up and one hidden are stored and the progress tab follows them. */
    @Test
    public void order() {
        Steps.clickRow(a, R.id.user_preferences_list, 1);
        Steps.dragRow(a, R.id.order_preferences_list, R.id.order_preferences_img, 3, 1);
        // the page ticked off enables Save, which stores the new order with it
        Steps.click(Steps.row((RecyclerView) Steps.view(a, R.id.order_preferences_list), 4).findViewById(R.id.order_preferences_check));
        Steps.click(a, R.id.order_preferences_btn);
        assertEquals("[{\"name\":\"Weight\",\"checked\":true},{\"name\":\"Blood pressure\",\"checked\":true},"
                + "{\"name\":\"Activity\",\"checked\":true},{\"name\":\"Nutrition\",\"checked\":true},"
                + "{\"name\":\"Sleep\",\"checked\":false},{\"name\":\"Temperature\",\"checked\":true}]",
                MTUtils.getSharedPreferenceValue(a, "ODRER_PREFERENCES"));
        Steps.click(a, R.id.dashboard_chart_layout);
        List<String> shown = Steps.texts(a);
        assertEquals(List.of("Weight", "Blood pressure", "Activity", "Nutrition", "Temperature"), shown.subList(2, 7));
    }
}
