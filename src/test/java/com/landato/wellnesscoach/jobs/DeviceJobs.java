package com.landato.wellnesscoach.jobs;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.BlueScaleStep1Fragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.PairDeviceListFragment;
import com.landato.wellnesscoach.fragment.SelectBlueScaleFragment;
import com.landato.wellnesscoach.fragment.SelectScaleFragment;
import com.landato.wellnesscoach.fragment.SynchronisationLoadingFragment;
import com.landato.wellnesscoach.fragment.WellandSelectorFragment;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What the device jobs add to Steps: the app of a user who set her goals, saw the dashboard's
 * quick-start tour, granted the permissions and switched Bluetooth on; the way to the pairing
 * screens; and the devices' side over Robolectric's Bluetooth shadows (advertisements, GATT
 * connections and the frames a device sends).
 */
final class DeviceJobs {

    private DeviceJobs() {
    }

    /**
     * Launches the app with the user's stored login (Steps.store), once she has set her weight
     * and step goals, seen the quick-start tour, granted the permissions and switched Bluetooth
     * on: the dashboard. The permissions named last are not granted yet: the app asks for them.
     */
    static MainActivity signedIn(AppHost host, MTUser user, String... notYetGranted) {
        Application app = RuntimeEnvironment.getApplication();
        // the weight and step goals the user set before pairing (targets 1 and 2)
        target(app, user, 1, 60);
        target(app, user, 2, 8000);
        // the quick-start popup was seen on an earlier visit of the dashboard
        MTUtils.setSharedPreferenceValue(app, Steps.EMAIL + "firstDashboard", true);
        Steps.grant(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        Shadows.shadowOf(app).denyPermissions(notYetGranted);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Steps.launch(host);
    }

    private static void target(Application app, MTUser user, int category, double value) {
        MTTarget target = new MTTarget();
        target.setTargetId(category);
        target.setValue(value);
        target.setUserId(user.getIdUser());
        MTTargetDAO.addTarget(app, target);
    }

    /**
     * Opens the pairing list the way a user does (devices tab, then "Add a device") and taps the
     * kind of device in this row (0 body scale, 1 activity tracker, 2 blood pressure monitor).
     */
    static void openPairing(MainActivity activity, int row) {
        Steps.click(Steps.await(activity, DashboardFragment.class, 5000), R.id.dashboard_device_layout);
        Steps.click(Steps.await(activity, BindedDeviceFragment.class, 3000), R.id.binded_device_next);
        Steps.click(Steps.row(Steps.await(activity, PairDeviceListFragment.class, 3000).requireView()
                .findViewById(R.id.registe_device_list), row));
    }

    /** Devices tab -> add -> body scale -> Bluetooth -> the scale type -> step 1 -> search. */
    static void searchScale(MainActivity activity, int scaleType) {
        openPairing(activity, 0);
        Steps.click(Steps.await(activity, SelectScaleFragment.class, 3000), R.id.select_scale_bluelayout);
        Steps.click(Steps.await(activity, SelectBlueScaleFragment.class, 3000), scaleType);
        if (scaleType == R.id.select_welland) {
            Steps.click(Steps.await(activity, WellandSelectorFragment.class, 3000), R.id.welland_step1_bluetooth);
        }
        Steps.click(Steps.await(activity, BlueScaleStep1Fragment.class, 3000), R.id.bluescale_step2_next);
        Steps.await(activity, SynchronisationLoadingFragment.class, 3000);
    }

    /** Types the code a tracker shows into the six boxes of the pairing screen's CodeView. */
    static void typeCode(ViewGroup codeView, String code) {
        int next = 0;
        for (int i = 0; i < codeView.getChildCount(); i++) {
            if (codeView.getChildAt(i) instanceof EditText) {
                ((EditText) codeView.getChildAt(i)).setText(code.substring(next, next + 1));
                next++;
            }
        }
    }

    /**
     * A Bluetooth LE device advertises: every running scan of the phone whose filters take the
     * advertisement hears it, as the radio would report it.
     */
    static void advertise(BluetoothDevice device, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            boolean taken = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                taken |= filter.matches(result);
            }
            if (taken && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /**
     * An advertisement: flags, complete local name, one 16-bit service UUID and, when data is
     * given, manufacturer data of the company id.
     */
    static byte[] advertisement(int flags, String name, int service, int company, int... data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(flags);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        out.write(n.length + 1); out.write(0x09); out.write(n, 0, n.length);
        out.write(3); out.write(0x03); out.write(service & 0xFF); out.write(service >> 8);
        if (data.length > 0) {
            out.write(data.length + 3); out.write(0xFF); out.write(company & 0xFF); out.write(company >> 8);
            for (int b : data) out.write(b);
        }
        return out.toByteArray();
    }

    /** The last GATT client the app opened to the device. */
    static BluetoothGatt gatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = Shadows.shadowOf(device).getBluetoothGatts();
        if (gatts.isEmpty()) throw new AssertionError("the app opened no connection to " + device.getAddress());
        return gatts.get(gatts.size() - 1);
    }

    /** The device takes the app's connection; the app's work on it runs. */
    static void connected(BluetoothGatt gatt) {
        Shadows.shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        AppHost.idle();
    }

    /** The device notifies a value of a characteristic; the app's work on it runs. */
    static void sends(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte... value) {
        characteristic.setValue(value);
        Shadows.shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        AppHost.idle();
    }

    /**
     * The phone reports the write of a characteristic's notification descriptor. Robolectric
     * reports it already inside writeDescriptor; a phone reports it after the call returns, and
     * code that goes on from that report (the A6 protocol) needs the later one.
     */
    static void descriptorWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Shadows.shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, characteristic.getDescriptors().get(0), BluetoothGatt.GATT_SUCCESS);
        AppHost.idle();
    }

    /** The phone's record of the device the app opens connections to. */
    static BluetoothDevice remote(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int shortId, int property) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", shortId)), property, 0);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(c);
        return c;
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }
}
