/*
 * Drives the Bluetooth scale pairing screens end to end under Robolectric and checks the screens,
 * the phone's device table and the server's device records that result. Each test signs in first,
 * then opens the search for a scale kind and plays a found scale. The helpers pairDetected,
 * chooseSecondSlot and paired must run in that order, since each one awaits the fragment the step
 * before it opens. The R-Link and A6 tests build a GATT service on every connection through a
 * Robolectric interceptor and exchange the scale's frames over it. The scale-manager test ends at
 * DeviceSuccess with no slot chosen, and the last test lets the search run out.
 */
package com.landato.wellnesscoach.jobs;

import static com.landato.wellnesscoach.jobs.DeviceJobs.bytes;
import static com.landato.wellnesscoach.jobs.DeviceJobs.characteristic;
import static com.landato.wellnesscoach.jobs.DeviceJobs.connected;
import static com.landato.wellnesscoach.jobs.DeviceJobs.descriptorWritten;
import static com.landato.wellnesscoach.jobs.DeviceJobs.gatt;
import static com.landato.wellnesscoach.AppHost.later;
import static com.landato.wellnesscoach.jobs.DeviceJobs.remote;
import static com.landato.wellnesscoach.jobs.DeviceJobs.sends;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.google.gson.Gson;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.BlueScaleUsersFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.DeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.fragment.NoDeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.SynchronisationLoadingFragment;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * J28: a Bluetooth scale is paired from the devices tab (SelectScale -> SelectBlueScale ->
 * BlueScaleStep1 -> search -> DeviceDetected -> BlueScaleUsers -> DeviceSuccess) along each way
 * the app picks: the CalroVia SDK, the R-Link scale over TBLEManager, the A6 protocol, the scale
 * manager of the QR-paired scales, and no scale found.
 */
@RunWith(RobolectricTestRunner.class)
public class J28PairBluetoothScaleTest {

