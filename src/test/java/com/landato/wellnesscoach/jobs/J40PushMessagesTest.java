package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WelcomeActivity;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.WelcomeFragment;
import com.landato.wellnesscoach.receivers.MyFirebaseMessagingService;
import com.landato.wellnesscoach.receivers.MyWorker;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * J40: a push message handled by MyFirebaseMessagingService (a notification while the app is in
 * the background, none in front; MyWorker run; the app told of new data) and the device token the
 * app holds, sent to the server at log-in and, when Firebase renews it, to User/SetAccessToken.
 */
@RunWith(RobolectricTestRunner.class)
public class J40PushMessagesTest {

    @Rule
    public final AppHost host = new AppHost();
    private Context app;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A data message as Firebase hands it to the app's messaging service. */
    static void push(String title, String body) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("123@gcm.googleapis.com").addData("title", title).addData("body", body).build());
        AppHost.run(500);
    }

    @Test
    public void messageInBackgroundNotifiesAndRunsTheWorker() throws Exception {
        // the app was opened, then left with the home button
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop();
        // WorkManager outlives a test here, so earlier runs' work is counted first
        int before = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get().size();
        push("New weighing", "Your scale sent 61.2 kg");

        List<Notification> posted = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New weighing", Shadows.shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Your scale sent 61.2 kg", Shadows.shadowOf(posted.get(0)).getContentText());
        assertEquals(WelcomeActivity.class.getName(), Shadows.shadowOf(posted.get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(before + 1, work.size());
        for (WorkInfo run : work) assertEquals(WorkInfo.State.SUCCEEDED, run.getState());
    }

    @Test
    public void messageInFrontTellsTheAppWithoutNotification() throws Exception {
        MainActivity activity = Steps.signedIn(host);
        push("New weighing", "Your scale sent 61.2 kg");

        assertEquals(0, Shadows.shadowOf(notifications).size());
        assertEquals("the new data reached the app", 1, activity.postWeightTime);
        assertEquals(1, MTUtils.getSharedPreferenceValueInt(app, "WeightTime" + activity.version));
    }

    @Test
    public void messageAfterTheStartScreenHandsOverShowsNoNotification() throws Exception {
        // a first start: the start screen opens the main one after 5 s and finishes; Android
        // pauses it, starts the main one, then stops it
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppHost.later(5000);
        Intent next = Shadows.shadowOf(welcome.get()).getNextStartedActivity();
        welcome.pause();
        Robolectric.buildActivity(MainActivity.class, next).setup();
        welcome.stop();
        push("New weighing", "Your scale sent 61.2 kg");

        assertEquals(0, Shadows.shadowOf(notifications).size());
    }

    @Test
    public void deviceTokenSentAtLogIn() throws Exception {
        Steps.post("user/add", "email", "bob@example.com", "password", Steps.PASSWORD);
        // the token Firebase gave on an earlier run, kept by the app
        MTUtils.setSharedPreferenceValue(app, "DeviceToken", "fcm-device-token-1");
        MainActivity activity = (MainActivity) host.launch();
        Steps.logIn(activity, "bob@example.com", Steps.PASSWORD);

        assertEquals("fcm-device-token-1", host.server.lastForm("user/login").get("devicetoken"));
        assertEquals("Android", host.server.lastForm("user/login").get("operatingSystem"));
        assertNotNull(Steps.shown(activity, DashboardFragment.class));
    }

    @Test
    public void renewedDeviceTokenSentToSetAccessToken() throws Exception {
        Steps.store();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-device-token-2");
        AppHost.run(1500);

        assertEquals("fcm-device-token-2", host.server.account(Steps.EMAIL).get("accessTokenByOther"));
    }

    @Test
    public void tokenBeforeTheFirstStartTouchesNoDatabase() throws Exception {
        // on a fresh install Firebase's first token can come before the app has copied its database
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-device-token-3");
        AppHost.run(500);
        assertEquals("[]", ownDatabases());

        MainActivity activity = (MainActivity) host.launch();
        assertTrue(Steps.shown(activity) instanceof WelcomeFragment);
        assertTrue("only this version's database, no older one to patch",
                ownDatabases().matches("\\[landato_[0-9.]+\\.sqlite\\]"));
    }

    /** The app's own database files; Firebase keeps databases of its own beside them. */
    private String ownDatabases() {
        return Arrays.stream(app.databaseList()).filter(name -> name.startsWith("landato")).collect(Collectors.toList()).toString();
    }
}
