package com.landato.wellnesscoach;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import androidx.startup.InitializationProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.landato.wellnesscoach.activity.WelcomeActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.server.StandInServer;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part for the tests and the start example: starts the manifest's library
 * providers as Android does at process start (Robolectric creates manifest providers only on
 * first use) and the sticky connectivity broadcast, runs the server stand-in on a free loopback
 * port with kApiHost pointed at it, and launches the app from its launcher activity.
 */
public final class AppHost {

    public final StandInServer server;

    private AppHost(StandInServer server) {
        this.server = server;
    }

    public static AppHost start() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.landato.wellnesscoach.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.landato.wellnesscoach.androidx-startup");
        // Android keeps the last connectivity change as a sticky broadcast, which a receiver
        // registered for it gets at once (BaseActivity learns so that it is online).
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInServer server = StandInServer.start();
        ApiConstants.kApiHost = server.baseUrl();
        return new AppHost(server);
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

    public void stop() {
        server.stop();
    }
}
