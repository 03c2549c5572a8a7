package com.landato.wellnesscoach.activity;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.bluetooth.ThermometerHelper;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.entity.MTActivi;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.BaseFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.LocationPermissionFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.fragment.ScanFoodFragment;
import com.landato.wellnesscoach.fragment.ScanWellandQrcodeFragment;
import com.landato.wellnesscoach.fragment.SelectBraceletFragment;
import com.landato.wellnesscoach.fragment.SelectScaleFragment;
import com.landato.wellnesscoach.fragment.SmartScanStep1Fragment;
import com.landato.wellnesscoach.fragment.SynchronisationLoadingFragment;
import com.landato.wellnesscoach.fragment.TensioStep1Fragment;
import com.landato.wellnesscoach.fragment.WifiScaleNetErrorFragment;
import com.landato.wellnesscoach.fragment.WifiScaleStep5Fragment;
import com.landato.wellnesscoach.fragment.WifiScaleWifiErrorFragment;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.utils.SnackbarUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import zenlalix.ble10mmscale.TBLEManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the app's fragments and owns the shared BLE managers, Wi-Fi scale pairing state and food
 * upload. Fragments reach these through the public fields and accessors.
 */
public class MainActivity extends BaseActivity implements BackHandledInterface {

    public DashboardFragment dashboardFragment;

    public MTUser mtUser;
    public boolean isSearching;

    private ArrayList<MTUnit> currentUnits;

    FrameLayout frameLayout;

    public LsBleManager lsBleManager;

    public TBLEManager mTBLEManager;

    public BluetoothAdapter bluetoothAdapter;
    public ThermometerHelper thermometerHelper;
    private ThermometerHelper.ThermometerResultCallback callback;
    private SearchCallback LsScanCallback;

    private ContentResolver contentResolver;
    private ContentValues contentValues;
    private FragmentManager fragmentManager;
    private Gson gson;

    public BottomSheetDialog foodBottomDialog;

    ScanWellandQrcodeFragment scanWellandQrcodeFragment;
    LocationPermissionFragment locationPermissionFragment;
    SmartScanStep1Fragment smartScanStep1Fragment;
    ScanFoodFragment scanFoodFragment;
    Snackbar snackbar;

    private String  wifiSSID, wifiPsd, wifiMac;
    private MulticastSmartLinker smartLinker;
    boolean susscess;
    int count;

    public String version;
    public int postFoodTime;

