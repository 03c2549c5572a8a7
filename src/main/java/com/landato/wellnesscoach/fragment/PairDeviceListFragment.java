/*
 * Lets the user pick one of five device categories (body scale, activity tracker, blood-pressure
 * monitor, nutrition, thermometer) and sends them to the next setup screen for it. A tap first
 * checks the locally stored devices and the saved Wi-Fi binding flag. If a device of that kind
 * already exists, a dialog offers to replace it: a server delete request runs, and on success the
 * local record is removed and the device is unpaired. The last two categories only show an info
 * dialog before routing. The hosting MainActivity's mtUser, the DeviceTypes list and scaleNextDone
 * carry state between the tap, the dialogs and nextGo.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PairDeviceListFragment extends BaseFragment {
    ImageView registe1Back;
    TextView commonTitle, registe1Explortext;
    RecyclerView registeDeviceList;
    /**
     * Loaded once from MTDeviceDAO when the view is built; it is not reloaded after a replace
     * deletes a device.
     */
    private ArrayList<LsDeviceInfo> lsDevices;
    /**
     * Device type codes of lsDevices, in the same order; left null when no device is stored, which
     * is why every check of it tests for null first.
     */
    private List<String> DeviceTypes;
    AlertDialog noPairDialog, hadDevicedialog;
    // Set by the first scale nextGo after a replace, so further scale deletes only unpair.
    private boolean scaleNextDone;
    /**
     * Read from the "from" argument, defaulting to 0, and compared against activity.DashBoard to
     * tell dashboard entry apart from onboarding.
     */
    int from;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_registe_device_list;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();

        registeDeviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        lsDevices = MTDeviceDAO.getAllDevices(activity);
        // A null or empty device list leaves DeviceTypes null rather than empty.
        if (lsDevices != null && lsDevices.size() > 0) {
            DeviceTypes = new ArrayList<>();
            for (int i = 0; i < lsDevices.size(); i++) {
                DeviceTypes.add(lsDevices.get(i).getDeviceType());
            }
        }
        // The order of these strings fixes the adapter positions 0 to 4 that the click switch and
        // setSelectDeviceId depend on.
        List<String> fullInfo = new ArrayList<>();
        fullInfo.add(getString(R.string.onboarding_device_selection_bodyscale));
        fullInfo.add(getString(R.string.onboarding_device_selection_activity));
        fullInfo.add(getString(R.string.onboarding_device_selection_bpm));
        fullInfo.add(getString(R.string.onboarding_device_selection_nutrition));
        fullInfo.add(getString(R.string.onboarding_device_selection_thermo));
        // getArguments() must be non-null here, otherwise getInt is called on null and throws.
        from = getArguments().getInt("from", 0);
        // When opened from the dashboard the explore link is hidden, since that path skips device
        // selection for a user who is already set up.
        if (from == activity.DashBoard)
            registe1Explortext.setVisibility(View.GONE);
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), fullInfo, R.layout.device_type_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                String type = (String) item;
                helper.setText(R.id.type_name, type);
            }
        };
        adapter.openLoadAnimation(false);
        registeDeviceList.setAdapter(adapter);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null user or an empty first name sends the user to name entry first; in both
                // cases the code still falls through to record the position and hide this screen.
                if (activity.mtUser != null) {
                    if (activity.mtUser.getFirstname().isEmpty()) {
                        activity.goFragment(new InfoNameFragment());
                    } else
                        switch (position) {
                            case 0:
                                // Any of five type codes counts as an existing body scale; for
                                // example DeviceTypes ["04","R-Link"] opens replace dialog 0,
                                // while ["04"] goes on to the Wi-Fi check.
                                if (DeviceTypes != null && DeviceTypes.size() > 0 && (DeviceTypes.contains("02") || DeviceTypes.contains("2") || DeviceTypes.contains("01") ||
                                        DeviceTypes.contains("R-Link") || DeviceTypes.contains("Rlink"))) {
                                    showhadDeviceDialog(0);//有body scale的绑定
                                    return;
                                } else {
                                    // With no Bluetooth scale stored, a saved Wi-Fi scale binding
                                    // still counts as an existing scale and opens replace dialog
                                    // 4.
                                    if (MTUtils.getSharedPreferenceValueBoolean(activity, MyApplication.BINDWIFI)) {
                                        showhadDeviceDialog(4);
                                        return;
                                    } else {
                                        // No scale of any kind exists, so the scale flow starts
                                        // without unpairing anything; the break then runs the
                                        // shared select-and-hide steps below.
                                        nextGo("02", null);
                                    }
                                }
                                break;
                            case 1:
                                if (DeviceTypes != null && DeviceTypes.size() > 0 && DeviceTypes.contains("04")) {
                                    showhadDeviceDialog(1);
                                    return;
                                } else
                                    nextGo("04", null);
                                break;
                            case 2:
                                if (DeviceTypes != null && DeviceTypes.size() > 0 && DeviceTypes.contains("08")) {
                                    showhadDeviceDialog(2);
                                    return;
                                } else
                                    nextGo("08", null);
                                break;
                            case 3:
                                // Categories 3 and 4 have no stored-device check; their info
                                // dialog does the routing and the hiding itself, so the method
                                // returns here.
                                shownoPairDialog(3);
                                return;
                            case 4:
                                shownoPairDialog(4);
                                return;
                        }
                } else
                    activity.goFragment(new InfoNameFragment());
                // Reached only when no dialog was opened; the selected id equals the list
                // position.
                activity.setSelectDeviceId(position);
                activity.HideFragment(PairDeviceListFragment.this);
            }
        });

        commonTitle.setText(R.string.onboarding_device_selection_title);
        // When a saved login and password both exist and a local user matches that email, the
        // account already exists, so the explore link is hidden.
        if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 && MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0)
            if (MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null)
                registe1Explortext.setVisibility(View.GONE);
    }

    private void initEvent() {
        registe1Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });
        registe1Explortext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 5 lies outside the five list positions and marks the choice of continuing
                // without a device.
                activity.setSelectDeviceId(5);
                activity.goFragment(new InfoNameFragment());
                activity.HideFragment(PairDeviceListFragment.this);
            }
        });
    }

    private void initView() {
        registe1Back = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        registeDeviceList = mRootView.findViewById(R.id.registe_device_list);
        registe1Explortext = mRootView.findViewById(R.id.registe1_explortext);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time this fragment is shown again, activity.mtUser is replaced by a fresh MTUser,
        // unless from is DashBoard.
        if (!hidden) {
            if (from != activity.DashBoard)
                activity.mtUser = new MTUser();
        }
        super.onHiddenChanged(hidden);
    }

    private void shownoPairDialog(int deviceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The message resource must contain the marker [+]; otherwise indexOf returns -1 and
        // setSpan rejects the negative start.
        String strContent = getString(R.string.device_new_popup_nutrition);
        int index = strContent.indexOf("[+]");
        SpannableStringBuilder ssb = new SpannableStringBuilder(strContent);
        Drawable d = getResources().getDrawable(R.drawable.add_icon);
        d.setBounds(0, 0, DisplayUtil.dip2px(activity, 18f), DisplayUtil.dip2px(activity, 18f));
        ImageSpan span = new ImageSpan(d);
        // The span covers exactly the three marker characters, so with [+] at index 10 the icon
        // replaces characters 10 to 12 and the surrounding text stays.
        ssb.setSpan(span, index, index + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(ssb);
        builder.setPositiveButton(R.string.device_new_popup_understood, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For category 3 the first missing piece decides the screen: body data when size
                // or weight is 0, then the target of category 1, then the target of category 4.
                // Only when both targets exist is location permission checked. A denied
                // permission, with or without never-ask-again, always leads to
                // LocationPermissionFragment.
                if (deviceId==3){
                    if (activity.mtUser.getSize() == 0 || activity.mtUser.getWeight() == 0) {
                        activity.goFragment(new InfoBirthdayAndBodyFragment());
                    } else {
                        if (MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1) == null)
                            activity.goFragment(new WeightGoalFragment());
                        else {
                            if (MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 4) == null)
                                activity.goFragment(new DailyCalorieGoalFragment());
                            else
                                PermissionUtils.checkPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                                    @Override
                                    public void onHasPermission() {
                                        activity.goFragment(new DailyCalorieGoalFragment());
                                    }

                                    @Override
                                    public void onUserHasAlreadyTurnedDown(String... permission) {
                                        activity.goFragment(new LocationPermissionFragment());
                                    }

                                    @Override
                                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                        activity.goFragment(new LocationPermissionFragment());
                                    }
                                });
                        }
                    }
                }else if (deviceId==4){
                    // Category 4 needs only size and weight before the permission check; when
                    // permission is granted it opens FamilyMembersFragment with FromPair set so
                    // that screen knows it came from pairing.
                    if (activity.mtUser.getSize() == 0 || activity.mtUser.getWeight() == 0)
                        activity.goFragment(new InfoBirthdayAndBodyFragment());
                    else {
                        PermissionUtils.checkPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                FamilyMembersFragment nutritionScalePairingFragment = new FamilyMembersFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("FromPair", true);
                                nutritionScalePairingFragment.setArguments(bundle);
                                activity.goFragment(nutritionScalePairingFragment);
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                activity.goFragment(new LocationPermissionFragment());
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                activity.goFragment(new LocationPermissionFragment());
                            }
                        });
                    }
                }
                // Runs right after the navigation request for either id, even while the permission
                // callback may still be pending.
                activity.setSelectDeviceId(deviceId);
                activity.HideFragment(PairDeviceListFragment.this);
                noPairDialog.dismiss();
            }
        });
        noPairDialog = builder.create();
        noPairDialog.show();
        // Set after show so the only way out is the button, which always performs the routing
        // above.
        noPairDialog.setCancelable(false);
    }


    private void showhadDeviceDialog(int deviceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Case 4 is the Wi-Fi scale and reuses the body scale text; any other id leaves the dialog
        // without a message.
        switch (deviceId) {
            case 0:
                builder.setMessage(String.format(getString(R.string.device_new_popup_scale), activity.mtUser.getFirstname()));
                break;
            case 1:
                builder.setMessage(String.format(getString(R.string.device_new_popup_activity), activity.mtUser.getFirstname()));
                break;
            case 2:
                builder.setMessage(String.format(getString(R.string.device_new_popup_bpm), activity.mtUser.getFirstname()));
                break;
            case 4:
                builder.setMessage(String.format(getString(R.string.device_new_popup_scale), activity.mtUser.getFirstname()));
                break;
        }
        // The positive button only cancels; replacing is bound to the negative button.
        builder.setPositiveButton(R.string.account_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hadDevicedialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.device_new_popup_replace, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before any delete starts so that the first scale nextGo after this
                // replace runs the navigation again.
                scaleNextDone = false;
                switch (deviceId) {
                    case 0:
                        // DeviceTypes is non-null here, because dialog 0 is shown only after a
                        // matching type was found. Each matching type sends its own delete
                        // request; each success unpairs its device, and only the first goes on.
                        if (DeviceTypes.contains("02"))
                            deleteDeviceWithUser("02");
                        if (DeviceTypes.contains("2"))
                            deleteDeviceWithUser("2");
                        if (DeviceTypes.contains("01"))
                            deleteDeviceWithUser("01");
                        if (DeviceTypes.contains("R-Link"))
                            deleteDeviceWithUser("R-Link");
                        if (DeviceTypes.contains("Rlink"))
                            deleteDeviceWithUser("Rlink");
                        break;
                    case 1:
                        deleteDeviceWithUser("04");
                        break;
                    case 2:
                        deleteDeviceWithUser("08");
                        break;
                    case 4:
                        // The Wi-Fi binding is deleted by the id stored in preferences, not by a
                        // device type.
                        deleteWifiWithUser(MTUtils.getSharedPreferenceValueInt(activity, MyApplication.WIFIID));
                        break;
                }
                // Set at once, before the asynchronous delete has answered; deleteWifiWithUser
                // later overwrites it with 0 on success.
                activity.setSelectDeviceId(deviceId);
            }
        });
        hadDevicedialog = builder.create();
        hadDevicedialog.show();
        hadDevicedialog.setCancelable(false);
    }

    private void deleteDeviceWithUser(final String type) {
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();
        // Requires activity.mtUser to be non-null and to hold the session token.
        params.put("token", activity.mtUser.getToken());
        params.put("type", type);
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteDevice, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.has("code")) {
                        String code = jsonObj.getString("code");
                        if (code != null && code.contentEquals("SUCCESS")) {
                            // The record is read before the local delete, because afterwards the
                            // lookup by type would find nothing, and nextGo needs it to unpair the
                            // device over Bluetooth.
                            LsDeviceInfo mdevice = MTDeviceDAO.getDeviceByDeviceType(activity, type);
                            MTDeviceDAO.deleteDeviceWithType(activity, type);
                            // Runs once per successful delete, so a replace that sent several
                            // scale deletes calls nextGo several times.
                            nextGo(type, mdevice);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or a code other than SUCCESS, only hides the
                    // progress, and the user stays on the list with the dialog already closed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure hides the progress and nothing else; the device stays stored
                // both locally and on the server.
                activity.hideProgress();
            }
        }, params);
    }

    private void nextGo(String type, final LsDeviceInfo LsDeviceinfo) {
        if ("02".equals(type) || "01".equals(type) || "2".equals(type) || "R-Link".equals(type) || "Rlink".equals(type)) {
            // The else further down pairs with the name check, not with this null check, so a null
            // device record skips unpairing entirely and goes straight to navigation.
            if (LsDeviceinfo != null)
                if ("WEIGHT CONNECT".equalsIgnoreCase(LsDeviceinfo.getDeviceName()) || "COLOR CONNECT".equalsIgnoreCase(LsDeviceinfo.getDeviceName()) || "BODY COLOR CONNECT".equalsIgnoreCase(LsDeviceinfo.getDeviceName())) {
                    // These three scale options are turned off in preferences when this scale
                    // family is removed.
                    MTUtils.setSharedPreferenceValue(activity, "enableMeasureHr", false);
                    MTUtils.setSharedPreferenceValue(activity, "enableSmallThing", false);
                    MTUtils.setSharedPreferenceValue(activity, "pregnancySwitch", false);
                    if (activity.icDeviceManager != null) {
                        final ICDevice device = new ICDevice();
                        device.setMacAddr(LsDeviceinfo.getMacAddress());
                        // Devices whose protocol type contains Old get a single placeholder
                        // profile (male, 24, 170, 60 kg, user index 1) through the manager itself.
                        // Newer ones get an empty ICUserInfo and an empty user list written to the
                        // device through the setting manager.
                        if (!TextUtils.isEmpty(LsDeviceinfo.getProtocolType()) && LsDeviceinfo.getProtocolType().contains("Old")) {
                            ArrayList<ICUserInfo> userlist = new ArrayList<>();
                            ICUserInfo userinfo = new ICUserInfo();
                            userinfo.sex = ICConstant.ICSexType.ICSexTypeMale;
                            userinfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
                            userinfo.age = 24;
                            userinfo.height = 170;
                            userinfo.weight = 60.0;
                            userinfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
                            userinfo.userIndex = 1;
                            userinfo.userId = 0L;
                            userinfo.nickName = "";
                            userinfo.enableMeasureBalance = true;
                            userinfo.enableMeasureImpendence = true;
                            //开启或关闭测量心率
                            userinfo.enableMeasureHr = false;
                            //开启或关闭测量小物体
                            userinfo.enableSmallThing = false;
                            userlist.add(0, userinfo);
                            activity.icDeviceManager.updateUserInfo(userinfo);
                            activity.icDeviceManager.setUserList(userlist);
                        } else {
                            ICUserInfo userinfo = new ICUserInfo();
                            activity.icDeviceManager.getSettingManager().setUserInfo(device, userinfo, new ICDeviceManagerSettingManager.ICSettingCallback() {
                                @Override
                                public void onCallBack(ICConstant.ICSettingCallBackCode settingCallBackCode) {
                                }
                            });
                            activity.icDeviceManager.getSettingManager().setUserList(device, new ArrayList<ICUserInfo>(), new ICDeviceManagerSettingManager.ICSettingCallback() {
                                @Override
                                public void onCallBack(ICConstant.ICSettingCallBackCode settingCallBackCode) {
                                    Log.w("onCallBack: ", settingCallBackCode.toString());
                                }
                            });
                        }
                        // Removal is posted 100 ms later on the list view's message queue, so it
                        // runs after the user-info calls above have already been issued.
                        registeDeviceList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.icDeviceManager.removeDevice(device, new ICConstant.ICRemoveDeviceCallBack() {
                                    @Override
                                    public void onCallBack(ICDevice icDevice, ICConstant.ICRemoveDeviceCallBackCode removeDeviceCallBackCode) {

                                    }
                                });
                            }
                        }, 100);
                    }
                } else {
                    if (LsDeviceinfo != null) {
                        // Scales named SMART CONNECT or 15519 sync through bluetoothProtocol, so
                        // syncing is stopped and the reference dropped. All other named scales are
                        // removed from lsBleManager by broadcast id.
                        if ("SMART CONNECT".equalsIgnoreCase(LsDeviceinfo.getDeviceName()) || "15519".equalsIgnoreCase(LsDeviceinfo.getDeviceName())) {
                            if (activity.bluetoothProtocol != null) {
                                activity.bluetoothProtocol.stopSynData();
                                activity.bluetoothProtocol = null;
                            }
                        } else {
                            if (activity.lsBleManager != null) {
                                activity.lsBleManager.deleteMeasureDevice(LsDeviceinfo.getBroadcastID());
                            }
                        }
                    }
                }
            // A second scale nextGo before the next replace returns here, so it neither navigates
            // again nor reaches the HideFragment call at the end.
            if (scaleNextDone)
                return;
            scaleNextDone = true;
            // setChangeInfo(true) marks the two data-entry screens; a user with body data and a
            // category 1 target goes to scale selection once location permission is granted.
            if (activity.mtUser.getSize() == 0 || activity.mtUser.getWeight() == 0) {
                activity.setChangeInfo(true);
                activity.goFragment(new InfoBirthdayAndBodyFragment());
            } else {
                if (MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1) == null) {
                    activity.setChangeInfo(true);
                    activity.goFragment(new WeightGoalFragment());
                } else {
                    PermissionUtils.checkPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {
                            activity.goFragment(new SelectScaleFragment());
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {
                            activity.goFragment(new LocationPermissionFragment());
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            activity.goFragment(new LocationPermissionFragment());
                        }
                    });
                }
            }
        } else if ("04".equals(type)) {
            if (LsDeviceinfo != null)
                commonTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.lsBleManager != null) {
                            activity.lsBleManager.deleteMeasureDevice(LsDeviceinfo.getBroadcastID());
                        }
                    }
                });
            // A missing category 2 target comes first. Otherwise a saved, known account leads to
            // bracelet selection behind the permission check, and no account leads to
            // registration.
            if (MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 2) == null) {
                activity.setChangeInfo(true);
                activity.goFragment(new StepGoalFragment());
            } else {
                if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 && MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0
                        && MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null) {
                    PermissionUtils.checkPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {
                            activity.goFragment(new SelectBraceletFragment());
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {
                            activity.goFragment(new LocationPermissionFragment());
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            activity.goFragment(new LocationPermissionFragment());
                        }
                    });
                } else activity.goFragment(new RegisteAccountFragment());
            }
        } else if ("08".equals(type)) {
            // The blood-pressure flow has no prerequisites other than location permission.
            PermissionUtils.checkPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    activity.goFragment(new TensioStep1Fragment());
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    activity.goFragment(new LocationPermissionFragment());
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    activity.goFragment(new LocationPermissionFragment());
                }
            });
        }
        // Runs for every type, including one that matches no branch, except for the early scale
        // return above.
        activity.HideFragment(this);
    }

    private void deleteWifiWithUser(int wifiID) {
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        // The integer id is sent as its decimal string, so an id of 7 becomes "7".
        params.put("id", wifiID + "");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteWifi, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                // The exact plain-text reply Token expired is checked before JSON parsing and
                // sends the user to log in instead.
                if (response.equals("Token expired")) {
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(PairDeviceListFragment.this);
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.has("code")) {
                            String code = jsonObj.getString("code");
                            if (code != null && code.contentEquals("SUCCESS")) {
                                // Clearing the flag means a later tap on the scale category no
                                // longer opens the Wi-Fi replace dialog.
                                MTUtils.setSharedPreferenceValue(activity, MyApplication.BINDWIFI, false);
                                activity.setSelectDeviceId(0);
                                // A null record means no Bluetooth unpairing. scaleNextDone was
                                // cleared by the replace button, so navigation runs for this call.
                                nextGo("02", null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // As with device deletes, a failure leaves the Wi-Fi binding and its flag
                // untouched.
                activity.hideProgress();
            }
        }, params);
    }
}
