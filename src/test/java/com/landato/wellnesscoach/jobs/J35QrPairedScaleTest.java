/*
 * Pairs a scale through ICDeviceManager in two ways and checks what the phone and the server hold
 * afterwards. The owner finds the scale over Bluetooth, and ICDeviceManager.playDevice reports it
 * twice: once so it can be found and once so it can connect on the first-setting screen. The owner
 * then turns on small-object weighing, opens the share screen, whose QR image is decoded with
 * ZXing, and sees the member list. A member instead scans the same QR text with the camera; the
 * scale is then kept with slot 0 instead of the owner's slot 1.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;


import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * J35: the scale paired through the scale manager, by its owner over Bluetooth
 * (WellandSelector -> DeviceSuccess -> WellandFirstSetting, the user pushed to the scale) with its
 * settings (WellandSetting: the QR code to share, the members), and by a member who scans that QR
 * code (WellandMemberPopup -> ScanWellandQrcode).
 */
@RunWith(RobolectricTestRunner.class)
public class J35QrPairedScaleTest {

    /**
     * Appears in the scan info, in the QR text, and in every device lookup and server check.
     */
    private static final String MAC = "A4:C1:38:00:00:01";
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        activity = DeviceJobs.signedIn(host, Steps.store());
    }

    /**
     * A fresh scan record on each call; each playDevice with it is a separate event, so the same
     * scale can be found and later connect.
     */
    private static ICScanDeviceInfo scale() {
        ICScanDeviceInfo scale = new ICScanDeviceInfo();
        scale.name = "WEIGHT CONNECT";
        scale.macAddr = MAC;
        return scale;
    }

    /** The text of the QR code an image view shows. */
    static String qrCode(ImageView view) throws Exception {
        // Copies the bitmap row by row into ARGB ints (stride = width), then binarizes it and
        // decodes; ZXing throws if no code is found, which fails the test.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The server and the phone hold the scale, for slot 1. */
    private void kept() {
        assertEquals(1, MTDeviceDAO.getDeviceByMacAdress(activity, MAC).getDeviceUserNumber());
        List<Map<String, String>> held = host.server.records("device", Steps.EMAIL);
        assertEquals(1, held.size());
        assertEquals("WEIGHT CONNECT", held.get(0).get("Device_Name"));
        assertEquals(MAC, held.get(0).get("Device_Address"));
    }

    @Test
    public void ownerPairsOverBluetoothSetsItUpAndSharesItsQrCode() throws Exception {
        // Starts the Bluetooth search on the scale row R.id.select_welland; the member test
        // reaches the same selector by the single steps.
        DeviceJobs.searchScale(activity, R.id.select_welland);
        ICDeviceManager.shared().playDevice(scale(), null);
        AppHost.run(300);
        Steps.click(Steps.await(activity, DeviceDetectedFragment.class, 3000), R.id.bluescale_step5_next);
        Steps.click(Steps.await(activity, DeviceSuccessFragment.class, 3000), R.id.bluescale_step8_end);
        WellandFirstSettingFragment first = Steps.await(activity, WellandFirstSettingFragment.class, 3000);
        // the scale is on: it connects; the owner asks for small-object weighing and starts
        ICDeviceManager.shared().playDevice(scale(), null);
        AppHost.run(300);
        Steps.click(first, R.id.welland_setting_small_switch);
        Steps.click(first, R.id.welland_start_measurement_btn);
        Steps.await(activity, DashboardFragment.class, 3000);
        // Unlike the tracker settings, this key has no Steps.EMAIL prefix.
        assertTrue(MTUtils.getSharedPreferenceValueBoolean(activity, "enableSmallThing"));
        kept();

        // devices tab -> the scale's settings -> share: its QR code names the scale
        Steps.click(Steps.await(activity, DashboardFragment.class, 3000), R.id.dashboard_device_layout);
        Steps.click(Steps.await(activity, BindedDeviceFragment.class, 3000), R.id.binded_device_meun);
        WellandSettingFragment settings = Steps.await(activity, WellandSettingFragment.class, 3000);
        Steps.click(settings, R.id.welland_setting_share);
        WellandQrcodeFragment share = Steps.await(activity, WellandQrcodeFragment.class, 3000);
        // The QR text is the name, a protocol name and the MAC joined by slashes; the member test
        // feeds this same text to the camera.
        assertEquals("WEIGHT CONNECT/LandatoOld/" + MAC, qrCode(share.getView().findViewById(R.id.welland_qrcode_img)));
        activity.backFragment();
        AppHost.run(300);
        // From the settings, management lists the members kept for the scale.
        Steps.click(Steps.await(activity, WellandSettingFragment.class, 3000), R.id.welland_setting_management);
        MemberManagmentFragment members = Steps.await(activity, MemberManagmentFragment.class, 3000);
        assertTrue(Steps.lines(members.getView()).contains("Anna"));
    }

    @Test
    public void memberScansTheOwnersQrCodeAndIsAddedAsAGuest() throws Exception {
        DeviceJobs.openPairing(activity, 0);
        Steps.click(Steps.await(activity, SelectScaleFragment.class, 3000), R.id.select_scale_bluelayout);
        Steps.click(Steps.await(activity, SelectBlueScaleFragment.class, 3000), R.id.select_welland);
        Steps.click(Steps.await(activity, WellandSelectorFragment.class, 3000), R.id.welland_step1_scan);
        // WellandMemberPopup explains where the owner finds the code, then opens the camera
        Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.welland_admin_btn));
        ScanWellandQrcodeFragment scan = Steps.await(activity, ScanWellandQrcodeFragment.class, 3000);
        // the phone has a camera
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The scanner reads the owner's QR text, so the protocol type can come from its middle
        // part.
        Steps.cameraSees(scan.getView().findViewById(R.id.scan_food_camer), "WEIGHT CONNECT/LandatoOld/" + MAC);
        AppHost.run(300);
        // the scanner, hidden behind the next screen, stops its camera
        assertTrue(((DecoratedBarcodeView) scan.getView().findViewById(R.id.scan_food_camer)).getBarcodeView().isCameraClosed());
        Steps.click(Steps.await(activity, DeviceDetectedFragment.class, 3000), R.id.bluescale_step5_next);
        Steps.click(Steps.await(activity, DeviceSuccessFragment.class, 3000), R.id.bluescale_step8_end);
        // the scale connects and takes the member as its guest
        ICDeviceManager.shared().playDevice(scale(), null);
        AppHost.run(1000);
        Steps.await(activity, DashboardFragment.class, 3000);
        // The member is given slot 0, not the owner's slot 1, and the protocol type is taken from
        // the QR text.
        assertEquals(0, MTDeviceDAO.getDeviceByMacAdress(activity, MAC).getDeviceUserNumber());
        assertEquals("LandatoOld", MTDeviceDAO.getDeviceByMacAdress(activity, MAC).getProtocolType());
        List<Map<String, String>> held = host.server.records("device", Steps.EMAIL);
        // The server still holds one device record for this user, at the scanned address.
        assertEquals(1, held.size());
        assertEquals(MAC, held.get(0).get("Device_Address"));
    }
}
