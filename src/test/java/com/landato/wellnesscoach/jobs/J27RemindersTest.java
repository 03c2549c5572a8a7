/*
 * Covers tracker alarms through the UI and the coaching reminder by calling its receiver directly.
 * The alarm tests start their own AppHost in signInWithTracker, which registers a tracker on the
 * server for a freshly stored user before launching, and the host is stopped after each test when
 * one was started. Alarms are read back from the local database through MTAlarmDAO for the
 * signed-in user. openAlarmsOfTracker reaches the tracker's alarm entry, which opens the editor
 * when there is no alarm yet and the list when there is one. The coaching test needs neither host
 * nor activity.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.fragment.AlarmListFragment;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.SetAlarmFragment;
import com.landato.wellnesscoach.receivers.MTCoachingReceiver;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * J27: the alarms of a paired activity tracker, set, listed, switched off and deleted from
 * Devices > the tracker's menu; and the coaching reminder that MTCoachingReceiver turns into a
 * notification on its own day only.
 */
@RunWith(RobolectricTestRunner.class)
public class J27RemindersTest {

    /**
     * Started by signInWithTracker instead of by a rule, so the coaching test runs without one; it
     * stays null there, which stop checks.
     */
    private AppHost host;
    private MainActivity activity;

    @After
    public void stop() {
        if (host != null) host.stop();
    }

    /** Signs in with a tracker paired earlier (held by the server), so the dashboard syncs it. */
    private void signInWithTracker(String name) throws Exception {
        host = AppHost.start();
        // A type 04 device with protocol A5 at a fixed address; that address is what the send log
        // is searched for later.
        Steps.post("devices/create", "token", Steps.store().getToken(),
                "device_name", name, "device_type", "04", "device_address", "AA:BB:CC:DD:EE:01",
                "device_id", "A1B2C3", "protocol_type", "A5");
        activity = Steps.launch(host);
    }

    /** Devices > the tracker's menu > "Set the alarm". */
    private void openAlarmsOfTracker() {
        Steps.click(Steps.shown(activity, DashboardFragment.class), R.id.dashboard_device_layout);
        BindedDeviceFragment devices = Steps.shown(activity, BindedDeviceFragment.class);
        Steps.click(devices, R.id.binded_device_meun);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Row 0 of the menu dialog's list is the alarm entry.
        Steps.click(Steps.row(sheet.findViewById(R.id.alarm_popu_list), 0).findViewById(R.id.detailed_popu_layout));
    }

    private List<MTAlarm> alarms() {
        // May return null as well as an empty list; the delete checks accept both.
        return MTAlarmDAO.getAlarmsForUser(activity, activity.mtUser);
    }

    @Test
    public void trackerAlarmSetListedSwitchedOffAndDeleted() throws Exception {
        signInWithTracker("405A0");
        openAlarmsOfTracker();
        SetAlarmFragment set = Steps.shown(activity, SetAlarmFragment.class);
        assertNotNull("no alarm yet: the editor opens", set);
        // Dragging the minute picker 30 steps is what gives the saved 8:30.
        Steps.drag(set.requireView().findViewById(R.id.set_alarm_min), 30);
        Steps.click(set, R.id.set_alarm_btn);

        assertEquals(1, alarms().size());
        MTAlarm saved = alarms().get(0);
        assertEquals("8:30", saved.getTime());
        assertEquals(MTAlarm.RECURRENCY_WEEKS, saved.getRepeat());
        assertTrue(saved.isActive());

        openAlarmsOfTracker();
        AlarmListFragment list = Steps.shown(activity, AlarmListFragment.class);
        assertNotNull("with an alarm the list opens", list);
        RecyclerView rows = list.requireView().findViewById(R.id.alarm_list);
        String row = Steps.lines(Steps.row(rows, 0));
        // Saved as 8:30 but listed as 8h30; the default weekly repeat is shown as the five
        // weekdays.
        assertTrue(row, row.contains("8h30"));
        assertTrue(row, row.contains("Mon,Tue,Wed,Thu,Fri"));

        // The switch only deactivates the alarm; it stays in the database.
        Steps.click(Steps.row(rows, 0).findViewById(R.id.alarm_item_switch));
        assertFalse(alarms().get(0).isActive());

        // Tapping the row opens the editor for that alarm; its delete asks first, and the negative
        // button confirms.
        Steps.click(Steps.row(rows, 0));
        SetAlarmFragment edit = Steps.shown(activity, SetAlarmFragment.class);
        Steps.click(edit, R.id.userinf_common_delete);
        Steps.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppHost.run(500);
        assertTrue(alarms() == null || alarms().isEmpty());
    }

