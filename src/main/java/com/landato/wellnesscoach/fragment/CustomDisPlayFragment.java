/*
 * Lets the user choose and reorder the pages shown on the paired pedometer, then sends that order
 * to the device. Setup loads a saved list of OrderEntity items from shared preferences. If none is
 * saved, it builds a default from the stored partner sports plus seven fixed pages; a saved list
 * is instead merged with the current sport selection. The checkbox listener, the long-click
 * listener and the drag callback each serialise the list and compare it with the baseline JSON, so
 * the save button is enabled only after a change. Saving maps checked names to PedometerPage
 * values, stores the list and asks the activity's BLE manager to apply the sequence.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.adapter.SimpleItemTouchHelperCallback;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.listener.OnRecyclerItemLongClickListener;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyScrollView;

import java.util.ArrayList;
import java.util.List;

public class CustomDisPlayFragment extends BaseFragment{

    MyScrollView myScrollView;
    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    RecyclerView customDisplayList;
    TextView customDisplayBtn;

    /**
     * Assigned in initAllMembersView after initEvent has run; the click listeners read this field
     * only when clicked, so they see the assigned value.
     */
    MainActivity activity;

    BaseRecyclerAdapter adapter;

    /**
     * Stays null unless a type "04" device whose protocol type contains "A5" is found and yields
     * an address; it is passed unchanged to updatePedometerPageSequence.
     */
    String deviceMac = null;

    /**
     * The list the adapter shows. The checkbox listener edits its items in place, and the save
     * handler and change checks serialise it, so all of them must refer to this same list.
     */
    List<OrderEntity> customEntities;

    /**
     * Baseline JSON for change detection: the default list's JSON or, for a saved order, the
     * stored string itself.
     */
    String currentEntities;

    /**
     * Raw JSON read from preferences; null or empty means no order has been saved yet.
     */
    private String customDisplay;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_custom_display;
    }

    //初始化intView控件
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views must be bound before initEvent attaches listeners and before the setup below uses
        // them.
        initView();
        initEvent();
        activity = (MainActivity)getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.device_activity_partner_display_custom_title);

        customDisplayList.setLayoutManager(new LinearLayoutManager(getActivity()));
        customDisplayList.setHasFixedSize(true);
        // Disabling nested scrolling lets the enclosing scroll view carry the list's scrolling.
        customDisplayList.setNestedScrollingEnabled(false);

        // The key is the user's mail plus "CUSTOM_DISPLAY", the same key the save handler writes.
        customDisplay = MTUtils.getSharedPreferenceValue(getActivity(), activity.mtUser.getMail() + "CUSTOM_DISPLAY");

        // Only a device whose protocol type contains "A5" supplies deviceMac; otherwise it stays
        // null.
        LsDeviceInfo lsDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity, "04");

        if (lsDeviceInfo != null && lsDeviceInfo.getProtocolType().contains("A5")) {
            deviceMac = lsDeviceInfo.getMacAddress();
        }

        // Build a colon-separated MAC address from the broadcast ID when none is stored
        if (deviceMac == null && lsDeviceInfo != null && lsDeviceInfo.getProtocolType().contains("A5")) {
            // Used only when the stored MAC address is null and a non-empty broadcast ID exists.
            if (lsDeviceInfo.getBroadcastID() != null && !"".equals(lsDeviceInfo.getBroadcastID())) {
                String originalMac = lsDeviceInfo.getBroadcastID();
                String mac = "";
                // Splits the ID into two-character pairs joined by colons, e.g. "A1B2C3" gives
                // "A1", then "A1:B2", then "A1:B2:C3". With an odd length the last character is
                // dropped, because length / 2 truncates.
                for (int i = 0; i < originalMac.length() / 2; i++) {
                    if ("".equals(mac)) {
                        mac = originalMac.substring(i * 2, (i + 1) * 2);
                    } else {
                        mac = mac + ":" + originalMac.substring(i * 2, (i + 1) * 2);
                    }
                }
                deviceMac = mac;
            }
        }

        // Comma-separated sport names (split on "," further down); the checks below use substring
        // matching on this string.
        String sport = MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail() + "Partner_Sports");

        if (customDisplay == null || "".equals(customDisplay)) {
            customEntities = new ArrayList<>();
            if (sport != null && !"".equals(sport)) {
                // Each of the thirteen sport strings is tested with contains, so default entries
                // follow resource order 1 to 13, not the order stored in the preference.
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_1)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_1), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_2)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_2), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_3)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_3), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_4)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_4), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_5)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_5), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_6)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_6), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_7)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_7), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_8)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_8), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_9)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_9), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_10)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_10), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_11)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_11), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_12)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_12), true));
                if (sport.contains(getString(R.string.device_activity_partner_workout_sport_13)))
                    customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_workout_sport_13), true));
            }
            // The seven fixed pages come after any sports, all checked by default.
            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_clock), true));
            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_steps), true));
            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_hr), true));
            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_stopwatch), true));
            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_distance), true));
            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_calories), true));
            customEntities.add(new OrderEntity(getString(R.string.device_activity_partner_display_custom_batt), true));

            // Serialised with the same type token as the later comparisons, so an unchanged list
            // gives an equal string.
            currentEntities = new Gson().toJson(customEntities, new TypeToken<ArrayList<OrderEntity>>(){}.getType());
        } else {
            customEntities = (List)new Gson().fromJson(customDisplay, new TypeToken<List<OrderEntity>>(){}.getType());

            // Merge the saved order with the currently selected partner sports
            List<OrderEntity> newCustomEntities = (sport == null || "".equals(sport)) ? new ArrayList<OrderEntity>(customEntities) : new ArrayList<OrderEntity>();
            if (sport != null && !"".equals(sport)) {
                List<Integer> index = new ArrayList<>();
                // Copies every saved entry in order and records the position of each entry that is
                // not one of the seven fixed pages, so index holds the saved sport slots.
                for (OrderEntity orderEntity : customEntities) {
                    newCustomEntities.add(orderEntity);

                    if (orderEntity.getName() != null && !"".equals(orderEntity.getName())
                            && !getString(R.string.device_activity_partner_display_custom_clock).equals(orderEntity.getName())
                            && !getString(R.string.device_activity_partner_display_custom_steps).equals(orderEntity.getName())
                            && !getString(R.string.device_activity_partner_display_custom_hr).equals(orderEntity.getName())
                            && !getString(R.string.device_activity_partner_display_custom_stopwatch).equals(orderEntity.getName())
                            && !getString(R.string.device_activity_partner_display_custom_distance).equals(orderEntity.getName())
                            && !getString(R.string.device_activity_partner_display_custom_calories).equals(orderEntity.getName())
                            && !getString(R.string.device_activity_partner_display_custom_batt).equals(orderEntity.getName()))
                        index.add(customEntities.indexOf(orderEntity));
                }

                String[] customSports = sport.split(",");
                // The merge runs only if the saved list already has a sport slot; otherwise the
                // new list stays a plain copy and newly chosen sports are not added.
                if (index.size() > 0) {
                    // When more sports are selected than saved slots, each selected sport whose
                    // name is absent from the saved JSON is inserted right after the last saved
                    // slot. Walking backwards with a fixed insertion point leaves them in
                    // selection order: for missing "B,C" after a slot at 1, C goes to 2, then B
                    // goes to 2 and pushes C to 3.
                    if (customSports.length > index.size()) {
                        for (int i = customSports.length - 1; i >= 0; i --) {
                            if (!customDisplay.contains(customSports[i]))
                                newCustomEntities.add(index.get(index.size() - 1) + 1, new OrderEntity(customSports[i], true));
                        }
                    }

                    // 99 marks a sport entry that has been kept or replaced
                    for (int i = 0; i < index.size(); i ++) {
                        if (sport.contains(customEntities.get(index.get(i)).getName())) {
                            sport = sport.replace(customEntities.get(index.get(i)).getName(), "");
                            index.set(i, 99);
                        } else {
                            for (int j = 0; j < customSports.length; j ++) {
                                if (!newCustomEntities.contains(new OrderEntity(customSports[j], true))
                                        && customSports[j] != null && sport.contains(customSports[j])
                                        && !customDisplay.contains(customSports[j])) {
                                    newCustomEntities.set(index.get(i), new OrderEntity(customSports[j], true));

                                    customSports[j] = null;
                                    sport = sport.replace(customEntities.get(index.get(i)).getName(), "");
                                    index.set(i, 99);
                                    break;
                                }
                            }
                        }
                    }

                    // Slots still holding their original index were neither kept nor replaced;
                    // their saved entries are removed by value, dropping deselected sports that
                    // had no replacement.
                    for (int i = 0; i < index.size(); i ++) {
                        if (index.get(i) != 99) {
                            newCustomEntities.remove(customEntities.get(index.get(i)));
                        }
                    }
                }
            }

            // The merged list becomes the adapter's data, while the baseline stays the stored
            // string.
            customEntities = newCustomEntities;
            currentEntities = customDisplay;
        }

        (adapter = new BaseRecyclerAdapter<OrderEntity>(getActivity(), customEntities, R.layout.custom_display_item){
            @Override
            protected void convert(final BaseViewHolder helper, final OrderEntity item) {
                helper.setText(R.id.custom_display_name, item.getName());
                helper.setChecked(R.id.custom_display_check, item.isChecked());
                helper.setOnCheckedChangeListener(R.id.custom_display_check, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Writes into the shared item, so the JSON built next already reflects the
                        // new state.
                        item.setChecked(b);

                        String itemStr = new Gson().toJson(customEntities, new TypeToken<ArrayList<OrderEntity>>(){}.getType());
                        // Equal JSON means the list matches the baseline again, e.g. after
                        // toggling a box twice, so the button is dimmed and disabled; any
                        // difference enables it.
                        if (currentEntities.equals(itemStr)) {
                            customDisplayBtn.setAlpha(0.5f);
                            customDisplayBtn.setClickable(false);
                            customDisplayBtn.setEnabled(false);
                        } else {
                            customDisplayBtn.setAlpha(1f);
                            customDisplayBtn.setClickable(true);
                            customDisplayBtn.setEnabled(true);
                        }
                    }
                });
            }
        }).openLoadAnimation(false);
        adapter.setOnRecyclerItemLongClickListener(new OnRecyclerItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                // Same comparison as the checkbox listener, run when a long press starts.
                String item = new Gson().toJson(customEntities, new TypeToken<ArrayList<OrderEntity>>(){}.getType());
                if (currentEntities.equals(item)) {
                    customDisplayBtn.setAlpha(0.5f);
                    customDisplayBtn.setClickable(false);
                    customDisplayBtn.setEnabled(false);
                } else {
                    customDisplayBtn.setAlpha(1f);
                    customDisplayBtn.setClickable(true);
                    customDisplayBtn.setEnabled(true);
                }

                return false;
            }
        });
        customDisplayList.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter) {
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // clearView runs when the drag interaction ends, so the comparison below sees the
                // final order.
                super.clearView(recyclerView, viewHolder);
                // Re-check the button state once a drag has finished and the order is final.
                String item = new Gson().toJson(customEntities, new TypeToken<ArrayList<OrderEntity>>(){}.getType());
                boolean same = currentEntities.equals(item);
                // The ternary form applies the same dim and enable rules as the two listeners
                // above.
                customDisplayBtn.setAlpha(same ? 0.5f : 1f);
                customDisplayBtn.setClickable(!same);
                customDisplayBtn.setEnabled(!same);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        // Rows are dragged by the view with id order_preferences_img; the helper must be attached
        // to the list for drags to work.
        adapter.setSelectedColor(getResources().getColor(R.color.textcursorcolor));
        adapter.setItemTouchHelper(itemTouchHelper);
        adapter.setDragViewId(R.id.order_preferences_img);
        itemTouchHelper.attachToRecyclerView(customDisplayList);

        // Starts disabled because the list equals the baseline until the user changes something.
        customDisplayBtn.setAlpha(0.5f);
        customDisplayBtn.setClickable(false);
        customDisplayBtn.setEnabled(false);
    }

    //注册监听
    private void initEvent(){
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without saving.
                activity.backFragment();
            }
        });

        customDisplayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts checked entries, whether or not a name maps to a page; it only gates the
                // save.
                int flag = 0;
                List<PedometerPage> pages = new ArrayList<>();
                // Pages are added in list order, so the device receives the sequence in which
                // checked rows appear on screen. Each checked name is compared against every
                // string, and an unmatched name adds no page.
                for(OrderEntity orderEntity : customEntities) {
                    if (orderEntity.isChecked()) {
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_display_custom_clock)))
                            pages.add(PedometerPage.TIME);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_display_custom_steps)))
                            pages.add(PedometerPage.STEP);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_display_custom_calories)))
                            pages.add(PedometerPage.CALORIE);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_display_custom_distance)))
                            pages.add(PedometerPage.DISTANCE);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_display_custom_hr)))
                            pages.add(PedometerPage.HEARTRATE);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_8)))
                            pages.add(PedometerPage.RUNNING);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_11)))
                            pages.add(PedometerPage.WALKING);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_4)))
                            pages.add(PedometerPage.CYCLING);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_9)))
                            pages.add(PedometerPage.SWIMMING);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_3)))
                            pages.add(PedometerPage.ELLIPTICAL);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_display_custom_stopwatch)))
                            pages.add(PedometerPage.STOPWATCH);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_display_custom_batt)))
                            pages.add(PedometerPage.BATTERY);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_6)))
                            pages.add(PedometerPage.INDOOR_RUNNING);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_2)))
                            pages.add(PedometerPage.BASKETBALL);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_5)))
                            pages.add(PedometerPage.FOOTBALL);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_1)))
                            pages.add(PedometerPage.BADMINTON);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_10)))
                            pages.add(PedometerPage.VOLLEYBALL);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_7)))
                            pages.add(PedometerPage.PING_PONG);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_12)))
                            pages.add(PedometerPage.YOGA);
                        if (orderEntity.getName().equals(getString(R.string.device_activity_partner_workout_sport_13)))
                            pages.add(PedometerPage.STRENGTH_TRAINING);

                        flag ++;
                    }
                }

                // With nothing checked, nothing is stored or sent and only a toast is shown.
                if (flag > 0) {
                    // The list is stored before the device answers, so it stays saved even if the
                    // update fails.
                    MTUtils.setSharedPreferenceValue(getActivity(), activity.mtUser.getMail() + "CUSTOM_DISPLAY", new Gson().toJson(customEntities, new TypeToken<ArrayList<OrderEntity>>(){}.getType()));

                    // Creates the BLE manager on demand when the activity has none yet.
                    if(activity.lsBleManager == null) {
                        activity.initLsBleManager();
                    }

                    // deviceMac may be null if no matching device was found at setup.
                    activity.lsBleManager.updatePedometerPageSequence(deviceMac, pages, new OnSettingListener() {
                        @Override
                        public void onSuccess(String s) {
                            // Only a successful update closes the screen; on failure a toast is
                            // shown and the user stays here.
                            activity.backFragment();
                            super.onSuccess(s);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            Toast.makeText(activity, "fail", Toast.LENGTH_SHORT).show();
                            super.onFailure(errorCode);
                        }
                    });
                } else {
                    Toast.makeText(activity, "Please choose at least one", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //initView绑定ID
    private void initView(){
        // Looks up every view in mRootView; this must finish before initEvent and the rest of
        // setup use these fields.
        myScrollView = (MyScrollView) mRootView.findViewById(R.id.myScrollView);
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        customDisplayList = (RecyclerView) mRootView.findViewById(R.id.custom_display_list);
        customDisplayBtn = (TextView) mRootView.findViewById(R.id.custom_display_btn);
    }

    @Override
    public void onResume() {
        // Applies the activity's white theme each time this screen is resumed, before the base
        // class handles onResume.
        activity.whiteTheme(true);
        super.onResume();
    }
}
