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
import com.landato.wellnesscoach.fragment.AddDataMainFragment;
import com.landato.wellnesscoach.fragment.BottomAddDataDialogFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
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

    private static final String MAC = "D8:9E:3F:00:00:09";
    private DeviceJobs app;

    @Before
    public void signIn() throws Exception {
        app = new DeviceJobs().signedIn();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    private View sheet() {
        return app.await(BottomAddDataDialogFragment.class, 3000).getView();
    }

    private void tapIn(int id) {
        View v = sheet().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id);
        v.performClick();
        AppHost.run(300);
    }

    @Test
    public void weightOnTheKitchenScaleIsTheFoodsQuantity() {
        app.tap(app.await(DashboardFragment.class, 3000), R.id.dashboard_add_layout);
        app.tap(app.await(AddDataMainFragment.class, 3000), R.id.srearch_food_layout);
        EditText search = sheet().findViewById(R.id.srearch_food_edit);
        search.setText("Banana");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(300);
        RecyclerView found = sheet().findViewById(R.id.srearch_food_list);
        DeviceJobs.layOut(found);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.run(300);
        // the scale: the app looks for a kitchen scale and connects to the one it finds
        tapIn(R.id.meal_info_add_buttton);
        LsDeviceInfo scale = new Gson().fromJson("{deviceName:'KS',deviceType:'09',protocolType:'A3',macAddress:'" + MAC
                + "',deviceId:'KS0000000009',broadcastID:'3F000009'}", LsDeviceInfo.class);
        LsBleManager.getInstance().playDevice(MAC, scale, null);
        AppHost.run(300);
        // the empty bowl tared away: below zero, the weight can't be taken
        LsBleManager.getInstance().playDevice(MAC, new Gson().fromJson("{unit:'g',weight:12,measureStatus:['negtive_value_status']}",
                KitchenScaleData.class), null);
        AppHost.run(300);
        assertEquals(View.VISIBLE, sheet().findViewById(R.id.postive_error).getVisibility());
        assertTrue(!sheet().findViewById(R.id.food_weight_confirm).isEnabled());
        LsBleManager.getInstance().playDevice(MAC, new Gson().fromJson("{unit:'g',weight:152,measureStatus:[]}",
                KitchenScaleData.class), null);
        AppHost.run(300);
        assertEquals("152", ((TextView) sheet().findViewById(R.id.food_weight_value)).getText().toString().trim());
        tapIn(R.id.food_weight_confirm);
        assertEquals("152", ((EditText) sheet().findViewById(R.id.meal_info_edit)).getText().toString());
        tapIn(R.id.add_food_btn);
        RecyclerView meals = sheet().findViewById(R.id.meal_type_list);
        DeviceJobs.layOut(meals);
        meals.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meal_type_name).performClick();
        tapIn(R.id.type_time_btn);
        AppHost.run(1000);
        List<Map<String, String>> eaten = app.host.server.records("cooking/recipe", DeviceJobs.EMAIL);
        assertEquals(1, eaten.size());
        assertEquals("Banana, raw", eaten.get(0).get("name"));
        assertEquals("152.0", eaten.get(0).get("quantitiesConsumed"));
        assertEquals("BluetoothScale", eaten.get(0).get("source"));
    }
}
