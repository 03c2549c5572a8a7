/*
 * Drives the add-food flow under Robolectric with a kitchen scale supplying the quantity. A
 * signed-in MainActivity opens the add menu, searches a food and opens its first result. A scale's
 * device info and then its readings are played into LsBleManager, and those readings feed the
 * weight screen. The sheet() helper fetches the BottomAddDataDialogFragment's view afresh at each
 * step, because the sheet swaps its content as the flow moves on. The device info must be played
 * before any KitchenScaleData so a scale is connected, and the run ends by reading what the server
 * recorded for the account.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.google.gson.Gson;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.BottomAddDataDialogFragment;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J36: a food weighed on the kitchen scale while it is added: "+" -> search a food -> its details
 * -> the scale (MainActivity.searchKitchenScale finds and connects it) -> its weight taken -> a
 * meal -> saved as weighed on the scale.
 */
@RunWith(RobolectricTestRunner.class)
public class J36KitchenScaleTest {

    /**
     * The scale's address: the device info and both readings are played under it, so all three
     * must match.
     */
    private static final String MAC = "D8:9E:3F:00:00:09";
    /**
     * AppHost supplies the server the final checks read (host.server) and the timed runs used
     * between steps.
     */
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        // The account comes from Steps.store(); the closing checks look up the server's records
        // under Steps.EMAIL.
        activity = DeviceJobs.signedIn(host, Steps.store());
    }

    private View sheet() {
        // Waits up to 3000 ms for the sheet and returns its current view, so callers never hold a
        // view across steps.
        return Steps.await(activity, BottomAddDataDialogFragment.class, 3000).getView();
    }

    @Test
    public void weightOnTheKitchenScaleIsTheFoodsQuantity() {
        // The add menu's search entry opens the food search inside the add sheet.
        Steps.click(Steps.addMenu(activity), R.id.srearch_food_layout);
        EditText search = sheet().findViewById(R.id.srearch_food_edit);
        search.setText("Banana");
        // Fires the keyboard's search action; the 300 ms run after it lets the results fill the
        // list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(300);
        RecyclerView found = sheet().findViewById(R.id.srearch_food_list);
        // Row 0 is the food the end checks expect under the name "Banana, raw".
        Steps.click(Steps.row(found, 0));
        // the scale: the app looks for a kitchen scale and connects to the one it finds
        Steps.click(sheet().findViewById(R.id.meal_info_add_buttton));
        // Gson builds the device info from JSON so only the needed fields are set; playing it
        // under MAC answers the app's scale search.
        LsDeviceInfo scale = new Gson().fromJson("{deviceName:'KS',deviceType:'09',protocolType:'A3',macAddress:'" + MAC
                + "',deviceId:'KS0000000009',broadcastID:'3F000009'}", LsDeviceInfo.class);
        LsBleManager.getInstance().playDevice(MAC, scale, null);
        AppHost.run(300);
        // the empty bowl tared away: below zero, the weight can't be taken
        LsBleManager.getInstance().playDevice(MAC, new Gson().fromJson("{unit:'g',weight:12,measureStatus:['negtive_value_status']}",
                KitchenScaleData.class), null);
        AppHost.run(300);
        // A reading flagged negtive_value_status shows postive_error and leaves confirm disabled,
        // even though its weight field holds 12.
        assertEquals(View.VISIBLE, sheet().findViewById(R.id.postive_error).getVisibility());
        assertTrue(!sheet().findViewById(R.id.food_weight_confirm).isEnabled());
        // An empty measureStatus marks a usable reading, whose 152 g replaces the rejected one on
        // screen.
        LsBleManager.getInstance().playDevice(MAC, new Gson().fromJson("{unit:'g',weight:152,measureStatus:[]}",
                KitchenScaleData.class), null);
        AppHost.run(300);
        // trim() allows for padding around the shown number.
        assertEquals("152", ((TextView) sheet().findViewById(R.id.food_weight_value)).getText().toString().trim());
        Steps.click(sheet().findViewById(R.id.food_weight_confirm));
        // Confirming copies the weight as the text "152" into the meal form's quantity field.
        assertEquals("152", ((EditText) sheet().findViewById(R.id.meal_info_edit)).getText().toString());
        Steps.click(sheet().findViewById(R.id.add_food_btn));
        RecyclerView meals = sheet().findViewById(R.id.meal_type_list);
        // Row 0 of the meal types is picked by clicking its name view rather than the row itself.
        Steps.row(meals, 0).findViewById(R.id.meal_type_name).performClick();
        Steps.click(sheet().findViewById(R.id.type_time_btn));
        // The longer 1000 ms run gives the save time to reach the server before its records are
        // read.
        AppHost.run(1000);
        List<Map<String, String>> eaten = host.server.records("cooking/recipe", Steps.EMAIL);
        assertEquals(1, eaten.size());
        assertEquals("Banana, raw", eaten.get(0).get("name"));
        // The server holds "152.0" for the "152" entered, and the source names the scale as the
        // origin.
        assertEquals("152.0", eaten.get(0).get("quantitiesConsumed"));
        assertEquals("BluetoothScale", eaten.get(0).get("source"));
    }
}
