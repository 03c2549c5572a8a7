/*
 * Tests the scale's protocol class against Robolectric's Bluetooth shadows, with no real device.
 * connect() opens a link to a shadow device before each test; each test then calls a protocol
 * command and plays the scale's side by firing characteristic changes straight into the GATT
 * callback the protocol registered. The bytes the protocol wrote are read back from the shadow
 * GATT, and what it reported is read from the Recorder callback, which appends short strings to
 * events and weight records to weighings. destroy() clears the protocol singleton after each test
 * through destroyInstance.
 */
package com.landato.wellnesscoach.a6bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The A6 scale played through Robolectric's Bluetooth shadows: commands go out framed as 0x10,
 * length, code, fields; the scale answers on the notify characteristic and sends weight records,
 * split in two packets, on the indicate one.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothProtocolTest {

    /**
     * The pairing test expects these six bytes, in reverse order, in the first frame the protocol
     * writes.
     */
    private static final String MAC = "C8:B2:1E:00:12:34";

    private BluetoothProtocol protocol;
    private BluetoothDevice device;
    private BluetoothGattCharacteristic indicate;
    private BluetoothGattCharacteristic notify;
    /**
     * The tests compare whole lists in order, so an extra, missing or reordered callback fails
     * them as well.
     */
    private final List<String> events = new ArrayList<>();
    private final List<WeightData> weighings = new ArrayList<>();

    @Before
    public void connect() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        // Runs when the protocol opens its GATT connection; indicate and notify are assigned only
        // here, so they stay null until connectDevice has connected.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(uuid(0xA602),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // All five characteristics carry a 2902 descriptor, but only indicate and notify are
            // allowed notifications on the shadow GATT.
            indicate = characteristic(service, 0xA620, BluetoothGattCharacteristic.PROPERTY_INDICATE);
            notify = characteristic(service, 0xA621, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            characteristic(service, 0xA622, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
            characteristic(service, 0xA624, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
            characteristic(service, 0xA625, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(indicate);
            shadowGatt.allowCharacteristicNotification(notify);
        });

        // The callback is set before connecting, so callbacks fired during the connection already
        // reach the Recorder.
        protocol = BluetoothProtocol.getInstance(context);
        protocol.setCallback(new Recorder());
        protocol.connectDevice(MAC);
        // Lets work posted to the main looper run so that a GATT exists; with an empty list,
        // gatt() would throw at get(-1).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        BluetoothGatt gatt = gatt();
        // The test reports the connection itself, through the same callback the protocol
        // registered on the GATT.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothGatt.STATE_CONNECTED);
    }

    @After
    public void destroy() {
        BluetoothProtocol.destroyInstance();
    }

    @Test
    public void pairingHandshakeFramesEachCommandAndReadsEachReply() {
        // Each command is checked right after it is sent, before the scale's reply, because
        // written() returns only the latest write.
        protocol.registerDevice();
        // the device id is the MAC in reverse order
        assertArrayEquals(bytes(0x10, 9, 0x00, 0x01, 0x34, 0x12, 0x00, 0x1E, 0xB2, 0xC8, 0x01), written());
        // Replies come on the notify characteristic; each one here adds exactly one entry to
        // events.
        scale(0x10, 3, 0x00, 0x02, 0x01);
        // the scale asks for a login with its key
        scale(0x10, 8, 0x00, 0x07, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6);
        assertEquals(Arrays.asList("registered", "login request A1A2A3A4A5A6"), events);

        protocol.loginDevice((byte) 1, bytes(0xA1, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6));
        assertArrayEquals(bytes(0x10, 11, 0x00, 0x08, 0x01, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6, 0x01, 0x02), written());
        // This reply, like the one after initialize(), is the same three bytes the protocol itself
        // writes to acknowledge a weight record.
        scale(0x00, 0x01, 0x01);

        protocol.BoundDevice(3);
        assertArrayEquals(bytes(0x10, 4, 0x00, 0x03, 0x03, 0x01), written());
        scale(0x10, 3, 0x00, 0x04, 0x01);

        protocol.initialize();
        byte[] init = written();
        // Only the first five bytes and byte 9 are checked; bytes 5 to 8 and any after byte 9 are
        // left unchecked.
        assertArrayEquals(bytes(0x10, 8, 0x00, 0x0A, 0x08), Arrays.copyOf(init, 5));
        assertEquals(0x50, init[9]);
        scale(0x00, 0x01, 0x01);

        // slot 3, female, 34 years, 1.75 m, athlete of level 2
        protocol.setUserInfo(new BlcUserInfo((byte) 3, (byte) 1, (byte) 34, 1.75f, true, (byte) 2, 64.5f));
        // The height 1.75 m goes out as the single byte 175; bytes() casts it to -81, the same bit
        // pattern the protocol writes.
        assertArrayEquals(bytes(0x10, 11, 0x10, 0x01, 3, 1, 34, 0, 175, 1, 0, 2, 0), written());
        // the generic reply echoes the command it answers
        scale(0x10, 5, 0x00, 0x01, 0x10, 0x01, 0x01);
        // onInitialize is never called in this flow; only onInitializeSuccess adds to the list.
        assertEquals(Arrays.asList("registered", "login request A1A2A3A4A5A6", "logged in",
                "bound true 3 0", "initialized", "user info set"), events);
    }

    @Test
    public void refusedBindAndUserInfoAreReported() {
        protocol.BoundDevice(2);
        // The last byte 0x02 yields "bound false 2 2": the bind fails for user 2 with error code
        // 2.
        scale(0x10, 3, 0x00, 0x04, 0x02);
        protocol.setUserInfo(new BlcUserInfo((byte) 2, (byte) 0, (byte) 40, 1.80f, false, (byte) 0, 80f));
        // The echo ends in 0x00 here, where the successful case ended in 0x01, and that byte alone
        // turns the result into a failure.
        scale(0x10, 5, 0x00, 0x01, 0x10, 0x01, 0x00);
        assertEquals(Arrays.asList("bound false 2 2", "user info failed"), events);
    }

    @Test
    public void aWeightRecordInTwoPacketsIsJoinedParsedAndAcknowledged() {
        // kg, user and date (bits 2, 5): 72.35 kg, user 2, 2024-05-01 08:30:15
        record(0x20, 14, 0x48, 0x02, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x24, 0x1C, 0x43, 0x02, 0x00, 0x18, 0x05);
        // The first packet alone delivers nothing; the record is held until its 0x21 packet
        // arrives.
        assertTrue(weighings.isEmpty());
        record(0x21, 4, 0x01, 0x08, 0x1E, 0x0F);

        assertEquals(1, weighings.size());
        WeightData data = weighings.get(0);
        assertEquals(72.35, data.getWeight(), 1e-9);
        assertEquals("kg", data.getUnit());
        assertEquals(2, data.getUserNumber());
        assertEquals("2024-05-01 08:30:15", data.getMeasureTime());
        // The acknowledgment is written once the joined record has been delivered.
        assertArrayEquals(bytes(0x00, 0x01, 0x01), written());
        // a second half alone is no new record: the delivered one is not sent again
        record(0x21, 4, 0x01, 0x08, 0x1E, 0x0F);
        assertEquals(1, weighings.size());
    }

    @Test
    public void aHeartbeatCarriesTheScaleSerialAndMac() {
        // The byte 3 is followed by the three characters of the serial "A61"; the last six bytes
        // come out as the colon-separated hex MAC.
        scale(0x10, 14, 0x48, 0x03, 0x00, 0x03, 3, 'A', '6', '1', 0xC8, 0xB2, 0x1E, 0x00, 0x12, 0x34);
        assertEquals(Arrays.asList("heartbeat A61 C8:B2:1E:00:12:34"), events);
    }

    private class Recorder implements BluetoothProtocol.BtlCallback {
        @Override public void onConnected(BluetoothDevice device) { }
        @Override public void onDisconnected(String macAddress) { }
        /**
         * userId is a byte and errorCode an int; both are printed in decimal.
         */
        @Override public void onBindResult(boolean success, byte userId, int errorCode) {
            events.add("bound " + success + " " + userId + " " + errorCode);
        }
        @Override public void onHeartbeatReceived(HeartbeatData data) {
            events.add("heartbeat " + data.sn + " " + data.macAddress);
        }
        @Override public void onWeightDataReceived(WeightData data) { weighings.add(data); }
        @Override public void onInitialize() { events.add("initialize"); }
        @Override public void onInitializeSuccess() { events.add("initialized"); }
        @Override public void onLoginSuccess() { events.add("logged in"); }
        @Override public void onError(String message) { events.add("error"); }
        @Override public void onDeviceFound(BluetoothDevice device, byte weigth, int battery) { }
        /**
         * Renders the key as uppercase hex pairs, e.g. bytes A1 to A6 become "A1A2A3A4A5A6", which
         * is what the pairing test compares.
         */
        @Override public void onLoginResult(int result, byte[] authCode, int workMode) {
            StringBuilder key = new StringBuilder();
            for (byte b : authCode) {
                key.append(String.format("%02X", b));
            }
            events.add("login request " + key);
        }
        @Override public void onRegistrationSuccess() { events.add("registered"); }
        @Override public void onUserInfoSetSuccess() { events.add("user info set"); }
        @Override public void onUserInfoSetFailed() { events.add("user info failed"); }
        @Override public void onBoundUserInfo(FeatureCapabilities capabilities) { }
    }

    /**
     * Expands a 16-bit id into the Bluetooth base UUID, e.g. 0xA602 gives
     * 0000A602-0000-1000-8000-00805F9B34FB.
     */
    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", shortId));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int shortId, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(shortId), property, 0);
        // 2902 is the Client Characteristic Configuration descriptor, the one written when
        // notifications or indications are enabled.
        characteristic.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /**
     * The cast lets values from 0x80 to 0xFF be written as unsigned numbers, e.g. 0xC8 becomes the
     * byte -56.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private BluetoothGatt gatt() {
        // Takes the newest GATT the shadow device holds, the one from this test's connectDevice.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    private byte[] written() {
        // Only the last write is kept, so checking two commands at once would see just the second.
        return shadowOf(gatt()).getLatestWrittenBytes();
    }

    /** The scale notifies a frame. */
    private void scale(int... frame) {
        send(notify, frame);
    }

    /** The scale indicates a packet of a weight record. */
    private void record(int... packet) {
        send(indicate, packet);
    }

    private void send(BluetoothGattCharacteristic characteristic, int... frame) {
        BluetoothGatt gatt = gatt();
        // The change is delivered synchronously on the test thread, and the tests assert right
        // after without idling the looper.
        characteristic.setValue(bytes(frame));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }
}
