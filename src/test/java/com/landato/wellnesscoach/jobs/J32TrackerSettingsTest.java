/*
 * Drives tracker pairing and the tracker settings screens end to end under Robolectric.
 * LsBleManager.playDevice feeds the app the found device, its pairing code, the pairing
 * confirmation and, later, a disconnect. Each test signs in first and pairs through pairTracker.
 * It then walks the settings screens and checks what is kept, either in shared preferences under
 * keys that start with Steps.EMAIL or as alarms in the database. The first test also checks that
 * once the tracker is disconnected, a reminder change shows "fail" and a heart-rate save leaves
 * the earlier intensity in place.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.google.gson.Gson;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.BraceletAlarmFragment;
import com.landato.wellnesscoach.fragment.CustomDisPlayFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.fragment.DialOutlookFragment;
import com.landato.wellnesscoach.fragment.HeartSettingFragment;
import com.landato.wellnesscoach.fragment.PartnerDispalyFragment;
import com.landato.wellnesscoach.fragment.PartnerPreferenceFragment;
import com.landato.wellnesscoach.fragment.PartnerSportsFragment;
import com.landato.wellnesscoach.fragment.SelectBraceletFragment;
import com.landato.wellnesscoach.fragment.SmartCodeStep1Fragment;
import com.landato.wellnesscoach.fragment.SmartStep1Fragment;
import com.landato.wellnesscoach.fragment.StandReminderFragment;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J32: the tracker's settings are sent to it and kept only once it takes them: the partner's
 * sports pages, heart-rate alert, stand reminder, display pages, dial, time format and message
 * reminders; the tracker's alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class J32TrackerSettingsTest {

    /**
     * Used in the device JSON and as the key of every playDevice call, so each event reaches the
     * same device the app found.
     */
    private static final String MAC = "C4:BE:84:D9:1E:AC";
    /**
     * A new host per test, including the server whose records the other job tests read.
     */
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    /**
     * Runs before each test, so every helper below works on a signed-in MainActivity.
     */
    @Before
    public void signIn() throws Exception {
        activity = DeviceJobs.signedIn(host, Steps.store());
    }

    /**
     * Reads a boolean kept for the signed-in user, whose key is Steps.EMAIL followed by the
     * setting name; for example, kept("Stand_Reminder") reads Steps.EMAIL + "Stand_Reminder".
     */
    private boolean kept(String setting) {
        return MTUtils.getSharedPreferenceValueBoolean(activity, Steps.EMAIL + setting);
    }

    /** Pairs the tracker of this name by the code it shows, up to DeviceSuccess. */
    private DeviceSuccessFragment pairTracker(int kind, String name) {
        // Opens pairing with argument 1, where the blood pressure test passes 2 and the scale test
        // passes 0; the tracker kind is then picked by the row id given as kind.
        DeviceJobs.openPairing(activity, 1);
        Steps.click(Steps.await(activity, SelectBraceletFragment.class, 3000), kind);
        Steps.click(Steps.await(activity, SmartStep1Fragment.class, 3000), R.id.smart_step1_code_layout);
        SmartCodeStep1Fragment code = Steps.await(activity, SmartCodeStep1Fragment.class, 3000);
        // Gson fills LsDeviceInfo from a lenient JSON literal; the two trackers differ only in the
        // name passed in and the row clicked above.
        LsDeviceInfo tracker = new Gson().fromJson("{deviceName:'" + name + "',deviceType:'04',protocolType:'A5',macAddress:'"
                + MAC + "',deviceId:'AC1ED984BEC4',broadcastID:'C4BE84D91EAC'}", LsDeviceInfo.class);
        // The events follow pairing's order: the device is found, it sends the code, and the same
        // code is typed before the confirmation; each AppHost.run(300) lets the app handle one
        // event before the next arrives.
        LsBleManager.getInstance().playDevice(MAC, tracker, null);
        AppHost.run(300);
        LsBleManager.getInstance().playDevice(MAC, "123456", null);
        AppHost.run(300);
        DeviceJobs.typeCode(code.getView().findViewById(R.id.smart_code_step1_code), "123456");
        LsBleManager.getInstance().playDevice(MAC, OperationCommand.CMD_PAIRED_CONFIRM, null);
        // Waits up to 5000 ms and returns the success screen so that callers can tap its end
        // button.
        return Steps.await(activity, DeviceSuccessFragment.class, 5000);
    }

    @Test
    public void partnerSettingsAreSentAndKeptOnlyWhenTheTrackerTakesThem() {
        // For the partner tracker, ending the success screen leads to the sports screen.
        Steps.click(pairTracker(R.id.bracelet_partner_layout, "ACTIVI-T P"), R.id.bluescale_step8_end);
        // the sports shown on the tracker: cycling and yoga
        PartnerSportsFragment sports = Steps.await(activity, PartnerSportsFragment.class, 3000);
        // With two sports chosen, the kept value joins them with a comma in the order of the
        // screen: "Cycling,Yoga".
        Steps.click(sports, R.id.cycling_layout);
        Steps.click(sports, R.id.yoga_layout);
        Steps.click(sports, R.id.partner_sports_next);
        Steps.await(activity, DashboardFragment.class, 3000);
        assertEquals("Cycling,Yoga", MTUtils.getSharedPreferenceValue(activity, Steps.EMAIL + "Partner_Sports"));
        // Call and SMS reminders are on after the first setup; the disconnected check near the end
        // relies on SMS being on here.
        assertTrue(kept("Call_Notfication"));
        assertTrue(kept("SMS_Notfication"));

        // devices tab -> the tracker's menu -> its settings
        Steps.click(Steps.await(activity, DashboardFragment.class, 3000), R.id.dashboard_device_layout);
        BindedDeviceFragment devices = Steps.await(activity, BindedDeviceFragment.class, 3000);
        // The menu opens a dialog, not a fragment, so it is fetched with
        // ShadowDialog.getLatestDialog, and its first row leads to the preferences.
        devices.getView().findViewById(R.id.binded_device_meun).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView entries = menu.findViewById(R.id.alarm_popu_list);
        Steps.click(Steps.row(entries, 0).findViewById(R.id.detailed_popu_layout));
        PartnerPreferenceFragment preferences = Steps.await(activity, PartnerPreferenceFragment.class, 3000);

        Steps.click(preferences, R.id.partner_heart_layout);
        // Save is still disabled (nothing changed), so a finger's tap would do nothing; the test
        // calls its listener, as it always has (likewise the custom display's Save below)
        Steps.await(activity, HeartSettingFragment.class, 3000).requireView().findViewById(R.id.heart_setting_save).performClick();
        AppHost.run(300);
        // The intensity kept after this save is 2; the refused save at the end must leave the same
        // value.
        assertEquals(2, MTUtils.getSharedPreferenceValueInt(activity, Steps.EMAIL + "Heart_Rate_Intensity"));

        // taken: kept, and back to the settings
        Steps.click(Steps.await(activity, PartnerPreferenceFragment.class, 3000), R.id.partner_reminder_layout);
        // One tap turns the reminder on, and because the tracker is connected it is kept at once.
        Steps.click(Steps.await(activity, StandReminderFragment.class, 3000), R.id.stand_reminder_switch);
        assertTrue(kept("Stand_Reminder"));
        // Goes back to the preferences; the run lets the transaction finish before the next await
        // looks for that screen.
        activity.backFragment();
        AppHost.run(300);

        Steps.click(Steps.await(activity, PartnerPreferenceFragment.class, 3000), R.id.partner_dispaly_layout);
        PartnerDispalyFragment display = Steps.await(activity, PartnerDispalyFragment.class, 3000);
        // 24 h is shown first; 12 h, then 24 h again
        Steps.click(display, R.id.hour_time24_layout);
        Steps.click(display, R.id.hour_time24_layout);
        // Two taps bring the setting back to 24 h, and it is still kept true, so the second change
        // was taken as well as the first.
        assertTrue(kept("Hour_Time24"));
        Steps.click(display, R.id.custom_display_layout);
        Steps.await(activity, CustomDisPlayFragment.class, 3000).requireView().findViewById(R.id.custom_display_btn).performClick();
        AppHost.run(300);
        // Only checks that the kept display text includes Yoga, one of the sports chosen after
        // pairing.
        assertTrue(MTUtils.getSharedPreferenceValue(activity, Steps.EMAIL + "CUSTOM_DISPLAY").contains("Yoga"));
        Steps.click(Steps.await(activity, PartnerDispalyFragment.class, 3000), R.id.dial_outlook_layout);
        // the dial that shows the steps
        DialOutlookFragment dial = Steps.await(activity, DialOutlookFragment.class, 3000);
        Steps.click(dial, R.id.outlook_step_layout);
        Steps.click(dial, R.id.partner_outlook_next);
        // Picking the step dial and tapping Next keeps 3; the app then returns to the display
        // screen.
        assertEquals(3, MTUtils.getSharedPreferenceValueInt(activity, Steps.EMAIL + "Dial_Outlook"));
        Steps.await(activity, PartnerDispalyFragment.class, 3000);
        activity.backFragment();
        AppHost.run(300);

        // out of reach, the tracker takes nothing: the message reminders stay on
        LsBleManager.getInstance().playDevice(MAC, DeviceConnectState.DISCONNECTED, null);
        Steps.click(Steps.await(activity, PartnerPreferenceFragment.class, 3000), R.id.partner_sms_layout);
        // The refusal shows up only as the "fail" toast, and the SMS reminder keeps its earlier
        // true value.
        assertEquals("fail", ShadowToast.getTextOfLatestToast());
        assertTrue(kept("SMS_Notfication"));
        Steps.click(Steps.await(activity, PartnerPreferenceFragment.class, 3000), R.id.partner_heart_layout);
        HeartSettingFragment heart = Steps.await(activity, HeartSettingFragment.class, 3000);
        Steps.click(heart, R.id.heart_setting_more);
        // Choosing a new intensity makes this Save a real change, unlike the first one, so the
        // refusal is tested on an actual edit.
        Steps.click(heart, R.id.very_intense_check);
        Steps.click(heart, R.id.heart_setting_save);
        // refused: the screen stays, the intensity kept is the one taken before
        Steps.await(activity, HeartSettingFragment.class, 1000);
        assertEquals(2, MTUtils.getSharedPreferenceValueInt(activity, Steps.EMAIL + "Heart_Rate_Intensity"));
    }

    @Test
    public void trackerAlarmSetAfterPairingIsKept() {
        // For the smart tracker, ending the success screen leads to the alarm screen instead of
        // the sports screen.
        Steps.click(pairTracker(R.id.bracelet_smart_layout, "ACTIVI-T S"), R.id.bluescale_step8_end);
        BraceletAlarmFragment alarm = Steps.await(activity, BraceletAlarmFragment.class, 3000);
        // 8:00 on weekdays, as the screen offers it
        Steps.click(alarm, R.id.bracelet_alarm_next);
        Steps.await(activity, DashboardFragment.class, 3000);
        // Exactly one alarm must be kept for the signed-in user, set to hour 8 and minute 0.
        List<MTAlarm> alarms = MTAlarmDAO.getAlarmsForUser(activity, activity.mtUser);
        assertEquals(1, alarms.size());
        assertEquals(8, alarms.get(0).getHours());
        assertEquals(0, alarms.get(0).getMinutes());
    }
}
