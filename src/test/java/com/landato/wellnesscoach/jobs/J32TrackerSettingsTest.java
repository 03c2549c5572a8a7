package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.google.gson.Gson;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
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

import org.junit.After;
import org.junit.Before;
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

    private static final String MAC = "C4:BE:84:D9:1E:AC";
    private DeviceJobs app;

    @Before
    public void signIn() throws Exception {
        app = new DeviceJobs().signedIn();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    private boolean kept(String setting) {
        return MTUtils.getSharedPreferenceValueBoolean(app.activity, DeviceJobs.EMAIL + setting);
    }

    /** Pairs the tracker of this name by the code it shows, up to DeviceSuccess. */
    private DeviceSuccessFragment pairTracker(int kind, String name) {
        app.tapRow(app.openPairing(), R.id.registe_device_list, 1);
        app.tap(app.await(SelectBraceletFragment.class, 3000), kind);
        app.tap(app.await(SmartStep1Fragment.class, 3000), R.id.smart_step1_code_layout);
        SmartCodeStep1Fragment code = app.await(SmartCodeStep1Fragment.class, 3000);
        LsDeviceInfo tracker = new Gson().fromJson("{deviceName:'" + name + "',deviceType:'04',protocolType:'A5',macAddress:'"
                + MAC + "',deviceId:'AC1ED984BEC4',broadcastID:'C4BE84D91EAC'}", LsDeviceInfo.class);
        LsBleManager.getInstance().playDevice(MAC, tracker, null);
        AppHost.run(300);
        LsBleManager.getInstance().playDevice(MAC, "123456", null);
        AppHost.run(300);
        ViewGroup boxes = code.getView().findViewById(R.id.smart_code_step1_code);
        int digit = 0;
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof EditText) ((EditText) boxes.getChildAt(i)).setText("" + (++digit));
        }
        LsBleManager.getInstance().playDevice(MAC, OperationCommand.CMD_PAIRED_CONFIRM, null);
        return app.await(DeviceSuccessFragment.class, 5000);
    }

    @Test
    public void partnerSettingsAreSentAndKeptOnlyWhenTheTrackerTakesThem() {
        app.tap(pairTracker(R.id.bracelet_partner_layout, "ACTIVI-T P"), R.id.bluescale_step8_end);
        // the sports shown on the tracker: cycling and yoga
        PartnerSportsFragment sports = app.await(PartnerSportsFragment.class, 3000);
        app.tap(sports, R.id.cycling_layout);
        app.tap(sports, R.id.yoga_layout);
        app.tap(sports, R.id.partner_sports_next);
        app.await(DashboardFragment.class, 3000);
        assertEquals("Cycling,Yoga", MTUtils.getSharedPreferenceValue(app.activity, DeviceJobs.EMAIL + "Partner_Sports"));
        assertTrue(kept("Call_Notfication"));
        assertTrue(kept("SMS_Notfication"));

        // devices tab -> the tracker's menu -> its settings
        app.tap(app.await(DashboardFragment.class, 3000), R.id.dashboard_device_layout);
        BindedDeviceFragment devices = app.await(BindedDeviceFragment.class, 3000);
        devices.getView().findViewById(R.id.binded_device_meun).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView entries = menu.findViewById(R.id.alarm_popu_list);
        DeviceJobs.layOut(entries);
        entries.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detailed_popu_layout).performClick();
        AppHost.run(300);
        PartnerPreferenceFragment preferences = app.await(PartnerPreferenceFragment.class, 3000);

        app.tap(preferences, R.id.partner_heart_layout);
        app.tap(app.await(HeartSettingFragment.class, 3000), R.id.heart_setting_save);
        assertEquals(2, MTUtils.getSharedPreferenceValueInt(app.activity, DeviceJobs.EMAIL + "Heart_Rate_Intensity"));

        // taken: kept, and back to the settings
        app.tap(app.await(PartnerPreferenceFragment.class, 3000), R.id.partner_reminder_layout);
        app.tap(app.await(StandReminderFragment.class, 3000), R.id.stand_reminder_switch);
        assertTrue(kept("Stand_Reminder"));
        app.activity.backFragment();
        AppHost.run(300);

        app.tap(app.await(PartnerPreferenceFragment.class, 3000), R.id.partner_dispaly_layout);
        PartnerDispalyFragment display = app.await(PartnerDispalyFragment.class, 3000);
        // 24 h is shown first; 12 h, then 24 h again
        app.tap(display, R.id.hour_time24_layout);
        app.tap(display, R.id.hour_time24_layout);
        assertTrue(kept("Hour_Time24"));
        app.tap(display, R.id.custom_display_layout);
        app.tap(app.await(CustomDisPlayFragment.class, 3000), R.id.custom_display_btn);
        assertTrue(MTUtils.getSharedPreferenceValue(app.activity, DeviceJobs.EMAIL + "CUSTOM_DISPLAY").contains("Yoga"));
        app.tap(app.await(PartnerDispalyFragment.class, 3000), R.id.dial_outlook_layout);
        // the dial that shows the steps
        DialOutlookFragment dial = app.await(DialOutlookFragment.class, 3000);
        app.tap(dial, R.id.outlook_step_layout);
        app.tap(dial, R.id.partner_outlook_next);
        assertEquals(3, MTUtils.getSharedPreferenceValueInt(app.activity, DeviceJobs.EMAIL + "Dial_Outlook"));
        app.await(PartnerDispalyFragment.class, 3000);
        app.activity.backFragment();
        AppHost.run(300);

        // out of reach, the tracker takes nothing: the message reminders stay on
        LsBleManager.getInstance().playDevice(MAC, DeviceConnectState.DISCONNECTED, null);
        app.tap(app.await(PartnerPreferenceFragment.class, 3000), R.id.partner_sms_layout);
        assertEquals("fail", ShadowToast.getTextOfLatestToast());
        assertTrue(kept("SMS_Notfication"));
        app.tap(app.await(PartnerPreferenceFragment.class, 3000), R.id.partner_heart_layout);
        HeartSettingFragment heart = app.await(HeartSettingFragment.class, 3000);
        app.tap(heart, R.id.heart_setting_more);
        app.tap(heart, R.id.very_intense_check);
        app.tap(heart, R.id.heart_setting_save);
        // refused: the screen stays, the intensity kept is the one taken before
        app.await(HeartSettingFragment.class, 1000);
        assertEquals(2, MTUtils.getSharedPreferenceValueInt(app.activity, DeviceJobs.EMAIL + "Heart_Rate_Intensity"));
    }

    @Test
    public void trackerAlarmSetAfterPairingIsKept() {
        app.tap(pairTracker(R.id.bracelet_smart_layout, "ACTIVI-T S"), R.id.bluescale_step8_end);
        BraceletAlarmFragment alarm = app.await(BraceletAlarmFragment.class, 3000);
        // 8:00 on weekdays, as the screen offers it
        app.tap(alarm, R.id.bracelet_alarm_next);
        app.await(DashboardFragment.class, 3000);
        List<MTAlarm> alarms = MTAlarmDAO.getAlarmsForUser(app.activity, app.activity.mtUser);
        assertEquals(1, alarms.size());
        assertEquals(8, alarms.get(0).getHours());
        assertEquals(0, alarms.get(0).getMinutes());
    }
}
