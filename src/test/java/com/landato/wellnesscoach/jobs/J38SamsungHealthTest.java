/*
 * Covers the Samsung Health link screen from the app's side. openSamsungHealth signs in, shows
 * SelectApplicationFragment through goFragment, taps its Samsung Health entry and returns the
 * SamsungHealthFragment that opens. Whether the Samsung Health package is present in Robolectric's
 * package manager decides which button the screen enables. Without it, only the download button
 * works and it points to the store. With it, the switch enables the connect button, and the second
 * test then inserts a weighing through HealthDataService and advances the main looper past the
 * dashboard's delayed sync to find that weighing on the server.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.SamsungHealthFragment;
import com.landato.wellnesscoach.fragment.SelectApplicationFragment;
import com.samsung.android.sdk.health.data.HealthDataService;
import com.samsung.android.sdk.health.data.data.HealthDataPoint;
import com.samsung.android.sdk.health.data.request.DataType;
import com.samsung.android.sdk.health.data.request.DataTypes;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J38: Samsung Health linked from its screen (SelectApplicationFragment, which nothing in the app
 * opens, is opened as the app opens its screens) against the Samsung Health stand-in, and the
 * weight Samsung Health holds synced by the dashboard to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class J38SamsungHealthTest {

    /**
     * This package name is used both for the fake installation and in the store link the first
     * test expects.
     */
    private static final String SAMSUNG_HEALTH = "com.sec.android.app.shealth";

    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    private SamsungHealthFragment openSamsungHealth() throws Exception {
        // Each test signs in afresh; the field is set here so the tests can read the activity
        // afterwards.
        activity = Steps.signedIn(host);
        // goFragment is the app's own way of showing a screen, and the 300 ms run lets the
        // transaction settle.
        activity.goFragment(new SelectApplicationFragment());
        AppHost.run(300);
        Steps.click(Steps.shown(activity, SelectApplicationFragment.class), R.id.samsung_health_layout);
        return Steps.shown(activity, SamsungHealthFragment.class);
    }

    @Test
    public void withoutSamsungHealthTheScreenOffersItsDownload() throws Exception {
        SamsungHealthFragment screen = openSamsungHealth();
        // Without the package installed, the connect button is disabled from the start.
        assertFalse(screen.requireView().findViewById(R.id.googlehealth_btn).isEnabled());
        Steps.click(screen, R.id.googlefit_down_btn);
        // Robolectric records the download button's intent instead of starting it, so the test can
        // read it back.
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        // The store link carries the package name as its id.
        assertEquals("market://details?id=" + SAMSUNG_HEALTH, store.getDataString());
    }

    @Test
    public void linkedSamsungHealthWeightSyncedToTheServer() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = SAMSUNG_HEALTH;
        // A PackageInfo holding only a package name is enough for the screen to treat Samsung
        // Health as installed; it has to be registered before the screen opens.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        SamsungHealthFragment screen = openSamsungHealth();
        // When the package is installed, the screen shows its samsung_health_text and disables the
        // download button.
        assertEquals(activity.getString(R.string.samsung_health_text),
                ((TextView) screen.requireView().findViewById(R.id.samsung_health_content)).getText().toString());
        assertFalse(screen.requireView().findViewById(R.id.googlefit_down_btn).isEnabled());

        SwitchCompat link = screen.requireView().findViewById(R.id.samsung_health_switch);
        // Turning the switch on is what enables the connect button.
        link.performClick();
        assertTrue(screen.requireView().findViewById(R.id.googlehealth_btn).isEnabled());
        Steps.click(screen, R.id.googlehealth_btn);
        AppHost.run(500);
        // After connecting, the switch stays checked and a toast appears; the check only looks for
        // " 5 ", with spaces on both sides, in its text.
        assertTrue(link.isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(" 5 "));

        // a weighing Samsung Health holds, read by the dashboard's sync half a minute after start
        HealthDataPoint weighing = HealthDataPoint.builder()
                .setStartTime(Instant.now().minusSeconds(3600)).setEndTime(Instant.now().minusSeconds(3600))
                .addFieldData(DataType.BodyCompositionType.WEIGHT, 63.4f).build();
        // The weighing is written into the Samsung Health store, dated an hour back.
        HealthDataService.getStore(activity).insertData(DataTypes.BODY_COMPOSITION.getInsertDataRequestBuilder().addData(weighing).build());
        // Advancing the main looper by 31 s passes the dashboard's half-minute wait, and the 2000
        // ms run after it lets the upload finish.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        AppHost.run(2000);
        List<Map<String, String>> weights = host.server.records("weight", Steps.EMAIL);
        assertEquals(1, weights.size());
        // The value is compared within 0.01 because it went in as the float 63.4f and comes back
        // parsed as a double.
        assertEquals(63.4, Double.parseDouble(weights.get(0).get("weight")), 0.01);
        assertEquals("SamsungHealth", weights.get(0).get("source"));

        // switching off unlinks
        Steps.click(link);
        // Clicking a checked switch unchecks it and disables the connect button again.
        assertFalse(link.isChecked());
        assertFalse(screen.requireView().findViewById(R.id.googlehealth_btn).isEnabled());
    }
}
