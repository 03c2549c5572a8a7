package com.landato.wellnesscoach.activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import androidx.core.os.HandlerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.callback.ICScanDeviceDelegate;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import com.google.android.gms.common.api.internal.LifecycleFragment;
import com.google.android.material.snackbar.Snackbar;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.a6bluetooth.BlcUserInfo;
import com.landato.wellnesscoach.a6bluetooth.BluetoothProtocol;
import com.landato.wellnesscoach.a6bluetooth.WeightData;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.fragment.AlarmListFragment;
import com.landato.wellnesscoach.fragment.BaseFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.DeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.fragment.ScanFoodFragment;
import com.landato.wellnesscoach.fragment.ScanWellandQrcodeFragment;
import com.landato.wellnesscoach.fragment.SetAlarmFragment;
import com.landato.wellnesscoach.fragment.SmartScanStep1Fragment;
import com.landato.wellnesscoach.fragment.SynchronisationLoadingFragment;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zenlalix.ble10mmscale.SearchCompletionCallback;
import zenlalix.ble10mmscale.TBLEDevice;
import zenlalix.ble10mmscale.TBLEManager;
import zenlalix.ble10mmscale.TBroadcastType;

/**
 * Hosts the fragment navigation and runs scale discovery through the IC, A6 protocol, TBLE and
 * Calrovia stacks. It also stores A6 weight readings and hands back presses to the fragment given
 * to setSelectedFragment.
 */
public class MainActivity extends BaseActivity implements BackHandledInterface {


    public ICDeviceManager icDeviceManager;
    /*LifesenSDK*/
    public LsBleManager lsBleManager;
    public TBLEManager mTBLEManager = null;

    private BluetoothProtocol.BtlCallback btlCallback;
    public BluetoothProtocol bluetoothProtocol;

    private SearchCallback mLsScanCallback;


    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    FrameLayout frameLayout;


    private Fragment currentFragment;

    public DashboardFragment dashboardFragment;

    Snackbar snackbar;

    private BaseFragment mBackHandedFragment;

    /**
     * Set by the IC scan path: false for the new-scale subtype and true for any other subtype.
     */
    public boolean isFourPole = false;


