package com.landato.wellnesscoach;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import androidx.startup.InitializationProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.landato.wellnesscoach.a6bluetooth.BluetoothProtocol;
import com.landato.wellnesscoach.activity.WelcomeActivity;
import com.landato.wellnesscoach.bluetooth.ThermometerHelper;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.server.StandInServer;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part for the tests and the start example: starts the manifest's library
 * providers as Android does at process start (Robolectric creates manifest providers only on
 * first use) and the sticky connectivity broadcast, runs the server stand-in on a free loopback
 * port with kApiHost pointed at it, and launches the app from its launcher activity. A test
 * class holds it as a rule ({@code @Rule public final AppHost host = new AppHost();}), which
 * starts it before each test and stops it after; {@link #start()} starts it outside a rule.
 * With -Djobs.log=true the app's log goes to the console.
 */
public final class AppHost extends ExternalResource {

    public StandInServer server;

    public static AppHost start() throws Exception {
        AppHost host = new AppHost();
        host.before();
        return host;
    }

    @Override
    protected void before() throws Exception {
        if (Boolean.getBoolean("jobs.log")) ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.landato.wellnesscoach.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.landato.wellnesscoach.androidx-startup");
        // Android keeps the last connectivity change as a sticky broadcast, which a receiver
        // registered for it gets at once (BaseActivity learns so that it is online).
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        server = StandInServer.start();
        ApiConstants.kApiHost = server.baseUrl();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Runs the main looper for the given time, letting posted work and HTTP callbacks run. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs what the app posted to the main thread, without moving its clock. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the app's clock run on by the given time, running what falls due. */
    public static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Launches WelcomeActivity and returns the activity it opens once its steps are done. */
    public Activity launch() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            run(100);
            next = Shadows.shadowOf(welcome).getNextStartedActivity();
        }
        if (next == null) return welcome;
        try {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(c, next).setup().get();
            run(500);
            return shown;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the run as the app's process would end: the server goes, and so do the Bluetooth
     * singletons (the A6 link, the thermometer's helper), which the next test's run would otherwise find. */
    public void stop() {
        server.stop();
        BluetoothProtocol.destroyInstance();
        try {
            Field thermometer = ThermometerHelper.class.getDeclaredField("instance");
            thermometer.setAccessible(true);
            thermometer.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
