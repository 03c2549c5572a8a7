/*
 * Runs the pairing confirmation screen shown once a Bluetooth device has been detected. Setup
 * reads the arguments (From, DeviceName, LsDeviceInfo, DeviceUserInfoEntity) and fills the name
 * and type labels. When From is 22 or 11 and the blue scale id is 3, it also starts adding the
 * device at once. A tap on the next arrow or on the device row picks one of four pairing paths:
 * blue scale id 3, MTUtils.isRLink, protocol A6 with certain names, or LsBleManager for everything
 * else. Each path borrows its manager or protocol object from MainActivity, and its callbacks hand
 * off to DeviceSuccessFragment, or to BlueScaleUsersFragment when the device reports its user
 * list. While pairing runs, the progress bar replaces the next arrow, and showNextAgain swaps them
 * back after an exception.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.PairCallback;
import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.DeviceUserInfoEntity;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.listener.ICDeviceConnectCallback;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

import zenlalix.ble10mmscale.TBLEDevice;
import zenlalix.ble10mmscale.TBLEDeviceUser;
import zenlalix.ble10mmscale.TBLEManager;
import zenlalix.ble10mmscale.TBLEPairingCallback;

/**
 * Views are looked up once in initView and then shared by the click listener, the posted runnables
 * and every pairing callback below.
 */
public class DeviceDetectedFragment extends BaseFragment {

    /**
     * Owning MainActivity, cast in initAllMembersView. Every pairing path reads its managers, the
     * current user mtUser and the navigation helpers from it.
     */
    MainActivity activity;
    ImageView commonBack;

    /**
     * Once pairing starts, the title and cancel texts switch to the band pairing wording. The
     * cancel handler later compares the cancel text with that wording to tell whether pairing has
     * begun.
     */
    TextView commonTitle, bluescaleStep5Cancel, bluescaleStep5Type;

    RelativeLayout bluescaleStep5Layout;
    ImageView bluescaleStep5Next;
    /**
     * Built on the first showLessDialog call and kept, so later calls show the same instance.
     */
    AlertDialog alertDialog;
    AppCompatTextView bluescaleStep5Name;
    ProgressBar bluescaleStep5Progress;

    //蓝牙类
    List<ICUserInfo> infoList;
    private DeviceUserInfoEntity deviceUserInfo;
    /**
     * Device being paired, read from the LsDeviceInfo argument. Every pairing branch dereferences
     * it, so it must be non-null before a tap on the next arrow or the row.
     */
    private LsDeviceInfo lsDevice;
    int userindex;

    /**
     * Copied from the activity just before piarLSDevice runs.
     */
    private LsBleManager lsBleManager;

    /**
     * Raw user list from the last onDiscoverUserInfo callback of the LsBleManager pairing.
     */
    private List<DeviceUserInfo> deUserInfos;

