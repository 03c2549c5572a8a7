/*
 * Schedules, fires and cancels coaching reminders through AlarmManager. activateAlarm registers a
 * broadcast to this receiver that carries the alarm time and user id under a request code. When
 * that broadcast fires, onReceive checks that the alarm falls on the current calendar day, wakes
 * the screen briefly and posts a notification that opens MainActivity with the user id, time and
 * synced device count. desactivateAlarm cancels broadcasts whose request codes are alarm ids
 * joined with a digit suffix, for one alarm or for every stored alarm of the activity's user.
 * onReceive and activateAlarm log and swallow any exception.
 */
package com.landato.wellnesscoach.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * This receiver is called when a coaching alarm fires and posts a notification
 * if the alarm belongs to today.
 */
public class MTCoachingReceiver extends BroadcastReceiver {

    /**
     * Runs for each fired coaching alarm. Missing extras make getExtras() return null, and that
     * exception, like any other here, is logged by the final catch, so no notification is posted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Get the number of synchronized devices.
            int devicesCount = MTUtils.getSharedPreferenceValueInt(context, "devices_sync");
            final long time = intent.getExtras().getLong("time");
            final String userId = intent.getExtras().getString("userId");
            // Get today date
            Date myAlarmTime = new Date(time);
            Date myDate = new Date();
            // Both times are cut to day, month and year in the default time zone, so only the
            // calendar day is compared; an alarm set for 23:50 but delivered at 00:10 is dropped.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy");
            String todayDate = simpleDateFormat.format(myDate);
            String alarmDate = simpleDateFormat.format(myAlarmTime);
            if (!alarmDate.equals(todayDate))
                return;

            // Create a notification.
            String text = context.getResources().getString(R.string.notification_msg);
            int icon = R.drawable.icon;

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // A distinct action makes this Intent unequal to earlier ones under
            // Intent.filterEquals, so request code 0 below still yields a new PendingIntent and
            // each notification keeps its own extras.
            notificationIntent.setAction(context.getPackageName() + System.currentTimeMillis());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("userId", userId);
            notificationIntent.putExtra("timestamp", time);
            notificationIntent.putExtra("devicesCount", devicesCount);

            PendingIntent contentIntent;
            // From API 31 add FLAG_IMMUTABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                // FLAG_UPDATE_CURRENT only matters if a matching PendingIntent exists, which the
                // unique action above makes unlikely.
                contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Turns the screen on as the alarm fires; the 5000 ms timeout releases the lock by
            // itself, so no release call follows.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
            wl.acquire(5000);

            Notification.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating the "coaching" channel again on later alarms leaves an existing
                // channel's user settings unchanged.
                NotificationChannel channel = new NotificationChannel("coaching", context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                mBuilder = new Notification.Builder(context, "coaching");
            } else {
                mBuilder = new Notification.Builder(context);
            }
            mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
            mBuilder.setContentText(text);
            mBuilder.setSmallIcon(icon);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            Notification notification = mBuilder.build();

            // Random identifier for each notification.
            Date d = new Date();
            // The first int from a time-seeded Random differs between notifications posted in
            // different milliseconds, so a new notification does not replace an unread one.
            final Random random = new Random(d.getTime());

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(random.nextInt(), notification);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }
    }

    /**
     * Schedules a coaching notification at the given time.
     *
     * @param context     of the activity.
     * @param myAlarmTime time of the alarm.
     * @param userId      user the notification is for.
     */
    public static void activateAlarm(Context context, Date myAlarmTime, String userId) {
        // A null time schedules nothing, and a past time returns early instead of firing at once.
        if (myAlarmTime != null) {
            try {
                long alarmTime = myAlarmTime.getTime();
                if (alarmTime < System.currentTimeMillis())
                    return;

                // Get the notification ID.
                int id = MTUtils.getIdNotifCoaching(context);
                // Create a new PendingIntent and add it to the AlarmManager.
                AlarmManager am = (AlarmManager) context.
                        getSystemService(Context.ALARM_SERVICE);
                // onReceive reads "time" and "userId" back; "idNotif" is only carried along. The
                // id is also the request code, so reusing an id matches the earlier PendingIntent:
                // below API 31 its extras are refreshed, from API 31 the old extras are kept.
                Intent intent = new Intent(context, MTCoachingReceiver.class);
                intent.putExtra("time", myAlarmTime.getTime());
                intent.putExtra("idNotif", id);
                intent.putExtra("userId", userId);
                PendingIntent pendingIntent;
                // From API 31 add FLAG_IMMUTABLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set replaces any
                // alarm already registered for an equal PendingIntent.
                am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }
        }
    }

    /**
     * Desactivates an alarm, or all alarms of the current user when none is given.
     *
     * @param context     The main activity.
     * @param alarmToKill The alarm to desactivate.
     */
    public static void desactivateAlarm(MainActivity context, MTAlarm alarmToKill) {
        // Cancelling needs only the same component and request code, because extras are ignored
        // when PendingIntents are compared.
        if (alarmToKill != null)
            for (int i = 1; i <= 7; i++) {
                // The alarm id and suffix are joined as text: id 42 with i = 5 gives "425", so
                // 425. parseInt throws if the joined digits exceed the int range, and nothing here
                // catches it.
                int idPendingIntent = Integer.parseInt(String.valueOf(alarmToKill.getIdAlarm())
                        + String.valueOf(i));

                AlarmManager am = (AlarmManager) context.
                        getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, MTCoachingReceiver.class);
                PendingIntent pendingIntent;
                // From API 31 add FLAG_IMMUTABLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(context, idPendingIntent, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, idPendingIntent, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Cancelling a PendingIntent that has no registered alarm does nothing.
                am.cancel(pendingIntent);
            }
        else {
            // With no alarm given, every stored alarm of the activity's mtUser is cancelled; a
            // null or empty list changes nothing.
            ArrayList<MTAlarm> userMTAlarms = MTAlarmDAO.getAlarmsForUser(context, context.mtUser);
            if (userMTAlarms != null && userMTAlarms.size() > 0) {
                for (MTAlarm alarmToCancel : userMTAlarms) {
                    // This loop also tries suffix 0, so each alarm gets eight request codes here
                    // against seven in the single-alarm branch.
                    for (int i = 0; i <= 7; i++) {
                        int idPendingIntent = Integer.parseInt(String.valueOf(alarmToCancel.getIdAlarm())
                                + String.valueOf(i));

                        AlarmManager am = (AlarmManager) context.
                                getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(context, MTCoachingReceiver.class);
                        PendingIntent pendingIntent;
                        // From API 31 add FLAG_IMMUTABLE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(context, idPendingIntent, intent, PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(context, idPendingIntent, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        am.cancel(pendingIntent);
                    }
                }
            }
        }
    }
}