    @Test
    public void aDayIsNeededAndFourAlarmsAtMost() throws Exception {
        // this tracker takes alarms on chosen days
        signInWithTracker("ACTIVI-T S");
        openAlarmsOfTracker();
        SetAlarmFragment set = Steps.shown(activity, SetAlarmFragment.class);
        Steps.click(set, R.id.set_alarm_layout);
        Dialog days = ShadowDialog.getLatestDialog();
        RecyclerView week = days.findViewById(R.id.alarm_popu_list);
        // Clicking rows 0 to 4 leaves no day chosen, as the empty-repeat text and the unsaved
        // alarm below show, so these clicks untick days that were already ticked.
        for (int day = 0; day < 5; day++) {
            Steps.row(week, day).findViewById(R.id.week_checkbox).performClick();
        }
        // The choice is read only after the dialog is dismissed and the app has run briefly.
        days.dismiss();
        AppHost.run(300);
        Steps.click(set, R.id.set_alarm_btn);
        assertEquals(activity.getString(R.string.onboarding_profile_alarme_repeat_empty),
                ((TextView) set.requireView().findViewById(R.id.set_alarm_day)).getText().toString());
        assertTrue("no day: not saved", alarms() == null || alarms().isEmpty());

        Steps.click(set, R.id.set_alarm_layout);
        days = ShadowDialog.getLatestDialog();
        // Row 5 is Saturday, saved as the repeat day Sat with the daily recurrence type.
        Steps.row(days.findViewById(R.id.alarm_popu_list), 5).findViewById(R.id.week_checkbox).performClick();
        days.dismiss();
        AppHost.run(300);
        // Clearing the log first means only the send for this save can match the tracker's
        // address.
        ShadowLog.clear();
        Steps.click(set, R.id.set_alarm_btn);
        assertEquals(1, alarms().size());
        assertTrue("the first alarm is sent to the tracker", ShadowLog.getLogsForTag("onSuccess: ").stream()
                .anyMatch(log -> log.msg.contains("AA:BB:CC:DD:EE:01")));
        assertEquals(MTAlarm.RECURRENCY_DAY, alarms().get(0).getRepeat());
        assertEquals("Sat", alarms().get(0).getRepeatDay());

        openAlarmsOfTracker();
        AlarmListFragment list = Steps.shown(activity, AlarmListFragment.class);
        // Three more alarms added from the list's button make four; after the fourth the list is
        // still visible and its add button is disabled.
        for (int added = 2; added <= 4; added++) {
            Steps.click(list, R.id.alarm_list_btn);
            Steps.click(Steps.shown(activity, SetAlarmFragment.class), R.id.set_alarm_btn);
            AppHost.run(300);
        }
        assertEquals(4, alarms().size());
        assertTrue(list.isVisible());
        assertFalse("four alarms: no more", list.requireView().findViewById(R.id.alarm_list_btn).isEnabled());
    }

    /** The reminder as AlarmManager delivers it to the receiver. */
    private static Intent reminder(long time) {
        Context app = RuntimeEnvironment.getApplication();
        // The time extra is the reminder's moment in milliseconds; userId is a fixed value.
        return new Intent(app, MTCoachingReceiver.class).putExtra("time", time).putExtra("userId", "1001");
    }

    @Test
    public void coachingReminderNotifiesOnItsOwnDayOnly() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MTCoachingReceiver receiver = new MTCoachingReceiver();

        // 26 hours back always falls on an earlier calendar day whatever the time now; the intent
        // without extras is the other case that must post nothing.
        receiver.onReceive(app, reminder(System.currentTimeMillis() - 26L * 3600 * 1000));
        receiver.onReceive(app, new Intent(app, MTCoachingReceiver.class));
        assertEquals("a reminder of another day, or none, posts nothing", 0, Shadows.shadowOf(nm).size());

        // The current time is the reminder's own day, so exactly one notification is posted, with
        // the app name as title and the notification text as content.
        receiver.onReceive(app, reminder(System.currentTimeMillis()));
        List<Notification> posted = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.app_name), Shadows.shadowOf(posted.get(0)).getContentTitle());
        assertEquals(app.getString(R.string.notification_msg), Shadows.shadowOf(posted.get(0)).getContentText());
    }
}
