/*
 * Plays a Health Thermometer device through Robolectric's Bluetooth shadows and checks what
 * ThermometerHelper reports. The device's connection interceptor installs the service and allows
 * notification on the measurement characteristic. After connDevice and a faked connected callback,
 * the helper must have written the indication value to the client configuration descriptor. Each
 * indication then pushes one list to the result callback: value and unit sign for a readable
 * temperature, an empty list otherwise.
 */
package com.landato.wellnesscoach.bluetooth;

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
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** A thermometer played through Robolectric's Bluetooth shadows sends its measurements. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerHelperTest {

    /**
     * Standard 16-bit Bluetooth identifiers in base-UUID form: Health Thermometer service,
     * Temperature Measurement characteristic and Client Characteristic Configuration descriptor.
     */
    private static final UUID HEALTH_THERMOMETER = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Test
    public void measurementsArriveInCelsiusWhateverUnitTheThermometerUses() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(CLIENT_CONFIG, 0);
        measurement.addDescriptor(config);
        BluetoothDevice device = adapter.getRemoteDevice("00:1A:7D:00:00:01");
        // Runs when the helper opens its GATT connection, so the service is discoverable on the
        // very connection the helper made.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(HEALTH_THERMOMETER,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(measurement);
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(measurement);
        });

        // The callback receives one ArrayList<String> per measurement; the test collects them in
        // arrival order.
        ThermometerHelper helper = ThermometerHelper.getInstance();
        List<ArrayList<String>> results = new ArrayList<>();
        helper.setThermometerResultCallback(results::add);
        helper.connDevice(device);
        // Lets the connect request run, then takes the first GATT the helper opened on this device
        // and fakes a successful connect. Idling again lets the helper react, and the descriptor
        // check below proves it asked for indications.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothGatt.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // the thermometer is asked to indicate its measurements
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, config.getValue());

        // Celsius: 365 x 10^-1
        indicate(gatt, measurement, new byte[]{0x00, 0x6D, 0x01, 0x00, (byte) 0xFF});
        // Fahrenheit, with time stamp and temperature type after the value: 986 x 10^-1 = 98.6 °F
        indicate(gatt, measurement, new byte[]{0x07, (byte) 0xDA, 0x03, 0x00, (byte) 0xFF,
                (byte) 0xE8, 0x07, 5, 1, 8, 30, 0, 0x02});
        // the thermometer marks the value as not a number
        indicate(gatt, measurement, new byte[]{0x00, (byte) 0xFF, (byte) 0xFF, 0x7F, 0x00});
        // too short for a temperature
        indicate(gatt, measurement, new byte[]{0x00, 0x6D, 0x01});

        // Four indications give four callbacks, the two unreadable ones included. In the second,
        // 98.6 °F becomes (98.6 − 32) × 5 / 9 = 37.0, while the unit string keeps the
        // thermometer's own ℉.
        assertEquals(4, results.size());
        assertEquals(36.5, Double.parseDouble(results.get(0).get(0)), 1e-9);
        assertEquals("℃", results.get(0).get(1));
        assertEquals(37.0, Double.parseDouble(results.get(1).get(0)), 1e-9);
        assertEquals("℉", results.get(1).get(1));
        assertTrue(results.get(2).isEmpty());
        assertTrue(results.get(3).isEmpty());
    }

    /**
     * Sets the bytes and calls the callback's onCharacteristicChanged directly, as an indication
     * would arrive. No looper idle follows, so results must reach the callback within this call.
     */
    private static void indicate(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }
}
