/*
 * Runs TBLEManager against Robolectric's Bluetooth shadows. scale() makes each device offer the
 * GATT service the manager looks for, and advertise() feeds scan results to every registered scan
 * callback. answer() injects a notification from the scale and then drains the main looper. The
 * tests check which advertisements a pair search reports, the frames the manager writes during
 * pairing and after connecting, and how a notified record becomes TWeightData. Written frames are
 * read from the newest connection's last write, so each check sees only the manager's reply to the
 * frame before it.
 */
package zenlalix.ble10mmscale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** A scale played through Robolectric's Bluetooth shadows: found by a scan, paired, weighing. */
@RunWith(RobolectricTestRunner.class)
public class TBLEManagerTest {

    private static final String MAC = "C8:B2:1E:00:12:34";
    /** Flags (0x05: LE Limited Discoverable, the pair broadcast), 16-bit UUIDs {0xFFF0}, name "13937". */
    private static final byte[] PAIR_RECORD = {2, 1, 5, 3, 3, (byte) 0xF0, (byte) 0xFF, 6, 9, '1', '3', '9', '3', '7'};
    /**
     * Same as PAIR_RECORD except the third byte, which is 6 instead of 5, so it is not a pair
     * broadcast.
     */
    private static final byte[] NORMAL_RECORD = {2, 1, 6, 3, 3, (byte) 0xF0, (byte) 0xFF, 6, 9, '1', '3', '9', '3', '7'};
    /** Advertises the battery service only. */
    private static final byte[] OTHER_RECORD = {2, 1, 5, 3, 3, 0x0F, 0x18, 6, 9, '1', '3', '9', '3', '7'};

