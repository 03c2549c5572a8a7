package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.health.connect.client.HealthConnectClient;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.GoogleHealthFragment;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * J39: Health Connect as far as its real client runs here. On Android 14+ Health Connect is a
 * system service, which Robolectric does not publish: HealthConnectClient.getSdkStatus answers
 * SDK_UNAVAILABLE, so the app marks health data unsupported at start, GoogleHealthFragment stops
 * after its title (no client, no permission request), and the dashboard's getHealth* readers
 * return before reading.
 */
@RunWith(RobolectricTestRunner.class)
public class J39HealthConnectTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void withoutTheServiceTheLinkStopsAtTheAvailabilityCheck() throws Exception {
        host = AppHost.start();
        StoredAccount.store(host, "alice@example.com");
        MainActivity activity = (MainActivity) host.launch();
        assertEquals(HealthConnectClient.SDK_UNAVAILABLE, HealthConnectClient.getSdkStatus(activity));
        assertFalse("the start's check marks health data unsupported", activity.supportHealth);

        StoredAccount.click(StoredAccount.shown(activity, DashboardFragment.class), R.id.dashboard_user_layout);
        RecyclerView preferences = StoredAccount.shown(activity, AccountInfomationFragment.class).requireView()
                .findViewById(R.id.user_preferences_list);
        assertTrue(StoredAccount.texts(StoredAccount.row(preferences, 7)).contains(activity.getString(R.string.health_connect_title)));
        StoredAccount.clickRow(preferences, 7);
        GoogleHealthFragment link = StoredAccount.shown(activity, GoogleHealthFragment.class);
        assertNotNull(link);
        assertEquals(activity.getString(R.string.health_connect_name_app_1),
                ((TextView) link.requireView().findViewById(R.id.userinf_common_title)).getText().toString());
        assertNull("no client without the service", link.getHealthConnectClient());
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // what the start asked for (Bluetooth)
        }
        StoredAccount.click(link, R.id.googlehealth_btn);
        assertNull("no permission request is started", Shadows.shadowOf(activity).getNextStartedActivity());

        // the dashboard's Health Connect readers run half a minute after start and read nothing
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        AppHost.run(1000);
        assertTrue(host.server.records("weight", "alice@example.com").isEmpty());
    }
}
