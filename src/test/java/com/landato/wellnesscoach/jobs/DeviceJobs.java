package com.landato.wellnesscoach.jobs;

import android.Manifest;
import android.app.Activity;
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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.a6bluetooth.BluetoothProtocol;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.bluetooth.ThermometerHelper;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.BlueScaleStep1Fragment;
import com.landato.wellnesscoach.fragment.SelectBlueScaleFragment;
import com.landato.wellnesscoach.fragment.SelectScaleFragment;
import com.landato.wellnesscoach.fragment.SynchronisationLoadingFragment;
import com.landato.wellnesscoach.fragment.WellandSelectorFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.PairDeviceListFragment;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Shared steps of the device jobs: an account on the server stand-in, stored on the phone the way
 * LoginFragment stores a login (user row with its token, saved login and password), the
 * permissions a user grants, the Bluetooth adapter switched on, and the app launched to its
 * dashboard; then finding the screen shown and the views a user taps.
 */
final class DeviceJobs {

    static final String EMAIL = "anna@example.com";
    static final String PASSWORD = "secret1";

    final AppHost host;
    MainActivity activity;
    String token;
    String userId;

    DeviceJobs() throws Exception {
        if (Boolean.getBoolean("jobs.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        host = AppHost.start();
    }

    /** Posts a form to the server stand-in as the app does and returns the answer. */
    String post(String path, Map<String, String> form) throws Exception {
        return Steps.post(path, StoredAccount.fields(form));
    }

    /**
     * Signs up on the server, stores the login as LoginFragment does, grants the permissions,
     * switches Bluetooth on and launches the app, which opens the dashboard.
     */
    DeviceJobs signedIn() throws Exception {
        return signedIn(null);
    }

    /** As signedIn(), with something done on the server for the account before the app starts. */
    DeviceJobs signedIn(ServerStep before) throws Exception {
        JSONObject data = new JSONObject(post("user/add", Map.of("email", EMAIL, "password", PASSWORD,
                "firstname", "Anna", "lastname", "Berg", "gender", "F", "birthday", "12-Mar-1990",
                "size", "168", "weight", "64"))).getJSONObject("data");
        token = data.getString("token");
        userId = data.getString("id");
        if (before != null) before.run(this);
        Application app = RuntimeEnvironment.getApplication();
        // the login and database as an earlier start of the app left them
        StoredAccount.keep(new MTUser(data), EMAIL, PASSWORD);
        // the weight and step goals the user set before pairing (targets 1 and 2)
        target(app, 1, 60);
        target(app, 2, 8000);
        // the quick-start popup was seen on an earlier visit of the dashboard
        MTUtils.setSharedPreferenceValue(app, EMAIL + "firstDashboard", true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Android keeps the network state as a sticky broadcast, which a receiver of it gets as
        // soon as it registers
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity = (MainActivity) host.launch();
        return this;
    }

    private void target(Application app, int category, double value) {
        MTTarget target = new MTTarget();
        target.setTargetId(category);
        target.setValue(value);
        target.setUserId(userId);
        MTTargetDAO.addTarget(app, target);
    }

    /** Something done on the server stand-in for the account. */
    interface ServerStep {
        void run(DeviceJobs app) throws Exception;
    }

    /** The visible fragment of this class, on the activity or inside a visible one, or null. */
    <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : visible(activity.getSupportFragmentManager().getFragments(), new ArrayList<>())) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static List<Fragment> visible(List<Fragment> fragments, List<Fragment> found) {
        for (Fragment f : fragments) {
            if (f.isVisible()) {
                found.add(f);
                visible(f.getChildFragmentManager().getFragments(), found);
            }
        }
        return found;
    }

    /** The names of the visible fragments, for messages. */
    String screens() {
        StringBuilder names = new StringBuilder();
        for (Fragment f : visible(activity.getSupportFragmentManager().getFragments(), new ArrayList<>())) {
            names.append(f.getClass().getSimpleName()).append(' ');
        }
        return names.toString().trim();
    }

    /** Runs the app until a fragment of this class shows, for at most the given time. */
    <T extends Fragment> T await(Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        T f;
        while ((f = shown(type)) == null && System.currentTimeMillis() < end) {
            AppHost.run(100);
        }
        if (f == null) throw new AssertionError(type.getSimpleName() + " not shown; shown: " + screens());
        return f;
    }

    /** Taps a view of a fragment by id and lets the app run. */
    void tap(Fragment f, int id) {
        press(f, id);
        AppHost.run(300);
    }

    /** Taps a view of a fragment by id; the app's posted work waits. */
    void press(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " in " + f.getClass().getSimpleName());
        // a switch flips whether or not it has a click listener
        if (!v.performClick() && !(v instanceof CompoundButton)) {
            throw new AssertionError("view " + id + " of " + f.getClass().getSimpleName() + " takes no tap");
        }
    }

    /** Taps row i of a list of a fragment and lets the app run. */
    void tapRow(Fragment f, int listId, int i) {
        RecyclerView list = f.getView().findViewById(listId);
        layOut(list);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        AppHost.run(300);
    }

    /** Lays a list out on a tall screen, so that its rows are there to tap. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** Opens the pairing list the way a user does: devices tab, then "Add a device". */
    PairDeviceListFragment openPairing() {
        DashboardFragment dashboard = await(DashboardFragment.class, 5000);
        tap(dashboard, R.id.dashboard_device_layout);
        tap(await(BindedDeviceFragment.class, 3000), R.id.binded_device_next);
        return await(PairDeviceListFragment.class, 3000);
    }

    /** Devices tab -> add -> body scale -> Bluetooth -> the scale type -> step 1 -> search. */
    void searchScale(int scaleType) {
        tapRow(openPairing(), R.id.registe_device_list, 0);
        tap(await(SelectScaleFragment.class, 3000), R.id.select_scale_bluelayout);
        tap(await(SelectBlueScaleFragment.class, 3000), scaleType);
        if (scaleType == R.id.select_welland) {
            tap(await(WellandSelectorFragment.class, 3000), R.id.welland_step1_bluetooth);
        }
        tap(await(BlueScaleStep1Fragment.class, 3000), R.id.bluescale_step2_next);
        await(SynchronisationLoadingFragment.class, 3000);
    }

    /**
     * A Bluetooth LE device advertises: every running scan of the phone whose filters take the
     * advertisement hears it, as the radio would report it.
     */
    void advertise(BluetoothDevice device, byte[] record) {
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
        idle();
    }

    /** The device notifies a value of a characteristic; the app's work on it runs. */
    static void sends(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte... value) {
        characteristic.setValue(value);
        Shadows.shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        idle();
    }

    /**
     * The phone reports the write of a characteristic's notification descriptor. Robolectric
     * reports it already inside writeDescriptor; a phone reports it after the call returns, and
     * code that goes on from that report (the A6 protocol) needs the later one.
     */
    static void descriptorWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Shadows.shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, characteristic.getDescriptors().get(0), BluetoothGatt.GATT_SUCCESS);
        idle();
    }

    /** Lets the app's clock run on by the given time, running what falls due. */
    static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The phone's record of the device the app opens connections to. */
    static BluetoothDevice remote(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** Runs what the app posted to the main thread, without moving its clock. */
    static void idle() {
        ShadowLooper.idleMainLooper();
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

    /**
     * The camera behind a barcode view sees a code: the decoder's result goes to the callback the
     * app gave the view, as the view's decoder thread would hand it over.
     */
    static void cameraSees(DecoratedBarcodeView camera, String code) throws Exception {
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camera.getBarcodeView())).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        idle();
    }

    /** All text shown under a view, joined by newlines. */
    static String texts(View v) {
        StringBuilder all = new StringBuilder();
        collect(v, all);
        return all.toString();
    }

    private static void collect(View v, StringBuilder all) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            all.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), all);
        }
    }

    /** The app's process ends: its Bluetooth singletons go with it. */
    void stop() throws Exception {
        host.stop();
        BluetoothProtocol.destroyInstance();
        Field thermometer = ThermometerHelper.class.getDeclaredField("instance");
        thermometer.setAccessible(true);
        thermometer.set(null, null);
    }
}
