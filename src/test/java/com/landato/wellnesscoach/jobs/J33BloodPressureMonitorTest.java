/*
 * Pairs a blood pressure monitor and checks where its readings go. LsBleManager.playDevice reports
 * the device and, later, readings. pairMonitor takes the app from pairing to the dashboard and
 * checks that the device is held both on the phone and on the server; measures then sends one
 * reading with a chosen broadcast id. A reading whose broadcast id matches the paired monitor is
 * uploaded, kept for the signed-in user and shown on the dashboard. A reading with another id is
 * not uploaded and is kept for a user with id "0".
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.google.gson.Gson;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.DeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.fragment.SynchronisationLoadingFragment;
import com.landato.wellnesscoach.fragment.TensioStep1Fragment;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J33: the blood pressure monitor is paired (TensioStep1 -> search -> DeviceDetected ->
 * DeviceSuccess) and its readings are saved: uploaded when they come from the paired monitor,
 * kept waiting for a user otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class J33BloodPressureMonitorTest {

    private static final String MAC = "F4:5E:AB:BA:43:46";
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Kept so that the uploaded memberId can be compared with this user's id.
     */
    private MTUser user;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        user = Steps.store();
        activity = DeviceJobs.signedIn(host, user);
    }

    private void pairMonitor() {
        DeviceJobs.openPairing(activity, 2);
        Steps.click(Steps.await(activity, TensioStep1Fragment.class, 3000), R.id.tensio_step1_next);
        // The search screen must show some text before the monitor is reported.
        assertTrue(Steps.lines(Steps.await(activity, SynchronisationLoadingFragment.class, 3000).getView()).length() > 0);
        // The broadcastID given here is the one a reading must carry to count as coming from the
        // paired monitor.
        LsDeviceInfo monitor = new Gson().fromJson("{deviceName:'810A0',deviceType:'08',protocolType:'A3',macAddress:'" + MAC
                + "',deviceId:'4643BAAB5EF4',broadcastID:'F3EEDB26'}", LsDeviceInfo.class);
        LsBleManager.getInstance().playDevice(MAC, monitor, null);
        DeviceDetectedFragment detected = Steps.await(activity, DeviceDetectedFragment.class, 3000);
        assertTrue(Steps.lines(detected.getView()).contains("Blood pressure monitor"));
        Steps.click(detected, R.id.bluescale_step5_next);
        DeviceSuccessFragment success = Steps.await(activity, DeviceSuccessFragment.class, 3000);
        // Pairing is checked in two places: the local device of type "08", and the first device
        // record the server holds.
        assertEquals("810A0", MTDeviceDAO.getDeviceByDeviceType(activity, "08").getDeviceName());
        assertEquals("08", host.server.records("device", Steps.EMAIL).get(0).get("Device_Type"));
        Steps.click(success, R.id.bluescale_step8_end);
        Steps.await(activity, DashboardFragment.class, 3000);
        // Gives the dashboard time to settle before any reading arrives.
        AppHost.run(500);
    }

    private void measures(String broadcastId, int systolic, int diastolic, int pulse) {
        // Only the broadcast id and the three values vary between calls; AppHost.run(1000) then
        // allows time for the save and the upload.
        BloodPressureData reading = new Gson().fromJson("{deviceId:'4643BAAB5EF4',broadcastId:'" + broadcastId
                + "',date:'2026-12-16 09:15:00',systolic:" + systolic + ",diastolic:" + diastolic + ",pulseRate:" + pulse + "}",
                BloodPressureData.class);
        LsBleManager.getInstance().playDevice(MAC, reading, null);
        AppHost.run(1000);
    }

    @Test
    public void readingOfThePairedMonitorIsSavedAndUploaded() {
        pairMonitor();
        // Same broadcast id as the paired monitor, so this reading belongs to the signed-in user.
        measures("F3EEDB26", 128, 82, 71);
        List<Map<String, String>> uploaded = host.server.records("tensiometer", Steps.EMAIL);
        assertEquals(1, uploaded.size());
        assertEquals("128", uploaded.get(0).get("systolic"));
        assertEquals("82", uploaded.get(0).get("diastolic"));
        // The pulse is uploaded under the key "hearthbeat", spelled that way.
        assertEquals("71", uploaded.get(0).get("hearthbeat"));
        assertEquals(user.getIdUser(), uploaded.get(0).get("memberId"));
        List<MTTension> kept = MTTensionDAO.getTensionsForUser(activity, activity.mtUser);
        assertEquals(1, kept.size());
        // getSystolic is compared as a double, so a small delta is given.
        assertEquals(128, kept.get(0).getSystolic(), 1e-9);
        // The dashboard shows the reading as systolic/diastolic, here "128/82".
        assertTrue(Steps.lines(Steps.await(activity, DashboardFragment.class, 1000).getView()).contains("128/82"));
    }

    @Test
    public void readingOfAnotherMonitorWaitsForAUser() {
        pairMonitor();
        // This broadcast id differs from the paired monitor's, so nothing may be uploaded.
        measures("0BADF00D", 141, 90, 80);
        assertTrue(host.server.records("tensiometer", Steps.EMAIL).isEmpty());
        // A user with id "0" is how the query reaches readings not yet given to anyone.
        MTUser nobody = new MTUser();
        nobody.setIdUser("0");
        List<MTTension> waiting = MTTensionDAO.getTensionsForUser(activity, nobody);
        assertEquals(1, waiting.size());
        assertEquals(141, waiting.get(0).getSystolic(), 1e-9);
    }
}
