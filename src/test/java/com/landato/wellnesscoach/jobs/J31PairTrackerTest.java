/*
 * Pairs an activity tracker in two ways and checks what is kept and synced. The first test matches
 * the code the tracker shows, then syncs one day's steps, a night's sleep and a run with heart
 * rates and calories. It then checks the server's records, the local sleep rows and the sleep
 * chart. The second test scans a QR code that the app looks up at the maker's service. It
 * temporarily points that service at the test server and restores it afterwards. Both tests start
 * from DeviceJobs.signedIn and walk SelectBracelet and SmartStep1 before taking their own branch.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.google.gson.Gson;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.server.StandInServer;
import com.landato.wellnesscoach.fragment.BraceletAlarmFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.DeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.fragment.SelectBraceletFragment;
import com.landato.wellnesscoach.fragment.SleepChartFragment;
import com.landato.wellnesscoach.fragment.SmartCodeStep1Fragment;
import com.landato.wellnesscoach.fragment.SmartCodeStep2Fragment;
import com.landato.wellnesscoach.fragment.SmartScanStep1Fragment;
import com.landato.wellnesscoach.fragment.SmartStep1Fragment;
import com.landato.wellnesscoach.sqlite.MTA5SleepDao;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * J31: an activity tracker is paired (SelectBracelet -> SmartStep1 -> SmartCodeStep1/2 ->
 * DeviceSuccess by the code it shows, or SmartScanStep1 by its QR code) and its steps, sleep and
 * heart rate are synced.
 */
@RunWith(RobolectricTestRunner.class)
public class J31PairTrackerTest {

