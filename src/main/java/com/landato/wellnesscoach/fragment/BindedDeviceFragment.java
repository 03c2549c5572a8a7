/*
 * Shows the user's paired measuring devices as a stack of cards and lets the user unpair them.
 * reloadDatasAppareils rebuilds the whole list on the UI thread. It adds one card per Bluetooth
 * device read from the local device table, plus one card for a Wi-Fi scale when a
 * shared-preference flag is set. Each card's menu icon opens showDevicePopupWindow, whose rows
 * lead to settings screens, a help page, or one of the two delete methods. deleteDeviceWithUser
 * and deleteWifiWithUser post to the server. On a SUCCESS code they drop the local records, detach
 * the device from the matching manager held by MainActivity, and call reloadDatasAppareils again
 * so the cards match the stored state. Every path reads the activity field, so initAllMembersView
 * must have run before any of them.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindedDeviceFragment extends BaseFragment {
    /**
     * Exactly one of these two is visible at a time: noDeviceLayout when the rebuilt list has zero
     * cards, deviceLayout otherwise.
     */
    LinearLayout noDeviceLayout, deviceLayout;
    /**
     * Container that receives one inflated binded_device_item per card; it is emptied at the start
     * of every rebuild.
     */
    LinearLayout bindedDeviceLayout;
    /**
     * bindedDeviceText shows the card count; bindedDeviceCancel opens a web page rather than
     * closing anything.
     */
    TextView bindedDeviceText,bindedDeviceCancel;
    TextView bindedDeviceNext;
    /**
     * Holds the most recently shown bottom sheet so a row click inside it can dismiss it; each
     * call to showDevicePopupWindow replaces it.
     */
    BottomSheetDialog mPopWindow;
    /**
     * Also used as a handler-backed view to delay Bluetooth unpairing by one second after a
     * successful delete.
     */
    MyScrollView bindedScollview;
    /**
     * Regular-weight font applied to every text row added under a card; it must be loaded before
     * the posted rebuild runs.
     */
    Typeface font_2;
    /**
     * Hosting activity, cast once; it supplies the user, DAOs' context, fragment navigation and
     * the Bluetooth managers.
     */
    MainActivity activity;
    /**
     * Device list the card menus read by index at click time, so each rebuild replaces it with a
     * fresh read from MTDeviceDAO.
     */
    private ArrayList<LsDeviceInfo> lsDevices;
    /**
     * Starts as the raw WIFITIME preference value and is overwritten with its formatted form when
     * that value is non-empty.
     */
    String date;

    /**
     * Server id of the bound Wi-Fi scale, filled during a rebuild that sees BINDWIFI set and sent
     * by deleteWifiWithUser; a Wi-Fi delete therefore relies on a prior rebuild having read it.
     */
    int wifiId;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_binded_device;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();

        initEvent();
        // Listeners registered above only read activity when clicked, so assigning it after
        // initEvent still has it ready in time.
        activity = (MainActivity) getActivity();

        // The font is loaded before reloadDatasAppareils queues its rebuild, which applies font_2
        // to every added text row.
        font_2 = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_regular);
        reloadDatasAppareils();
    }

    /**
     * Wires the two buttons shown in the empty-state area: one starts pairing, the other opens an
     * informational web page.
     */
    private void initEvent() {
        bindedDeviceNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pairing list, tagging the "from" argument with the dashboard constant.
                // It then hides the parent fragment so the pairing screen is not drawn over the
                // dashboard.
                PairDeviceListFragment fragment = new PairDeviceListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("from", activity.DashBoard);
                fragment.setArguments(bundle);
                activity.goFragment(fragment);
                activity.HideFragment(getParentFragment());
            }
        });
        bindedDeviceCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity receives the text of the produits_connecte string resource as
                // its "content" extra.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("content", getString(R.string.produits_connecte));
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up every persistent view under mRootView; all other members assume these fields are
     * non-null.
     */
    private void initView() {
       bindedScollview = mRootView.findViewById(R.id.binded_scollview);
       deviceLayout = mRootView.findViewById(R.id.device_layout);
       bindedDeviceText = mRootView.findViewById(R.id.binded_device_text);
       bindedDeviceLayout = mRootView.findViewById(R.id.binded_device_layout);
       noDeviceLayout = mRootView.findViewById(R.id.no_device_layout);
       bindedDeviceNext = mRootView.findViewById(R.id.binded_device_next);
       bindedDeviceCancel = mRootView.findViewById(R.id.binded_device_cancel);
    }

    /**
     * Rebuilds all cards. The work is posted to bindedDeviceNext so it runs on the UI thread after
     * the current message, which lets network callbacks call this method too.
     */
    public void reloadDatasAppareils() {
        bindedDeviceNext.post(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps repeated rebuilds from stacking duplicate cards; callers
                // that clear beforehand just make this a no-op.
                if (bindedDeviceLayout.getChildCount() > 0) {
                    bindedDeviceLayout.removeAllViews();
                }

                // Fresh read each time, so cards and the index-based menu listeners reflect the
                // database at rebuild time.
                lsDevices = MTDeviceDAO.getAllDevices(activity);
                // When the dashboard's showQuick flag is on, no Wi-Fi scale is bound and the table
                // has no devices, the list is filled with three hard-coded entries. Their types
                // are 02, 04 and 08, which drive one card through each of the three type branches
                // below.
                if (activity.dashboardFragment!=null && activity.dashboardFragment.showQuick && !MTUtils.getSharedPreferenceValueBoolean(activity, MyApplication.BINDWIFI) && (lsDevices==null || lsDevices.size()==0)){
                    lsDevices = new ArrayList<>();
                    LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
                    lsDeviceInfo.setDeviceType("02");
                    lsDeviceInfo.setPassword("62B159E0");
                    lsDeviceInfo.setBroadcastID("D91815CB");//449106371
                    lsDeviceInfo.setDeviceName("13760");
                    lsDeviceInfo.setDeviceId("B37162B159E0");
                    lsDeviceInfo.setDeviceSn("1175997011622880");
                    lsDeviceInfo.setModelNumber(null);
                    lsDeviceInfo.setSoftwareVersion("A3");
                    lsDeviceInfo.setHardwareVersion("B2");
                    lsDeviceInfo.setFirmwareVersion("3.8");
                    lsDeviceInfo.setManufactureName("Transtek");
                    lsDeviceInfo.setDeviceUserNumber(1);
                    lsDeviceInfo.setPairStatus(0);
                    lsDeviceInfo.setMaxUserQuantity(0);
                    lsDeviceInfo.setProtocolType("A3");
                    lsDeviceInfo.setMacAddress("E0:59:B1:62:71:B3");
                    lsDeviceInfo.setRssi(0);
                    lsDeviceInfo.setServiceUuid(null);
                    lsDeviceInfo.setRegisterStatus(1);
                    lsDeviceInfo.setCompanyID(null);
                    lsDeviceInfo.setManufactureId(null);
                    lsDeviceInfo.setSupportedBinding(false);
                    lsDeviceInfo.setClearUserRecords(false);
                    lsDeviceInfo.setDeviceUnit(null);
                    lsDeviceInfo.setDiscoveryTime(0);
                    lsDeviceInfo.setManufactureData(null);
                    lsDeviceInfo.setBattery(0);
                    lsDeviceInfo.setHeartRate(0);
                    lsDevices.add(lsDeviceInfo);
                    LsDeviceInfo lsDeviceInfo1 = new LsDeviceInfo();
                    lsDeviceInfo1.setDeviceType("04");
                    lsDeviceInfo1.setPassword("D984BEC4");
                    lsDeviceInfo1.setBroadcastID("9764A3E5");//2543101925
                    lsDeviceInfo1.setDeviceName("405T0");
                    lsDeviceInfo1.setDeviceId("AB1ED984BEC4");
                    lsDeviceInfo1.setDeviceSn("1121455308699588");
                    lsDeviceInfo1.setModelNumber("LS405");
                    lsDeviceInfo1.setSoftwareVersion("B0");
                    lsDeviceInfo1.setHardwareVersion("A3");
                    lsDeviceInfo1.setFirmwareVersion("2.1");
                    lsDeviceInfo1.setManufactureName("Transtek");

                    lsDeviceInfo1.setDeviceUserNumber(0);
                    lsDeviceInfo1.setPairStatus(0);
                    lsDeviceInfo1.setMaxUserQuantity(0);
                    lsDeviceInfo1.setProtocolType("A2");
                    lsDeviceInfo1.setMacAddress("C4:BE:84:D9:1E:AB");
                    lsDeviceInfo1.setRssi(0);
                    lsDeviceInfo1.setServiceUuid(null);
                    lsDeviceInfo1.setRegisterStatus(1);
                    lsDeviceInfo1.setCompanyID(null);
                    lsDeviceInfo1.setManufactureId(null);
                    lsDeviceInfo1.setSupportedBinding(false);
                    lsDeviceInfo1.setClearUserRecords(false);
                    lsDeviceInfo1.setDeviceUnit(null);
                    lsDeviceInfo1.setDiscoveryTime(0);
                    lsDeviceInfo1.setManufactureData(null);
                    lsDeviceInfo1.setBattery(0);
                    lsDeviceInfo1.setHeartRate(0);
                    lsDevices.add(lsDeviceInfo1);
                    LsDeviceInfo lsDeviceInfo2 = new LsDeviceInfo();
                    lsDeviceInfo2.setDeviceType("08");
                    lsDeviceInfo2.setPassword("BAAB5EF4");
                    lsDeviceInfo2.setBroadcastID("F3EEDB26");
                    lsDeviceInfo2.setDeviceName("810T0");
                    lsDeviceInfo2.setDeviceId("4643BAAB5EF4");
                    lsDeviceInfo2.setDeviceSn("0460485811230964");
                    lsDeviceInfo2.setModelNumber("Model Number");
                    lsDeviceInfo2.setSoftwareVersion("1.0");
                    lsDeviceInfo2.setHardwareVersion("1.0");
                    lsDeviceInfo2.setFirmwareVersion("1.01");
                    lsDeviceInfo2.setManufactureName("Transtek");

                    lsDeviceInfo2.setDeviceUserNumber(0);
                    lsDeviceInfo2.setPairStatus(0);
                    lsDeviceInfo2.setMaxUserQuantity(0);
                    lsDeviceInfo2.setProtocolType("A2");
                    lsDeviceInfo2.setMacAddress("F4:5E:AB:BA:43:46");
                    lsDeviceInfo2.setRssi(0);
                    lsDeviceInfo2.setServiceUuid(null);
                    lsDeviceInfo2.setRegisterStatus(1);
                    lsDeviceInfo2.setCompanyID(null);
                    lsDeviceInfo2.setManufactureId(null);
                    lsDeviceInfo2.setSupportedBinding(false);
                    lsDeviceInfo2.setClearUserRecords(false);
                    lsDeviceInfo2.setDeviceUnit(null);
                    lsDeviceInfo2.setDiscoveryTime(0);
                    lsDeviceInfo2.setManufactureData(null);
                    lsDeviceInfo2.setBattery(0);
                    lsDeviceInfo2.setHeartRate(0);
                    lsDevices.add(lsDeviceInfo2);
                }
                // Running card total. It covers the Bluetooth devices and is bumped once for the
                // Wi-Fi card; the final value decides the header text and which layout is visible.
                int num = 0;
                if (lsDevices != null && lsDevices.size() > 0) {
                    num = lsDevices.size();
                    // Provisional header with the Bluetooth count only; it is rewritten further
                    // down once the Wi-Fi card is accounted for.
                    bindedDeviceText.setText(lsDevices.size() + " " + getString(R.string.device_subtitle));
                    for (int i = 0; i < lsDevices.size(); i++) {
                        Log.w("run: ", lsDevices.get(i).toString());
                        // Inflated with a null parent, so the layout XML's own layout params are
                        // lost and the MATCH_PARENT/WRAP_CONTENT params with a 16dp top margin are
                        // set explicitly below.
                        LinearLayout binded_item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.binded_device_item, null);

                        ImageView binded_device_img = binded_item.findViewById(R.id.binded_device_img);
                        ImageView binded_device_meun = binded_item.findViewById(R.id.binded_device_meun);
                        TextView binded_device_name = binded_item.findViewById(R.id.binded_device_name);
                        TextView binded_device_type = binded_item.findViewById(R.id.binded_device_type);

                        // Inner column of the card where each status row (sync date, user,
                        // battery, alarms) is appended as a TextView.
                        LinearLayout binded_device_layout = binded_item.findViewById(R.id.binded_device_layout);

                        // MTUtils maps the raw device info to an MTDevice, whose display name and
                        // last-sync date fill the card.
                        MTDevice mtDevice = MTUtils.deviceInfoToAppareil(activity, lsDevices.get(i));
                        binded_device_name.setText(mtDevice.getNom());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0,DisplayUtil.dip2px(activity, 16),0,0);
                        binded_item.setLayoutParams(params);
                        // The type is matched by substring and the branches are tried in order:
                        // scale first ("2", "1" or the R-Link spellings), then tracker ("4"), then
                        // blood pressure ("8"). For example, "02" hits the scale branch, "04" the
                        // tracker branch and "08" the blood-pressure branch. A type matching none
                        // of them gets a card with only its name.
                        if (lsDevices.get(i) != null && lsDevices.get(i).getDeviceType() != null && (lsDevices.get(i).getDeviceType().contains("2") ||
                                lsDevices.get(i).getDeviceType().contains("1") || lsDevices.get(i).getDeviceType().contains("R-Link") || lsDevices.get(i).getDeviceType().contains("Rlink"))) {
                            binded_device_img.setBackgroundResource(R.drawable.categorie_3);
                            binded_device_type.setText(R.string.onboarding_device_selection_bodyscale);

                            TextView last_yc = new TextView(getActivity());
                            last_yc.setTextSize(12);
                            last_yc.setTextColor(getResources().getColor(R.color.text_gray));
                            // Last-sync line is the localized prefix followed by the MTDevice sync
                            // date, with a 20dp Bluetooth icon on its left.
                            last_yc.setText(getString(R.string.device_weight_sync) + mtDevice.getDateSynchro());
                            Drawable drawable18 = getResources().getDrawable(R.drawable.bluetoo_icon);
                            drawable18.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 20), DisplayUtil.dip2px(getActivity(), 20));
                            last_yc.setCompoundDrawables(drawable18, null, null, null);
                            last_yc.setCompoundDrawablePadding(5);
                            last_yc.setTypeface(font_2);
                            binded_device_layout.addView(last_yc);

                            TextView userName = new TextView(getActivity());
                            userName.setTextSize(12);
                            userName.setTextColor(getResources().getColor(R.color.text_gray));
                            // For the three named scale models the user slot decides the label: 0
                            // shows the guest string, 1 shows the owner string, and any other
                            // number leaves the row text empty. All other scales show the profile
                            // prefix followed by the slot number.
                            if ("WEIGHT CONNECT".equalsIgnoreCase(mtDevice.getNom()) || "COLOR CONNECT".equalsIgnoreCase(mtDevice.getNom()) || "BODY COLOR CONNECT".equalsIgnoreCase(mtDevice.getNom())) {
                                if (lsDevices.get(i).getDeviceUserNumber() == 0) {
                                    userName.setText(R.string.device_weight_guest);
                                } else if (lsDevices.get(i).getDeviceUserNumber() == 1) {
                                    userName.setText(R.string.device_weight_owner);
                                }
                            }else {
                                userName.setText(getString(R.string.device_weight_profile) + lsDevices.get(i).getDeviceUserNumber());
                            }
                            Drawable drawable15 = getResources().getDrawable(R.drawable.person_icon_black);
                            drawable15.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 20), DisplayUtil.dip2px(getActivity(), 20));
                            userName.setCompoundDrawables(drawable15, null, null, null);
                            userName.setCompoundDrawablePadding(5);
                            userName.setTypeface(font_2);
                            binded_device_layout.addView(userName);
                        } else if (lsDevices.get(i) != null && lsDevices.get(i).getDeviceType() != null && lsDevices.get(i).getDeviceType().contains("4")) {
                            binded_device_img.setBackgroundResource(R.drawable.categorie_4);
                            binded_device_type.setText(R.string.onboarding_device_selection_activity);

                            TextView last_yc = new TextView(getActivity());
                            last_yc.setTextSize(12);
                            last_yc.setTextColor(getResources().getColor(R.color.text_gray));
                            last_yc.setText(getString(R.string.device_activity_sync) + mtDevice.getDateSynchro());
                            Drawable drawable18 = getResources().getDrawable(R.drawable.bluetoo_icon);
                            drawable18.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 20), DisplayUtil.dip2px(getActivity(), 20));
                            last_yc.setCompoundDrawables(drawable18, null, null, null);
                            last_yc.setCompoundDrawablePadding(5);
                            last_yc.setTypeface(font_2);
                            binded_device_layout.addView(last_yc);

                            TextView batteryText = new TextView(getActivity());
                            batteryText.setTextSize(12);
                            batteryText.setTextColor(getResources().getColor(R.color.text_gray));


                            // The parent is cast to DashboardFragment to read braceletBattery. A
                            // positive value such as 73 shows as "… 73%", while zero or less shows
                            // "-%".
                            DashboardFragment fragment = (DashboardFragment) getParentFragment();
                            if (fragment.braceletBattery > 0) {
                                batteryText.setText(getString(R.string.device_activity_batt) + " " + fragment.braceletBattery + "%");
                            } else {
                                batteryText.setText(getString(R.string.device_activity_batt) + " -%");
                            }
                            Drawable drawable15 = getResources().getDrawable(R.drawable.battery_icon);
                            drawable15.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 20), DisplayUtil.dip2px(getActivity(), 20));
                            batteryText.setCompoundDrawables(drawable15, null, null, null);
                            batteryText.setCompoundDrawablePadding(5);
                            batteryText.setTypeface(font_2);

                            // The battery row is built for every tracker but only attached for
                            // protocol "A5" or the device name "Activity Watch".
                            if ("A5".equals(lsDevices.get(i).getProtocolType()) || "Activity Watch".equals(lsDevices.get(i).getDeviceName())) {
                                binded_device_layout.addView(batteryText);
                            }


                            // Active alarms of the current user are listed under the tracker card,
                            // one row each.
                            List<MTAlarm> alarms = MTAlarmDAO.getActiveAlarmsForUser(activity, activity.mtUser);
                            // A lone active alarm with a null or empty time is removed both from
                            // the database and from the list, so it produces no row.
                            if (alarms != null && alarms.size() == 1 &&(alarms.get(0).getTime() == null || "".equals(alarms.get(0).getTime()))){
                                MTAlarmDAO.deleteAlarmForUser(activity, alarms.get(0), activity.mtUser);
                                alarms.remove(0);
                            }
                            if (alarms != null && alarms.size() > 0) {
                                for (MTAlarm alarm : alarms) {
                                    String alarmTime;
                                    // Current hour and minute are read as separate two-digit
                                    // strings and parsed; if parsing fails both stay 0, as if it
                                    // were midnight.
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH");
                                    String nowhour = sdf.format(new Date());
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("mm");
                                    String nowminute = sdf1.format(new Date());
                                    int hour = 0;
                                    int minute = 0;
                                    try {
                                        hour = Integer.parseInt(nowhour);
                                        minute = Integer.parseInt(nowminute);
                                    } catch (Exception e) {
                                        Log.e("WellnessCoach", "exception", e);
                                    }
                                    // Minutes below 10 get a leading zero, while hours are never
                                    // padded. For example, 7 and 5 give "7h05", and 7 and 12 give
                                    // "7h12".
                                    if (alarm.getMinutes() > 9) {
                                        alarmTime = alarm.getHours() + "h" + alarm.getMinutes();
                                    } else {
                                        alarmTime = alarm.getHours() + "h" + "0" + alarm.getMinutes();
                                    }
                                    // For a one-shot alarm the shown day is today, or tomorrow
                                    // once the current time has reached the alarm time. For
                                    // example, on a Saturday at 22:30 an alarm set for 7:00 moves
                                    // to day 8, which wraps to Sunday.
                                    if (alarm.getRepeat() == MTAlarm.RECURRENCY_NO_REPEAT) {
                                        Calendar cd = Calendar.getInstance();
                                        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
                                        int alarmHour = alarm.getHours();
                                        int alarmMin = alarm.getMinutes();
                                        boolean neddUpdateTimestamp = false;
                                        //如果当前时间大于设置时间，则星期加一 判断星期是否大于7
                                        if (hour > alarmHour || (hour == alarmHour && minute >= alarmMin)){
                                            neddUpdateTimestamp = true;
                                            dayOfWeek += 1;
                                            if (dayOfWeek > Calendar.SATURDAY){
                                                dayOfWeek = Calendar.SUNDAY;
                                            }
                                        }
                                        // The timestamp is now, or now plus 24 hours when the
                                        // alarm rolled to the next day. It is set on the object in
                                        // both cases but saved through MTAlarmDAO only when it
                                        // rolled.
                                        Date timestampDate = new Date();
                                        if (neddUpdateTimestamp) {
                                            timestampDate = new Date(timestampDate.getTime() + 24 * 60 * 60 * 1000);
                                        }
                                        long timestampValue = timestampDate.getTime();
                                        alarm.setTimestamp(timestampValue);

                                        if (neddUpdateTimestamp){
                                            MTAlarmDAO.updateAlarm(activity, alarm);
                                        }
                                        // The day suffix is the first three characters of the
                                        // localized day name, so each of these strings must be at
                                        // least three characters long or substring throws.
                                        switch (dayOfWeek) {
                                            case Calendar.SUNDAY:
                                                alarmTime += ("-" + getString(R.string.account_alarm_set_sunday).substring(0, 3));
                                                break;
                                            case Calendar.MONDAY:
                                                alarmTime += ("-" + getString(R.string.account_alarm_set_monday).substring(0, 3));
                                                break;
                                            case Calendar.TUESDAY:
                                                alarmTime += ("-" + getString(R.string.account_alarm_set_tuesday).substring(0, 3));
                                                break;
                                            case Calendar.WEDNESDAY:
                                                alarmTime += ("-" + getString(R.string.account_alarm_set_wednesday).substring(0, 3));
                                                break;
                                            case Calendar.THURSDAY:
                                                alarmTime += ("-" + getString(R.string.account_alarm_set_thursday).substring(0, 3));
                                                break;
                                            case Calendar.FRIDAY:
                                                alarmTime += ("-" + getString(R.string.account_alarm_set_friday).substring(0, 3));
                                                break;
                                            case Calendar.SATURDAY:
                                                alarmTime += ("-" + getString(R.string.account_alarm_set_saturday).substring(0, 3));
                                                break;
                                            default:
                                                alarmTime += ("-" + getString(R.string.account_alarm_set_saturday).substring(0, 3));
                                                break;
                                        }
                                    } else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEKS) {
                                        alarmTime += ("-" + getString(R.string.account_alarm_set_monday).substring(0, 3) + "," +
                                                getString(R.string.account_alarm_set_tuesday).substring(0, 3) + "," +
                                                getString(R.string.account_alarm_set_wednesday).substring(0, 3) + "," +
                                                getString(R.string.account_alarm_set_thursday).substring(0, 3) + "," +
                                                getString(R.string.account_alarm_set_friday).substring(0, 3));
                                    } else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEK_END) {
                                        alarmTime += ("-" + getString(R.string.account_alarm_set_saturday).substring(0, 3) + "," +
                                                getString(R.string.account_alarm_set_sunday).substring(0, 3));
                                    } else if (alarm.getRepeat() == MTAlarm.RECURRENCY_DAY) {
                                        alarmTime += ("-" + alarm.getRepeatDay());
                                    }

                                    // Each alarm row uses the same gray 12sp style as the other
                                    // status rows, with a 20dp alarm icon.
                                    TextView userText = new TextView(getActivity());
                                    userText.setTextSize(12);
                                    userText.setTextColor(getResources().getColor(R.color.text_gray));
                                    userText.setText(alarmTime);
                                    Drawable drawable31 = getResources().getDrawable(R.drawable.alarm_icon);
                                    drawable31.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 20), DisplayUtil.dip2px(getActivity(), 20));
                                    userText.setCompoundDrawables(drawable31, null, null, null);
                                    userText.setCompoundDrawablePadding(5);
                                    userText.setTypeface(font_2);

                                    binded_device_layout.addView(userText);
                                }
                            }
                        }
                        else if (lsDevices.get(i)!=null &&(lsDevices.get(i).getDeviceType()!=null && lsDevices.get(i).getDeviceType().contains("8"))) {
                            binded_device_img.setBackgroundResource(R.drawable.categorie_6);
                            binded_device_type.setText(R.string.onboarding_device_selection_bpm);

                            TextView last_yc = new TextView(getActivity());
                            last_yc.setTextSize(12);
                            last_yc.setTextColor(getResources().getColor(R.color.text_gray));
                            last_yc.setText(getString(R.string.device_bpm_sync) + mtDevice.getDateSynchro());
                            Drawable drawable18 = getResources().getDrawable(R.drawable.bluetoo_icon);
                            drawable18.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 20), DisplayUtil.dip2px(getActivity(), 20));
                            last_yc.setCompoundDrawables(drawable18, null, null, null);
                            last_yc.setCompoundDrawablePadding(5);
                            last_yc.setTypeface(font_2);
                            binded_device_layout.addView(last_yc);
                        }


                        // The loop index is copied into an effectively final local for the
                        // anonymous listener. The listener looks up lsDevices at click time, so it
                        // reads whatever list the latest rebuild stored.
                        int finalI = i;
                        binded_device_meun.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MTDevice mtDevice = MTUtils.deviceInfoToAppareil(activity, lsDevices.get(finalI));
                                // A named scale model with a user slot above 0 goes straight to
                                // WellandSettingFragment and hides the dashboard. Every other
                                // device gets the bottom-sheet menu.
                                if (("WEIGHT CONNECT".equalsIgnoreCase(mtDevice.getNom()) || "COLOR CONNECT".equalsIgnoreCase(mtDevice.getNom()) || "BODY COLOR CONNECT".equalsIgnoreCase(mtDevice.getNom())) && lsDevices.get(finalI).getDeviceUserNumber() > 0) {
                                    activity.goFragment(new WellandSettingFragment());
                                    activity.HideFragment(getParentFragment());
                                } else {
                                    showDevicePopupWindow(lsDevices.get(finalI));
                                }
                            }
                        });

                        bindedDeviceLayout.addView(binded_item);
                    }
                }

            // The Wi-Fi scale card depends only on the BINDWIFI preference and is added after all
            // Bluetooth cards, whether or not any exist.
            if (MTUtils.getSharedPreferenceValueBoolean(activity, MyApplication.BINDWIFI)) {
                date = MTUtils.getSharedPreferenceValue(activity, MyApplication.WIFITIME);
                // wifiId is cached here for deleteWifiWithUser to send.
                wifiId = MTUtils.getSharedPreferenceValueInt(activity, MyApplication.WIFIID);
                LinearLayout binded_item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.binded_device_item, null);

                ImageView binded_device_img = binded_item.findViewById(R.id.binded_device_img);
                ImageView binded_device_meun = binded_item.findViewById(R.id.binded_device_meun);
                TextView binded_device_name = binded_item.findViewById(R.id.binded_device_name);
                TextView binded_device_type = binded_item.findViewById(R.id.binded_device_type);
                LinearLayout binded_device_layout = binded_item.findViewById(R.id.binded_device_layout);

                binded_device_img.setBackgroundResource(R.drawable.categorie_3);
                String sn = MTUtils.getSharedPreferenceValue(activity, MyApplication.WIFISN);
                // The display name comes from which fragment the stored serial number contains,
                // checked in this order with the first match winning. With no match the name keeps
                // the layout's default text.
                if(sn.contains("1267")){
                    binded_device_name.setText(R.string.pairing_weight_type_wifi_1);
                }else if(sn.contains("1719")){
                    binded_device_name.setText(R.string.pairing_weight_type_wifi_2);
                }else if(sn.contains("2221")){
                    binded_device_name.setText("MASTER COACH Ultra");
                }else if(sn.contains("2220")){
                    binded_device_name.setText("MASTER FIT Ultra");
                }else if(sn.contains("2232")){
                    binded_device_name.setText("MASTER FORM Ultra");
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,DisplayUtil.dip2px(activity, 16),0,0);
                binded_item.setLayoutParams(params);

                binded_device_type.setText(R.string.onboarding_device_selection_bodyscale);

                TextView weightUpdate = new TextView(getActivity());
                weightUpdate.setTextSize(12);
                weightUpdate.setTextColor(getResources().getColor(R.color.text_gray));
                // A non-empty stored time is converted by MTUtils to "dd/MM/yyyy - HH:mm". An
                // empty value is appended as is, and a null one becomes the text "null" through
                // string concatenation.
                if (date != null && !"".equals(date)) {
                    date = MTUtils.timeStamp2Date(date, "dd/MM/yyyy - HH:mm");
                }
                weightUpdate.setText(getString(R.string.device_weight_sync) + date);
                Drawable drawable55 = getResources().getDrawable(R.drawable.wifi_black);
                // The Wi-Fi icon is drawn at 13dp with 10px padding, smaller than the 20dp icons
                // on the Bluetooth cards.
                drawable55.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 13), DisplayUtil.dip2px(getActivity(), 13));
                weightUpdate.setCompoundDrawables(drawable55, null, null, null);
                weightUpdate.setCompoundDrawablePadding(10);
                weightUpdate.setTypeface(font_2);
                binded_device_layout.addView(weightUpdate);


                TextView nameTv = new TextView(getActivity());
                LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The profile row is shifted 5dp to the left by a negative start margin.
                paramsChild.setMargins(DisplayUtil.dip2px(activity, -5),0,0,0);
                nameTv.setLayoutParams(paramsChild);
                nameTv.setTextSize(12);
                nameTv.setTextColor(getResources().getColor(R.color.text_gray));
                // The profile row shows the WIFIUSERID preference after the profile prefix.
                String wifiName = MTUtils.getSharedPreferenceValue(activity, MyApplication.WIFIUSERID);
                nameTv.setText(getString(R.string.device_weight_profile) + wifiName);
                Drawable drawable17 = getResources().getDrawable(R.drawable.person_icon_black);
                drawable17.setBounds(0, 0, DisplayUtil.dip2px(getActivity(), 20), DisplayUtil.dip2px(getActivity(), 20));
                nameTv.setCompoundDrawables(drawable17, null, null, null);
                nameTv.setCompoundDrawablePadding(5);
                nameTv.setTypeface(font_2);
                binded_device_layout.addView(nameTv);

                bindedDeviceLayout.addView(binded_item);

                // Passing null to the menu yields only the delete row, and a null device routes
                // that row to deleteWifiWithUser.
                binded_device_meun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDevicePopupWindow(null);
                    }
                });
                // Counts the Wi-Fi card so the header total covers it; for example, two Bluetooth
                // devices plus the Wi-Fi scale give "3 …".
                num++;
            }
            // Zero cards switches to the empty-state layout, and any cards hide it and show the
            // list with the final count.
            if (num>0){
                bindedDeviceText.setText(num + " " + getString(R.string.device_subtitle));
                noDeviceLayout.setVisibility(View.GONE);
                deviceLayout.setVisibility(View.VISIBLE);
            }else {
                noDeviceLayout.setVisibility(View.VISIBLE);
                deviceLayout.setVisibility(View.GONE);
            }
            }
        });
    }

    /**
     * Builds and shows a bottom sheet whose rows are maps holding a string resource id under
     * "content" and a drawable id under "img". The row click handler dispatches on the "content"
     * id, so each row must use a distinct string resource.
     */
    private void showDevicePopupWindow(LsDeviceInfo deviceInfo) {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        mPopWindow =new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        RecyclerView alarm_popu_list = mView.findViewById(R.id.alarm_popu_list);
        alarm_popu_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Map<String, Object>> popDatas = new ArrayList<>();
        // An optional first row, added only when the type equals exactly "04". Three named models
        // get the partner-preferences row; other trackers get the alarm-setting row.
        if (deviceInfo != null && "04".equals(deviceInfo.getDeviceType())) {
            Map<String, Object> popDataMap = new HashMap<String, Object>();
            if ("ACTIVI-T P".equals(deviceInfo.getDeviceName()) || "LS Band 5".equals(deviceInfo.getDeviceName()) || "Activity Watch".equals(deviceInfo.getDeviceName())) {
                popDataMap.put("content", R.string.device_activity_partner_preferences_set);
                popDataMap.put("img", R.drawable.partner_preferences);
            } else {
                popDataMap.put("content", R.string.device_activity_alarm_set);
                popDataMap.put("img", R.drawable.alarm_icon_gray);
            }
            popDatas.add(popDataMap);
        }
        // The delete row is added for every device and for the Wi-Fi card.
        Map<String, Object> popDataMap = new HashMap<String, Object>();
        popDataMap.put("img", R.drawable.link_no);
        popDataMap.put("content", R.string.device_activity_alarm_delete);
        popDatas.add(popDataMap);

        if (deviceInfo != null) {
            popDataMap = new HashMap<String, Object>();
            Log.w("showDevicePopupWindow: ", deviceInfo.toString());

            // Named scale models add a notice row with a null image, which the adapter leaves
            // unset.
            if ("WEIGHT CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName()) || "COLOR CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName()) || "BODY COLOR CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName())) {
                popDataMap.put("content", R.string.device_info_notice);
                popDataMap.put("img", null);
                popDatas.add(popDataMap);
            }
        }

        BaseRecyclerAdapter baseRecyclerAdapter = new BaseRecyclerAdapter(getActivity(), popDatas, R.layout.detailed_popu_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object _item) {
                // Binds one row; a missing "img" or "content" entry leaves that view as inflated.
                Map<String, Object> map = (Map<String, Object>)_item ;

                if(null!=map.get("img")){
                    holder.setImageResource(R.id.detailed_popu_img,(int)map.get("img"));
                }
                if(null!=map.get("content")){
                    holder.setText(R.id.detailed_popu_text,(int)map.get("content"));
                }
                holder.setOnClickListener(R.id.detailed_popu_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete row calls deleteDeviceWithUser when the menu was opened for a
                        // device, and deleteWifiWithUser when it was opened with null.
                        if ((int)map.get("content") == R.string.device_activity_alarm_delete) {
                            if (deviceInfo!=null){
                                deleteDeviceWithUser(deviceInfo);
                            } else {
                                deleteWifiWithUser();
                            }
                        } else if ((int)map.get("content") == R.string.device_info_notice){
                            // The notice row opens WebViewActivity with a help-article address
                            // chosen by model name and by MTUtils.IsFrance, using one language for
                            // France and another otherwise.
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                if ("WEIGHT CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName())) {
                                    if (MTUtils.IsFrance(activity)) {
                                        intent.putExtra("content", "https://help.scalemaker.example/hc/fr/articles/17838127972892-Weight-Connect-Notice-d-utilisation");
                                    }else {
                                        intent.putExtra("content", "https://help.scalemaker.example/hc/en-us/articles/17838127972892-Weight-Connect-User-Guide");
                                    }
                                } else if ("COLOR CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName())) {
                                    if (MTUtils.IsFrance(activity)) {
                                        intent.putExtra("content", "https://help.scalemaker.example/hc/fr/articles/18436674828956-COLOR-CONNECT-Notice-d-utilisation");
                                    }else {
                                        intent.putExtra("content", "https://help.scalemaker.example/hc/en-us/articles/18436674828956-COLOR-CONNECT-User-Guide");
                                    }
                                } else if ("BODY COLOR CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName())) {
                                    if (MTUtils.IsFrance(activity)) {
                                        intent.putExtra("content", "https://help.scalemaker.example/hc/fr/articles/18436419116316-BODY-COLOR-CONNECT-Notice-d-utilisation");
                                    }else {
                                        intent.putExtra("content", "https://help.scalemaker.example/hc/en-us/articles/18436419116316-BODY-COLOR-CONNECT-User-Guide");
                                    }
                                }
                            startActivity(intent);
                        }
                        else {
                            // The remaining row is the tracker settings row. Partner-capable
                            // models open PartnerPreferenceFragment. Others open AlarmListFragment
                            // when active alarms exist, or SetAlarmFragment with a null "alarm"
                            // argument to create the first one.
                            if ( "ACTIVI-T P".equals(deviceInfo.getDeviceName()) || "LS Band 5".equals(deviceInfo.getDeviceName()) || "Activity Watch".equals(deviceInfo.getDeviceName())) {
                                PartnerPreferenceFragment fragment = new PartnerPreferenceFragment();
                                activity.goFragment(fragment);
                            }else {
                                List<MTAlarm> alarms = MTAlarmDAO.getActiveAlarmsForUser(activity, activity.mtUser);
                                if (alarms != null && alarms.size() > 0) {
                                    AlarmListFragment fragment = new AlarmListFragment();
                                    activity.goFragment(fragment);
                                } else {
                                    SetAlarmFragment fragment = new SetAlarmFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("alarm", null);
                                    fragment.setArguments(bundle);
                                    activity.goFragment(fragment);
                                }
                            }
                            // Only this settings path hides the dashboard; the delete and notice
                            // paths leave it shown.
                            activity.HideFragment(getParentFragment());
                        }
                        // The sheet is dismissed after any row action, including a delete whose
                        // request is still in flight.
                        mPopWindow.dismiss();
                    }
                });
            }
        };
        // The load animation is turned off so the short menu appears without row animation.
        alarm_popu_list.setAdapter(baseRecyclerAdapter);
        baseRecyclerAdapter.openLoadAnimation(false);
        mPopWindow.setContentView(mView);
        mPopWindow.show();
    }


    /**
     * Asks the server to unbind a device by sending the user's token and the device type string.
     * Local cleanup and the card rebuild happen only when the JSON reply has code "SUCCESS". Any
     * other reply, or a failed request, only hides the progress indicator.
     */
    private void deleteDeviceWithUser(LsDeviceInfo deviceInfo) {
        Log.w("deleteDeviceWithUser: ", deviceInfo.toString());
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("type", deviceInfo.getDeviceType());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteDevice, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                // The exact reply "Token expired" is checked before JSON parsing, and it sends the
                // user to LoginFragment instead.
                if (response.equals("Token expired")) {
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(getParentFragment());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        String code = jsonObject.getString("code");
                        if (code != null && code.contentEquals("SUCCESS")) {

                            // Branches are tried in the order "4", "2", "R-Link", "8", so a type
                            // such as "04" is handled as a tracker and never reaches the scale
                            // branch.
                            if (deviceInfo.getDeviceType().contains("4")) {
                                // Removing a tracker clears all of the user's alarms and calls
                                // activity.addAlarm. After a one-second delay it asks lsBleManager
                                // to forget the device by broadcast id.
                                MTAlarmDAO.deleteAllAlarmForUser(activity, activity.mtUser);
                                activity.addAlarm();
                                bindedScollview.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.lsBleManager.deleteMeasureDevice(deviceInfo.getBroadcastID());
                                    }
                                }, 1000);
                                Log.w("onSuccess: ", deviceInfo.getDeviceType());
                                // Device rows of this type are deleted locally; when no pedometer
                                // or sleep records remain, the matching detail screens reload.
                                MTDeviceDAO.deleteDeviceWithType(activity, deviceInfo.getDeviceType());
                                if (activity.dashboardFragment.detailedDataFragment != null) {
                                    if (MTPedometerDAO.getPedometersForUser(activity, activity.mtUser) == null || MTPedometerDAO.getPedometersForUser(activity, activity.mtUser).size() == 0) {
                                        if (activity.dashboardFragment.detailedDataFragment.acitivityDetailedDataFragment != null) {
                                            activity.dashboardFragment.detailedDataFragment.acitivityDetailedDataFragment.relodeView();
                                        }
                                    }
                                    if (MTSleepDAO.getSleepsForUser(activity, activity.mtUser, false) == null || MTSleepDAO.getSleepsForUser(activity, activity.mtUser, false).size() == 0) {
                                        if (activity.dashboardFragment.detailedDataFragment.sleepDatailedDataFragment != null) {
                                            activity.dashboardFragment.detailedDataFragment.sleepDatailedDataFragment.relodeView();
                                        }
                                    }
                                }
                            } else if (deviceInfo.getDeviceType().contains("2")) {
                               // The local row is removed at once, while the manager-specific
                               // unpairing runs after one second on the view's queue.
                               MTDeviceDAO.deleteDeviceWithType(activity, deviceInfo.getDeviceType());
                                bindedScollview.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The three named scale models lose three feature
                                        // preferences and are removed from icDeviceManager by MAC
                                        // address. The removal callback ignores its result.
                                        if ("WEIGHT CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName()) || "COLOR CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName()) || "BODY COLOR CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName())) {
                                            if (activity.icDeviceManager != null) {
                                                ICDevice device = new ICDevice();
                                                device.setMacAddr(deviceInfo.getMacAddress());
                                                MTUtils.setSharedPreferenceValue(activity,"enableMeasureHr",false);
                                                MTUtils.setSharedPreferenceValue(activity,"enableSmallThing",false);
                                                MTUtils.setSharedPreferenceValue(activity,"pregnancySwitch",false);
                                                activity.icDeviceManager.removeDevice(device, new ICConstant.ICRemoveDeviceCallBack() {
                                                    @Override
                                                    public void onCallBack(ICDevice device, ICConstant.ICRemoveDeviceCallBackCode code) {
                                                    }
                                                });
                                            }
                                        } else if ("SMART CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName()) || "15519".equalsIgnoreCase(deviceInfo.getDeviceName())) {
                                            // Two other scale names stop syncing on the activity's
                                            // bluetoothProtocol and drop it; all remaining scales
                                            // are forgotten through lsBleManager.
                                            if (activity.bluetoothProtocol != null){
                                                activity.bluetoothProtocol.stopSynData();
                                                activity.bluetoothProtocol = null;
                                            }
                                        } else {
                                            if (activity.lsBleManager != null) {
                                                activity.lsBleManager.deleteMeasureDevice(deviceInfo.getBroadcastID());
                                            }
                                        }
                                    }
                                }, 1000);
                                // The weight detail screen reloads its target when the user has no
                                // weight records left.
                                if (activity.dashboardFragment.detailedDataFragment != null) {
                                    if (MTWeightDAO.getWeightForUser(activity, activity.mtUser, 0) == null || MTWeightDAO.getWeightForUser(activity, activity.mtUser, 0).size() == 0) {
                                        if (activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null) {
                                            activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment.reLoadTarget();
                                        }
                                    }
                                }
                            } else if (deviceInfo.getDeviceType().contains("R-Link")) {
                                MTDeviceDAO.deleteDeviceWithType(activity, deviceInfo.getDeviceType());
                                if (activity.dashboardFragment.detailedDataFragment != null) {
                                    if (MTWeightDAO.getWeightForUser(activity, activity.mtUser, 0) == null || MTWeightDAO.getWeightForUser(activity, activity.mtUser, 0).size() == 0) {
                                        if (activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null) {
                                            activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment.reLoadTarget();
                                        }
                                    }
                                }
                            } else if (deviceInfo.getDeviceType().contains("8")) {
                                MTDeviceDAO.deleteDeviceWithType(activity, deviceInfo.getDeviceType());
                                if (activity.dashboardFragment.detailedDataFragment != null) {
                                    if (MTTensionDAO.getTensionsForUser(activity, activity.mtUser) == null || MTTensionDAO.getTensionsForUser(activity, activity.mtUser).size() == 0) {
                                        if (activity.dashboardFragment.detailedDataFragment.bloodDetailedDataFragment != null) {
                                            activity.dashboardFragment.detailedDataFragment.bloodDetailedDataFragment.relodeView();
                                        }
                                    }
                                }
                            }

                            // Rebuild after cleanup so the removed card disappears and the count
                            // and empty-state layout update.
                            bindedDeviceLayout.removeAllViews();
                            reloadDatasAppareils();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                // Network failure only clears the progress indicator, and the card stays.
                activity.hideProgress();
            }
        }, params);
    }

    /**
     * Unbinds the Wi-Fi scale by sending the token and the cached wifiId, using the same "Token
     * expired" and "SUCCESS" handling as the Bluetooth delete.
     */
    private void deleteWifiWithUser() {
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("id", wifiId + "");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteWifi, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                if (response.equals("Token expired")) {
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(getParentFragment());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        String code = jsonObject.getString("code");
                        if (code != null && code.contentEquals("SUCCESS")) {
                            // The flag must be cleared before the rebuild is queued, because the
                            // posted rebuild reads BINDWIFI to decide whether to draw the Wi-Fi
                            // card.
                            MTUtils.setSharedPreferenceValue(activity, MyApplication.BINDWIFI, false);

                            bindedDeviceLayout.removeAllViews();
                            // reloadDatasAppareils only queues the rebuild, so the weight refresh
                            // below does not wait for the cards to be redrawn.
                            reloadDatasAppareils();

                            // As with Bluetooth scales, the weight detail screen reloads its
                            // target once no weight records remain for the user.
                            if (activity.dashboardFragment.detailedDataFragment != null) {
                                if (MTWeightDAO.getWeightForUser(activity, activity.mtUser, 0) == null || MTWeightDAO.getWeightForUser(activity, activity.mtUser, 0).size() == 0) {
                                    if (activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null) {
                                        activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment.reLoadTarget();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                activity.hideProgress();
            }
        }, params);
    }
}