    /**
     * The rule's server field receives the app's uploads, and paired() reads the device records
     * from it.
     */
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        activity = DeviceJobs.signedIn(host, Steps.store());
    }

    /**
     * The id passed in is the option tapped on the scale choice, and it decides which scale path
     * the app takes.
     */
    private void search(int scaleType) {
        DeviceJobs.searchScale(activity, scaleType);
    }

    /** The detected scale shows its name; tapping it starts the pairing. */
    private void pairDetected(String name) {
        DeviceDetectedFragment detected = Steps.await(activity, DeviceDetectedFragment.class, 3000);
        assertTrue(Steps.lines(detected.getView()).contains(name));
        Steps.press(detected.requireView().findViewById(R.id.bluescale_step5_next));
        AppHost.idle();
    }

    /** The user takes slot 2 of the scale. */
    private void chooseSecondSlot(String listed) {
        BlueScaleUsersFragment users = Steps.await(activity, BlueScaleUsersFragment.class, 3000);
        assertTrue(Steps.lines(users.getView()).contains(listed));
        // Row index 1 is the second row, so the user takes slot 2, which paired() then expects as
        // user number 2.
        Steps.click(Steps.row(users.requireView().findViewById(R.id.bluescale_step7_list), 1));
        Steps.press(users.requireView().findViewById(R.id.bluescale_step7_end));
        AppHost.idle();
    }

    /** DeviceSuccess names the scale; the phone and the server hold it, with the slot chosen. */
    private void paired(String shown, String name, String type) {
        DeviceSuccessFragment success = Steps.await(activity, DeviceSuccessFragment.class, 3000);
        assertTrue(Steps.lines(success.getView()).contains(shown));
        // Exactly one device must be kept, so a path that stored the scale twice would fail here.
        List<LsDeviceInfo> kept = MTDeviceDAO.getAllDevices(activity);
        assertEquals(1, kept.size());
        assertEquals(name, kept.get(0).getDeviceName());
        assertEquals(2, kept.get(0).getDeviceUserNumber());
        // The server keeps each field as a string, which is why the slot is compared with "2" and
        // not the number 2.
        List<Map<String, String>> held = host.server.records("device", Steps.EMAIL);
        assertEquals(1, held.size());
        assertEquals(name, held.get(0).get("Device_Name"));
        assertEquals(type, held.get(0).get("Device_Type"));
        assertEquals("2", held.get(0).get("User_Number"));
    }

    @Test
    public void calroviaScaleListsItsUsersAndIsPairedForTheChosenSlot() {
        search(R.id.select_others);
        // Gson parses in lenient mode, so the unquoted keys and single-quoted values here read as
        // normal JSON.
        LsDeviceInfo scale = new Gson().fromJson("{deviceName:'13760',deviceType:'02',protocolType:'A3',"
                + "macAddress:'E0:59:B1:62:71:B3',deviceId:'B37162B159E0',broadcastID:'D91815CB',maxUserQuantity:8}",
                LsDeviceInfo.class);
        // Playing the scale's record makes the search find it, and pairDetected then waits for
        // DeviceDetected.
        LsBleManager.getInstance().playDevice(scale.getMacAddress(), scale, null);
        pairDetected("Bluetooth body scale");
        List<DeviceUserInfo> users = Arrays.asList(new Gson().fromJson(
                "[{deviceId:'B37162B159E0',userNumber:1,userName:'Tom'},{deviceId:'B37162B159E0',userNumber:2}]",
                DeviceUserInfo[].class));
        // The same scale answers with its user list: slot 1 is named Tom and slot 2 has no name,
        // so it is free to take.
        LsBleManager.getInstance().playDevice(scale.getMacAddress(), users, null);
        chooseSecondSlot("Tom");
        // This gives the pairing time to finish and upload before the phone and the server are
        // checked.
        AppHost.run(500);
        paired("Bluetooth body scale", "13760", "02");

        // Finishing on DeviceSuccess returns the app to the dashboard.
        Steps.click(Steps.await(activity, DeviceSuccessFragment.class, 1000), R.id.bluescale_step8_end);
        Steps.await(activity, DashboardFragment.class, 3000);
    }

    /** A frame of the R-Link scale: command, length, payload, XOR of all before. */
    private static byte[] rLink(int command, int... payload) {
        // The frame holds the command byte, a length byte, the payload and one checksum byte. For
        // example, rLink(2) is [2, 0, 2], and rLink(3, 0) is [3, 1, 0, 2] because 3^1^0 = 2.
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) command;
        frame[1] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) frame[2 + i] = (byte) payload[i];
        // The last byte starts at zero, so XOR-ing every earlier byte into it leaves the checksum.
        for (int i = 0; i < frame.length - 1; i++) frame[frame.length - 1] ^= frame[i];
        return frame;
    }

    @Test
    public void rLinkScaleListsItsUsersThenTakesTheProfileAndTheTime() {
        search(R.id.select_others);
        BluetoothDevice scale = remote("D0:4A:2B:13:93:70");
        // An array holds the characteristics so the lambda can set them and the test can read them
        // after each connection.
        BluetoothGattCharacteristic[] notifyWrite = new BluetoothGattCharacteristic[2];
        // The interceptor runs on each connection. Both GATT sessions of this test therefore get a
        // new service, and notifyWrite points at that session's characteristics.
        Shadows.shadowOf(scale).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notifyWrite[0] = characteristic(service, 0xFFF1, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            notifyWrite[1] = characteristic(service, 0xFFF2, BluetoothGattCharacteristic.PROPERTY_WRITE);
            Shadows.shadowOf(gatt).addDiscoverableService(service);
            // Notification is allowed only on 0xFFF1, the characteristic the scale's frames are
            // sent on.
            Shadows.shadowOf(gatt).allowCharacteristicNotification(notifyWrite[0]);
        });
        // its pairing window is open: LE Limited Discoverable
        DeviceJobs.advertise(scale, DeviceJobs.advertisement(0x05, "13937", 0xFFF0, 0));
        // This gives the advertisement time to be scanned before DeviceDetected is awaited.
        AppHost.run(300);
        pairDetected("R-Link");

        // This fetches the scale's first GATT session and reports it connected.
        BluetoothGatt gatt = gatt(scale);
        connected(gatt);
        // the app asks for the scale's users: slot 1 holds Tom, then the end of the list
        assertArrayEquals(rLink(2), notifyWrite[1].getValue());
        // In this frame the payload is slot 1 followed by the name's characters.
        sends(gatt, notifyWrite[0], rLink(2, 1, 'T', 'o', 'm'));
        sends(gatt, notifyWrite[0], rLink(2, 0));
        AppHost.run(300);
        chooseSecondSlot("Tom");

        // Choosing the slot opens a second session, so the GATT is fetched again and reported
        // connected.
        gatt = gatt(scale);
        connected(gatt);
        // slot 2: female, 36 years, 168 cm, not an athlete, named after the user
        assertArrayEquals(rLink(3, 2, 1, 36, 168, 0, 'A', 'n', 'n', 'a'), notifyWrite[1].getValue());
        // This is the scale's reply with a zero payload to the profile frame.
        sends(gatt, notifyWrite[0], rLink(3, 0));
        // Only the command byte of the next write is checked, and rLink(5, 0) answers it.
        assertEquals(5, notifyWrite[1].getValue()[0]);
        sends(gatt, notifyWrite[0], rLink(5, 0));
        AppHost.run(500);
        // On this path the device type is kept as the text "R-Link", not as a numeric code.
        paired("R-Link", "13937", "R-Link");
    }

    @Test
    public void a6ScaleRegistersLogsInAndBindsTheChosenSlot() {
        search(R.id.select_others);
        BluetoothDevice scale = remote("C8:B2:1E:00:12:34");
        // The name is set on the device itself, and pairDetected expects it on the DeviceDetected
        // screen.
        Shadows.shadowOf(scale).setName("SMART CONNECT");
        // This holds the indicate characteristic 0xA620 and the notify characteristic 0xA621 for
        // use after connecting.
        BluetoothGattCharacteristic[] indicateNotify = new BluetoothGattCharacteristic[2];
        Shadows.shadowOf(scale).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString("0000A602-0000-1000-8000-00805F9B34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            indicateNotify[0] = characteristic(service, 0xA620, BluetoothGattCharacteristic.PROPERTY_INDICATE);
            indicateNotify[1] = characteristic(service, 0xA621, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            characteristic(service, 0xA622, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
            characteristic(service, 0xA624, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
            characteristic(service, 0xA625, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            // 8 users at most, slot 1 bound
            characteristic(service, 0xA641, BluetoothGattCharacteristic.PROPERTY_READ)
                    .setValue(bytes(0, 0, 0, 0x24, 8, 1, 0, 0x01));
            Shadows.shadowOf(gatt).addDiscoverableService(service);
            // Notification is allowed on both 0xA620 and 0xA621, which are the two characteristics
            // the test reports written or sends on.
            Shadows.shadowOf(gatt).allowCharacteristicNotification(indicateNotify[0]);
            Shadows.shadowOf(gatt).allowCharacteristicNotification(indicateNotify[1]);
        });
        // battery 90 %, not weighing: the scale waits for a pairing
        DeviceJobs.advertise(scale, DeviceJobs.advertisement(0x06, "SMART CONNECT", 0xA602, 0x3412, 0x00, 90, 0x00));
        AppHost.run(300);
        pairDetected("SMART CONNECT");

        later(300);
        BluetoothGatt gatt = gatt(scale);
        connected(gatt);
        // The app's descriptor write on the indicate characteristic is reported done before the
        // scale sends anything.
        descriptorWritten(gatt, indicateNotify[0]);
        later(600);
        // registration, then the scale asks for a login with its key
        sends(gatt, indicateNotify[1], bytes(0x10, 3, 0x00, 0x02, 0x01));
        sends(gatt, indicateNotify[1], bytes(0x10, 8, 0x00, 0x07, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6));
        sends(gatt, indicateNotify[1], bytes(0x00, 0x01, 0x01));
        AppHost.run(300);
        // Slot 1 is listed as bound, which matches the read value set on 0xA641 in the
        // interceptor.
        chooseSecondSlot("Bound");
        // bound to slot 2, initialised, the user's profile taken
        sends(gatt, indicateNotify[1], bytes(0x10, 3, 0x00, 0x04, 0x01));
        sends(gatt, indicateNotify[1], bytes(0x00, 0x01, 0x01));
        sends(gatt, indicateNotify[1], bytes(0x10, 5, 0x00, 0x01, 0x10, 0x01, 0x01));
        AppHost.run(500);
        // This path keeps the device type "02", the same type as the CalroVia scale.
        paired("SMART CONNECT", "SMART CONNECT", "02");
    }

    @Test
    public void scaleOfTheScaleManagerIsAddedWhenFound() {
        // The option select_welland sends the search through the scale manager and not through the
        // SDK.
        search(R.id.select_welland);
        ICScanDeviceInfo scale = new ICScanDeviceInfo();
        scale.name = "WEIGHT CONNECT";
        scale.macAddr = "A4:C1:38:00:00:01";
        // This plays a scan result that has only a name and a MAC.
        ICDeviceManager.shared().playDevice(scale, null);
        AppHost.run(300);
        pairDetected("WEIGHT CONNECT");
        // No user-slot screen comes on this path: after the detected scale is tapped, the next
        // screen awaited is DeviceSuccess.
        AppHost.run(300);
        DeviceSuccessFragment success = Steps.await(activity, DeviceSuccessFragment.class, 3000);
        assertTrue(Steps.lines(success.getView()).contains("WEIGHT CONNECT"));
    }

    @Test
    public void noScaleInAMinuteShowsNoDeviceAndTryingAgainSearchesAgain() {
        search(R.id.select_others);
        // More than a minute passes with no scale found, so the search gives up and shows
        // NoDeviceDetected.
        later(61_000);
        // The next button on NoDeviceDetected restarts the search, and the loading screen shows
        // again.
        Steps.click(Steps.await(activity, NoDeviceDetectedFragment.class, 1000), R.id.bluescale_step4_next);
        Steps.await(activity, SynchronisationLoadingFragment.class, 3000);
        // A record holding only a name, a type and a MAC is enough to reach DeviceDetected.
        LsDeviceInfo scale = new Gson().fromJson("{deviceName:'13760',deviceType:'02',macAddress:'E0:59:B1:62:71:B3'}",
                LsDeviceInfo.class);
        LsBleManager.getInstance().playDevice(scale.getMacAddress(), scale, null);
        AppHost.run(300);
        Steps.await(activity, DeviceDetectedFragment.class, 3000);
    }
}
