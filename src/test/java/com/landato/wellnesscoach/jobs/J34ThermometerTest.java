/*
 * Takes a temperature with a Bluetooth thermometer under Robolectric's Bluetooth shadows, once
 * with a plain sign-in and once after the two Bluetooth permissions are asked for and allowed.
 * measures gives the thermometer a name and installs a GATT interceptor, then opens the
 * temperature screens. It feeds the device to every LE scan callback, marks the GATT connected and
 * sends one measurement on the captured characteristic. The shown value, the server record, the
 * stored entity and the dashboard must all read 36.8.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.widget.TextView;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.fragment.AddTemperatureDataFragment;
import com.landato.wellnesscoach.fragment.AddTemperatureValueFragment;
import com.landato.wellnesscoach.fragment.AddTempertureGuideFragment;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.sqlite.MTTemperatureDao;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * J34: a temperature taken with the Bluetooth thermometer: "+" -> temperature ->
 * AddTempertureGuide -> AddTemperatureValue, where ThermometerHelper finds the thermometer,
 * connects and shows what it measures; confirmed, it is saved and sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class J34ThermometerTest {

    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    /**
     * Signs in with no extra permissions asked.
     */
    @Test
    public void temperatureMeasuredIsShownAndKept() throws Exception {
        activity = DeviceJobs.signedIn(host, Steps.store());
        measures();
    }

    @Test
    public void bluetoothAllowedWhenTheAppAsksAtStart() throws Exception {
        // The two Bluetooth permissions are asked at sign-in and then allowed; the same
        // measurement must still work.
        activity = DeviceJobs.signedIn(host, Steps.store(), Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Steps.allowAskedPermissions(activity);
        measures();
    }

    private void measures() throws Exception {
        BluetoothDevice thermometer = DeviceJobs.remote("00:1A:7D:00:00:01");
        Shadows.shadowOf(thermometer).setName("CARETALK");
        // A one-element array lets the lambda hand back the characteristic it creates, since a
        // lambda captures only effectively final locals.
        BluetoothGattCharacteristic[] measured = new BluetoothGattCharacteristic[1];
        // Runs when the app opens a GATT connection: it makes the service discoverable and allows
        // indications on the characteristic so the app can subscribe.
        Shadows.shadowOf(thermometer).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString("00001809-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            measured[0] = DeviceJobs.characteristic(service, 0x2A1C, BluetoothGattCharacteristic.PROPERTY_INDICATE);
            Shadows.shadowOf(gatt).addDiscoverableService(service);
            Shadows.shadowOf(gatt).allowCharacteristicNotification(measured[0]);
        });

        Steps.click(Steps.addMenu(activity), R.id.add_data_temperature_layout);
        Steps.click(Steps.await(activity, AddTempertureGuideFragment.class, 3000), R.id.temperature_guide_next);
        AddTemperatureValueFragment value = Steps.await(activity, AddTemperatureValueFragment.class, 3000);
        // the thermometer shows up in the scan, the app connects to it
        for (BluetoothAdapter.LeScanCallback scan : Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(thermometer, -50, new byte[0]);
        }
        // Moves time on 1100 ms before the connection the app opened is looked up.
        AppHost.later(1100);
        BluetoothGatt gatt = DeviceJobs.gatt(thermometer);
        // Reports the connection as made so the app carries on with service discovery.
        DeviceJobs.connected(gatt);
        // 36.8 °C
        DeviceJobs.sends(gatt, measured[0], DeviceJobs.bytes(0x00, 0x70, 0x01, 0x00, 0xFF));
        AppHost.run(300);
        assertEquals("36.8", ((TextView) value.getView().findViewById(R.id.temperature_value)).getText().toString());

        Steps.click(value, R.id.temperature_value_confirm);
        AddTemperatureDataFragment data = Steps.await(activity, AddTemperatureDataFragment.class, 3000);
        // The confirmation screen repeats the measured value.
        assertTrue(Steps.lines(data.getView()).contains("36.8"));
        Steps.click(data, R.id.add_temperature_next);
        AppHost.run(1000);
        // The server must hold exactly one thermometer record for the user, carrying the same
        // value.
        List<Map<String, String>> sent = host.server.records("thermometer", Steps.EMAIL);
        assertEquals(1, sent.size());
        assertEquals("36.8", sent.get(0).get("temperature"));
        // A null family id selects the signed-in user's own temperatures.
        List<TemperatureEntity> kept = MTTemperatureDao.getTemperaturesWithIdUserAndFamilyId(activity, activity.mtUser, null);
        assertEquals(1, kept.size());
        assertEquals(36.8, kept.get(0).getTemperature(), 1e-9);
        DashboardFragment dashboard = Steps.await(activity, DashboardFragment.class, 3000);
        // Dashboard lines are joined with newlines, so the value, the unit and the status appear
        // as one string.
        assertTrue(Steps.lines(dashboard.getView()).contains("36.8\n℃\nNormal temperature"));
    }
}
