/*
 * Shows a scale's eight user slots so the signed-in user can pick one and bind the scale to it.
 * The device and any known slots come from the fragment arguments. If there are no slots, eight
 * empty numbered ones are built, and for scale id 3 the names already linked to the device's MAC
 * are fetched from the server. The slot list, the adapter and the selected index are shared by the
 * row click listener, the network callback and the End button. End either asks the activity's
 * bluetoothProtocol to bind slot position + 1, or binds through selectDeviceInfo and then opens
 * DeviceDetectedFragment.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.BluetoothUserEntity;
import com.landato.wellnesscoach.entity.DeviceUserInfoEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenlalix.ble10mmscale.TBLEDevice;
import zenlalix.ble10mmscale.TBLEDeviceUser;
import zenlalix.ble10mmscale.TBLEManager;

/**
 * 蓝牙秤返回用户列表
 */
public class BlueScaleUsersFragment extends BaseFragment {
    ImageView commonBack;
    TextView commonTitle;
    RecyclerView bluescaleStep7List;
    TextView bluescaleStep7End;
    TextView bluescaleStep7Continue;
    /**
     * Slot list in slot-number order: slot n sits at index n - 1. The adapter displays this list,
     * and the click handler and server callback change it in place.
     */
    private List<DeviceUserInfoEntity> data;
    private LsDeviceInfo lsDevice;
    MainActivity activity;
    private LsBleManager lsBleManager;
    /**
     * Index of the selected row. It starts at 0, so pressing End before any tap binds slot 1.
     */
    private int position;
    private TBLEManager mTBLEManager;
    private BaseRecyclerAdapter recyclerAdapter;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_bluescale_user;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        lsDevice = getArguments().getParcelable("LsDeviceInfo");
        data = getArguments().getParcelableArrayList("DeviceUserInfo");
        // With no slots passed in, eight unnamed slots numbered 1 to 8 are built, so the screen
        // always has rows to choose from.
        if (data == null || data.size() == 0) {
            data = new ArrayList<>();
            for (int i = 1; i <= 8; i++) {
                DeviceUserInfoEntity entity = new DeviceUserInfoEntity();
                entity.setUserNumber(i);
                entity.setUserName(null);
                data.add(entity);
            }
        }
        // Only scale id 3 asks the server for names already stored against this device.
        if (activity.getBlueScaleId() == 3) {
            getBluetoothUser();
        }
        bluescaleStep7List.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (data != null) {
            position = 0;
            recyclerAdapter = new BaseRecyclerAdapter(getActivity(), data, R.layout.scale_user_item) {
                @Override
                protected void convert(BaseViewHolder holder, Object itemData) {
                    DeviceUserInfoEntity deviceUserInfoEntity = (DeviceUserInfoEntity) itemData;
                    holder.setText(R.id.scale_user_number, deviceUserInfoEntity.getUserNumber() + "");
                    // A null or empty name shows the placeholder text instead of a blank row.
                    if (deviceUserInfoEntity.getUserName() != null && !"".equals(deviceUserInfoEntity.getUserName())) {
                        holder.setText(R.id.scale_user_name, deviceUserInfoEntity.getUserName());
                    } else {
                        holder.setText(R.id.scale_user_name, BlueScaleUsersFragment.this.getString(R.string.pairing_weight_bluetooth_profile_placeholder));
                    }
                    if (deviceUserInfoEntity.isSelected()) {
                        holder.setImageResource(R.id.scale_user_img, R.drawable.checked);
                    } else {
                        holder.setImageResource(R.id.scale_user_img, R.drawable.uncheck);
                    }
                }
            };
            recyclerAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The listener's parameter hides the field, so the field has to be named
                    // through the outer instance.
                    BlueScaleUsersFragment.this.position = position;
                    // Clearing every flag first means only one row is ever shown as checked.
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setSelected(false);
                    }
                    // The tapped slot takes the current user's first name, replacing any name from
                    // the server. A slot chosen earlier keeps the name it was given but loses its
                    // check.
                    data.get(position).setUserName(activity.mtUser.getFirstname());
                    data.get(position).setSelected(true);
                    // The whole list is redrawn so the old checkmark is cleared as well.
                    recyclerAdapter.notifyDataSetChanged();
                }
            });
            recyclerAdapter.openLoadAnimation(false);
            bluescaleStep7List.setAdapter(recyclerAdapter);
        }
        commonTitle.setText(R.string.pairing_weight_bluetooth_profile_title);
    }

    /**
     * 获取蓝牙秤用户名
     */
    private void getBluetoothUser() {
        activity.showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("token", activity.mtUser.getToken());
        map.put("mac", lsDevice.getMacAddress());
        // Posts the user token and the device MAC. The progress indicator shown above is hidden in
        // both callbacks.
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceUserGetBluetoothUserByMac, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String entity) {
                activity.hideProgress();
                Gson gson = new Gson();
                BluetoothUserEntity bluetoothUserEntity = gson.fromJson(entity, BluetoothUserEntity.class);
                // Slots change only when the code is "SUCCESS" and the records are non-empty.
                // Records are merged only when the list still has exactly eight slots.
                if ("SUCCESS".equals(bluetoothUserEntity.getCode())) {
                    if (bluetoothUserEntity.getData() != null && bluetoothUserEntity.getData().size() > 0) {
                        if (data != null && data.size() == 8) {
                            for (BluetoothUserEntity.DataDTO datum : bluetoothUserEntity.getData()) {
                                DeviceUserInfoEntity deviceUserInfoEntity = new DeviceUserInfoEntity();
                                String username = datum.getUsername();
                                // Keep only the first word; a name without a space is kept whole
                                int spaceIndex = username.indexOf(" ");
                                deviceUserInfoEntity.setUserName(spaceIndex >= 0 ? username.substring(0, spaceIndex) : username);
                                deviceUserInfoEntity.setUserNumber(datum.getNumber());
                                // The server's number is 1-based. For example, a record with
                                // number 3 and username "Anna Maria" replaces index 2 with a new
                                // entity named "Anna".
                                data.set(datum.getNumber() - 1, deviceUserInfoEntity);
                            }
                        }
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }
                Log.w("onSuccess: ", entity);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the progress indicator is hidden and the slots stay as they were.
                activity.hideProgress();
            }
        }, map);
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        bluescaleStep7End.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scales named "SMART CONNECT" or "15519", matched ignoring case, bind through the
                // activity's bluetoothProtocol. That protocol is created only on first need and
                // given the 1-based slot number.
                if ("SMART CONNECT".equalsIgnoreCase(lsDevice.getDeviceName()) || "15519".equalsIgnoreCase(lsDevice.getDeviceName())) {
                    if (activity.bluetoothProtocol == null) {
                        activity.initBtlManager();
                    }
                    activity.bluetoothProtocol.BoundDevice(position + 1);
                    // The progress indicator is not hidden in this method.
                    activity.showProgress();
                } else {
                    // Every other scale binds the selected slot first and then moves on to the
                    // detection screen with From = 11 and the same device.
                    selectDeviceInfo(data.get(position));
                    DeviceDetectedFragment fragment = new DeviceDetectedFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("From", 11);
                    bundle.putParcelable("LsDeviceInfo", lsDevice);
                    fragment.setArguments(bundle);
                    activity.goFragment(fragment);
                    // The new fragment is pushed before this one is hidden.
                    activity.HideFragment(BlueScaleUsersFragment.this);
                }
            }
        });
        bluescaleStep7Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        bluescaleStep7List = (RecyclerView) mRootView.findViewById(R.id.bluescale_step7_list);
        bluescaleStep7End = (TextView) mRootView.findViewById(R.id.bluescale_step7_end);
        bluescaleStep7Continue = (TextView) mRootView.findViewById(R.id.bluescale_step7_Continue);
    }

    @Override
    public void onResume() {
        // The white theme is applied before the superclass resume runs.
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Binds the current user to the given slot using either the R-Link manager or the Calrovia
     * manager, depending on the device. The resolved name is written back into the slot entity.
     */
    private void selectDeviceInfo(final DeviceUserInfoEntity currentDeviceInfo) {
        // R-Link devices bind through the activity's TBLEManager. All other devices bind through
        // its LsBleManager. Each manager is created on first use and then cached in the field.
        if (MTUtils.isRLink(lsDevice)) {
            TBLEDevice tbleDevice = MTUtils.convertTBLEDeviceFromLsDeviceInfo(lsDevice);
            Log.d("TBLEManager R-Link", "### Start binding user");
            TBLEDeviceUser tbleDeviceUser = new TBLEDeviceUser();
            String userName = currentDeviceInfo.getUserName();
            if (userName != null) {
                // Trailing whitespace is stripped. If the name is then empty or null, the
                // slot-number label is used, so the device never gets a blank user name.
                userName = userName.replaceAll("\\s+$", "");
            }
            if (userName == null || userName.length() < 1) {
                userName = String.format(MTUtils.formatString(getResources().getString(R.string.profil_numero)), currentDeviceInfo.getUserNumber());
            }
            tbleDeviceUser.setUserName(userName);
            // The name actually sent is written back into the slot entity.
            currentDeviceInfo.setUserName(userName);
            tbleDeviceUser.setAge(activity.mtUser.getAge());
            // Size is divided by 100, so 175 becomes 1.75.
            tbleDeviceUser.setHeight((float) activity.mtUser.getSize() / 100.0f);
            // The flag is true for any gender other than "M".
            tbleDeviceUser.setGender(!activity.mtUser.getGender().contentEquals("M"));

            tbleDeviceUser.setNormal();
            tbleDeviceUser.setDeviceID(lsDevice.getDeviceId());
            tbleDevice.setUserName(tbleDeviceUser.getUserName());

            if (activity.mTBLEManager != null) {
                mTBLEManager = activity.mTBLEManager;
            } else {
                activity.initTBLEManager();
                mTBLEManager = activity.mTBLEManager;
            }
            // The user is registered with the manager before the bind call for this slot.
            mTBLEManager.setDeviceUser(tbleDeviceUser, tbleDevice);
            mTBLEManager.bindDeviceWithUser(currentDeviceInfo.getUserNumber(), tbleDeviceUser.getUserName(), tbleDevice);
        } else {
            currentDeviceInfo.setUserName(currentDeviceInfo.getUserName());
            Log.e("confirmAction: ", currentDeviceInfo.toString());
            WeightUserInfo userInfo = new WeightUserInfo();
            userInfo.setAge(activity.mtUser.getAge());
            userInfo.setHeight((int) activity.mtUser.getSize());
            // The goal weight sent is the user's current weight, in kilograms.
            userInfo.setGoalWeight((float) activity.mtUser.getWeight());
            userInfo.setUnit(UnitType.UNIT_KG);
            if (!activity.mtUser.getGender().contentEquals("M")) {
                userInfo.setSex(SexType.FEMALE);
            } else {
                userInfo.setSex(SexType.MALE);
            }
            // Athlete mode needs an activity level of at least 4 and an age of 18 or more. The
            // level sent is shifted down by 3, so 5 becomes 2. Otherwise level 0 is sent, with
            // athlete mode off.
            if (activity.mtUser.getAthleteActivityLevel() >= 4 && activity.mtUser.getAgeByBirth() >= 18) {
                userInfo.setAthlete(true);
                userInfo.setAthleteActivityLevel(activity.mtUser.getAthleteActivityLevel() - 3);
            } else {
                userInfo.setAthleteActivityLevel(0);
                userInfo.setAthlete(false);
            }
            userInfo.setProductUserNumber(currentDeviceInfo.getUserNumber());
            userInfo.setDeviceId(lsDevice.getDeviceId());
            if (activity.lsBleManager != null) {
                lsBleManager = activity.lsBleManager;
            } else {
                activity.initLsBleManager();
                lsBleManager = activity.lsBleManager;
            }
            lsBleManager.setProductUserInfo(userInfo);
            // Binds by MAC address, using the 1-based slot number and the slot's name.
            lsBleManager.bindDeviceUser(lsDevice.getMacAddress(), currentDeviceInfo.getUserNumber(), currentDeviceInfo.getUserName());
        }
    }
}
