/*
 * A single Robolectric test that stores a user and one record of each kind on the device and
 * writes a page order to shared preferences. It then launches the app and checks the data tabs and
 * each card's latest value before clicking the four footer buttons. The stored order lists six
 * kinds with Sleep unchecked, so five tabs are expected, in that order.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.material.tabs.TabLayout;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.CheckUpFragment;
import com.landato.wellnesscoach.fragment.DetailedDataFragment;
import com.landato.wellnesscoach.utils.MTUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J15: the dashboard shows a card per kind of data from the local database (the server holds
 * none), in the order the user stored, without the kinds switched off; its footer opens the
 * check-up, the devices, the account and the data pages again.
 */
@RunWith(RobolectricTestRunner.class)
public class J15DashboardTest {

    @Rule
    public final AppHost host = new AppHost();
    private MTUser user;

    @Before
    public void setUp() throws Exception {
        // The stored user is the one storeOneOfEach attaches its records to.
        user = Steps.store();
    }

    @Test
    public void cardsShowLocalDataInStoredOrder() throws Exception {
        Steps.storeOneOfEach(user);
        // The same key and JSON form that the order screen writes in J09J10UnitsOrderTest: a name
        // and a checked flag per page.
        MTUtils.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "ODRER_PREFERENCES",
                "[{\"name\":\"Temperature\",\"checked\":true},{\"name\":\"Blood pressure\",\"checked\":true},"
                        + "{\"name\":\"Weight\",\"checked\":true},{\"name\":\"Sleep\",\"checked\":false},"
                        + "{\"name\":\"Nutrition\",\"checked\":true},{\"name\":\"Activity\",\"checked\":true}]");

        MainActivity main = Steps.launch(host);
        // The 1500 ms run lets the pages load before the tabs are read.
        AppHost.run(1500);
        TabLayout tabs = main.findViewById(R.id.detailed_data_tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // Sleep, unchecked, is left out, and the other five keep the stored order.
        assertEquals(List.of("Temperature", "Blood pressure", "Weight", "Nutrition", "Activity"), titles);
        int[] cards = {R.id.temperature_value, R.id.blood_value, R.id.weight_value, R.id.food_value, R.id.activity_value};
        // cards, latest and titles are parallel arrays, so index 2 pairs weight_value with "68.4"
        // and the Weight tab. The values must match what storeOneOfEach writes.
        String[] latest = {"37.8", "128/82", "68.4", "133", "8421"};
        for (int i = 0; i < cards.length; i++) {
            // A card is read only after its own tab is selected, and it is looked up from the
            // whole decor view.
            Steps.tab(main, titles.get(i));
            assertEquals(titles.get(i), latest[i], Steps.text(main.getWindow().getDecorView(), cards[i]));
        }

        // Each footer button must bring up its fragment, and the chart button last brings back the
        // data pages.
        Steps.click(main.findViewById(R.id.dashboard_check_layout));
        assertNotNull(Steps.shown(main, CheckUpFragment.class));
        Steps.click(main.findViewById(R.id.dashboard_device_layout));
        assertNotNull(Steps.shown(main, BindedDeviceFragment.class));
        Steps.click(main.findViewById(R.id.dashboard_user_layout));
        assertNotNull(Steps.shown(main, AccountInfomationFragment.class));
        Steps.click(main.findViewById(R.id.dashboard_chart_layout));
        assertNotNull(Steps.shown(main, DetailedDataFragment.class));
    }
}
