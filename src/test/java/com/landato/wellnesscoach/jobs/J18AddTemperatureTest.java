/*
 * Robolectric tests of the temperature screens opened from the add menu, with one tab for a
 * temperature and one for a medicine given to a family member. setUp stores a user and creates a
 * family member, Leo, on the test server through familyAccount/create, and he appears in the
 * family list on the medicine path. The tests fill a form, run the host clock and check the
 * thermometer records on the server and on the device. One test deletes the account to reach the
 * log-in screen, and one hides the temperature page first.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.fragment.AddTemperatureDataFragment;
import com.landato.wellnesscoach.fragment.AddTemperatureFamilysFragment;
import com.landato.wellnesscoach.fragment.AddTemperatureFragment;
import com.landato.wellnesscoach.fragment.AddTemperatureMedecineFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.sqlite.MTTemperatureDao;
import com.landato.wellnesscoach.utils.MTUtils;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J18: "+", temperature: a temperature for the user, then a medicine assigned to a family member
 * (who comes from the server's family list): thermometer/create and the local copies.
 */
@RunWith(RobolectricTestRunner.class)
public class J18AddTemperatureTest {

    @Rule
    public final AppHost host = new AppHost();
    private MTUser user;

    @Before
    public void setUp() throws Exception {
        user = Steps.store();
        // Posted with the stored user's token, so Leo belongs to that account, and his familyId is
        // read back from the server later.
        Steps.post("familyAccount/create", "token", user.getToken(), "familyUserList",
                "[{\"familyUserName\":\"Leo\",\"relation\":\"Son\",\"age\":8,\"gender\":\"M\"}]");
    }

    /** "+", temperature, then the tab with this position (0 temperature, 1 medicine). */
    private static void openTab(MainActivity main, int position) {
        Steps.click(Steps.addMenu(main), R.id.add_temperature_layout);
        // The tab is clicked through its view, as a user would, so the tab's own click handling
        // switches the form.
        TabLayout tabs = Steps.shown(main, AddTemperatureFragment.class).getView().findViewById(R.id.add_data_tablayout);
        Steps.click(tabs.getTabAt(position).view);
    }

    @Test
    public void temperatureForUserAndMedicineForFamilyMember() throws Exception {
        MainActivity main = Steps.launch(host);
        openTab(main, 0);
        View form = Steps.shown(main, AddTemperatureDataFragment.class).getView();
        ((EditText) form.findViewById(R.id.add_temperature_edit)).setText("38.4");
        ((EditText) form.findViewById(R.id.add_temperature_note_edit)).setText("after lunch");
        Steps.click(form.findViewById(R.id.add_temperature_next));
        // The 1500 ms run lets the temperature save finish before the menu is opened again.
        AppHost.run(1500);

        openTab(main, 1);
        form = Steps.shown(main, AddTemperatureMedecineFragment.class).getView();
        ((EditText) form.findViewById(R.id.add_medecine_note_edit)).setText("Paracetamol");
        // The medicine button leads to the family chooser instead of saving directly.
        Steps.click(form.findViewById(R.id.add_medecine_buttton));
        View who = Steps.shown(main, AddTemperatureFamilysFragment.class).getView();
        RecyclerView members = who.findViewById(R.id.add_temperature_family_list);
        // Leo's row is found by its text, and clicking his family_delete view is what assigns the
        // medicine to him, as the familyId checked below shows.
        Steps.click(Steps.row(members, "Leo").findViewById(R.id.family_delete));
        Steps.click(who.findViewById(R.id.add_temperature_family_btn));
        AppHost.run(1500);

        List<Map<String, String>> onServer = host.server.stored("thermometer");
        // Two records in save order: the temperature first, then the medicine.
        assertEquals(2, onServer.size());
        assertEquals(38.4, Double.parseDouble(onServer.get(0).get("temperature")), 0.01);
        assertEquals("after lunch", onServer.get(0).get("note"));
        // The user's own temperature carries no familyId.
        assertNull(onServer.get(0).get("familyId"));
        String leo = host.server.stored("family").get(0).get("familyId");
        assertEquals("Paracetamol", onServer.get(1).get("medicineName"));
        assertEquals(leo, onServer.get(1).get("familyId"));
        // A local lookup with a null family id returns both records, Leo's medicine included.
        List<TemperatureEntity> local = MTTemperatureDao.getTemperaturesWithIdUserAndFamilyId(main, main.mtUser, null);
        assertEquals(2, local.size());
    }

    @Test
    public void emptyValueCannotBeSavedAndExpiredSessionLeadsToLogin() throws Exception {
        MainActivity main = Steps.launch(host);
        openTab(main, 0);
        View form = Steps.shown(main, AddTemperatureDataFragment.class).getView();
        // On an empty value, both Next and the medicine button start disabled, and typing a value
        // enables Next.
        assertFalse(form.findViewById(R.id.add_temperature_next).isEnabled());
        assertFalse(form.findViewById(R.id.add_temperature_buttton).isEnabled());
        ((EditText) form.findViewById(R.id.add_temperature_edit)).setText("37.9");
        assertTrue(form.findViewById(R.id.add_temperature_next).isEnabled());

        // With the account deleted through user/delete, the save made with the old token ends on
        // the log-in screen.
        Steps.post("user/delete", "token", user.getToken());
        Steps.click(form.findViewById(R.id.add_temperature_next));
        AppHost.run(1500);
        assertNotNull(Steps.shown(main, LoginFragment.class));
    }

    /** With the temperature page of the progress tab hidden (J10), a temperature is still saved. */
    @Test
    public void temperatureWithItsPageHidden() throws Exception {
        // Same order JSON as the order screen writes, with Temperature unchecked so that its page
        // is hidden.
        MTUtils.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), "ODRER_PREFERENCES", "[{\"name\":\"Weight\",\"checked\":true},{\"name\":\"Activity\",\"checked\":true},"
                + "{\"name\":\"Nutrition\",\"checked\":true},{\"name\":\"Blood pressure\",\"checked\":true},"
                + "{\"name\":\"Sleep\",\"checked\":true},{\"name\":\"Temperature\",\"checked\":false}]");
        MainActivity main = Steps.launch(host);
        openTab(main, 0);
        View form = Steps.shown(main, AddTemperatureDataFragment.class).getView();
        ((EditText) form.findViewById(R.id.add_temperature_edit)).setText("37.6");
        Steps.click(form.findViewById(R.id.add_temperature_next));
        AppHost.run(1500);
        // The value still reaches the server's thermometer records although its page is hidden.
        assertEquals(37.6, Double.parseDouble(host.server.stored("thermometer").get(0).get("temperature")), 0.01);
    }
}