    @Override
    public void onBackPressed() {
        // With one or no back-stack entries left, the activity closes instead of popping to an
        // empty container.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            backFragment();
        }

    }

    /**
     * The service is taken from the application context rather than the activity.
     */
    public WifiManager getWifiManager() {

        return (WifiManager) MainActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Handle Permission result
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    bluetoothAdapter = bluetoothManager.getAdapter();
                    thermometerHelper = ThermometerHelper.getInstance();
                    thermometerHelper.setThermometerResultCallback(callback);
                } else {
                    Toast.makeText(this, "In order to share content, please\u00a0change the privacy settings of your device to\u00a0allow Wellness Coach to get access to\u00a0your\u00a0pictures, media, and files library", Toast.LENGTH_SHORT).show();
                }

                break;
            case 4098:
                // Camera result: whichever scan fragment is visible gets its camera resumed.
                PermissionUtils.onRequestPermissionResult(this, Manifest.permission.CAMERA, grantResults, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        if (smartScanStep1Fragment != null && smartScanStep1Fragment.isVisible()) {
                            smartScanStep1Fragment.CamerResume();
                        }

                        if (scanFoodFragment != null && scanFoodFragment.isVisible()) {
                            scanFoodFragment.CamerResume();
                        }

                        if (scanWellandQrcodeFragment != null && scanWellandQrcodeFragment.isVisible()) {
                            scanWellandQrcodeFragment.CamerResume();
                        }

                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        Log.w("onUserHasAlreadyTurnedDown: ", "1111");
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {

                        // A non-null snackbar means the settings prompt is already up. This stops
                        // a second indefinite snackbar from being stacked on top of it.
                        if (snackbar == null) {
                            if (smartScanStep1Fragment != null && smartScanStep1Fragment.isVisible()) {
                                openCamera();
                            }

                            if (scanFoodFragment != null && scanFoodFragment.isVisible()) {
                                openCamera();
                            }

                            if (scanWellandQrcodeFragment != null && scanWellandQrcodeFragment.isVisible()) {
                                openCamera();
                            }

                        }

                    }
                });

                break;

            case 4097:

                // On the dashboard the search restarts after 3 s whatever the grant result.
                // Elsewhere, navigation happens only if permission was granted.
                if (currentFragment instanceof DashboardFragment) {

                    frameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setConnected(true);
                            dashboardFragment.initSearch();

                        }
                    }, 3000);

                } else {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Maps the chosen device kind to its setup screen. Any other value
                        // navigates nowhere, but the location prompt is still hidden.
                        switch (selectDeviceId) {

                            case 0:
                                goFragment(new SelectScaleFragment());
                                break;

                            case 1:
                                goFragment(new SelectBraceletFragment());
                                break;

                            case 2:
                                goFragment(new TensioStep1Fragment());
                                break;

                            case 3:
                                goFragment(new DashboardFragment());
                                break;
                        }

                        if (locationPermissionFragment != null && locationPermissionFragment.isVisible()) {
                            HideFragment(locationPermissionFragment);
                        }

                    }
                }

                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openCamera() {
        snackbar = Snackbar.make(frameLayout, R.string.add_nutrition_scan_permission_title, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.pairing_bluetooth_off_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the field after dismissal lets the prompt be shown again on the
                        // next permanent refusal.
                        PermissionUtils.toAppSetting(MainActivity.this);
                        snackbar.dismiss();
                        snackbar = null;
                    }
                });

        SnackbarUtils.styleSnackbar(snackbar, getResources().getColor(R.color.app_theme_red), getResources().getColor(R.color.app_theme_white), getResources().getColor(R.color.app_theme_white), 3, R.drawable.red_snackbar_shape);
        if (snackbar != null) {
            if (!snackbar.isShown()) {
                snackbar.show();
            }
        }
    }

    public void setWifiPsd(String wifiPsd) {
        this.wifiPsd = wifiPsd;
    }

    public String getWifiPsd() {
        return wifiPsd;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    /**
     * Resets the retry counter and success flag, so each new pairing gets the full set of bind
     * attempts and isn't cut short by a previous run.
     */
    public void setWifiMac(String wifiMac) {
        count = 0;
        susscess = false;
        this.wifiMac = wifiMac;
    }


    public void stopWifi() {
        smartLinker.stop();

    }

    public void startWifi() {
        if (smartLinker == null) {
            initSnifferSmartLinker();
        }

        try {
            smartLinker.start(MainActivity.this, wifiPsd, wifiSSID);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The listener is attached after start. A failure in start is only printed, and the
        // listener is still set.
        smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {
            @Override
            public void onLinked(final SmartLinkedModule module) {
                Log.w(TAG, "onLinked: ");
                wifiMac = module.getMac();
                // A new Timer is created on every onLinked call. Retries run on the timer thread,
                // not the main thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Each tick first checks whether an earlier bind already succeeded.
                        // Because count starts at 0, binds go out at 5, 10, … 65 s (13 calls,
                        // count ends at 13), and the timer cancels on the next tick.
                        if (!susscess) {
                            if (count > 12) {
                                timer.cancel();
                            } else {
                                count++;
                                bindWifiScale();
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                }, 5000, 5000); // delay


            }


            @Override
            public void onCompleted() {
                Log.w(TAG, "onCompleted: ");
            }

            @Override
            public void onTimeOut() {
                Log.w(TAG, "onTimeOut: ");
                // On timeout the Wi-Fi error screen replaces the loading screen only if that
                // screen is still current. The linker is stopped in either case.
                if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
                    HideFragment(currentFragment);
                    goFragment(new WifiScaleWifiErrorFragment());
                }
                smartLinker.stop();
            }
        });
    }


    private void bindWifiScale() {

        // localized service path: French or English
        final String url = ("fr".equals(Locale.getDefault().getLanguage())
                ? ApiConstants.kApiHost + "fr/" : ApiConstants.kApiHost + "en/")
                + ApiConstants.kServiceAddWifiScale;

        Map<String, String> params = new HashMap<>();
        params.put("token", mtUser.getToken());

        params.put("mac", wifiMac);


        // Failures are ignored here. Further attempts come only from the retry timer.
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.w(TAG, "onSuccess: " + response);

                if (response != null && response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Success")) {
                            susscess = jsonObject.getBoolean("Success");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Leave the loading screen only if it is still in front. If the user has
                    // already navigated away, the result is dropped. The password is cleared once
                    // binding succeeds.
                    if (susscess) {
                        if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
                            HideFragment(currentFragment);
                            wifiPsd = null;
                            goFragment(new WifiScaleStep5Fragment());
                        }
                    }

                    if (!susscess) {
                        // count exceeds 12 only on the response to the last scheduled attempt. The
                        // error screen therefore appears once, after all retries have failed.
                        if (count > 12) {
                            if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
                                HideFragment(currentFragment);
                                goFragment(new WifiScaleNetErrorFragment());
                                smartLinker.stop();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params);

    }

    /**
     * Uses the shared MulticastSmartLinker instance and fetches it only once.
     */
    private void initSnifferSmartLinker() {
        if (smartLinker == null) {
            smartLinker = MulticastSmartLinker.getInstance();
        }

    }

    public ArrayList<MTUnit> getCurrentUnits() {
        return currentUnits;
    }

    public void setCurrentUnits(ArrayList<MTUnit> currentUnits) {
        this.currentUnits = currentUnits;
    }

    public int getSelectDeviceId() {
        return selectDeviceId;
    }

    public void setSelectDeviceId(int selectDeviceId) {
        this.selectDeviceId = selectDeviceId;
    }

    /**
     * Stops receiving and searching on both managers, then drops them. The next use creates and
     * re-initializes a fresh instance.
     */
    public void clearManager() {
        isSearching = false;
        if (lsBleManager != null) {
            lsBleManager.stopDataReceiveService();
            lsBleManager.stopSearch();
            lsBleManager = null;
        }

        if (mTBLEManager != null) {
            mTBLEManager.stopDataReceiveService();
            mTBLEManager.stopSearch();
            mTBLEManager = null;
        }


    }


    private int selectDeviceId;

    private Fragment currentFragment;

    private void getSmartData(String data, final BaseFragment baseFragment) {
        MTActivi activi = gson.fromJson(data, MTActivi.class);

        // Only a response with code 200 is used. The BLE manager is created lazily and initialized
        // with the application context before any call on it.
        if (activi.getCode() == 200) {

            if (lsBleManager == null) {
                lsBleManager = LsBleManager.getInstance();
                lsBleManager.initialize(getApplicationContext());
            }

            if (activi.getData() != null) {
                LsDeviceInfo selfTestDevice = new LsDeviceInfo();

                // "".endsWith(x) is true only for an empty x, so this test passes for any
                // non-empty value.
                if (activi.getData().getDeviceId() != null && !"".endsWith(activi.getData().getDeviceId())) {
                    selfTestDevice.setDeviceId(activi.getData().getDeviceId().toUpperCase());
                }

                if (activi.getData().getSn() != null && !"".endsWith(activi.getData().getSn())) {
                    selfTestDevice.setDeviceSn(activi.getData().getSn());
                }

                if (activi.getData().getMac() != null && !"".endsWith(activi.getData().getMac())) {

                    // format the raw MAC as colon-separated byte pairs
                    String str1 = activi.getData().getMac().toUpperCase();
                    String str2 = null;
                    // Splits the first 12 characters into six pairs, e.g. "a1b2c3d4e5f6" becomes
                    // "A1:B2:C3:D4:E5:F6". A MAC shorter than 12 characters makes substring throw.
                    for (int i = 0; i < 6; i++) {
                        if (str2 == null) {
                            str2 = str1.substring(i * 2, (i + 1) * 2);
                        } else {
                            str2 += ":" + str1.substring(i * 2, (i + 1) * 2);
                        }
                    }
                    // The broadcast ID keeps the raw string, while the MAC address gets the colon
                    // form.
                    selfTestDevice.setBroadcastID(activi.getData().getMac());
                    selfTestDevice.setMacAddress(str2);
                }

                if (activi.getData().getName() != null && !"".endsWith(activi.getData().getName())) {

                    // One specific reported name is replaced by a fixed display name. A missing or
                    // empty name falls back to a default display name.
                    if ("M5手环外销版".equals(activi.getData().getName())) {
                        selfTestDevice.setDeviceName("ACTIVI-T P");
                    } else {
                        selfTestDevice.setDeviceName(activi.getData().getName());
                    }

                } else {
                    selfTestDevice.setDeviceName("ACTIVI-T S");
                }

                selfTestDevice.setProtocolType("A5");
                selfTestDevice.setDeviceType("04");


                // Any pairing in progress for this device is cancelled before it is stored. Rows
                // with the same id are then deleted so that adding it again leaves a single entry.
                lsBleManager.cancelDevicePairing(selfTestDevice);
                MTDevice selfTestDevice0 = MTUtils.deviceInfoToAppareil(MainActivity.this, selfTestDevice);

                ArrayList<MTDevice> devices = MTDeviceDAO.getAllAppareils(MainActivity.this);

                if (devices != null && devices.size() > 0) {
                    for (MTDevice device : devices) {
                        if (device.getId().contentEquals(selfTestDevice0.getId())) {
                            MTDeviceDAO.deleteDeviceWithId(MainActivity.this, device.getId());
                        }
                    }
                }
                AddDevice(selfTestDevice, baseFragment);

            }
        }

    }

    public void setBindDevice(LsDeviceInfo mDeivce, BaseFragment baseFragment) {

        MTDevice selfTestDevice0 = MTUtils.deviceInfoToAppareil(MainActivity.this, mDeivce);
        ArrayList<MTDevice> devices = MTDeviceDAO.getAllAppareils(this);
        // Removes stored rows with the same id before inserting, so re-binding a device replaces
        // it instead of duplicating it.
        if (devices != null && devices.size() > 0) {
            for (MTDevice device : devices) {
                if (device.getId().contentEquals(selfTestDevice0.getId())) {
                    MTDeviceDAO.deleteDeviceWithId(MainActivity.this, device.getId());
                }
            }
        }

        Log.w("setBindDevice: ", mDeivce.toString());
        // contentValues is a shared field reused on every call. Every key is overwritten here, so
        // no value from a previous device carries over.
        contentValues.put("device_name", mDeivce.getDeviceName());
        contentValues.put("device_brocastID", mDeivce.getBroadcastID());
        contentValues.put("firmware_version", mDeivce.getFirmwareVersion());
        contentValues.put("hardware_version", mDeivce.getHardwareVersion());
        contentValues.put("device_id", mDeivce.getDeviceId());
        contentValues.put("manufacture_name", mDeivce.getManufactureName());
        contentValues.put("device_modelnumber", mDeivce.getModelNumber());
        contentValues.put("device_password", mDeivce.getPassword());
        contentValues.put("device_sn", mDeivce.getDeviceSn());
        contentValues.put("software_version", mDeivce.getSoftwareVersion());
        contentValues.put("device_systemID", mDeivce.getSystemId());
        contentValues.put("device_type", mDeivce.getDeviceType());
        contentValues.put("user_number", mDeivce.getDeviceUserNumber());
        contentValues.put("max_user_number", mDeivce.getMaxUserQuantity());
        contentValues.put("protocol_type", mDeivce.getProtocolType());
        contentValues.put("device_address", mDeivce.getMacAddress());


        contentResolver.insert(MTDeviceContentProvider.CONTENT_URI, contentValues);

        // Counts successful binds in shared preferences, one increment per call.
        int count = MTUtils.getSharedPreferenceValueInt(this, "devices_sync");
        count++;
        MTUtils.setSharedPreferenceValue(MainActivity.this, "devices_sync", count);

        if (baseFragment != null) {
            HideFragment(currentFragment);
            goFragment(baseFragment);
        }


        MTDevice selfTestDevice = MTUtils.deviceInfoToAppareil(MainActivity.this, mDeivce);
        String sync_date = selfTestDevice.getDateSynchro();
        // Only a device with no sync date gets one. It is stamped with the current time as
        // day/month/year - hour:minute, using a French locale.
        if (sync_date == null || sync_date.length() == 0) {
            SimpleDateFormat aFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
            String aDate = aFormat.format(new Date());

            selfTestDevice.setDateSynchro(aDate);
        }
        MTProductDAO.addDevice(MainActivity.this, selfTestDevice);

    }


    public boolean isSearching() {
        return isSearching;
    }

    public void setSearching(boolean searching) {
        isSearching = searching;
    }

    public void searchKitchenScale() {
        if (lsBleManager == null) {
            lsBleManager = LsBleManager.getInstance();
            lsBleManager.initialize(getApplicationContext());
        }

        // The data-receive service is stopped before the search starts. Only kitchen scales are
        // searched, on all broadcast types.
        lsBleManager.stopDataReceiveService();

        List<DeviceType> integerList = new ArrayList<>();
        integerList.add(DeviceType.KITCHEN_SCALE);
        lsBleManager.searchLsDevice(LsScanCallback, integerList,BroadcastType.ALL);

    }

    public void addFoodToService(MTCookingRecipe mtCookingRecipe) {

        showProgress();
        SimpleDateFormat currentFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        String currentDateandTime = currentFormat.format(new Date());

        Map<String, String> params = new HashMap<>();
        params.put("token", mtUser.getToken());
        params.put("name", mtCookingRecipe.getName());
        params.put("type", mtCookingRecipe.getType());
        params.put("PointId", mtCookingRecipe.getPointId() + "");
        params.put("productList", mtCookingRecipe.getProductsJson());
        params.put("dayDate", mtCookingRecipe.getDayDate());

        params.put("hourDate", mtCookingRecipe.getHourDate());
        params.put("quantitiesConsumed", mtCookingRecipe.getQuantitiesConsumed() + "");
        // Both timestamps carry the same moment in English "dd-MMM-yyyy HH:mm:ss" form.
        params.put("addedDated", currentDateandTime);
        params.put("Date", currentDateandTime);

        params.put("memberId", mtUser.getIdUser());

        // source is sent only when it is non-empty. Every other field is always included.
        if (!TextUtils.isEmpty(mtCookingRecipe.getSource())) {
            params.put("source", mtCookingRecipe.getSource());
        }


        final String addToServiceUrl = ApiConstants.kApiHost + ApiConstants.kServiceCreateRecipe;

        OkHttpClientManager.postAsyn(addToServiceUrl, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                Log.w(TAG, "onSuccess: " + response);
                // A plain-text "Token expired" reply sends the user back to login, and nothing
                // else in this handler runs.
                if (response.equals("Token expired")) {
                    goFragment(new LoginFragment());
                    HideFragment(currentFragment);
                } else {
                    postFoodTime++;
                    // Prompts on the 5th, 10th and 15th successful post. The counter is stored
                    // under a key that includes the version, so each version counts separately.
                    if (postFoodTime == 5 | postFoodTime == 10 | postFoodTime == 15) {
                        showNotationNative();
                    }
                    MTUtils.setSharedPreferenceValue(MainActivity.this, "FoodTime" + version, postFoodTime);

                    try {
                        if (response != null && response.length() > 0) {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.has("code")) {
                                String code = jsonObject.getString("code");
                                // On SUCCESS, the detail screen refreshes its food list, but only
                                // when both the dashboard and its detail fragment are attached.
                                if (code != null && code.contentEquals("SUCCESS")) {

                                    if (dashboardFragment != null && dashboardFragment.isAdded()) {
                                        if (dashboardFragment.detailedDataFragment != null && dashboardFragment.detailedDataFragment.isAdded()) {
                                            dashboardFragment.detailedDataFragment.setGetData(true);
                                            dashboardFragment.detailedDataFragment.getFoods(true);
                                        }
                                    }
                                }

                            }
                        } else {
                            hideProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The food sheet is closed after any non-expired reply, whether or not the
                    // JSON parsed.
                    if (foodBottomDialog != null && foodBottomDialog.isShowing()) {
                        foodBottomDialog.dismiss();

                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                hideProgress();
                if (foodBottomDialog != null && foodBottomDialog.isShowing()) {
                    foodBottomDialog.dismiss();

                }
            }
        }, params);

    }


    /**
     * Sets the window's overall opacity. 1 is fully opaque and 0 is fully transparent.
     */
    private void bgAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }
}