    /**
     * Copied from the activity just before pairTBDevice runs.
     */
    private TBLEManager mTBLEManager;
    private BluetoothDevice device;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_device_detected;

    }

    /**
     * Views are bound before the listeners are attached. activity is assigned after initEvent,
     * which is fine because it is only read once a click or callback fires.
     */
    @Override
    protected void initAllMembersView(final Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.pairing_weight_bluetooth_detected_title);
        // From defaults to 0 when there are no arguments, so the auto-pairing block below is
        // skipped.
        int mainFrom = 0;
        if (getArguments() != null) {
            mainFrom = getArguments().getInt("From", 0);
        }
        infoList = new ArrayList<>();
        // For From 22 or 11 the screen opens in the progress state whatever the scale id. Only
        // with blue scale id 3 is the device added right away, without waiting for a tap.
        if (mainFrom == 22 || mainFrom == 11) {
            //蓝牙体脂搜索
            if (activity.getBlueScaleId() == 3) {
                lsDevice = getArguments().getParcelable("LsDeviceInfo");
                deviceUserInfo = getArguments().getParcelable("DeviceUserInfoEntity");
                // The ICDevice carries only the MAC address of the detected device.
                ICDevice device = new ICDevice();
                device.setMacAddr(lsDevice.getMacAddress());
                activity.showProgress();
                // Replaces any connect callback set earlier on the activity with one that ignores
                // the result.
                activity.setIcDeviceConnectCallback(new ICDeviceConnectCallback() {
                    @Override
                    public void OnDeviceConnect(boolean success) {
                    }
                });
                activity.icDeviceManager.addDevice(device, new ICConstant.ICAddDeviceCallBack() {
                    @Override
                    public void onCallBack(ICDevice device, ICConstant.ICAddDeviceCallBackCode code) {
                        // Only the success code is handled. The success screen gets the shown name
                        // and the same LsDeviceInfo, then the progress shown above is hidden.
                        if (code == ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess) {
                            DeviceSuccessFragment fragment = new DeviceSuccessFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("DeviceName", bluescaleStep5Name.getText().toString());
                            bundle.putParcelable("LsDeviceInfo", lsDevice);
                            fragment.setArguments(bundle);
                            activity.goFragment(fragment);
                            Log.w("onCallBack: ", "111");
                            activity.hideProgress();
                        }
                    }
                });
            }
            bluescaleStep5Progress.setVisibility(View.VISIBLE);
            bluescaleStep5Next.setVisibility(View.GONE);
        }
        // The name from the arguments is a first value. If an LsDeviceInfo argument is present, it
        // is overwritten below by the name derived from that device.
        String name = getArguments().getString("DeviceName", null);
        if (name != null) {
            bluescaleStep5Name.setText(name);
        }

        // Ids 0, 1 and 2 choose the type label. Any other id leaves the layout's own text.
        int id = activity.getSelectDeviceId();
        switch (id) {
            case 0:
                bluescaleStep5Type.setText(R.string.onboarding_device_selection_bodyscale);
                break;
            case 1:
                bluescaleStep5Type.setText(R.string.onboarding_device_selection_activity);
                break;
            case 2:
                bluescaleStep5Type.setText(R.string.onboarding_device_selection_bpm);
                break;
        }

        // Read again here, so lsDevice matches the arguments whether or not the block above
        // already set it.
        lsDevice = getArguments().getParcelable("LsDeviceInfo");


        if (lsDevice != null) {
            MTDevice appareil = MTUtils.deviceInfoToAppareil(activity, lsDevice);
            // in order to not display device type on device name we extract device name from the string we receive
            if (appareil.getNom() != null) {
                // Only names containing the text x0B are split, using whitespace characters as
                // separators. With three or more tokens, only the first two are shown: tokens A,
                // B, C give "A B". Two or fewer tokens keep the full name.
                if (appareil.getNom().contains("x0B")) {
                    String[] splitter = appareil.getNom().split("[ \\t\\n\\x0B\\f\\r]");

                    if (splitter.length <= 2) {
                        bluescaleStep5Name.setText(appareil.getNom());
                    } else {
                        bluescaleStep5Name.setText(splitter[0] + " " + splitter[1]);
                    }

                } else {
                    bluescaleStep5Name.setText(appareil.getNom());
                }
            }
        }

        // Checked after both name assignments, so a name from either source that contains Smart
        // switches to the smart pairing title and cancel text. isAdded skips this when the
        // fragment is not attached.
        if (bluescaleStep5Name.getText().toString().contains("Smart")) {
            if (isAdded()) {
                commonTitle.setText(R.string.pairing_activity_smart_pairing_qrcode_title);
                bluescaleStep5Cancel.setText(R.string.pairing_activity_smart_pairing_qrcode_cancel);
            }
        }
    }


    /**
     * One listener serves all four views and branches on the view id. The next arrow and the whole
     * device row run the same pairing flow.
     */
    private void initEvent() {
        View.OnClickListener mClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.common_back) {
                    // Back only navigates and does not touch any pairing state.
                    activity.backFragment();
                } else if (v.getId() == R.id.bluescale_step5_next) {
                    // If the activity reports changed user info, upDateUser is called with mtUser
                    // before any pairing path reads it.
                    if (activity.isChangeInfo()) {
                        activity.upDateUser(activity.mtUser, false, null);
                    }
                    // Branch order matters. Blue scale id 3 wins over any device check, the R-Link
                    // check wins over the A6 rule, and LsBleManager handles every remaining
                    // device.
                    if (activity.getBlueScaleId() == 3) {
                        //蓝牙体脂
                        activity.setIcDeviceConnectCallback(new ICDeviceConnectCallback() {
                            @Override
                            public void OnDeviceConnect(boolean success) {

                            }
                        });
                        // Read again on each tap so the latest arguments are used.
                        deviceUserInfo = getArguments().getParcelable("DeviceUserInfoEntity");
                        ICDevice newDevice = new ICDevice();
                        newDevice.setMacAddr(lsDevice.getMacAddress());
                        activity.showProgress();
                        // icDeviceManager can be null here, so it is created on demand before
                        // addDevice is called on it.
                        if (activity.icDeviceManager == null) {   //空指针崩溃
                            activity.initICManager();
                        }
                        activity.icDeviceManager.addDevice(newDevice, new ICConstant.ICAddDeviceCallBack() {
                            @Override
                            public void onCallBack(ICDevice device, ICConstant.ICAddDeviceCallBackCode code) {
                                if (code == ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess) {
                                    DeviceSuccessFragment fragment = new DeviceSuccessFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("DeviceName", bluescaleStep5Name.getText().toString());
                                    bundle.putParcelable("LsDeviceInfo", lsDevice);
                                    fragment.setArguments(bundle);
                                    activity.goFragment(fragment);
                                    activity.hideProgress();
                                }
                            }
                        });
                        // The fragment is hidden right after the add request, not in the callback,
                        // so the success screen later replaces a screen that is already hidden.
                        activity.HideFragment(DeviceDetectedFragment.this);

                    } else if (MTUtils.isRLink(lsDevice)) {

                        // Reuses the activity's TBLEManager. initTBLEManager is called only when
                        // none exists yet.
                        if (activity.mTBLEManager != null) {
                            mTBLEManager = activity.mTBLEManager;
                        } else {
                            activity.initTBLEManager(); // normally never happen
                            mTBLEManager = activity.mTBLEManager;
                        }
                        pairTBDevice();
                    } else if ("A6".equals(lsDevice.getProtocolType()) && ("SMART CONNECT".equalsIgnoreCase(lsDevice.getDeviceName()) || "15519".equalsIgnoreCase(lsDevice.getDeviceName()))) {

                        // Users younger than 10 get the age dialog instead. The return also skips
                        // the progress switch below, so the next arrow stays visible.
                        if (activity.mtUser.getAgeByBirth() < 10) {
                            showLessDialog();
                            return;
                        }
                        if (activity.bluetoothProtocol != null) {

                            // connectDevice is queued with runOnUiThread. If bluetoothProtocol is
                            // null nothing is connected, but the screen still switches to progress
                            // below.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("run: ",lsDevice.getMacAddress() );
                                    activity.bluetoothProtocol.connectDevice(lsDevice.getMacAddress());
                                }
                            });
                        }
                    } else {
                        if (activity.lsBleManager != null) {
                            lsBleManager = activity.lsBleManager;
                        } else {
                            activity.initLsBleManager();  // normally never happen
                            lsBleManager = activity.lsBleManager;
                        }
                        piarLSDevice();
                    }
                    // Every branch that did not return ends here: the arrow is hidden and progress
                    // is shown. The title change is posted so it runs after this click has been
                    // handled.
                    bluescaleStep5Next.setVisibility(View.GONE);
                    bluescaleStep5Progress.setVisibility(View.VISIBLE);
                    bluescaleStep5Next.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                commonTitle.setText(R.string.pairing_activity_band_pairing_title);
                                bluescaleStep5Cancel.setText(R.string.pairing_activity_band_pairing_cancel);
                            }
                        }
                    });
                } else if (v.getId() == R.id.bluescale_step5_cancel) {
                    // Detection is reset on the activity before going back.
                    activity.initDetection();

                    activity.backFragment();
                    // After 100 ms, backFragment is called a second time only if the cancel text
                    // holds the band pairing wording. So cancelling during pairing steps back
                    // twice, and before pairing only once.
                    commonBack.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the wording from resources so the comparison follows the
                            // current locale's string.
                            if (isAdded() && (bluescaleStep5Cancel.getText().toString() != null && (getResources().getString(R.string.pairing_activity_band_pairing_cancel).equals(bluescaleStep5Cancel.getText().toString())))) {
                                activity.backFragment();
                            }
                        }
                    }, 100);

                } else if (v.getId() == R.id.bluescale_step5_layout) {
                    // Same flow as the next arrow, except the arguments are null-checked before
                    // DeviceUserInfoEntity is read.
                    if (activity.isChangeInfo()) {
                        activity.upDateUser(activity.mtUser, false, null);
                    }
                    if (activity.getBlueScaleId() == 3) {
                        //蓝牙体脂
                        Log.w("onClick: ", "11111");
                        if (getArguments() != null) {
                            deviceUserInfo = getArguments().getParcelable("DeviceUserInfoEntity");
                        }

                        activity.setIcDeviceConnectCallback(new ICDeviceConnectCallback() {
                            @Override
                            public void OnDeviceConnect(boolean success) {

                            }
                        });
                        ICDevice newDevice = new ICDevice();
                        newDevice.setMacAddr(lsDevice.getMacAddress());
                        activity.showProgress();
                        if (activity.icDeviceManager == null) {   //空指针崩溃
                            activity.initICManager();
                        }
                        activity.icDeviceManager.addDevice(newDevice, new ICConstant.ICAddDeviceCallBack() {
                            @Override
                            public void onCallBack(ICDevice device, ICConstant.ICAddDeviceCallBackCode code) {
                                // On success this path hides the progress before navigating, while
                                // the next-arrow path navigates first.
                                if (code == ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess) {
                                    Log.w("onCallBack: ", "2222");
                                    activity.hideProgress();
                                    DeviceSuccessFragment fragment = new DeviceSuccessFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("DeviceName", bluescaleStep5Name.getText().toString());
                                    bundle.putParcelable("LsDeviceInfo", lsDevice);
                                    fragment.setArguments(bundle);
                                    activity.goFragment(fragment);
                                }
                            }
                        });
                        activity.HideFragment(DeviceDetectedFragment.this);
                    } else if (MTUtils.isRLink(lsDevice)) {

                        if (activity.mTBLEManager != null) {
                            mTBLEManager = activity.mTBLEManager;
                        } else {
                            activity.initTBLEManager(); // normally never happen
                            mTBLEManager = activity.mTBLEManager;
                        }
                        pairTBDevice();
                    } else if ("A6".equals(lsDevice.getProtocolType()) && ("SMART CONNECT".equalsIgnoreCase(lsDevice.getDeviceName()) || "15519".equalsIgnoreCase(lsDevice.getDeviceName()))) {

                        if (activity.mtUser.getAgeByBirth() < 10) {
                            showLessDialog();
                            return;
                        }
                        if (activity.bluetoothProtocol != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("run: ",lsDevice.getMacAddress() );
                                    activity.bluetoothProtocol.connectDevice(lsDevice.getMacAddress());
                                }
                            });
                        }
                    } else {
                        if (activity.lsBleManager != null) {
                            lsBleManager = activity.lsBleManager;
                        } else {
                            activity.initLsBleManager();      // normally never happen
                            lsBleManager = activity.lsBleManager;
                        }
                        piarLSDevice();
                    }
                    bluescaleStep5Next.setVisibility(View.GONE);
                    bluescaleStep5Progress.setVisibility(View.VISIBLE);

                    bluescaleStep5Next.post(new Runnable() {
                        @Override
                        public void run() {
                            commonTitle.setText(R.string.pairing_activity_band_pairing_title);
                            bluescaleStep5Cancel.setText(R.string.pairing_activity_band_pairing_cancel);
                        }
                    });
                }
            }
        };
        // All four views share mClicker, so new clickable views need their own id branch inside
        // it.
        commonBack.setOnClickListener(mClicker);
        bluescaleStep5Next.setOnClickListener(mClicker);
        bluescaleStep5Cancel.setOnClickListener(mClicker);
        bluescaleStep5Layout.setOnClickListener(mClicker);
    }

    /**
     * Only shown from the A6 branch when mtUser's age is under 10. Confirm leads to editing the
     * birth date; cancel just closes the dialog.
     */
    private void showLessDialog() {
        View lessview = LayoutInflater.from(activity).inflate(R.layout.less_10yearsold_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView confirm = (TextView) lessview.findViewById(R.id.less_confirm);
        TextView cancle = (TextView) lessview.findViewById(R.id.less_cancle);
        builder.setView(lessview);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeBirthDateFragment birthDateFragment = new ChangeBirthDateFragment();
                Bundle bundle = new Bundle();
                // ChangeBirthDateFragment receives FragmentFrom 211. The blue scale id is set to 1
                // before that screen is opened and this one is hidden.
                bundle.putInt("FragmentFrom", 211);
                birthDateFragment.setArguments(bundle);
                activity.setBlueScaleId(1);
                activity.goFragment(birthDateFragment);
                activity.HideFragment(DeviceDetectedFragment.this);
                alertDialog.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The dialog is created only on the first call. setCancelable(false) means only the two
        // buttons close it.
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
        alertDialog.setCancelable(false);

    }

    /**
     * Must run before initEvent, because the listeners are attached to these views. mRootView is
     * the inflated layout held by BaseFragment.
     */
    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);

        bluescaleStep5Layout = (RelativeLayout) mRootView.findViewById(R.id.bluescale_step5_layout);
        bluescaleStep5Next = (ImageView) mRootView.findViewById(R.id.bluescale_step5_next);
        bluescaleStep5Name = mRootView.findViewById(R.id.bluescale_step5_name);
        bluescaleStep5Type = (TextView) mRootView.findViewById(R.id.bluescale_step5_type);
        bluescaleStep5Progress = (ProgressBar) mRootView.findViewById(R.id.bluescale_step5_progress);
        bluescaleStep5Cancel = (TextView) mRootView.findViewById(R.id.bluescale_step5_cancel);
    }

    @Override
    public void onResume() {
        // The white theme is applied before super.onResume runs.
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Builds a TBLEDeviceUser from mtUser, binds it to the converted device and starts pairing.
     * Callbacks report either a pairing result or the device's user list. Requires mTBLEManager
     * and lsDevice to be set.
     */
    private void pairTBDevice() {
        try {
            Log.w("R-Link Detection", "start pairing for : " + lsDevice.getDeviceName());

            // Any pairing still running on the activity's shared manager is cancelled first, so
            // the new request starts alone.
            mTBLEManager.cancelPairing();

            TBLEDeviceUser user = new TBLEDeviceUser();
            user.setUserName(activity.mtUser.getFirstname());
            user.setAge(activity.mtUser.getAgeByBirth());
            // Size is divided by 100 to give metres, e.g. 175 becomes 1.75f.
            user.setHeight((float) activity.mtUser.getSize() / 100f); // in m
            // The gender flag is true for any value other than "M".
            user.setGender(!activity.mtUser.getGender().contentEquals("M"));
            // Athlete mode needs an activity level of 4 or more and an age of 18 or more. For
            // example, level 5 at age 17 stays normal.
            if (activity.mtUser.getAthleteActivityLevel() >= 4 && activity.mtUser.getAgeByBirth() >= 18) {
                user.setAthlete();
            } else {
                user.setNormal();
            }
            user.setDeviceID(lsDevice.getDeviceId());

            // lsDevice is converted twice: once for setDeviceUser and again for
            // pairWithTBLEDevice.
            mTBLEManager.setDeviceUser(user, MTUtils.convertTBLEDeviceFromLsDeviceInfo(lsDevice));

            mTBLEManager.pairWithTBLEDevice(MTUtils.convertTBLEDeviceFromLsDeviceInfo(lsDevice), new TBLEPairingCallback() {
                @Override
                public void tBLEManagerDidPairedResults(TBLEDevice device, int result) {

                    // Result 1 is the only success value here. Any other result is only logged, on
                    // the UI thread.
                    if (result != 1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.w("R-Link Detection", "pairing failed");
                            }
                        });

                    } else if (result == 1) {
                        // Fragment changes are made through runOnUiThread, so they reach the main
                        // thread whichever thread delivers the callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DeviceSuccessFragment fragment = new DeviceSuccessFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("DeviceName", bluescaleStep5Name.getText().toString());
                                fragment.setArguments(bundle);

                                // AddDevice receives the device converted back from the callback's
                                // TBLEDevice, together with the success screen to show.
                                LsDeviceInfo lsd = MTUtils.convertTBLEDevice2LsDeviceInfo(device);
                                activity.AddDevice(lsd, fragment);

                            }
                        });
                    }
                }

                @Override
                public void tBLEManagerDidDiscoverUserList(List<TBLEDeviceUser> userList, TBLEDevice device) {
                    // Each reported user is mapped to an unselected DeviceUserInfoEntity with its
                    // device id, name and number. This runs on the callback's thread; only the
                    // navigation is posted.
                    ArrayList<DeviceUserInfoEntity> deEntities = new ArrayList<>();
                    for (TBLEDeviceUser deUser : userList) {
                        DeviceUserInfoEntity user = new DeviceUserInfoEntity();
                        user.setDeviceId(deUser.getDeviceID());
                        user.setUserName(deUser.getUserName());
                        user.setUserNumber(deUser.getUserNumber());
                        user.setSelected(false);
                        deEntities.add(user);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("BluetoothDetection", "pairing for easy view");
                            // The user list screen receives the original lsDevice and the mapped
                            // users under DeviceUserInfo, and this fragment is hidden.
                            BlueScaleUsersFragment usersFragment = new BlueScaleUsersFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("LsDeviceInfo", lsDevice);
                            bundle.putParcelableArrayList("DeviceUserInfo", deEntities);
                            usersFragment.setArguments(bundle);
                            activity.goFragment(usersFragment);
                            activity.HideFragment(DeviceDetectedFragment.this);

                        }
                    });
                }
            });
        } catch (Exception e) {
            // On any exception the pending pairing is cancelled and the next arrow comes back, so
            // the user can tap again.
            Log.w("TBLEManager WC", "Error when pairing " + e.toString());
            mTBLEManager.cancelPairing();
            showNextAgain();
        }
    }

    /**
     * Requires lsBleManager and lsDevice to be set before it is called; any exception is logged
     * and the next arrow is shown again.
     */
    private void piarLSDevice() {
        try {
            WeightUserInfo userInfo = new WeightUserInfo();
            // Age comes from the birth date. Height is cast to a whole number of centimetres,
            // dropping any fraction. Goal weight is set to the user's current weight.
            userInfo.setAge(activity.mtUser.getAgeByBirth());
            userInfo.setHeight((int) activity.mtUser.getSize()); // in cm
            userInfo.setGoalWeight((float) activity.mtUser.getWeight());        // in kg
            userInfo.setUnit(UnitType.UNIT_KG);
            if (!activity.mtUser.getGender().contentEquals("M"))
                userInfo.setSex(SexType.FEMALE);
            else userInfo.setSex(SexType.MALE);
            // Same athlete rule as the other pairing path, but the level is shifted down by 3:
            // level 4 sends 1 and level 5 sends 2. Non-athletes send 0.
            if (activity.mtUser.getAthleteActivityLevel() >= 4 && activity.mtUser.getAgeByBirth() >= 18) {
                userInfo.setAthlete(true);
                userInfo.setAthleteActivityLevel(activity.mtUser.getAthleteActivityLevel() - 3);
            } else {
                userInfo.setAthlete(false);
                userInfo.setAthleteActivityLevel(0);
            }

            // The device's user number and id are copied from lsDevice into the profile.
            userInfo.setProductUserNumber(lsDevice.getDeviceUserNumber());
            userInfo.setDeviceId(lsDevice.getDeviceId());

            // The profile is set on the manager before pairingWithDevice starts.
            lsBleManager.setProductUserInfo(userInfo);

            lsBleManager.pairingWithDevice(lsDevice, new PairCallback() {
                @Override
                public void onPairResults(LsDeviceInfo lsDeviceInfo, int i) {
                    // Here 0 is the success value; any other value is only logged.
                    if (i != 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("BluetoothDetection", "pairing failed");
                            }
                        });

                    } else if (i == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DeviceSuccessFragment fragment = new DeviceSuccessFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("DeviceName", bluescaleStep5Name.getText().toString());
                                fragment.setArguments(bundle);
                                // Registers the LsDeviceInfo passed to the callback, not the field
                                // lsDevice.
                                activity.AddDevice(lsDeviceInfo, fragment);

                            }
                        });
                    }
                }

                @Override
                public void onDiscoverUserInfo(String s, List list) {
                    // The raw list is kept in deUserInfos, and each element is read as a
                    // DeviceUserInfo when it is mapped to an entity.
                    deUserInfos = list;
                    ArrayList<DeviceUserInfoEntity> deEntities = new ArrayList<>();
                    for (DeviceUserInfo deUser : deUserInfos) {
                        DeviceUserInfoEntity user = new DeviceUserInfoEntity();
                        user.setDeviceId(deUser.getDeviceId());
                        user.setUserName(deUser.getUserName());
                        user.setUserNumber(deUser.getUserNumber());
                        user.setSelected(false);
                        deEntities.add(user);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            BlueScaleUsersFragment usersFragment = new BlueScaleUsersFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("LsDeviceInfo", lsDevice);
                            bundle.putParcelableArrayList("DeviceUserInfo", deEntities);
                            usersFragment.setArguments(bundle);
                            activity.goFragment(usersFragment);
                            activity.HideFragment(DeviceDetectedFragment.this);

                        }
                    });
                }

                @Override
                public void onDeviceOperationCommandUpdate(String mac, OperationCommand cmd, Object o) {
                    // For a device id request, the id is the MAC without colons, e.g.
                    // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". It is registered with state
                    // NORMAL_UNREGISTER.
                    if (OperationCommand.CMD_DEVICE_ID == cmd) {
                        String deviceId = mac.replace(":", "");
                        LsBleManager.getInstance().registeringDeviceID(mac, deviceId, DeviceRegisterState.NORMAL_UNREGISTER);
                    } else if (OperationCommand.CMD_PAIRED_CONFIRM == cmd) {
                        // A pairing confirmation is answered with PAIRING_SUCCESS and user number
                        // 2 through the singleton manager.
                        PairedConfirmInfo pairedConfirmInfo = new PairedConfirmInfo(PairedConfirmState.PAIRING_SUCCESS);
                        pairedConfirmInfo.setUserNumber(2);
                        LsBleManager.getInstance().inputOperationCommand(mac, cmd, pairedConfirmInfo);
                    }
                    // The base handler is still called for every command, including the two
                    // handled above.
                    super.onDeviceOperationCommandUpdate(mac, cmd, o);
                }
            });
        } catch (Exception e) {
            // The full stack trace is logged, then the arrow is restored so pairing can be
            // retried.
            Log.e("WellnessCoach", "exception", e);
            showNextAgain();

        }
    }

    /**
     * Posted so it runs after the click handler has switched to the progress indicator.
     */
    private void showNextAgain() {
        bluescaleStep5Next.post(new Runnable() {
            @Override
            public void run() {
                // The isAdded guard skips the view changes if the fragment was detached before the
                // post ran.
                if (isAdded()) {
                    bluescaleStep5Progress.setVisibility(View.GONE);
                    bluescaleStep5Next.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
