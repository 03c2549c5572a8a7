/*
 * Lets the user pick at most three of thirteen sports and sends a matching pedometer page sequence
 * to the device stored under type "04". On setup the fragment works out the device address and
 * wires one listener per checkbox that keeps ids "1" to "13" in the shared sports list. It then
 * re-checks the boxes whose labels appear in the saved Partner_Sports preference, which runs those
 * same listeners. reFreshList and setViewAlpha turn the sports list into UI state: next is live
 * only with at least one pick, and the other rows grey out once three are picked. Pressing next
 * joins the picked labels and merges them into the saved custom display order, or builds a default
 * order. It then maps each checked entry to a PedometerPage and calls updatePedometerPageSequence;
 * only a successful write saves the new Partner_Sports string and leaves the screen.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeSportsFragment extends BaseFragment {
    /**
     * Ids "1" to "13" of the checked sports, in the order they were checked. The checkbox
     * listeners cap it at three. Each id is fixed per checkbox, not per string resource number.
     */
    List<String> sports;
    /**
     * Host activity that supplies the user mail for preference keys, the BLE manager and
     * backFragment. It is assigned after initEvent has run, which works because the handlers read
     * it only on later clicks.
     */
    MainActivity activity;
    /**
     * Comma-joined sport labels. It first holds the saved preference and is rebuilt when next is
     * pressed. The custom-display merge strips names from it, then restores it before the success
     * callback saves it.
     */
    String partnersports = "";
    /**
     * JSON list of OrderEntity saved under the user's mail plus "CUSTOM_DISPLAY". When it is
     * non-empty, next merges the sports into this order instead of building a default one.
     */
    private String customDisplay;
    /**
     * JSON of the display order for the latest next press: the stored string unchanged in the
     * merge case, or the serialized default list.
     */
    String currentEntities;
    /**
     * Display order that the page sequence is built from; only entries whose isChecked is true
     * become pages.
     */
    List<OrderEntity> customEntities;

    @Override
    public int getContentViewId() {
        // Layout whose views initView looks up through mRootView.
        return R.layout.fragment_change_sports;
    }

    /**
     * Row layouts and their checkboxes come in pairs. A row tap is forwarded to its checkbox in
     * initEvent, and setViewAlpha dims and disables both together.
     */
    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    LinearLayout badmintonLayout;
    CheckBox badmintonCheck;
    LinearLayout basketballLayout;
    CheckBox basketballCheck;
    LinearLayout crosstrainerLayout;
    CheckBox crosstrainerCheck;
    LinearLayout cyclingLayout;
    CheckBox cyclingCheck;
    LinearLayout footballLayout;
    CheckBox footballCheck;
    LinearLayout minrunLayout;
    CheckBox minrunCheck;
    LinearLayout indoorunLayout;
    CheckBox indoorunCheck;
    LinearLayout pingpongLayout;
    CheckBox pingpongCheck;
    LinearLayout runningLayout;
    CheckBox runningCheck;
    LinearLayout swimmingLayout;
    CheckBox swimmingCheck;
    LinearLayout volleyballLayout;
    CheckBox volleyballCheck;
    LinearLayout walkingLayout;
    CheckBox walkingCheck;
    LinearLayout yogaLayout;
    CheckBox yogaCheck;
    /**
     * Next button. It starts dim and disabled and is turned on by reFreshList once at least one
     * sport is picked.
     */
    TextView partnerSportsNext;

    /**
     * Address passed to updatePedometerPageSequence. It stays null when there is no type "04"
     * device with an "A5" protocol, or when that device has neither a MAC nor a broadcast ID.
     */
    String deviceMac = null;

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views must be found before initEvent and the checkbox listeners below can reference
        // them.
        initView();
        initEvent();
        userinfCommonTitle.setText(R.string.device_activity_partner_workout_title);
        activity = (MainActivity) getActivity();

        // Next starts disabled. The preference restore at the end of this method re-enables it
        // through reFreshList if any saved sport gets checked.
        partnerSportsNext.setAlpha(0.5f);
        partnerSportsNext.setClickable(false);
        partnerSportsNext.setEnabled(false);

        sports = new ArrayList<>();
        customDisplay = MTUtils.getSharedPreferenceValue(getActivity(),activity.mtUser.getMail()+"CUSTOM_DISPLAY");

        // Only a device whose protocol type contains "A5" is used, and its stored MAC address
        // takes priority.
        LsDeviceInfo deviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity, "04");
        if (deviceInfo != null){
            if (deviceInfo.getProtocolType().contains("A5")){
                deviceMac = deviceInfo.getMacAddress();
            }
        }
        // Without a stored MAC, the broadcast ID is split into two-character groups joined by
        // colons, so "A1B2C3" gives "A1:B2:C3". The integer division drops an odd trailing
        // character, and an empty or null ID leaves deviceMac null.
        if (deviceMac == null){
            if (deviceInfo != null){
                if (deviceInfo.getProtocolType().contains("A5")) {
                    if (deviceInfo.getBroadcastID() != null && !"".equals(deviceInfo.getBroadcastID())) {
                        String bi = deviceInfo.getBroadcastID();
                        // Starting from the empty string is what lets the loop tell the first pair
                        // apart and put no colon before it.
                        deviceMac = "";
                        for (int j = 0; j < bi.length() / 2; j++) {
                            if ("".equals(deviceMac)) {
                                deviceMac += bi.substring(j * 2, (j + 1) * 2);
                            } else {
                                deviceMac += (":" + bi.substring(j * 2, (j + 1) * 2));
                            }
                        }
                    }
                }
            }
        }

        // Each checkbox listener adds its own id when checked, but only while fewer than three are
        // stored. It removes the id when unchecked, then refreshes the rows and the next button.
        // The twelve listeners below repeat this with ids "2" to "13".
        badmintonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        // At three stored ids, a further check leaves the list unchanged.
                        sports.add("1");
                    }
                }else {
                    if (sports != null && sports.contains("1")) {
                        // remove with a String argument deletes the element by value, not by
                        // position, even though the ids look numeric.
                        sports.remove("1");
                    }
                }
                reFreshList(sports);
            }
        });
        basketballCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("2");
                    }
                }else {
                    if (sports != null && sports.contains("2")) {
                        sports.remove("2");
                    }
                }
                reFreshList(sports);
            }
        });
        crosstrainerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("3");
                    }
                }else {
                    if (sports != null && sports.contains("3")) {
                        sports.remove("3");
                    }
                }
                reFreshList(sports);
            }
        });
        cyclingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("4");
                    }
                }else {
                    if (sports != null && sports.contains("4")) {
                        sports.remove("4");
                    }
                }
                reFreshList(sports);
            }
        });
        footballCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("5");
                    }
                }else {
                    if (sports != null && sports.contains("5")) {
                        sports.remove("5");
                    }
                }
                reFreshList(sports);
            }
        });
        // The minrun row holds id "6" but its label is sport_13. From here on ids differ from the
        // string resource numbers, and the next handler and the restore below follow that same
        // mapping.
        minrunCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("6");
                    }
                }else {
                    if (sports != null && sports.contains("6")) {
                        sports.remove("6");
                    }
                }
                reFreshList(sports);
            }
        });
        // The indoor-run row holds id "7", and its label is sport_6.
        indoorunCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("7");
                    }
                }else {
                    if (sports != null && sports.contains("7")) {
                        sports.remove("7");
                    }
                }
                reFreshList(sports);
            }
        });
        pingpongCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("8");
                    }
                }else {
                    if (sports != null && sports.contains("8")) {
                        sports.remove("8");
                    }
                }
                reFreshList(sports);
            }
        });
        runningCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("9");
                    }
                }else {
                    if (sports != null && sports.contains("9")) {
                        sports.remove("9");
                    }
                }
                reFreshList(sports);
            }
        });
        swimmingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("10");
                    }
                }else {
                    if (sports != null && sports.contains("10")) {
                        sports.remove("10");
                    }
                }
                reFreshList(sports);
            }
        });
        volleyballCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("11");
                    }
                }else {
                    if (sports != null && sports.contains("11")) {
                        sports.remove("11");
                    }
                }
                reFreshList(sports);
            }
        });
        walkingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("12");
                    }
                }else {
                    if (sports != null && sports.contains("12")) {
                        sports.remove("12");
                    }
                }
                reFreshList(sports);
            }
        });
        yogaCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (sports != null && sports.size() < 3) {
                        sports.add("13");
                    }
                }else {
                    if (sports != null && sports.contains("13")) {
                        sports.remove("13");
                    }
                }
                reFreshList(sports);
            }
        });

        // Restores the saved selection. Every box whose label occurs anywhere in the stored string
        // is checked. setChecked fires the listeners above, so this must come after they are set;
        // sports is then rebuilt in the order of these checks, and rows and next refresh.
        String sharedPreferenceValue = MTUtils.getSharedPreferenceValue(activity,activity.mtUser.getMail()+"Partner_Sports");
        // partnersports keeps the saved string until next rebuilds it.
        partnersports = sharedPreferenceValue;
        if (sharedPreferenceValue != null && !"".equals(sharedPreferenceValue)){
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_1))){
                badmintonCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_2))){
                basketballCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_3))){
                crosstrainerCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_4))){
                cyclingCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_5))){
                footballCheck.setChecked(true);
            }
            // sport_6 belongs to the indoor-run box, and sport_13, checked last, to the minrun
            // box, matching the id mapping in the listeners and in next.
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_6))){
                indoorunCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_7))){
                pingpongCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_8))){
                runningCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_9))){
                swimmingCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_10))){
                volleyballCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_11))){
                walkingCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_12))){
                yogaCheck.setChecked(true);
            }
            if (sharedPreferenceValue.contains(getString(R.string.device_activity_partner_workout_sport_13))){
                minrunCheck.setChecked(true);
            }
        }
    }

    private void initEvent() {
        // Back leaves the screen without sending anything or saving the selection.
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });
        // Tapping a row forwards the click to its checkbox. The checkbox toggles and runs the same
        // listener as a direct tap.
        badmintonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                badmintonCheck.performClick();
            }
        });
        basketballLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                basketballCheck.performClick();
            }
        });
        crosstrainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crosstrainerCheck.performClick();
            }
        });
        footballLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                footballCheck.performClick();
            }
        });
        indoorunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                indoorunCheck.performClick();
            }
        });
        pingpongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pingpongCheck.performClick();
            }
        });
        cyclingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cyclingCheck.performClick();
            }
        });
        runningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runningCheck.performClick();
            }
        });
        swimmingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swimmingCheck.performClick();
            }
        });
        volleyballLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                volleyballCheck.performClick();
            }
        });
        walkingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                walkingCheck.performClick();
            }
        });
        yogaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yogaCheck.performClick();
            }
        });
        minrunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minrunCheck.performClick();
            }
        });
        // Next handler: turns the picked ids into labels, derives the display order, maps it to
        // device pages and writes the order to the device.
        partnerSportsNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts checked display entries; the device is written only when the count is
                // above zero.
                int size = 0;
                if (sports != null && sports.size() > 0) {
                    // Set to null so the first label replaces the saved string rather than being
                    // appended to it.
                    partnersports = null;
                    String code = "";
                    // Turns each id into its label in pick order. For example, picks "9" then "1"
                    // give sport_8's string, then sport_1's, joined with a comma.
                    for (int i = 0; i < sports.size(); i++) {
                        String sport = sports.get(i);
                        if (sport.equals("1")) {
                            code = getString(R.string.device_activity_partner_workout_sport_1);
                        }
                        if (sport.equals("2")) {
                            code = getString(R.string.device_activity_partner_workout_sport_2);
                        }
                        if (sport.equals("3")) {
                            code = getString(R.string.device_activity_partner_workout_sport_3);
                        }
                        if (sport.equals("4")) {
                            code = getString(R.string.device_activity_partner_workout_sport_4);
                        }
                        if (sport.equals("5")) {
                            code = getString(R.string.device_activity_partner_workout_sport_5);
                        }
                        // Id "6" is the minrun box, which owns sport_13. Ids "7" to "13" then map
                        // to sport_6 through sport_12.
                        if (sport.equals("6")) {
                            code = getString(R.string.device_activity_partner_workout_sport_13);
                        }
                        if (sport.equals("7")) {
                            code = getString(R.string.device_activity_partner_workout_sport_6);
                        }
                        if (sport.equals("8")) {
                            code = getString(R.string.device_activity_partner_workout_sport_7);
                        }
                        if (sport.equals("9")) {
                            code = getString(R.string.device_activity_partner_workout_sport_8);
                        }
                        if (sport.equals("10")) {
                            code = getString(R.string.device_activity_partner_workout_sport_9);
                        }
                        if (sport.equals("11")) {
                            code = getString(R.string.device_activity_partner_workout_sport_10);
                        }
                        if (sport.equals("12")) {
                            code = getString(R.string.device_activity_partner_workout_sport_11);
                        }
                        if (sport.equals("13")) {
                            code = getString(R.string.device_activity_partner_workout_sport_12);
                        }
                        // A label already contained in the joined string is skipped, so the result
                        // has no repeats.
                        if (code != null && !"".equals(code)) {
                            if (partnersports != null && !"".equals(partnersports)) {
                                if (!partnersports.contains(code)) {
                                    partnersports += ("," + code);
                                }
                            } else {
                                partnersports = code;
                            }
                        }
                    }
                }

                // Copy of the full joined string. The merge below strips names out of
                // partnersports, and this copy is put back afterwards so the success callback
                // saves every pick.
                String Partner_Sports = partnersports;

                // With a saved custom order, the picked sports take over the sport slots in it
                // while the fixed pages keep their places.
                if (customDisplay != null && !"".equals(customDisplay)) {
                    customEntities = new Gson().fromJson(customDisplay, new TypeToken<List<OrderEntity>>() {}.getType());
                    List<OrderEntity> newEntities = new ArrayList<>();
                    if (partnersports != null && !"".equals(partnersports)) {
                        // list collects the positions of sport slots: saved entries with a
                        // non-empty name that matches none of the seven fixed page labels checked
                        // here.
                        List<Integer> list = new ArrayList<>();
                        for (OrderEntity entity : customEntities) {
                            // newEntities starts as a same-order copy of every saved entry, so the
                            // positions in list are valid in it as well.
                            newEntities.add(entity);
                            if (entity.getName() != null && !"".equals(entity.getName())) {
                                if (!getString(R.string.device_activity_partner_display_custom_clock).equals(entity.getName()) &&
                                        !getString(R.string.device_activity_partner_display_custom_steps).equals(entity.getName()) &&
                                        !getString(R.string.device_activity_partner_display_custom_hr).equals(entity.getName()) &&
                                        !getString(R.string.device_activity_partner_display_custom_stopwatch).equals(entity.getName()) &&
                                        !getString(R.string.device_activity_partner_display_custom_distance).equals(entity.getName()) &&
                                        !getString(R.string.device_activity_partner_display_custom_calories).equals(entity.getName()) &&
                                        !getString(R.string.device_activity_partner_display_custom_batt).equals(entity.getName())) {
                                    list.add(customEntities.indexOf(entity));
                                }
                            }
                        }
                        // split holds the picked labels in pick order.
                        String[] split = partnersports.split(",");
                        if (list.size() > 0) {
                            // When more sports are picked than slots exist, each picked label not
                            // found in the saved JSON is inserted right after the last slot.
                            // Walking split backwards while inserting at one index keeps pick
                            // order. For example, with slots at 0 and 1 and new labels A,B,C,
                            // inserting C, B, then A at 2 gives A,B,C at 2 to 4, and no slot
                            // position shifts.
                            if (split.length > list.size()) {
                                for (int i = split.length - 1; i >= 0; i--) {
                                    if (!customDisplay.contains(split[i])) {
                                        newEntities.add(list.get(list.size()-1)+1, new OrderEntity(split[i], true));
                                    }
                                }
                            }
                            // For each old slot: if its sport is still picked, it stays and its
                            // name is stripped from partnersports. Otherwise, the first picked
                            // label that is neither in newEntities nor in the saved JSON
                            // overwrites it. Either way the slot position becomes 99 to mark it
                            // handled.
                            for (int i = 0; i < list.size(); i++) {
                                if (!partnersports.contains(customEntities.get(list.get(i)).getName())) {
                                    for (int j = 0; j < split.length; j++) {
                                        if(!newEntities.contains(new OrderEntity(split[j], true))) {
                                            if (split[j] != null && partnersports.contains(split[j]) && !customDisplay.contains(split[j])) {
                                                newEntities.set(list.get(i), new OrderEntity(split[j], true));
                                                // Nulling the used label keeps it from filling a
                                                // second slot.
                                                split[j] = null;
                                                partnersports = partnersports.replace(customEntities.get(list.get(i)).getName(), "");
                                                list.set(i, 99);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    partnersports = partnersports.replace(customEntities.get(list.get(i)).getName(), "");
                                    list.set(i, 99);
                                }
                            }
                            // Slots not marked 99 found no replacement and are removed from
                            // newEntities by value.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i) != 99){
                                    newEntities.remove(customEntities.get(list.get(i)));
                                }
                            }
                        }
                    }
                    // newEntities now drives the page list, and partnersports gets back the full
                    // joined string.
                    customEntities = newEntities;
                    currentEntities = customDisplay;
                    partnersports = Partner_Sports;
                } else {
                    // Without a saved order, the picked sports come first in resource order
                    // sport_1 to sport_13, not pick order. Eight fixed pages follow, and every
                    // entry is checked.
                    customEntities = new ArrayList<>();
                    if (partnersports != null && !"".equals(partnersports)) {
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_1))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_1), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_2))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_2), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_3))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_3), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_4))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_4), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_5))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_5), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_6))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_6), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_7))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_7), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_8))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_8), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_9))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_9), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_10))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_10), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_11))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_11), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_12))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_12), true));
                        }
                        if (partnersports.contains(getString(R.string.device_activity_partner_workout_sport_13))) {
                            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_13), true));
                        }
                    }
                    // Fixed pages in their default order: clock, steps, heart rate, weather,
                    // stopwatch, distance, calories, battery.
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_clock), true));
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_steps), true));
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_hr), true));
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_weather), true));
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_stopwatch), true));
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_distance), true));
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_calories), true));
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_batt), true));
                    // The default list is serialized as JSON into currentEntities.
                    currentEntities = new Gson().toJson(customEntities, new TypeToken<ArrayList<OrderEntity>>() {}.getType());
                }

                // Maps each checked entry, in display order, to a device page by comparing its
                // name with the label strings. A sport maps by resource, for example sport_8 to
                // RUNNING, sport_3 to ELLIPTICAL and sport_13 to STRENGTH_TRAINING.
                List<PedometerPage> newList = new ArrayList<>();
                for (OrderEntity entity : customEntities) {
                    if (entity.isChecked()) {
                        if(entity.getName().equals(getString(R.string.device_activity_partner_display_custom_clock))){
                            newList.add(PedometerPage.TIME);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_display_custom_steps))){
                            newList.add(PedometerPage.STEP);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_display_custom_calories))){
                            newList.add(PedometerPage.CALORIE);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_display_custom_distance))){
                            newList.add(PedometerPage.DISTANCE);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_display_custom_hr))){
                            newList.add(PedometerPage.HEARTRATE);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_8))){
                            newList.add(PedometerPage.RUNNING);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_11))){
                            newList.add(PedometerPage.WALKING);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_4))){
                            newList.add(PedometerPage.CYCLING);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_9))){
                            newList.add(PedometerPage.SWIMMING);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_3))){
                            newList.add(PedometerPage.ELLIPTICAL);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_display_custom_weather))){
                            newList.add(PedometerPage.WEATHER);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_display_custom_stopwatch))){
                            newList.add(PedometerPage.STOPWATCH);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_display_custom_batt))){
                            newList.add(PedometerPage.BATTERY);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_6))){
                            newList.add(PedometerPage.INDOOR_RUNNING);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_2))){
                            newList.add(PedometerPage.BASKETBALL);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_5))){
                            newList.add(PedometerPage.FOOTBALL);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_1))){
                            newList.add(PedometerPage.BADMINTON);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_10))){
                            newList.add(PedometerPage.VOLLEYBALL);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_7))){
                            newList.add(PedometerPage.PING_PONG);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_12))){
                            newList.add(PedometerPage.YOGA);
                        }
                        if(entity.getName().equals(getString(R.string.device_activity_partner_workout_sport_13))){
                            newList.add(PedometerPage.STRENGTH_TRAINING);
                        }
                        // size counts every checked entry, even one whose name matched no page and
                        // so added nothing to newList.
                        size++;
                    }
                }

                if (size > 0) {
                    // The BLE manager is created on demand before the page order is written.
                    if (activity.lsBleManager == null) {
                        activity.initLsBleManager();
                    }
                        // Sends the page list to deviceMac; the outcome arrives through the
                        // listener below.
                        activity.lsBleManager.updatePedometerPageSequence(deviceMac, newList, new OnSettingListener() {

                            @Override
                            public void onSuccess(String msg) {
                                // Only a successful write saves the joined sports under the mail
                                // plus "Partner_Sports" key and leaves the screen. The display
                                // order is not stored in this callback.
                                if (partnersports != null && !"".equals(partnersports)) {
                                    MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"Partner_Sports",partnersports);
                                }
                                activity.backFragment();
                                super.onSuccess(msg);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                // On failure a short toast is shown; the screen stays open and the
                                // saved selection is left as it was.
                                Toast.makeText(activity,"fail",Toast.LENGTH_SHORT).show();
                                super.onFailure(errorCode);
                            }
                        });
                }
            }
        });
    }

    /**
     * Looks up every view through mRootView and casts it to its field's type. This must run before
     * initEvent and the checkbox listeners use these fields.
     */
    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        badmintonLayout = (LinearLayout) mRootView.findViewById(R.id.badminton_layout);
        badmintonCheck = (CheckBox) mRootView.findViewById(R.id.badminton_check);
        basketballLayout = (LinearLayout) mRootView.findViewById(R.id.basketball_layout);
        basketballCheck = (CheckBox) mRootView.findViewById(R.id.basketball_check);
        crosstrainerLayout = (LinearLayout) mRootView.findViewById(R.id.crosstrainer_layout);
        crosstrainerCheck = (CheckBox) mRootView.findViewById(R.id.crosstrainer_check);
        cyclingLayout = (LinearLayout) mRootView.findViewById(R.id.cycling_layout);
        cyclingCheck = (CheckBox) mRootView.findViewById(R.id.cycling_check);
        footballLayout = (LinearLayout) mRootView.findViewById(R.id.football_layout);
        footballCheck = (CheckBox) mRootView.findViewById(R.id.football_check);
        minrunLayout = (LinearLayout) mRootView.findViewById(R.id.minrun_layout);
        minrunCheck = (CheckBox) mRootView.findViewById(R.id.minrun_check);
        indoorunLayout = (LinearLayout) mRootView.findViewById(R.id.indoorun_layout);
        indoorunCheck = (CheckBox) mRootView.findViewById(R.id.indoorun_check);
        pingpongLayout = (LinearLayout) mRootView.findViewById(R.id.pingpong_layout);
        pingpongCheck = (CheckBox) mRootView.findViewById(R.id.pingpong_check);
        runningLayout = (LinearLayout) mRootView.findViewById(R.id.running_layout);
        runningCheck = (CheckBox) mRootView.findViewById(R.id.running_check);
        swimmingLayout = (LinearLayout) mRootView.findViewById(R.id.swimming_layout);
        swimmingCheck = (CheckBox) mRootView.findViewById(R.id.swimming_check);
        volleyballLayout = (LinearLayout) mRootView.findViewById(R.id.volleyball_layout);
        volleyballCheck = (CheckBox) mRootView.findViewById(R.id.volleyball_check);
        walkingLayout = (LinearLayout) mRootView.findViewById(R.id.walking_layout);
        walkingCheck = (CheckBox) mRootView.findViewById(R.id.walking_check);
        yogaLayout = (LinearLayout) mRootView.findViewById(R.id.yoga_layout);
        yogaCheck = (CheckBox) mRootView.findViewById(R.id.yoga_check);
        partnerSportsNext = (TextView) mRootView.findViewById(R.id.partner_sports_next);
    }

    /**
     * Derives button and row state from the picked ids. Next is live whenever at least one id is
     * present.
     */
    private void reFreshList(List<String> list) {
        if (list != null && list.size() > 0) {
            partnerSportsNext.setAlpha(1);
            partnerSportsNext.setClickable(true);
            partnerSportsNext.setEnabled(true);

            // At the cap of three, rows whose id is picked stay active and all others are dimmed
            // and disabled. Below the cap every row is active, so unchecking one of three ids
            // re-enables all thirteen rows.
            if (list.size() == 3) {
                if (list.contains("1")) {
                    setViewAlpha(badmintonLayout, badmintonCheck, true);
                } else {
                    setViewAlpha(badmintonLayout, badmintonCheck, false);
                }
                if (list.contains("2")) {
                    setViewAlpha(basketballLayout, basketballCheck, true);
                } else {
                    setViewAlpha(basketballLayout, basketballCheck, false);
                }
                if (list.contains("3")) {
                    setViewAlpha(crosstrainerLayout, crosstrainerCheck, true);
                } else {
                    setViewAlpha(crosstrainerLayout, crosstrainerCheck, false);
                }
                if (list.contains("4")) {
                    setViewAlpha(cyclingLayout, cyclingCheck, true);
                } else {
                    setViewAlpha(cyclingLayout, cyclingCheck, false);
                }
                if (list.contains("5")) {
                    setViewAlpha(footballLayout, footballCheck, true);
                } else {
                    setViewAlpha(footballLayout, footballCheck, false);
                }
                // Id "6" is the minrun row and "7" the indoor-run row, as in the checkbox
                // listeners.
                if (list.contains("6")) {
                    setViewAlpha(minrunLayout, minrunCheck, true);
                } else {
                    setViewAlpha(minrunLayout, minrunCheck, false);
                }
                if (list.contains("7")) {
                    setViewAlpha(indoorunLayout, indoorunCheck, true);
                } else {
                    setViewAlpha(indoorunLayout, indoorunCheck, false);
                }
                if (list.contains("8")) {
                    setViewAlpha(pingpongLayout, pingpongCheck, true);
                } else {
                    setViewAlpha(pingpongLayout, pingpongCheck, false);
                }
                if (list.contains("9")) {
                    setViewAlpha(runningLayout, runningCheck, true);
                } else {
                    setViewAlpha(runningLayout, runningCheck, false);
                }
                if (list.contains("10")) {
                    setViewAlpha(swimmingLayout, swimmingCheck, true);
                } else {
                    setViewAlpha(swimmingLayout, swimmingCheck, false);
                }
                if (list.contains("11")) {
                    setViewAlpha(volleyballLayout, volleyballCheck, true);
                } else {
                    setViewAlpha(volleyballLayout, volleyballCheck, false);
                }
                if (list.contains("12")) {
                    setViewAlpha(walkingLayout, walkingCheck, true);
                } else {
                    setViewAlpha(walkingLayout, walkingCheck, false);
                }
                if (list.contains("13")) {
                    setViewAlpha(yogaLayout, yogaCheck, true);
                } else {
                    setViewAlpha(yogaLayout, yogaCheck, false);
                }
            } else {
                // Below three picks every row is active again.
                setViewAlpha(badmintonLayout, badmintonCheck, true);
                setViewAlpha(basketballLayout, basketballCheck, true);
                setViewAlpha(crosstrainerLayout, crosstrainerCheck, true);
                setViewAlpha(footballLayout, footballCheck, true);
                setViewAlpha(indoorunLayout, indoorunCheck, true);
                setViewAlpha(pingpongLayout, pingpongCheck, true);
                setViewAlpha(cyclingLayout, cyclingCheck, true);
                setViewAlpha(runningLayout, runningCheck, true);
                setViewAlpha(swimmingLayout, swimmingCheck, true);
                setViewAlpha(volleyballLayout, volleyballCheck, true);
                setViewAlpha(walkingLayout, walkingCheck, true);
                setViewAlpha(yogaLayout, yogaCheck, true);
                setViewAlpha(minrunLayout, minrunCheck, true);
            }
        } else {
            // With no pick, next is dimmed and disabled. Rows need no reset here, because the list
            // can only empty from a single pick, when all rows are already active.
            partnerSportsNext.setAlpha(0.5f);
            partnerSportsNext.setClickable(false);
            partnerSportsNext.setEnabled(false);
        }
    }

    /**
     * Applies one state to a row and its checkbox together: full opacity and enabled, or half
     * opacity and disabled. A greyed row therefore takes neither a row tap nor a direct checkbox
     * tap.
     */
    private void setViewAlpha(LinearLayout layout, CheckBox checkBox, boolean value) {
        if (value) {
            layout.setAlpha(1f);
            layout.setEnabled(true);
            checkBox.setClickable(true);
            checkBox.setEnabled(true);
        } else {
            layout.setAlpha(0.5f);
            layout.setEnabled(false);
            checkBox.setClickable(false);
            checkBox.setEnabled(false);
        }
    }

}