    private BluetoothAdapter adapter;
    private TBLEManager manager;
    /**
     * Set by scale() each time a connection is intercepted, so it holds the notify characteristic
     * of the latest connection; answer() sends frames through it.
     */
    private BluetoothGattCharacteristic notify;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The adapter is enabled first, and initialize must return true for the tests to go on.
        manager = TBLEManager.newInstance();
        assertTrue(manager.initialize(context));
    }

    @Test
    public void aPairSearchReportsEachScaleInItsPairBroadcastOnce() {
        List<TBLEDevice> found = new ArrayList<>();
        // found::add receives each device the search reports.
        assertTrue(manager.searchTBLEDevice(TBroadcastType.TBROADCAST_TYPE_PAIR, found::add));

        advertise(scale(MAC), PAIR_RECORD);
        // The same scale advertising twice is still reported once.
        advertise(scale(MAC), PAIR_RECORD);
        // This scale and the next are left out: one is not in its pair broadcast, and the other
        // does not advertise 0xFFF0.
        advertise(scale("C8:B2:1E:00:12:35"), NORMAL_RECORD);
        advertise(scale("C8:B2:1E:00:12:36"), OTHER_RECORD);

        assertEquals(1, found.size());
        TBLEDevice device = found.get(0);
        assertEquals("13937", device.getDeviceName());
        assertEquals(MAC, device.getDeviceID());
        // The broadcast id is the MAC without its colons.
        assertEquals("C8B21E001234", device.getBroadcastID());
        assertEquals("R-Link", device.getDeviceType());
    }

    @Test
    public void pairingListsTheScaleSlotsThenSendsTheProfileIntoTheBoundOne() {
        BluetoothDevice bluetoothDevice = scale(MAC);
        List<TBLEDevice> found = new ArrayList<>();
        manager.searchTBLEDevice(TBroadcastType.TBROADCAST_TYPE_PAIR, found::add);
        advertise(bluetoothDevice, PAIR_RECORD);
        // The scan is ended before pairing starts.
        manager.stopSearch();
        TBLEDevice device = found.get(0);

        List<TBLEDeviceUser> slots = new ArrayList<>();
        // An array, so the anonymous callback can write to it; -1 means no pair result has arrived
        // yet.
        int[] result = {-1};
        TBLEPairingCallback callback = new TBLEPairingCallback() {
            @Override
            public void tBLEManagerDidDiscoverUserList(List<TBLEDeviceUser> users, TBLEDevice paired) {
                slots.addAll(users);
            }

            @Override
            public void tBLEManagerDidPairedResults(TBLEDevice paired, int pairStatus) {
                result[0] = pairStatus;
            }
        };
        assertTrue(manager.pairWithTBLEDevice(device, callback));
        idle();
        // Connecting for pairing first writes this three-byte frame; the two answers below are the
        // scale's replies to it.
        assertArrayEquals(new byte[]{2, 0, 2}, written(bluetoothDevice));
        answer(bluetoothDevice, new byte[]{2, 5, 1, 'A', 'n', 'n', 'a', 0x26});
        answer(bluetoothDevice, new byte[]{2, 1, 0, 3});
        // Eight slots are reported although the scale named only slot 1; slot 2 carries its number
        // and no name.
        assertEquals(8, slots.size());
        assertEquals("Anna", slots.get(0).getUserName());
        assertEquals(2, slots.get(1).getUserNumber());
        assertNull(slots.get(1).getUserName());
        // Receiving the slot list alone does not finish pairing.
        assertEquals(-1, result[0]);

        TBLEDeviceUser user = new TBLEDeviceUser();
        user.setAge(30);
        user.setHeight(1.8f);
        user.setGender(false);
        user.setAthlete();
        // The profile, chosen slot and name are set on the device, so the next pairing pass writes
        // them instead of the list request.
        manager.setDeviceUser(user, device);
        manager.bindDeviceWithUser(2, "Ben", device);
        manager.pairWithTBLEDevice(device, callback);
        idle();
        // slot 2, male, 30 years, 180 cm, athlete, "Ben"
        assertArrayEquals(new byte[]{3, 8, 2, 0, 30, (byte) 180, 1, 'B', 'e', 'n', (byte) 0xEB}, written(bluetoothDevice));
        answer(bluetoothDevice, new byte[]{3, 1, 0, 2});
        // Once the scale accepts the profile, the manager's next write begins with the ordinal of
        // TBLEStep_UpdateScaleRTC.
        assertEquals(TBLEStateMachine.TBLEStep_UpdateScaleRTC.ordinal(), written(bluetoothDevice)[0]);
        answer(bluetoothDevice, new byte[]{5, 1, 0, 4});
        // The reply to that step completes pairing, and the device keeps slot 2 and the name it
        // was bound with.
        assertEquals(TBLEManager.PAIR_SUCCESS, result[0]);
        assertEquals(2, device.getDeviceUserNumber());
        assertEquals("Ben", device.getUserName());
    }

    @Test
    public void aRecordFromAnAddedScaleBecomesWeightDataAndIsAcknowledged() {
        BluetoothDevice bluetoothDevice = scale(MAC);
        TBLEDevice device = new TBLEDevice();
        device.setDeviceID(MAC);
        // The scale is added as a measuring device, so its normal broadcast is enough to connect
        // without a pair search.
        manager.addMeasureDevice(device);
        List<TWeightData> weighings = new ArrayList<>();
        List<TDeviceConnectStatus> states = new ArrayList<>();
        manager.startDataReceiveService(new TBLEDataReceiveCallback() {
            @Override
            public boolean tBLEManagerDidReceiveWeightMeasuredData(TWeightData weightData) {
                weighings.add(weightData);
                return true;
            }

            @Override
            public void tBLEManagerDidConnectStateChange(TDeviceConnectStatus deviceStatus, String deviceMac) {
                states.add(deviceStatus);
                // Every state change must name this scale's MAC.
                assertEquals(MAC, deviceMac);
            }
        });

        // A normal broadcast from the added scale starts the connection.
        advertise(bluetoothDevice, NORMAL_RECORD);
        idle();
        // The first write after connecting is the clock step, as at the end of pairing.
        assertEquals(TBLEStateMachine.TBLEStep_UpdateScaleRTC.ordinal(), written(bluetoothDevice)[0]);
        answer(bluetoothDevice, new byte[]{5, 1, 0, 4});
        // user 1, 1700000000 s, 72.35 kg, fat 21.5 %, water 55.2 %, muscle 40.1 %, bone 3.1 kg
        byte[] record = {9, 15, 1, 0x00, (byte) 0xF1, 0x53, 0x65, 0x43, 0x1C, (byte) 0xD7, 0x00, 0x28, 0x02,
                (byte) 0x91, 0x01, 0x1F, 0x00, (byte) 0xED};
        byte[] corrupt = record.clone();
        // A copy with one byte changed is ignored: no weighing is reported for it.
        corrupt[7] = 0x44;
        answer(bluetoothDevice, corrupt);
        assertTrue(weighings.isEmpty());
        answer(bluetoothDevice, record);

        assertEquals(1, weighings.size());
        TWeightData weighing = weighings.get(0);
        assertEquals(72.35f, weighing.getWeight(), 0.001f);
        assertEquals(21.5f, weighing.getFat(), 0.001f);
        assertEquals(55.2f, weighing.getWater(), 0.001f);
        assertEquals(40.1f, weighing.getMuscle(), 0.001f);
        assertEquals(3.1f, weighing.getBone(), 0.001f);
        // The record's seconds become the date's milliseconds: 1700000000 s gives 1700000000000
        // ms.
        assertEquals(1700000000000L, weighing.getDate().getTime());
        // After the record is accepted, the manager's last write is this acknowledgement frame.
        assertArrayEquals(new byte[]{9, 1, 0, 8}, written(bluetoothDevice));
        // Exactly one state change is reported: the successful connection.
        assertEquals(List.of(TDeviceConnectStatus.TCONNECTED_SUCCESS), states);
    }

    /** A scale whose GATT connections offer the 0xFFF0 service with its two characteristics. */
    private BluetoothDevice scale(String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The interceptor runs for each GATT connection to this device, so each connection gets a
        // fresh service and resets notify.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(TBLEManager.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notify = new BluetoothGattCharacteristic(TBLEManager.NOTIFY_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            // The client configuration descriptor is where the manager can switch notifications
            // on.
            notify.addDescriptor(new BluetoothGattDescriptor(TBLEManager.CLIENT_CONFIG_UUID, 0));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(TBLEManager.WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(service);
            // Lets the manager's notification request on this characteristic succeed in the
            // shadow.
            shadowGatt.allowCharacteristicNotification(notify);
        });
        return device;
    }

    private void advertise(BluetoothDevice device, byte[] record) {
        // Signal strength -60, timestamp 0.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0);
        // Hands the result to every callback registered on the shadow scanner.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(0, result);
        }
    }

    private BluetoothGatt gatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Picks the newest connection to this device; earlier ones from previous passes are
        // ignored.
        return gatts.get(gatts.size() - 1);
    }

    private byte[] written(BluetoothDevice device) {
        // Only the last write is visible, so each check must come right after the step that
        // writes.
        return shadowOf(gatt(device)).getLatestWrittenBytes();
    }

    /** The scale notifies a frame. */
    private void answer(BluetoothDevice device, byte[] frame) {
        BluetoothGatt gatt = gatt(device);
        // Calls the manager's GATT callback directly with the notify characteristic and the frame
        // bytes.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame);
        // Drains the main looper so that replies the manager posts are written before the next
        // check.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
