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

import org.junit.After;
import org.junit.Before;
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

    private DeviceJobs app;

    @Before
    public void signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the phone is on the home Wi-Fi, with location on
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo home = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(home).setSSID("\"Home\"");
        Shadows.shadowOf(wifi).setConnectionInfo(home);
        Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app = new DeviceJobs().signedIn();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Devices tab -> add -> body scale -> Wi-Fi -> the coach scale -> the network's password -> step 4 -> start. */
    private void sendTheNetwork() {
        app.tapRow(app.openPairing(), R.id.registe_device_list, 0);
        app.tap(app.await(SelectScaleFragment.class, 3000), R.id.select_scale_wifilayout);
        app.tap(app.await(SelectWifiDeviceFragment.class, 3000), R.id.select_master_coach);
        WifiScaleStep1Fragment step1 = app.await(WifiScaleStep1Fragment.class, 3000);
        assertEquals("Home", ((TextView) step1.getView().findViewById(R.id.wifiscale_step1_wifilist)).getText().toString());
        ((EditText) step1.getView().findViewById(R.id.wifiscale_step1_wifipsd)).setText("home-secret");
        app.tap(step1, R.id.wifiscale_step1_next);
        app.tap(app.await(WifiScaleStep2Fragment.class, 3000), R.id.wifiscale_step2_next);
        app.tap(app.await(WifiScaleStep3Fragment.class, 3000), R.id.wifiscale_step3_next);
        app.tap(app.await(WifiScaleStep4Fragment.class, 3000), R.id.wifiscale_step4_next);
        app.await(SynchronisationLoadingFragment.class, 3000);
    }

    @Test
    public void scaleJoinsTheNetworkAndIsBoundToTheAccount() {
        sendTheNetwork();
        MulticastSmartLinker.getInstance().playDevice("ACCF23000001");
        // the app asks the server every 5 s until it knows the scale
        app.await(WifiScaleStep5Fragment.class, 8000);
        List<Map<String, String>> bound = app.host.server.records("wifiscale", DeviceJobs.EMAIL);
        assertEquals(1, bound.size());
        assertEquals("ACCF23000001", bound.get(0).get("Mac"));
        assertTrue(MTUtils.getSharedPreferenceValueBoolean(app.activity, MyApplication.BINDWIFI));

        app.tap(app.await(WifiScaleStep5Fragment.class, 1000), R.id.wifiscale_step5_next);
        app.await(DashboardFragment.class, 3000);
    }

    @Test
    public void scaleThatNeverJoinsTheNetworkShowsTheWifiError() {
        sendTheNetwork();
        MulticastSmartLinker.getInstance().playDevice(null);
        AppHost.run(300);
        WifiScaleWifiErrorFragment error = app.await(WifiScaleWifiErrorFragment.class, 1000);
        assertTrue(DeviceJobs.texts(error.getView()).contains("The scale could not join your Wi-Fi"));
    }

    @Test
    public void scaleTheServerNeverHearsOfShowsTheInternetErrorAfterAMinute() {
        sendTheNetwork();
        // joined, but it gave no address the server knows: 13 tries, 5 s apart
        MulticastSmartLinker.getInstance().playDevice("");
        WifiScaleNetErrorFragment error = app.await(WifiScaleNetErrorFragment.class, 75_000);
        assertTrue(DeviceJobs.texts(error.getView()).contains("The scale could not reach the internet"));
        assertTrue(app.host.server.records("wifiscale", DeviceJobs.EMAIL).isEmpty());
    }
}
