/*
 * Pairs a CalroVia scale, plays one weighing from it, and checks where that weighing ends up. A
 * weighing close to the signed-in user's weight is kept on the phone, uploaded and shown on the
 * dashboard. A weighing far from it is not uploaded until the user assigns it from the dashboard's
 * pending-data sheet. pairScale must run before weighs, because the weighing carries the same MAC
 * and deviceId as the paired scale.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightData_A3;
import android.app.Dialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.DeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J29: a paired scale weighs the user: the weighing is kept on the phone, uploaded, and shown on
 * the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class J29ScaleMeasurementTest {

    /**
     * The same MAC is used for pairing and for each weighing, so the weighing comes from the
     * paired scale.
     */
    private static final String MAC = "E0:59:B1:62:71:B3";
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The user is kept because the upload's memberId is checked against the user's id.
     */
    private MTUser user;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        user = Steps.store();
        activity = DeviceJobs.signedIn(host, user);
    }

    /** Pairs the CalroVia scale 13760 through the screens and goes back to the dashboard. */
    private DashboardFragment pairScale() {
        DeviceJobs.searchScale(activity, R.id.select_others);
        LsDeviceInfo scale = new Gson().fromJson("{deviceName:'13760',deviceType:'02',protocolType:'A3',macAddress:'"
                + MAC + "',deviceId:'B37162B159E0',broadcastID:'D91815CB',deviceUserNumber:1}", LsDeviceInfo.class);
        LsBleManager.getInstance().playDevice(MAC, scale, null);
        // There is no user-slot step in this pairing: the screens go from DeviceDetected straight
        // to DeviceSuccess.
        Steps.click(Steps.await(activity, DeviceDetectedFragment.class, 3000), R.id.bluescale_step5_next);
        Steps.click(Steps.await(activity, DeviceSuccessFragment.class, 3000), R.id.bluescale_step8_end);
        return Steps.await(activity, DashboardFragment.class, 3000);
    }

    private void weighs(double kg) {
        // The weight is inserted into lenient JSON as a number, and the body-composition values
        // stay fixed.
        WeightData_A3 weighing = new Gson().fromJson("{deviceId:'B37162B159E0',date:'2026-12-16 07:30:00',weight:" + kg
                + ",bodyFatRatio:24.5,bodyWaterRatio:55.1,muscleMassRatio:40,boneDensity:2.6}", WeightData_A3.class);
        LsBleManager.getInstance().playDevice(MAC, weighing, null);
    }

    @Test
    public void weighingOfTheUserIsKeptUploadedAndShown() {
        DashboardFragment dashboard = pairScale();
        // within 2 kg of the user's 64.5 kg: hers
        weighs(63.4);
        // Time is advanced, then the app runs, which gives the weighing time to be matched, kept
        // and uploaded.
        AppHost.later(5000);
        AppHost.run(1000);

        MTWeight kept = MTWeightDAO.getLastWeightForUser(activity, activity.mtUser, 0);
        // 63.4 kg is 1.1 kg from the user's 64.5 kg, so the weighing is assigned to her.
        assertEquals(63.4, kept.getWeight(), 1e-9);
        // The bodyFatRatio of 24.5 is read back through getFatMass.
        assertEquals(24.5, kept.getFatMass(), 1e-9);
        List<Map<String, String>> uploaded = host.server.records("weight", Steps.EMAIL);
        assertEquals(1, uploaded.size());
        // The server record holds the weight as the string "63.4".
        assertEquals("63.4", uploaded.get(0).get("weight"));
        assertEquals(user.getIdUser(), uploaded.get(0).get("memberId"));
        assertEquals("BluetoothScale", uploaded.get(0).get("source"));
        // The dashboard's text must include the new weight.
        assertTrue(Steps.lines(dashboard.getView()).contains("63.4"));
    }

    @Test
    public void weighingOfSomeoneElseWaitsUntilTheUserAssignsIt() {
        DashboardFragment dashboard = pairScale();
        // far from the user's weight, and no one else's
        weighs(82.0);
        AppHost.later(5000);
        AppHost.run(500);
        // A weighing that belongs to no one is not uploaded, so the server holds no weight record
        // yet.
        assertTrue(host.server.records("weight", Steps.EMAIL).isEmpty());

        // the header's pending data: the weighing, checked, then assigned to the user
        Steps.click(dashboard, R.id.chart_common_menu);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(Steps.lines(sheet.getWindow().getDecorView()).contains("82.0"));
        RecyclerView pending = sheet.findViewById(R.id.pending_data_list);
        // The order matters: select the row, confirm it, pick the user on that row, then confirm
        // the user.
        Steps.row(pending, 0).findViewById(R.id.pending_data_item_layout).performClick();
        sheet.findViewById(R.id.pending_data_confirm).performClick();
        Steps.row(pending, 0).findViewById(R.id.user_selector).performClick();
        sheet.findViewById(R.id.pending_data_user_confirm).performClick();
        AppHost.run(1000);
        List<Map<String, String>> uploaded = host.server.records("weight", Steps.EMAIL);
        assertEquals(1, uploaded.size());
        // The upload starts only after the user assigns the weighing, and the weight is sent as
        // the string "82.0".
        assertEquals("82.0", uploaded.get(0).get("weight"));
    }
}
