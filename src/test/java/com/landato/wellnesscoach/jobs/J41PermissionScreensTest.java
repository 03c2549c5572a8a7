/*
 * Robolectric tests that walk the location and notification-access screens. Two tests start the
 * app through AppHost and reach a screen by tapping or relaunching. The other two build
 * SystemNoticationActivity or query the package manager with no host at all, so host stays null
 * there. Activities the app starts are not run by Robolectric: nextStarted pulls their intents off
 * the shadow activity's queue, and the test builds the screen it needs from the captured intent.
 * Permission answers are either faked through Steps.allowAskedPermissions or delivered by hand to
 * onRequestPermissionsResult.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.widget.TextView;

import com.calrovia.ble.message.NotificationService;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.LocationActivity;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.SystemNoticationActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.LocationPermissionFragment;
import com.landato.wellnesscoach.fragment.PairDeviceListFragment;
import com.landato.wellnesscoach.fragment.TensioStep1Fragment;
import com.landato.wellnesscoach.receivers.NLService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * J41: the location screens (LocationPermissionFragment on the way to pairing, LocationActivity
 * over the dashboard) ask for location and go on once it is allowed; the notification screen
 * (SystemNoticationActivity) sends the user to the notification access settings until the
 * app's listener is enabled; the app's notification listeners are there for the system to bind.
 */
