/*
 * Walks the Wi-Fi scale pairing from the devices tab up to the screen where the network is sent,
 * then plays what the smart-link run returns. The phone is first put on a Wi-Fi network named Home
 * with GPS on, and step 1 shows that network and takes its password. A MAC returned by the run
 * lets the app find the scale on the server and bind it; null leads to the Wi-Fi error screen. An
 * empty MAC is retried until the app gives up and shows the internet error. Every test calls
 * sendTheNetwork before playing the run's result.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.SelectScaleFragment;
import com.landato.wellnesscoach.fragment.SelectWifiDeviceFragment;
import com.landato.wellnesscoach.fragment.SynchronisationLoadingFragment;
import com.landato.wellnesscoach.fragment.WifiScaleNetErrorFragment;
import com.landato.wellnesscoach.fragment.WifiScaleStep1Fragment;
import com.landato.wellnesscoach.fragment.WifiScaleStep2Fragment;
import com.landato.wellnesscoach.fragment.WifiScaleStep3Fragment;
import com.landato.wellnesscoach.fragment.WifiScaleStep4Fragment;
import com.landato.wellnesscoach.fragment.WifiScaleStep5Fragment;
import com.landato.wellnesscoach.fragment.WifiScaleWifiErrorFragment;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * J30: a Wi-Fi scale is paired: SelectWifiDevice -> WifiScaleStep1 (network and password) ->
 * steps 2 to 4 -> the smart-link run hands the scale the network -> Wifi/setting binds it ->
 * WifiScaleStep5; the scale that never joins the network shows the Wi-Fi error, the one the
 * server never hears of the internet error.
 */
@RunWith(RobolectricTestRunner.class)
public class J30PairWifiScaleTest {

    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        // Wi-Fi is turned on, a connection is set, and location is enabled before sign-in, because
        // step 1 reads the current network when it opens.
        Context context = RuntimeEnvironment.getApplication();
        // the phone is on the home Wi-Fi, with location on
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo home = ShadowWifiInfo.newInstance();
        // Android reports an SSID wrapped in quotes. Step 1 shows it without them, as the
        // assertion in sendTheNetwork checks.
        Shadows.shadowOf(home).setSSID("\"Home\"");
        Shadows.shadowOf(wifi).setConnectionInfo(home);
        Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = DeviceJobs.signedIn(host, Steps.store());
    }

    /** Devices tab -> add -> body scale -> Wi-Fi -> the coach scale -> the network's password -> step 4 -> start. */
    private void sendTheNetwork() {
        // Index 0 opens the body-scale choice, and the next screen awaited is SelectScale.
        DeviceJobs.openPairing(activity, 0);
        Steps.click(Steps.await(activity, SelectScaleFragment.class, 3000), R.id.select_scale_wifilayout);
        Steps.click(Steps.await(activity, SelectWifiDeviceFragment.class, 3000), R.id.select_master_coach);
        WifiScaleStep1Fragment step1 = Steps.await(activity, WifiScaleStep1Fragment.class, 3000);
        assertEquals("Home", ((TextView) step1.getView().findViewById(R.id.wifiscale_step1_wifilist)).getText().toString());
        ((EditText) step1.getView().findViewById(R.id.wifiscale_step1_wifipsd)).setText("home-secret");
        Steps.click(step1, R.id.wifiscale_step1_next);
        Steps.click(Steps.await(activity, WifiScaleStep2Fragment.class, 3000), R.id.wifiscale_step2_next);
        Steps.click(Steps.await(activity, WifiScaleStep3Fragment.class, 3000), R.id.wifiscale_step3_next);
        Steps.click(Steps.await(activity, WifiScaleStep4Fragment.class, 3000), R.id.wifiscale_step4_next);
        // The loading screen shows while the run is under way, and each test then plays the run's
        // result.
        Steps.await(activity, SynchronisationLoadingFragment.class, 3000);
    }

    @Test
    public void scaleJoinsTheNetworkAndIsBoundToTheAccount() {
        sendTheNetwork();
        // The scale reports this MAC after joining the network. The same value is later expected
        // as the server's Mac field.
        MulticastSmartLinker.getInstance().playDevice("ACCF23000001");
        // the app asks the server every 5 s until it knows the scale
        Steps.await(activity, WifiScaleStep5Fragment.class, 8000);
        List<Map<String, String>> bound = host.server.records("wifiscale", Steps.EMAIL);
        assertEquals(1, bound.size());
        assertEquals("ACCF23000001", bound.get(0).get("Mac"));
        // The binding is also recorded in a shared preference flag, and the test checks it is
        // true.
        assertTrue(MTUtils.getSharedPreferenceValueBoolean(activity, MyApplication.BINDWIFI));

        // Next on step 5 ends the flow on the dashboard.
        Steps.click(Steps.await(activity, WifiScaleStep5Fragment.class, 1000), R.id.wifiscale_step5_next);
        Steps.await(activity, DashboardFragment.class, 3000);
    }

    @Test
    public void scaleThatNeverJoinsTheNetworkShowsTheWifiError() {
        sendTheNetwork();
        // Null stands for a run in which the scale never joined, and the Wi-Fi error follows.
        MulticastSmartLinker.getInstance().playDevice(null);
        AppHost.run(300);
        WifiScaleWifiErrorFragment error = Steps.await(activity, WifiScaleWifiErrorFragment.class, 1000);
        assertTrue(Steps.lines(error.getView()).contains("The scale could not join your Wi-Fi"));
    }

    @Test
    public void scaleTheServerNeverHearsOfShowsTheInternetErrorAfterAMinute() {
        sendTheNetwork();
        // joined, but it gave no address the server knows: 13 tries, 5 s apart
        MulticastSmartLinker.getInstance().playDevice("");
        // 13 tries 5 s apart take 65 s, so the 75 s wait lets the last poll fail first.
        WifiScaleNetErrorFragment error = Steps.await(activity, WifiScaleNetErrorFragment.class, 75_000);
        assertTrue(Steps.lines(error.getView()).contains("The scale could not reach the internet"));
        // No binding is made when the server never hears of the scale.
        assertTrue(host.server.records("wifiscale", Steps.EMAIL).isEmpty());
    }
}