    /**
     * The pop is posted and runs later, so getFragments() read below still includes the fragment
     * being left. With one fragment or none, only the pop is queued.
     */
    public void backFragment() {
        int fragmentsSize = fragmentManager.getFragments().size();

        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                fragmentManager.popBackStack();
            }
        });



        if (fragmentsSize > 1) {
            BaseFragment executingFragment;

            // Skip a LifecycleFragment entry when picking the fragment to return to.
            if (fragmentManager.getFragments().get(fragmentsSize - 2) instanceof LifecycleFragment) {
                executingFragment = (BaseFragment) fragmentManager.getFragments().get(fragmentsSize - 3);
            } else {
                executingFragment = (BaseFragment) fragmentManager.getFragments().get(fragmentsSize - 2);
            }

            // If the picked fragment is already the current one, step one further down so the user
            // lands on a different screen.
            if (executingFragment == currentFragment && fragmentManager.getFragments().indexOf(executingFragment) > 0) {
                executingFragment = (BaseFragment) fragmentManager.getFragments().get(fragmentManager.getFragments().indexOf(executingFragment) - 1);
            }

            // The alarm screens change device data, so the bound device list is reloaded on the
            // way back.
            if (currentFragment instanceof SetAlarmFragment || currentFragment instanceof AlarmListFragment) {
                if(dashboardFragment != null && dashboardFragment.getBindedDeviceFragment() != null){
                    dashboardFragment.getBindedDeviceFragment().reloadDatasAppareils();
                }
            }

            // A snackbar left by a scan screen is dismissed and nulled so it does not outlive the
            // screen.
            if (currentFragment instanceof SmartScanStep1Fragment) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }

            if (currentFragment instanceof ScanFoodFragment) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }

            if (currentFragment instanceof ScanWellandQrcodeFragment) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }


            if (currentFragment instanceof SmartScanStep1Fragment) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }

            // Only hidden fragments are shown. commitAllowingStateLoss lets this run after state
            // is saved without throwing.
            if (executingFragment.isHidden()) {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.show(executingFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

            // currentFragment moves now, before the posted pop has actually run.
            currentFragment = executingFragment;
        }
    }


   /**
    * Signs the query with appid, millisecond timestamp, nonce and checksum. The checksum is the
    * lower-case hex SHA-1 of salt + timestamp + nonce. The MAC is sent as the "sn" value.
    */
   public void getDeviceInfo(String mac) {

        String appid = "YOUR_APP_SALT";
        String appId = "YOUR_APP_ID";
        long timestamp = System.currentTimeMillis();
        String nonce = MTUtils.getRundom();

        String url = ApiConstants.kServiceGetDeviceInfo + "?appid=" + appId;
        url += "&timestamp=" + timestamp;
        url += "&nonce=" + nonce;


        MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Checksum input: salt + timestamp + nonce

        String checksumstr = appid + timestamp + nonce;

        mDigest.update(checksumstr.getBytes());
        StringBuffer sb = new StringBuffer();
        byte[] digest = mDigest.digest();
        int i = 0;
        // Each digest byte becomes two lower-case hex digits. Adding 256 maps a signed byte to
        // 0..255, for example -1 → 255 → "ff", and 10 pads to "0a". A 20-byte SHA-1 gives 40
        // characters.
        while (i < digest.length) {
            int b = digest[i];
            if (b < 0) {
                b += 256;
            }
            if (b < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b));
            i++;
        }

        String checksum = sb.toString();
        url += "&checksum=" + checksum;

        String json = "{\"keytype\":\"sn\",\"value\":\"" + mac + "\"}";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                Log.w(TAG, "onSuccess: " + response);

                // On this fixed text the app goes back, then shows the error dialog 200 ms later,
                // after the posted pop has had time to run.
                if (response != null && response.contains("未找到该设备，请扫描正确的二维码。")) {

                    MainActivity.this.backFragment();
                    frameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCodeErrorDialog();
                        }
                    }, 200);

                } else {
                    // Any other response, including null, leads to the success screen. The raw
                    // response is passed to getSmartData.
                    DeviceSuccessFragment deviceSuccessFragment = new DeviceSuccessFragment();
                    Bundle args = new Bundle();
                    if (isACTIVITYSMART()) {
                        args.putString("DeviceName", getString(R.string.pairing_activity_smart_start_product));
                    } else {
                        args.putString("DeviceName", getString(R.string.pairing_activity_partner_start_product));
                    }
                    args.putString("DeviceType", "Activity Bracelet");
                    deviceSuccessFragment.setArguments(args);
                    getSmartData(response, deviceSuccessFragment);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, json);

    }

    private int selectDeviceId;
    private int BlueScaleId;

    /**
     * When BlueScaleId is 3, only the IC manager scans and the other two searches are stopped.
     * Otherwise the A6, TBLE and Calrovia searches run side by side. Both paths re-arm the 60 s
     * timeout at the end.
     */
    public void initDetection() {

        // Scale id 3 is scanned with the IC device manager
        if (BlueScaleId == 3) {
            initICManager();
            if (mTBLEManager != null) {
                mTBLEManager.stopSearch();
            }
            if (lsBleManager != null){
                lsBleManager.stopSearch();
            }
            icDeviceManager.scanDevice(new ICScanDeviceDelegate() {
                @Override
                public void onScanResult(ICScanDeviceInfo deviceInfo) {
                    // Only these three names match, ignoring case. The first match stops the scan
                    // and cancels the timeout.
                    if ("WEIGHT CONNECT".equalsIgnoreCase(deviceInfo.getName()) || "COLOR CONNECT".equalsIgnoreCase(deviceInfo.getName())
                            || "BODY COLOR CONNECT".equalsIgnoreCase(deviceInfo.getName())) {
                        icDeviceManager.stopScan();
                        CanceSeachBack();
                        LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
                        lsDeviceInfo.setDeviceName(deviceInfo.getName());
                        lsDeviceInfo.setDeviceType("02");
                        lsDeviceInfo.setMacAddress(deviceInfo.macAddr);
                        // The protocol type and isFourPole depend only on whether the subtype is
                        // the new scale.
                        if (deviceInfo.subType == ICConstant.ICDeviceSubType.ICDeviceSubTypeNewScale) {
                            lsDeviceInfo.setProtocolType("LandatoNew");
                            isFourPole = false;
                        } else {
                            lsDeviceInfo.setProtocolType("LandatoOld");
                            isFourPole = true;
                        }



                        // Navigation only happens while the loading screen is still current.
                        // Otherwise the found device is dropped, although the scan has already
                        // stopped.
                        if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
                            HideFragment(currentFragment);
                            DeviceDetectedFragment deviceDetectedFragment = new DeviceDetectedFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("From", 0);
                            bundle.putParcelable("LsDeviceInfo", lsDeviceInfo);
                            deviceDetectedFragment.setArguments(bundle);
                            goFragment(deviceDetectedFragment);
                        }
                    }
                }
            });
        } else {
            // mTBLEManager is created lazily because it is used unconditionally right after.
            if (mTBLEManager == null) {
                initTBLEManager();
            }
            mTBLEManager.stopSearch();

            if (bluetoothProtocol == null) {
                initBtlManager();
            }
            if (bluetoothProtocol != null) {
                // Stop before start, and the callback is set again, so a scan left running is
                // replaced rather than stacked.
                bluetoothProtocol.stopScan();
                bluetoothProtocol.setCallback(btlCallback);
                bluetoothProtocol.startScan(null);
            }

            if (lsBleManager == null) {
                lsBleManager = LsBleManager.getInstance();
                lsBleManager.initialize(getApplicationContext());
            }
            lsBleManager.stopSearch();

            mTBLEManager.stopDataReceiveService();
            lsBleManager.stopDataReceiveService();
            // If Bluetooth is not ready, the TBLE search is skipped and only the Calrovia search
            // below runs.
            if (mTBLEManager.checkBluetoothIsReadyAndOn()) {
                mTBLEManager.searchTBLEDevice(TBroadcastType.TBROADCAST_TYPE_PAIR, new SearchCompletionCallback() {
                    @Override
                    public void onSearchResults(final TBLEDevice paramTBLEDevice) {

                        // Results are moved to the UI thread before fragments are touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LsDeviceInfo deviceInfo = MTUtils.convertTBLEDevice2LsDeviceInfo(paramTBLEDevice);
                                MTDevice device = MTUtils.deviceInfoToAppareil(MainActivity.this, deviceInfo);

                                // A result that maps to a device without a name is ignored, and
                                // the search keeps going.
                                if (device.getNom() != null && !"".equals(device.getNom())) {
                                    Log.w("run: ", deviceInfo.toString());
                                    handler.removeCallbacks(runnable);
                                    searched = true;
                                    lsBleManager.stopSearch();

                                    if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
                                        Log.w(TAG, "run: 222222");
                                        HideFragment(currentFragment);
                                        DeviceDetectedFragment deviceDetectedFragment = new DeviceDetectedFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("From", 0);
                                        bundle.putParcelable("LsDeviceInfo", deviceInfo);
                                        deviceDetectedFragment.setArguments(bundle);
                                        goFragment(deviceDetectedFragment);
                                    }
                                }
                            }
                        });


                    }
                });
            }
            List<DeviceType> deviceTypes = new ArrayList<>();
            // Maps selectDeviceId 0..3 to Calrovia device types. Any other value passes an empty
            // list.
            switch (selectDeviceId) {
                case 0:
                    deviceTypes.add(DeviceType.WEIGHT_SCALE);
                    deviceTypes.add(DeviceType.FAT_SCALE);
                    break;
                case 1:
                    deviceTypes.add(DeviceType.PEDOMETER);
                    break;
                case 2:
                    deviceTypes.add(DeviceType.SPHYGMOMANOMETER);
                    deviceTypes.add(DeviceType.HEIGHT_RULER);
                    break;
                case 3:
                    deviceTypes.add(DeviceType.KITCHEN_SCALE);
                    break;
            }

            lsBleManager.searchLsDevice(mLsScanCallback, deviceTypes, BroadcastType.ALL);

        }


        // Only one timeout is pending at a time. searched is reset and the runnable fires after 60
        // 000 ms.
        if (HandlerCompat.hasCallbacks(handler, runnable)) {
            handler.removeCallbacks(runnable);
        }
        searched = false;
        handler.postDelayed(runnable, 1000 * 60);
    }


    public void initBtlManager() {
        bluetoothProtocol = BluetoothProtocol.getInstance(this);
        bluetoothProtocol.setCallback(btlCallback);
    }

    private Runnable runnable;
    private boolean searched;
    private Handler handler;

    public MTUser mtUser;

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    private int userNumber;


    private void addA6ScaleWeight(final BluetoothDevice device, WeightData paramWeightData) {

        MTWeight weight = new MTWeight();
        dashboardFragment.nearestUser = null;

        // The UTC value is in seconds. The 1000L keeps the product in long, for example 1 700 000
        // 000 × 1000 would overflow an int.
        Date date = new Date(paramWeightData.getUtc() * 1000L);
        // Locale.ENGLISH keeps the month abbreviation fixed on any device locale. This string is
        // also what dateWeightArray compares.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        weight.setIdWeight(String.valueOf(System.currentTimeMillis()));
        weight.setDate(dateFormatter.format(date));
        Log.w("addICWeight: ", weight.getDate() + "--->" + paramWeightData.getUtc());
        weight.setBodyWater(paramWeightData.getBodyWater());
        LsDeviceInfo deviceInfo = new LsDeviceInfo();
        if (device != null) {
            // The name is taken from the stored device when the MAC is known. Otherwise it stays
            // unset.
            LsDeviceInfo storedDeviceInfo = MTDeviceDAO.getDeviceByMacAdress(this, device.getAddress());
            if (storedDeviceInfo != null) {
                deviceInfo.setDeviceName(storedDeviceInfo.getDeviceName());
            }
        }
        deviceInfo.setDeviceType("02");
        deviceInfo.setMacAddress(device.getAddress());


        weight.setDevice(deviceInfo);
        try {

            weight.setFatMass(paramWeightData.getFat());
        } catch (NullPointerException io) {

            Log.e("WellnessCoach", "exception", io);
        }
        weight.setWeight(paramWeightData.getWeight());
        // Muscle arrives as a percentage and is stored as mass: 40 % of 80 kg gives 32.0.
        weight.setMuscle((paramWeightData.getMuscle() * paramWeightData.getWeight()) / 100.0);
        weight.setBoneMass(paramWeightData.getBoneMass());

        // Defaults that are replaced only when a nearest user is matched below.
        weight.setIdUser("0");
        weight.setSource("WebCoach_A6");



        if (isConnected()) {

            Log.w("addICWeight: ", "11111");
            if (dashboardFragment.nearestUser != null) {
                Log.w("addICWeight: ", dashboardFragment.nearestUser.toString());
            }

            MTDevice appareil = MTUtils.deviceInfoToAppareil(this, deviceInfo);
            appareil.setDateSynchro(new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE).format(new Date()));
            MTProductDAO.updateDevice(this, appareil);


            Log.w("addICWeight: ", "3333--->");
            // A reading within ±2 of the user's stored weight, inclusive, is attributed to that
            // user. A stored 70 accepts 68 to 72.
            if (weight.getWeight() >= mtUser.getWeight() - 2 && weight.getWeight() <= mtUser.getWeight() + 2) {
                Log.w("addICWeight: ", "44444--->");

                dashboardFragment.nearestUser = mtUser;
            }
            Log.e("addICWeight: ",weight.getWeight()+"--->"+(mtUser.getWeight() - 2)+"--->"+(mtUser.getWeight() + 2));

            if (dashboardFragment.bindedDeviceFragment != null && dashboardFragment.bindedDeviceFragment.isAdded()) {
                dashboardFragment.bindedDeviceFragment.reloadDatasAppareils();
            }

            // A matched weight is queued in postWeights and addWeightSRunnable is rescheduled 5 s
            // out. Each new reading inside the 5 s window restarts the timer, so they are sent
            // together.
            if (dashboardFragment.nearestUser != null) {
                Log.w("addICWeight: ", "666666--->"+dashboardFragment.nearestUser.toString());
                Log.e("addICWeight: ",mtUser.toString());

                weight.setIdUser(dashboardFragment.nearestUser.getIdUser());
                dashboardFragment.nearestUser = null;

                dashboardFragment.postWeights.add(weight);

                if (HandlerCompat.hasCallbacks(handler, dashboardFragment.addWeightSRunnable)) {
                    handler.removeCallbacks(dashboardFragment.addWeightSRunnable);
                }
                handler.postDelayed(dashboardFragment.addWeightSRunnable, 5000);
            } else {
                // An unmatched weight is saved locally. Its date is appended only when it differs
                // from the last entry, so back-to-back identical timestamps are not listed twice.
                MTWeightDAO.addWeight(this, weight);
                if (dashboardFragment.dateWeightArray != null && dashboardFragment.dateWeightArray.size() > 0) {
                    // 当不是最新的数据才更新
                    if (!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size() - 1).contentEquals(weight.getDate())) {

                        dashboardFragment.dateWeightArray.add(weight.getDate());
                    }
                } else {
                    dashboardFragment.dateWeightArray = new ArrayList<String>();
                    dashboardFragment.dateWeightArray.add(weight.getDate());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboardFragment.notCommitData();
                    }
                });
            }

        } else {
            // Without a connection, every weight follows the same local-save path.
            MTWeightDAO.addWeight(this, weight);
            if (dashboardFragment.dateWeightArray != null && dashboardFragment.dateWeightArray.size() > 0) {
                // 当不是最新的数据才更新
                if (!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size() - 1).contentEquals(weight.getDate())) {

                    dashboardFragment.dateWeightArray.add(weight.getDate());
                }
            } else {
                dashboardFragment.dateWeightArray = new ArrayList<String>();
                dashboardFragment.dateWeightArray.add(weight.getDate());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dashboardFragment.notCommitData();
                }
            });
        }
    }

    /**
     * Packs the current user into a BlcUserInfo for the A6 scale. Casting to byte keeps only the
     * low 8 bits, so values above 127 turn negative.
     */
    public void updateScaleUserInfo(int id) {
        int gender = 0;
        // Gender is 0 only for exactly "M". Any other value gives 1.
        if (!mtUser.getGender().contentEquals("M")) {
            gender = 1;
        }
        int birth = mtUser.getAgeByBirth();

        // Divided by 100, so 175 becomes 1.75f.
        float height = Double.valueOf(mtUser.getSize() / 100d).floatValue();

        boolean isAthlete = false;

        int activityLevel = 0;
        // Athlete mode needs level 4 or more and age 18 or more. The level is shifted down, so 4 →
        // 1 and 5 → 2. Otherwise it stays 0.
        if (mtUser.getAthleteActivityLevel() >= 4 && mtUser.getAgeByBirth() >= 18) {
            isAthlete = true;
            activityLevel = mtUser.getAthleteActivityLevel() - 3;
        }

        float weight = Double.valueOf(mtUser.getWeight()).floatValue();

        BlcUserInfo parambluetoothProtocol = new BlcUserInfo(
                (byte) id,
                (byte) gender,
                (byte) birth,
                height,
                isAthlete,
                (byte) activityLevel,
                weight
        );

        bluetoothProtocol.setUserInfo(parambluetoothProtocol);
    }

    /**
     * Only cancels the pending timeout. Running scans are not stopped here.
     */
    public void CanceSeachBack() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }
}