    /**
     * This is the tracker's MAC, shared by pairing and every data packet so the packets come from
     * the paired tracker.
     */
    private static final String MAC = "C4:BE:84:D9:1E:AB";
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        activity = DeviceJobs.signedIn(host, Steps.store());
    }

    @Test
    public void trackerPairedByItsCodeSyncsStepsSleepAndHeartRate() {
        // Index 1 opens the tracker choice, and SelectBracelet is awaited next.
        DeviceJobs.openPairing(activity, 1);
        Steps.click(Steps.await(activity, SelectBraceletFragment.class, 3000), R.id.bracelet_smart_layout);
        Steps.click(Steps.await(activity, SmartStep1Fragment.class, 3000), R.id.smart_step1_code_layout);
        SmartCodeStep1Fragment code = Steps.await(activity, SmartCodeStep1Fragment.class, 3000);
        LsDeviceInfo tracker = new Gson().fromJson("{deviceName:'ACTIVI-T S',deviceType:'04',protocolType:'A5',macAddress:'"
                + MAC + "',deviceId:'AB1ED984BEC4',broadcastID:'9764A3E5'}", LsDeviceInfo.class);
        // This plays the tracker as found, so the code screen can work with it.
        LsBleManager.getInstance().playDevice(MAC, tracker, null);
        AppHost.run(300);
        // the tracker shows a code; a wrong one typed is refused, the right one taken, the tracker confirms
        LsBleManager.getInstance().playDevice(MAC, "428917", null);
        AppHost.run(300);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The typed code has its last two digits swapped, so it is refused.
        DeviceJobs.typeCode(code.getView().findViewById(R.id.smart_code_step1_code), "428971");
        assertEquals(View.VISIBLE, code.getView().findViewById(R.id.smart_code_error).getVisibility());
        // After a wrong code the keyboard stays open for another try.
        assertTrue(Shadows.shadowOf(keyboard).isSoftInputVisible());
        DeviceJobs.typeCode(code.getView().findViewById(R.id.smart_code_step1_code), "428917");
        assertFalse("the right code closes the keyboard", Shadows.shadowOf(keyboard).isSoftInputVisible());
        // The tracker's confirmation moves the flow through SmartCodeStep2 to DeviceSuccess.
        LsBleManager.getInstance().playDevice(MAC, OperationCommand.CMD_PAIRED_CONFIRM, null);
        Steps.await(activity, SmartCodeStep2Fragment.class, 3000);
        DeviceSuccessFragment success = Steps.await(activity, DeviceSuccessFragment.class, 3000);
        assertTrue(Steps.lines(success.getView()).contains("Activity tracker"));
        // The tracker is kept on the phone under device type "04".
        assertEquals("ACTIVI-T S", MTDeviceDAO.getDeviceByDeviceType(activity, "04").getDeviceName());
        assertEquals("ACTIVI-T S", host.server.records("device", Steps.EMAIL).get(0).get("Device_Name"));
        // past the alarm screen, the dashboard takes the tracker's data
        Steps.click(success, R.id.bluescale_step8_end);
        // For a tracker, an alarm screen comes between DeviceSuccess and the dashboard.
        Steps.click(Steps.await(activity, BraceletAlarmFragment.class, 3000), R.id.bracelet_alarm_continue);
        Steps.await(activity, DashboardFragment.class, 3000);
        AppHost.run(500);

        Gson gson = new Gson();
        // The day's data is dated today, matching the dashboard's current day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        List<PedometerData> day = Arrays.asList(gson.fromJson("[{deviceId:'AB1ED984BEC4',date:'" + today + " 08:00:00',"
                + "walkSteps:6400,runSteps:1200,calories:310.5,distance:5300,exerciseTime:62}]", PedometerData[].class));
        LsBleManager.getInstance().playDevice(MAC, new ArrayList<>(day), PacketProfile.DAILY_MEASUREMENT_DATA);

        // last night from 23:00, a movement count every 5 minutes: 2 h still, 3 h restless,
        // 10 min up, 2 h restless
        Calendar night = Calendar.getInstance();
        // This sets the night's start to yesterday at 23:00, with seconds zeroed.
        night.add(Calendar.DAY_OF_MONTH, -1);
        night.set(Calendar.HOUR_OF_DAY, 23);
        night.set(Calendar.MINUTE, 0);
        night.set(Calendar.SECOND, 0);
        List<Integer> moves = new ArrayList<>();
        // The 86 counts, 300 s apart, are 24 (2 h), 36 (3 h), 2 (10 min) and 24 (2 h), covering 7
        // h 10 min.
        for (int i = 0; i < 24; i++) moves.add(0);
        for (int i = 0; i < 36; i++) moves.add(4);
        for (int i = 0; i < 2; i++) moves.add(30);
        for (int i = 0; i < 24; i++) moves.add(3);
        // utc is the start in whole seconds, and each later count is deltaUtc (300 s) after the
        // one before it.
        PedometerSleepData sleep = gson.fromJson("{deviceId:'AB1ED984BEC4',remainCount:1,utc:" + night.getTimeInMillis() / 1000
                + ",deltaUtc:300,sleeps:" + moves + "}", PedometerSleepData.class);
        LsBleManager.getInstance().playDevice(MAC, sleep, PacketProfile.SLEEP_DATA);

        // a run of 27 minutes with its heart rate and calories
        long start = System.currentTimeMillis() / 1000 - 3600;
        LsBleManager.getInstance().playDevice(MAC, gson.fromJson("{avgHeartRate:128,maxHeartRate:151,avgPitch:160,maxPitch:172,"
                + "avgSpeed:9.5,maxSpeed:12,distance:4.2,runningTime:1620,totalSteps:4300,maxCalories:290,stateList:[{startUTC:"
                + start + ",endUTC:" + (start + 1620) + "}]}", PedometerRunningStatus.class), PacketProfile.SPORTS_STATUS_DATA);
        LsBleManager.getInstance().playDevice(MAC, gson.fromJson("{heartRates:[118,131,144,151]}", PedometerHeartRateData.class),
                PacketProfile.RUNNING_HEART_RATE_DATA);
        LsBleManager.getInstance().playDevice(MAC, gson.fromJson("{calories:[60.5,70,80,79.5]}", PedometerRunningCalorieData.class),
                PacketProfile.RUNNING_CALORIE_DATA);
        // the uploads wait 10 s for more data
        AppHost.later(1000);
        AppHost.later(11_000);
        AppHost.run(1500);

        List<Map<String, String>> steps = host.server.records("pedometer", Steps.EMAIL);
        assertEquals(1, steps.size());
        // 7600 is the sum of walkSteps 6400 and runSteps 1200.
        assertEquals("7600", steps.get(0).get("step"));
        List<Map<String, String>> nights = host.server.records("a5sleep", Steps.EMAIL);
        // The four runs of counts become four statuses in this order, and the local table holds
        // the same four rows.
        assertEquals("deep, light, awake, light", "3,2,1,2", nights.stream().map(n -> n.get("Status")).collect(Collectors.joining(",")));
        assertEquals(4, MTA5SleepDao.getA5SleepsForUser(activity, activity.mtUser).size());
        List<Map<String, String>> runs = host.server.records("workout", Steps.EMAIL);
        assertEquals(1, runs.size());
        // The run's heart rates are uploaded as one comma-separated string, in the order they were
        // played.
        assertEquals("118,131,144,151", runs.get(0).get("HeartRates"));
        // 151 is both the run's maxHeartRate and the largest rate in the list.
        assertEquals("151", runs.get(0).get("MaxHeartRate"));

        // the night's chart is the tracker's sleep status; the duration tab shows the bars
        Steps.tab(activity, "Sleep");
        Steps.click(Steps.view(activity, R.id.sleep_chart_layout));
        SleepChartFragment chart = Steps.shown(activity, SleepChartFragment.class);
        assertEquals(View.VISIBLE, chart.getView().findViewById(R.id.sleepstatus_chart).getVisibility());
        // The time button switches to the duration bars.
        Steps.click(chart, R.id.sleep_chart_time_btn);
        assertEquals(View.VISIBLE, chart.getView().findViewById(R.id.sleep_chart).getVisibility());
    }

    @Test
    public void trackerScannedByItsQrCodeIsLookedUpAtItsMaker() throws Exception {
        // the maker's device service, pointed at its stand-in on this machine
        String makersService = ApiConstants.kServiceGetDeviceInfo;
        ApiConstants.kServiceGetDeviceInfo = host.server.baseUrl() + StandInServer.MAKERS_DEVICE_SERVICE;
        // The maker's record is registered for serial ...880 only, with the ids in lower case.
        host.server.madeDevice("1175997011622880", "ab1ed984bec4", "c4be84d91eab", "ACTIVI-T S");
        try {
            // a code the maker did not make: the error sheet, then the camera again
            SmartScanStep1Fragment scan = scanQrCode("1175997011622881");
            AppHost.run(1500);
            assertTrue(Steps.lines(ShadowDialog.getLatestDialog().findViewById(R.id.no_net))
                    .contains(activity.getString(R.string.pairing_activity_smart_start_qrcode_err)));
            // Dismissing the error sheet returns to the camera on the same scan screen.
            ShadowDialog.getLatestDialog().dismiss();
            AppHost.run(500);

            // The same scan view reads the registered code, and pairing goes straight to
            // DeviceSuccess.
            Steps.cameraSees(scan.getView().findViewById(R.id.smart_scan_step1_camer), "1175997011622880");
            DeviceSuccessFragment success = Steps.await(activity, DeviceSuccessFragment.class, 3000);
            assertTrue(Steps.lines(success.getView()).contains("Activity tracker"));
            // The MAC registered as "c4be84d91eab" is kept upper-case with colons.
            assertEquals("C4:BE:84:D9:1E:AB", MTDeviceDAO.getDeviceByDeviceType(activity, "04").getMacAddress());
            // The scanned serial is uploaded as Device_Sn.
            assertEquals("1175997011622880", host.server.records("device", Steps.EMAIL).get(0).get("Device_Sn"));
        } finally {
            ApiConstants.kServiceGetDeviceInfo = makersService;
        }
    }

    /**
     * The fragment is returned so that a caller whose first code fails can scan again on the same
     * screen.
     */
    private SmartScanStep1Fragment scanQrCode(String code) throws Exception {
        DeviceJobs.openPairing(activity, 1);
        Steps.click(Steps.await(activity, SelectBraceletFragment.class, 3000), R.id.bracelet_smart_layout);
        Steps.click(Steps.await(activity, SmartStep1Fragment.class, 3000), R.id.smart_step1_scan_layout);
        SmartScanStep1Fragment scan = Steps.await(activity, SmartScanStep1Fragment.class, 3000);
        Steps.cameraSees(scan.getView().findViewById(R.id.smart_scan_step1_camer), code);
        return scan;
    }
}
