package com.landato.wellnesscoach.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A thermometer played through Robolectric's Bluetooth shadows: once connected it is asked for
 * indications, and each measurement reaches the result callback parsed (HTMParserTest has the frames).
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerHelperTest {

    private static final UUID HEALTH_THERMOMETER = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Test
    public void aConnectedThermometerIndicatesItsMeasurementsToTheCallback() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(CLIENT_CONFIG, 0);
        measurement.addDescriptor(config);
        BluetoothDevice device = adapter.getRemoteDevice("00:1A:7D:00:00:01");
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(HEALTH_THERMOMETER,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(measurement);
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(measurement);
        });

        ThermometerHelper helper = ThermometerHelper.getInstance();
        List<ArrayList<String>> results = new ArrayList<>();
        helper.setThermometerResultCallback(results::add);
        helper.connDevice(device);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothGatt.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // the thermometer is asked to indicate its measurements
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, config.getValue());

        // 365 x 10^-1 °C
        indicate(gatt, measurement, new byte[]{0x00, 0x6D, 0x01, 0x00, (byte) 0xFF});
        assertEquals(1, results.size());
        assertEquals(Arrays.asList("36.5", "°C"), results.get(0));
    }

    private static void indicate(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }
}