@RunWith(RobolectricTestRunner.class)
public class J41PermissionScreensTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Set only by the tests that start the app; the notification tests leave it null.
     */
    private AppHost host;

    /**
     * Runs after every test, so a host left running by one test is stopped before the next.
     */
    @After
    public void stop() {
        // The null check lets the tests that never start a host pass through.
        if (host != null) host.stop();
    }

    /**
     * Takes started intents off the activity's queue one at a time until one names this class, and
     * returns it, or null once the queue is empty. Intents with no component, such as action-only
     * ones, and intents for other classes are consumed on the way, so a later
     * getNextStartedActivity no longer sees them.
     */
    private static Intent nextStarted(Activity activity, String className) {
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            // The component check comes first because implicit intents carry no component.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(className)) return next;
        }
        return null;
    }

    @Test
    public void locationScreenOnTheWayToPairingGoesOnOnceAllowed() throws Exception {
        // Starts the app for this test only; stop() tears it down afterwards.
        host = AppHost.start();
        MainActivity activity = Steps.signedIn(host);
        Steps.click(Steps.shown(activity, DashboardFragment.class), R.id.dashboard_device_layout);
        Steps.click(Steps.shown(activity, BindedDeviceFragment.class), R.id.binded_device_next);
        PairDeviceListFragment kinds = Steps.shown(activity, PairDeviceListFragment.class);
        Steps.click(Steps.row(kinds.requireView().findViewById(R.id.registe_device_list), 2));

        LocationPermissionFragment location = Steps.shown(activity, LocationPermissionFragment.class);
        assertNotNull("location not allowed: the location screen comes first", location);
        assertEquals(activity.getString(R.string.pairing_weight_localisation_title),
                ((TextView) location.requireView().findViewById(R.id.common_title)).getText().toString());
        // Cancel does not leave the screen: it opens WebViewActivity with the gps_help text in its
        // "content" extra.
        Steps.click(location, R.id.bluescale_step1_cancel);
        Intent help = nextStarted(activity, WebViewActivity.class.getName());
        assertEquals(activity.getString(R.string.gps_help), help.getStringExtra("content"));

        Steps.click(location, R.id.bluescale_step1_next);
        // List.of on both sides compares order as well as contents, so asking for coarse before
        // fine would fail here.
        assertEquals(List.of(LOCATION), List.of(Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Grants what was asked and calls back with an all-zero result array, which is
        // PERMISSION_GRANTED for each entry.
        Steps.allowAskedPermissions(activity);
        assertNotNull("allowed: the blood pressure monitor's pairing follows",
                Steps.shown(activity, TensioStep1Fragment.class));
        // Once pairing has moved on, the location fragment is no longer visible.
        assertFalse(location.isVisible());
    }

    @Test
    public void locationActivityOverTheDashboardClosesOnceAllowed() throws Exception {
        host = AppHost.start();
        // The device is recorded on the server for the account Steps.store() has just stored, so
        // the app finds it when it syncs after launch.
        Steps.post("devices/create", "token", Steps.store().getToken(), "device_name", "405A0",
                "device_type", "04", "device_address", "AA:BB:CC:DD:EE:01", "device_id", "T1", "protocol_type", "A5");
        // the first start shows the quick-start tour; the next one finds the paired tracker
        // and no location permission
        host.launch();
        // Lets the first launch's posted work finish before launching again.
        AppHost.run(2000);
        MainActivity again = (MainActivity) host.launch();
        // The same wait for the second launch, after which its start of LocationActivity is on the
        // queue.
        AppHost.run(2000);
        // The intent for LocationActivity may come after other started intents; nextStarted skips
        // those.
        Intent asked = nextStarted(again, LocationActivity.class.getName());
        assertNotNull(asked);
        // setup() drives the activity through create, start and resume, so its views and listeners
        // are ready to tap.
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, asked).setup().get();
        assertEquals(screen.getString(R.string.pairing_weight_localisation_title),
                ((TextView) screen.findViewById(R.id.common_title)).getText().toString());

        // The tap makes the screen ask for location.
        screen.findViewById(R.id.bluescale_step1_next).performClick();
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The refusal is delivered by hand with both entries denied, using the request code as
        // given.
        screen.onRequestPermissionsResult(0x1001, LOCATION, refused);
        assertFalse("refused: the screen stays", screen.isFinishing());
        screen.findViewById(R.id.bluescale_step1_next).performClick();
        // The second tap asks again; allowAskedPermissions answers with the request code the
        // activity actually used.
        Steps.allowAskedPermissions(screen);
        assertTrue(screen.isFinishing());
    }

    /** SystemNoticationActivity as the end of an A5 tracker's pairing starts it. */
    private static ActivityController<SystemNoticationActivity> notificationScreen() {
        // Built fresh for each call, so every call gets an activity with its own started-intent
        // queue.
        return Robolectric.buildActivity(SystemNoticationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SystemNoticationActivity.class)).setup();
    }

    @Test
    public void notificationScreenWaitsForTheListenerToBeEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        // The listener's flattened component, package and class joined by "/", as entries in the
        // enabled-listeners setting are written.
        String ours = app.getPackageName() + "/" + NotificationService.class.getName();

        // Only another app's listener is enabled, so the screen must stay open rather than finish.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "com.other.app/com.other.app.Listener");
        ActivityController<SystemNoticationActivity> controller = notificationScreen();
        SystemNoticationActivity screen = controller.get();
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.pairing_activity_partner_notification),
                ((TextView) screen.findViewById(R.id.common_title)).getText().toString());
        screen.findViewById(R.id.bluescale_step1_next).performClick();
        // Next opens the system's notification-listener settings by action, not by component.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, Shadows.shadowOf(screen).getNextStartedActivity().getAction());

        // the user enables the app's listener there and comes back
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "com.other.app/com.other.app.Listener:" + ours);
        // Pausing and resuming stands in for the user returning from settings; the setting now
        // holds our entry after a ":" separator, and it is read again on resume.
        controller.pause().resume();
        // With the listener enabled, the screen goes on to MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // skipping goes on with the dashboard's menu value
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        // An empty setting means no listener is enabled, so the fresh screen stays and can be
        // skipped.
        SystemNoticationActivity skipped = notificationScreen().get();
        skipped.findViewById(R.id.bluescale_step1_cancel).performClick();
        Intent next = Shadows.shadowOf(skipped).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells an absent extra apart from the value 1 the skip passes on.
        assertEquals(1, next.getIntExtra("SystemNotifcation", -1));
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void notificationListenersAreThereForTheSystemToBind() {
        Application app = RuntimeEnvironment.getApplication();
        // Lists every service in the app's own package that answers the notification-listener
        // action, as the system would find them to bind.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        List<String> listeners = new ArrayList<>();
        for (ResolveInfo info : found) {
            // Each listener must be guarded by the bind permission; the system binds only a
            // listener declared this way.
            assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, info.serviceInfo.permission);
            listeners.add(info.serviceInfo.name);
        }
        // The found names go into the failure message, so a failing run shows which listeners were
        // declared.
        assertTrue(listeners.toString(), listeners.contains(NLService.class.getName()));
        assertTrue(listeners.toString(), listeners.contains(NotificationService.class.getName()));
    }
}
