package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;


import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.DeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.fragment.MemberManagmentFragment;
import com.landato.wellnesscoach.fragment.ScanWellandQrcodeFragment;
import com.landato.wellnesscoach.fragment.SelectBlueScaleFragment;
import com.landato.wellnesscoach.fragment.SelectScaleFragment;
import com.landato.wellnesscoach.fragment.WellandFirstSettingFragment;
import com.landato.wellnesscoach.fragment.WellandQrcodeFragment;
import com.landato.wellnesscoach.fragment.WellandSelectorFragment;
import com.landato.wellnesscoach.fragment.WellandSettingFragment;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J35: the scale paired through the scale manager, by its owner over Bluetooth
 * (WellandSelector -> DeviceSuccess -> WellandFirstSetting, the user pushed to the scale) with its
 * settings (WellandSetting: the QR code to share, the members), and by a member who scans that QR
 * code (WellandMemberPopup -> ScanWellandQrcode).
 */
@RunWith(RobolectricTestRunner.class)
public class J35QrPairedScaleTest {

    private static final String MAC = "A4:C1:38:00:00:01";
    private DeviceJobs app;

    @Before
    public void signIn() throws Exception {
        app = new DeviceJobs().signedIn();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    private static ICScanDeviceInfo scale() {
        ICScanDeviceInfo scale = new ICScanDeviceInfo();
        scale.name = "WEIGHT CONNECT";
        scale.macAddr = MAC;
        return scale;
    }

    /** The text of the QR code an image view shows. */
    static String qrCode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The server and the phone hold the scale, for slot 1. */
    private void kept() {
        assertEquals(1, MTDeviceDAO.getDeviceByMacAdress(app.activity, MAC).getDeviceUserNumber());
        List<Map<String, String>> held = app.host.server.records("device", DeviceJobs.EMAIL);
        assertEquals(1, held.size());
        assertEquals("WEIGHT CONNECT", held.get(0).get("Device_Name"));
        assertEquals(MAC, held.get(0).get("Device_Address"));
    }

    @Test
    public void ownerPairsOverBluetoothSetsItUpAndSharesItsQrCode() throws Exception {
        app.searchScale(R.id.select_welland);
        ICDeviceManager.shared().playDevice(scale(), null);
        AppHost.run(300);
        app.tap(app.await(DeviceDetectedFragment.class, 3000), R.id.bluescale_step5_next);
        app.tap(app.await(DeviceSuccessFragment.class, 3000), R.id.bluescale_step8_end);
        WellandFirstSettingFragment first = app.await(WellandFirstSettingFragment.class, 3000);
        // the scale is on: it connects; the owner asks for small-object weighing and starts
        ICDeviceManager.shared().playDevice(scale(), null);
        AppHost.run(300);
        app.tap(first, R.id.welland_setting_small_switch);
        app.tap(first, R.id.welland_start_measurement_btn);
        app.await(DashboardFragment.class, 3000);
        assertTrue(MTUtils.getSharedPreferenceValueBoolean(app.activity, "enableSmallThing"));
        kept();

        // devices tab -> the scale's settings -> share: its QR code names the scale
        app.tap(app.await(DashboardFragment.class, 3000), R.id.dashboard_device_layout);
        app.tap(app.await(BindedDeviceFragment.class, 3000), R.id.binded_device_meun);
        WellandSettingFragment settings = app.await(WellandSettingFragment.class, 3000);
        app.tap(settings, R.id.welland_setting_share);
        WellandQrcodeFragment share = app.await(WellandQrcodeFragment.class, 3000);
        assertEquals("WEIGHT CONNECT/LandatoOld/" + MAC, qrCode(share.getView().findViewById(R.id.welland_qrcode_img)));
        app.activity.backFragment();
        AppHost.run(300);
        app.tap(app.await(WellandSettingFragment.class, 3000), R.id.welland_setting_management);
        MemberManagmentFragment members = app.await(MemberManagmentFragment.class, 3000);
        assertTrue(DeviceJobs.texts(members.getView()).contains("Anna"));
    }

    @Test
    public void memberScansTheOwnersQrCodeAndIsAddedAsAGuest() throws Exception {
        app.tapRow(app.openPairing(), R.id.registe_device_list, 0);
        app.tap(app.await(SelectScaleFragment.class, 3000), R.id.select_scale_bluelayout);
        app.tap(app.await(SelectBlueScaleFragment.class, 3000), R.id.select_welland);
        app.tap(app.await(WellandSelectorFragment.class, 3000), R.id.welland_step1_scan);
        // WellandMemberPopup explains where the owner finds the code, then opens the camera
        ShadowDialog.getLatestDialog().findViewById(R.id.welland_admin_btn).performClick();
        AppHost.run(300);
        ScanWellandQrcodeFragment scan = app.await(ScanWellandQrcodeFragment.class, 3000);
        DeviceJobs.cameraSees(scan.getView().findViewById(R.id.scan_food_camer), "WEIGHT CONNECT/LandatoOld/" + MAC);
        AppHost.run(300);
        app.tap(app.await(DeviceDetectedFragment.class, 3000), R.id.bluescale_step5_next);
        app.tap(app.await(DeviceSuccessFragment.class, 3000), R.id.bluescale_step8_end);
        // the scale connects and takes the member as its guest
        ICDeviceManager.shared().playDevice(scale(), null);
        AppHost.run(1000);
        app.await(DashboardFragment.class, 3000);
        assertEquals(0, MTDeviceDAO.getDeviceByMacAdress(app.activity, MAC).getDeviceUserNumber());
        List<Map<String, String>> held = app.host.server.records("device", DeviceJobs.EMAIL);
        assertEquals(1, held.size());
        assertEquals(MAC, held.get(0).get("Device_Address"));
    }
}
