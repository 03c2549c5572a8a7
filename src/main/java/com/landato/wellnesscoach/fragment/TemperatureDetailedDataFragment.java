/*
 * Shows the body-temperature history of the signed-in user or of a chosen family member, read from
 * the local temperature store. The top card shows the newest real reading, its change from the
 * previous reading and its note. The list below it shows readings and medicine entries. relodeView
 * rebuilds both from MTTemperatureDao for the current familyID; it runs at startup, when a family
 * member is picked, and after the server accepts a note edit or a deletion. Tap handlers store the
 * chosen entry in shared fields (shareDay, selectHour, deleteTemperature, positionId), and the
 * action sheet and delete dialog read those fields later, so they act on the last entry tapped.
 * Pull-to-refresh asks the parent DetailedDataFragment to fetch readings, and temperatureHandlder
 * stops the spinner after at most 20 seconds.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.LoadType;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.listener.RequestLoadMoreListener;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.sqlite.MTTemperatureDao;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.MyScrollView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Views are looked up in mRootView, so initView has to run before any other code here touches a
 * view field.
 */
public class TemperatureDetailedDataFragment extends BaseFragment {

    /**
     * Cast of the hosting activity, assigned in initAllMembersView after the listeners are
     * attached; the listeners read it only when clicked.
     */
    MainActivity activity;
    DetailedDataFragment detailedDataFragment;
    /**
     * Count of temperature rows for the whole user from MTTemperatureDao.getCount, not filtered by
     * family. While it is zero, taps on rows and on the top card do nothing and load-more stays
     * closed.
     */
    int dataCount;
    SuperSwipeRefreshLayout swipeRefresh;
    MyScrollView myScrollView;

    RelativeLayout addTemperatureFamilyLayout;
    RecyclerView addTemperatureFamilyList;
    LinearLayout temperatureNodataLayout,temperatureDataLayout;
    TextView temperatureNodataTitle,temperatureNodataText,temperatureAddDevice,temperatureDiscover,freshText;

    LinearLayout temperatureTopView;
    TextView temperatureDay,temperatureTime;
    ImageView temperatureImg;
    View temperaturePoint;
    TextView temperatureValue,temperatureUnit,temperatureStatus;
    ImageView temperatureComparisionImg;
    TextView temperatureComparisionValue;
    LinearLayout temperatureNoteLayout;
    TextView temperatureNote;
    View temperatureNoteLine;

    LinearLayout temperatureChartLayout;

    RecyclerView temperatureHistoryList;

    /**
     * Family members from MTFamilyDao, plus a synthetic "you" entry inserted at index 0; the
     * selector flag on each entry marks the one whose readings are shown.
     */
    ArrayList<MemberResponse.MembersEntity> familys;
    BaseRecyclerAdapter familyAdapter;
    /**
     * Result of the last relodeView query for familyID; its first positive reading feeds the top
     * card.
     */
    ArrayList<TemperatureEntity> temperatures;
    BaseRecyclerAdapter TemperatureAdapter;
    /**
     * Backing list handed to TemperatureAdapter at construction; positionId is an index into it.
     */
    List<TemperatureEntity> loadTemperatures;

    BottomSheetDialog databottomSheetDialog;
    /**
     * Newest entry with a positive temperature, set by relodeView; the top card's chart, note and
     * share actions work on it.
     */
    private TemperatureEntity topTemperature;
    private String topDay;
    /**
     * Entry the delete dialog removes. It is set from either the top card or a history row just
     * before the action sheet opens.
     */
    private TemperatureEntity deleteTemperature;
    /**
     * Hour of the chosen entry, parsed from the first two characters of its time text and passed
     * to the chart as "index".
     */
    private int selectHour;
    /**
     * Raw date string of the chosen entry, passed to the chart fragment under "SHAREDAY".
     */
    private String shareDay;

    /**
     * Today's date as dd/MM/yyyy, compared with getFormatDate to label entries as today.
     */
    String nowDay;

    /**
     * Pause in milliseconds before a load-more cycle is closed.
     */
    final int DELAY_MILLIS = 500;
    /**
     * "0" selects the user's own readings, and any other value selects that family id. It is kept
     * as a string so the literal "null" can be normalised to "0" in relodeView.
     */
    String familyID = "0";
    /**
     * Built on the first showDeleteDialog call and reused after that. Its button listeners read
     * deleteTemperature and databottomSheetDialog only when clicked, so they act on the current
     * selection.
     */
    AlertDialog deleteDialog = null;

    /**
     * Any message stops the pull-to-refresh spinner. onRefresh queues an empty message 20000 ms
     * ahead, so the spinner ends even if nothing else stops it.
     */
    public Handler temperatureHandlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.fragment_temperature_detailed_data;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // initEvent sets listeners on fields that initView assigns, so this order has to stay.
        initView();

        initEvent();

        activity = (MainActivity)getActivity();
        detailedDataFragment = (DetailedDataFragment)getParentFragment();

        // Vertical scrolling is turned off so the history list lays out every row and the outer
        // MyScrollView does the scrolling; onScrollToEnd below depends on that outer view.
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        temperatureHistoryList.setLayoutManager(layoutManager);
        // Family members are shown as a horizontal strip.
        addTemperatureFamilyList.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));

        temperatureHistoryList.setHasFixedSize(true);
        temperatureHistoryList.setNestedScrollingEnabled(false);

        loadTemperatures = new ArrayList<>();

        // The adapter is built only once per fragment instance, and a later call reuses it with
        // its existing convert logic.
        if(TemperatureAdapter == null){
            TemperatureAdapter = new BaseRecyclerAdapter<TemperatureEntity>(getActivity(),loadTemperatures,R.layout.temperature_history_item) {
                @Override
                protected void convert(BaseViewHolder holder, TemperatureEntity temperature) {
                    if(temperature.getTemperature()>0){

                        // The stored value is converted to the user's chosen unit and rounded to
                        // one decimal, HALF_UP; for example, 37.25 becomes 37.3.
                        String unitIndicativeWithName= MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(),"Temperature",false);
                        BigDecimal data = new BigDecimal( MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(),"Temperature",temperature.getTemperature(),false));
                        double temperatureDouble=data.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        String temperatureValue;
                        // Whole numbers drop the decimal: 37.0 is shown as "37", while 37.3 stays
                        // "37.3".
                        if((Math.round(temperatureDouble)-temperatureDouble) == 0){
                            temperatureValue = String.valueOf((int) temperatureDouble);
                        }else{
                            temperatureValue = String.valueOf(temperatureDouble);
                        }

                        holder.setBackgroundRes(R.id.temperature_history_value,0);
                        holder.setText(R.id.temperature_history_value,temperatureValue);
                        holder.setText(R.id.temperature_history_unit,unitIndicativeWithName);

                        // The dot's colour is chosen from the stored value, not the converted one.
                        // Readings strictly between 34 and 38 are green and every other reading is
                        // red.
                        GradientDrawable color = (GradientDrawable) holder.getView(R.id.temperature_history_point).getBackground();
                        if (temperature.getTemperature() > 34 && temperature.getTemperature() < 38) {      //正常状态的处理
                            color.setColor(getResources().getColor(R.color.success_color));
                        } else {
                            color.setColor(getResources().getColor(R.color.app_theme_red));
                        }
                        color.mutate();
                        Drawable point = holder.getView(R.id.temperature_history_point).getBackground();
                        point.mutate();
                        holder.setVisible(R.id.temperature_history_unit,true);

                        // A note counts as present only when it is non-null, not blank after
                        // trimming, and not the literal string "null". This is how the
                        // single-space note written by ChangeNote's delete button gets hidden.
                        if(temperature.getNote()!=null && !"".equals(temperature.getNote().trim()) && !"null".equals(temperature.getNote())){
                            holder.setVisible(R.id.temperature_history_note,true);
                            holder.setText(R.id.temperature_history_note_text,temperature.getNote());
                        }else{
                            // The placeholder text is still written while the note is hidden. The
                            // share action compares against this placeholder to decide whether to
                            // expand the note area.
                            holder.setText(R.id.temperature_history_note_text,R.string.tracking_temperature_history_note_placeholder);
                            holder.setVisible(R.id.temperature_history_note,false);
                        }

                        holder.setVisible(R.id.temperature_history_point,true);
                    }else{
                        holder.setBackgroundRes(R.id.temperature_history_value,R.drawable.medicine);
                        holder.setText(R.id.temperature_history_value,"");
                        holder.setVisible(R.id.temperature_history_point,false);
                        holder.setVisible(R.id.temperature_history_unit,false);
                        holder.setVisible(R.id.temperature_history_note,true);
                        holder.setText(R.id.temperature_history_note_text,temperature.getMedicineName());
                    }

                    // The day label reads "today" or "yesterday" when possible. Otherwise it takes
                    // the first 11 characters of getDate, converts them with
                    // MTUtils.getDateByEnglishDate, and turns dashes into spaces.
                    if(nowDay.equals(temperature.getFormatDate())){
                        holder.setText(R.id.temperature_history_day,R.string.tracking_temperature_history_today);
                    }else if(MTUtils.getYesterday().equals(temperature.getFormatDate())){
                        holder.setText(R.id.temperature_history_day,R.string.tracking_temperature_history_yesterday);
                    }else{
                        if(temperature.getDate()!=null && temperature.getDate().length()>=11){
                            String day = MTUtils.getDateByEnglishDate(temperature.getDate().substring(0,11).trim());
                            holder.setText(R.id.temperature_history_day,day.replace("-"," "));
                        }
                    }
                    // Removing the date part and any dashes from getFormatDateHour leaves only the
                    // time of day for the row.
                    holder.setText(R.id.temperature_history_time,temperature.getFormatDateHour().replace(temperature.getFormatDate(),"").replace("-","").trim());

                    LinearLayout layout = holder.getView(R.id.temperature_history_detailed);
                    LinearLayout chartLayout = holder.getView(R.id.temperature_history_chart_layout);
                    // Tapping the time toggles the chart link. The detail area opens with it only
                    // when the entry has a note or a medicine name, and both close together.
                    holder.setOnClickListener(R.id.temperature_history_time_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataCount > 0) {
                                if (chartLayout.getVisibility() == View.GONE) {
                                    if(temperature.getNote()!=null && !"".equals(temperature.getNote()) && !"null".equals(temperature.getNote()) || (temperature.getMedicineName()!=null && !"".equals(temperature.getMedicineName()) && !"null".equals(temperature.getMedicineName()))) {
                                        layout.setVisibility(View.VISIBLE);
                                    }
                                    chartLayout.setVisibility(View.VISIBLE);
                                } else {
                                    layout.setVisibility(View.GONE);
                                    chartLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    // Same toggle as the time tap, so either half of the row opens the details.
                    holder.setOnClickListener(R.id.temperature_history_value_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataCount > 0) {
                                if (chartLayout.getVisibility() == View.GONE) {
                                    if(temperature.getNote()!=null && !"".equals(temperature.getNote()) && !"null".equals(temperature.getNote()) || (temperature.getMedicineName()!=null && !"".equals(temperature.getMedicineName()) && !"null".equals(temperature.getMedicineName()))){
                                        layout.setVisibility(View.VISIBLE);
                                    }
                                    chartLayout.setVisibility(View.VISIBLE);
                                } else{
                                    layout.setVisibility(View.GONE);
                                    chartLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    // Opens TemperatureChartFragment for this entry's day, family and hour after
                    // hiding the fragment two levels up. Unlike the other row taps, this one does
                    // not check dataCount.
                    holder.setOnClickListener(R.id.temperature_history_chart_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDay = temperature.getDate();
                            String date = temperature.getFormatDateHour().replace(temperature.getFormatDate(),"").replace("-","").trim();
                            // For example, a time text that starts with "08" gives hour 8. The
                            // text has to begin with two digits or Integer.valueOf throws.
                            selectHour =Integer.valueOf(date.substring(0,2));
                            activity.HideFragment(getParentFragment().getParentFragment());

                            TemperatureChartFragment temperatureChartFragment =new TemperatureChartFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("SHAREDAY",shareDay);
                            bundle.putString("familyId", familyID);
                            bundle.putInt("index",selectHour);
                            temperatureChartFragment.setArguments(bundle);
                            activity.goFragment(temperatureChartFragment);
                        }
                    });

                    // Stores this row as the target of the action sheet (chart, share, delete) and
                    // opens the sheet without the thermometer option.
                    holder.setOnClickListener(R.id.temperature_history_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataCount > 0) {
                                shareDay = temperature.getDate();
                                String date = temperature.getFormatDateHour().replace(temperature.getFormatDate(),"").replace("-","").trim();
                                selectHour =Integer.valueOf(date.substring(0,2));
                                positionId =loadTemperatures.indexOf(temperature);
                                deleteTemperature = temperature;
                                showShareDialog(false);
                            }
                        }
                    });

                    // Opens the bottom-sheet editor for this entry's note, or for its medicine
                    // name if it is a medicine entry.
                    holder.setOnClickListener(R.id.temperature_history_edit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChangeNote(temperature);
                        }
                    });
                }
            };
        }

        TemperatureAdapter.openLoadAnimation(false);
        TemperatureAdapter.setLoadMoreType(LoadType.CUSTOM);

        // The adapter is attached in a posted runnable, so it takes effect after the current
        // main-thread message finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                temperatureHistoryList.setAdapter(TemperatureAdapter);
            }
        });

        temperatureHistoryList.setFocusable(false);

        // No rows are fetched here. When the adapter holds at least dataCount-1 items, load-more
        // ends with the no-more footer. Otherwise a loading state shows for DELAY_MILLIS and is
        // then closed. For example, with dataCount 10 and 9 items loaded, the footer appears at
        // once.
        TemperatureAdapter.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                temperatureHistoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TemperatureAdapter.getData().size() >= dataCount-1) {
                            TemperatureAdapter.notifyDataChangeAfterLoadMore(false);
                            TemperatureAdapter.addNoMoreView();
                        } else {
                            TemperatureAdapter.openLoadingMore(false);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TemperatureAdapter.notifyDataChangeAfterLoadMore(false);
                                }
                            }, DELAY_MILLIS);
                        }
                    }
                });
            }
        });

        // Reaching the bottom of the outer scroll view is what triggers load-more, because the
        // list cannot scroll by itself.
        myScrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollToEnd() {
                if(dataCount>0){
                    TemperatureAdapter.openLoadingMore(true);
                }
            }

            @Override
            public void onScrollToStart() {

            }
        });

        // relodeView fills the readings before reloadFamilys builds the family strip; neither one
        // depends on the other's output.
        relodeView();

        reloadFamilys();

        swipeRefresh.setLoadMore(false);
        // createHeaderView assigns freshText, which the pull listener below writes to, so the
        // header must be in place before the first pull.
        swipeRefresh.setHeaderView(createHeaderView());

        swipeRefresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The parent fragment does the fetch. The delayed message is a fallback that ends
                // the spinner after 20 s.
                freshText.setText(getString(R.string.tracking_data_loading));
                detailedDataFragment.getTemperatures();
                temperatureHandlder.sendEmptyMessageDelayed(0, 20000);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                // enable is true once the pull has gone far enough for release to trigger a
                // refresh.
                freshText.setText(enable ? getString(R.string.tracking_data_release) : getString(R.string.tracking_data_pull));
            }
        });

        // Makes the activity's family id match this fragment's current familyID.
        activity.setFamilyID(familyID);
    }

    /**
     * Attaches the top-card and empty-state listeners. It reads fields set elsewhere:
     * topTemperature and topDay from relodeView, and activity after initAllMembersView assigns it.
     */
    private void initEvent() {
        temperatureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top card's sheet includes the thermometer option, so its positions are
                // shifted by one compared with a history row's sheet.
                if (dataCount > 0) {
                    shareDay = topDay;
                    deleteTemperature = topTemperature ;
                    showShareDialog(true);
                }
            }
        });

        temperatureChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataCount > 0) {
                    shareDay = topDay;
                    // Derives the hour the same way the history rows do, from the first two
                    // characters of the top reading's time text.
                    String date = topTemperature.getFormatDateHour().replace(topTemperature.getFormatDate(),"").replace("-","").trim();
                    selectHour =Integer.valueOf(date.substring(0,2));
                    activity.HideFragment(getParentFragment().getParentFragment());

                    TemperatureChartFragment temperatureChartFragment =new TemperatureChartFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("SHAREDAY",shareDay);
                    bundle.putString("familyId", familyID);
                    bundle.putInt("index",selectHour);
                    temperatureChartFragment.setArguments(bundle);
                    activity.goFragment(temperatureChartFragment);

                    // Resets the outer scroll so the screen starts at the top when the user comes
                    // back from the chart.
                    myScrollView.scrollTo(0,0);
                }
            }
        });

        temperatureNoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeNote(topTemperature);
            }
        });

        // Adding a device requires coarse location permission. With it, the add-data dialog opens
        // directly in temperature mode; if it was refused before, LocationPermissionFragment is
        // shown instead.
        temperatureAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String permissionStr = Manifest.permission.ACCESS_COARSE_LOCATION;
                PermissionUtils.checkPermission(activity, permissionStr, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        activity.dashboardFragment.bottomAddDataDialogFragment = BottomAddDataDialogFragment.showDialog(activity);
                        activity.dashboardFragment.bottomAddDataDialogFragment.goTemperatureValue();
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
        });

        // Opens WebViewActivity on a product page; MTUtils.IsFrance chooses the French or the
        // English page.
        temperatureDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent jumpWebView = new Intent(getActivity(), WebViewActivity.class);
                if(MTUtils.IsFrance(activity)){
                    jumpWebView.putExtra("content","https://www.vendor.example/fr/thermo-smart-thermometre-sans-contact-connecte");
                }else{
                    jumpWebView.putExtra("content","https://www.vendor.example/en/thermo-smart-connected-contactless-thermometer-0");
                }
                startActivity(jumpWebView);
            }
        });
    }

    private void initView() {
        swipeRefresh = (SuperSwipeRefreshLayout)mRootView.findViewById(R.id.swipe_refresh);
        myScrollView = (MyScrollView)mRootView.findViewById(R.id.myScrollView);
        addTemperatureFamilyLayout = (RelativeLayout)mRootView.findViewById(R.id.add_temperature_family_layout);
        addTemperatureFamilyList = (RecyclerView)mRootView.findViewById(R.id.add_temperature_family_list);
        temperatureNodataLayout = (LinearLayout)mRootView.findViewById(R.id.temperature_nodata_layout);
        temperatureNodataTitle = (TextView)mRootView.findViewById(R.id.temperature_nodata_title);
        temperatureNodataText = (TextView)mRootView.findViewById(R.id.temperature_nodata_text);
        temperatureAddDevice = (TextView)mRootView.findViewById(R.id.temperature_add_device);
        temperatureDiscover = (TextView)mRootView.findViewById(R.id.temperature_discover);
        temperatureDataLayout = (LinearLayout)mRootView.findViewById(R.id.temperature_data_layout);
        temperatureTopView = (LinearLayout)mRootView.findViewById(R.id.temperature_top_view);
        temperatureDay = (TextView)mRootView.findViewById(R.id.temperature_day);
        temperatureTime = (TextView)mRootView.findViewById(R.id.temperature_time);
        temperatureImg = (ImageView)mRootView.findViewById(R.id.temperature_img);
        temperaturePoint = mRootView.findViewById(R.id.temperature_point);
        temperatureValue = (TextView)mRootView.findViewById(R.id.temperature_value);
        temperatureUnit = (TextView)mRootView.findViewById(R.id.temperature_unit);
        temperatureStatus = (TextView)mRootView.findViewById(R.id.temperature_status);
        temperatureComparisionImg = (ImageView)mRootView.findViewById(R.id.temperature_comparision_img);
        temperatureComparisionValue = (TextView)mRootView.findViewById(R.id.temperature_comparision_value);
        temperatureNoteLayout = (LinearLayout)mRootView.findViewById(R.id.temperature_note_layout);
        temperatureNote = (TextView)mRootView.findViewById(R.id.temperature_note);
        temperatureNoteLine = mRootView.findViewById(R.id.temperature_note_line);
        temperatureChartLayout = (LinearLayout)mRootView.findViewById(R.id.temperature_chart_layout);
        temperatureHistoryList = (RecyclerView)mRootView.findViewById(R.id.temperature_history_list);
    }

    /**
     * Marks the member whose id equals familyID as selected and scrolls the strip to it. A null,
     * empty or "null" id selects index 0, the "you" entry. It does not reload readings, so callers
     * need relodeView for the list to follow.
     */
    public void setFamilyID(String familyID) {
        this.familyID = familyID;
        int setPosition = 0;
        if(familys!=null && familys.size()>0){
            for(int i=0 ; i<familys.size() ; i++){
                familys.get(i).setSelector(false);
                if(familyID==null || "".equals(familyID) || "null".equals(familyID)){
                    if (i==0){
                        setPosition = i;
                        familys.get(i).setSelector(true);
                    }
                }else{
                    // If several entries match, the last match sets the scroll position; if none
                    // match, the position stays 0.
                    if(familys.get(i)!=null && familys.get(i).getFamilyId()>=0){
                        String id = familys.get(i).getFamilyId()+"";
                        if(familyID.equals(id)){
                            setPosition = i;
                            familys.get(i).setSelector(true);
                        }
                    }
                }
            }
        }
        if(familyAdapter!=null){
            familyAdapter.notifyDataSetChanged();
        }

        final int finalPosition = setPosition;
        // The scroll is posted so it runs after the notifyDataSetChanged above has been processed.
        temperatureNodataLayout.post(new Runnable() {
            @Override
            public void run() {
                addTemperatureFamilyList.smoothScrollToPosition(finalPosition);
            }
        });

        activity.setFamilyID(familyID);
    }

    /**
     * Rebuilds the family strip from MTFamilyDao and prepends a "you" entry built from the
     * signed-in user's profile, selected by default. With no family members the strip is hidden,
     * and the user's own readings remain the only choice.
     */
    public void reloadFamilys() {
        familys = MTFamilyDao.getFamilysForUser(activity, activity.mtUser);
        if (familys!=null && familys.size()>0){
            addTemperatureFamilyLayout.setVisibility(View.VISIBLE);
            MemberResponse.MembersEntity you = new MemberResponse.MembersEntity(0, 0, activity.mtUser.getInscriptionDate(), activity.mtUser.getFirstname(), activity.mtUser.getAge(), (int) activity.mtUser.getSize(), activity.mtUser.getWeight(), activity.mtUser.getAthleteActivityLevel(), "", activity.mtUser.getBirthday(), getResources().getString(R.string.account_member_you));
            you.setSelector(true);
            familys.add(0,you);
            if(familyAdapter==null){
                // The first call creates the adapter over familys; later calls swap in the new
                // list with setData.
                familyAdapter = new BaseRecyclerAdapter<MemberResponse.MembersEntity>(getActivity(),familys,R.layout.temperature_family_item) {
                    @Override
                    protected void convert(BaseViewHolder holder, MemberResponse.MembersEntity familyInfos) {
                        if(familyInfos.isSelector()){
                            holder.getView(R.id.temperature_family_avatar).setSelected(true);
                        }else{
                            holder.getView(R.id.temperature_family_avatar).setSelected(false);

                        }
                        // The avatar circle shows at most the first two characters of the name.
                        if(familyInfos.getFamilyUserName().length()>2){
                            holder.setText(R.id.temperature_family_avatar,familyInfos.getFamilyUserName().substring(0,2));
                        }else{
                            holder.setText(R.id.temperature_family_avatar,familyInfos.getFamilyUserName());
                        }
                        holder.setText(R.id.temperature_family_name,familyInfos.getFamilyUserName());
                    }
                };
            }else{
                familyAdapter.setData(familys);
                familyAdapter.notifyDataSetChanged();
            }
            if(familyAdapter!=null) {
                addTemperatureFamilyList.setAdapter(familyAdapter);
                familyAdapter.openLoadAnimation(false);
                // Picking a member clears every selector, marks the tapped one and maps it to an
                // id: an entry whose relation is "you" becomes "0", any other uses its family id.
                // The readings are then reloaded for that id.
                familyAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        for(int i=0 ; i<familys.size() ; i++){
                            familys.get(i).setSelector(false);
                        }
                        familys.get(position).setSelector(true);
                        if(familys.get(position).getRelation()!=null && familys.get(position).getRelation().equals("you")){
                            familyID = "0";
                        }else{
                            familyID =familys.get(position) .getFamilyId()+"";
                        }
                        Log.w("onItemClick: ",familyID);
                        activity.setFamilyID(familyID);
                        relodeView();
                        familyAdapter.notifyDataSetChanged();
                    }
                });
            }
        }else{
            addTemperatureFamilyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a bottom sheet that edits the note of a reading, or the medicine name of a medicine
     * entry. The new text is written onto the entity first, then sent through updateTemperature,
     * which stores it locally once the server accepts it.
     */
    private void ChangeNote(final TemperatureEntity temperature) { //修改备注弹框
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_note_popupwindow, null);
        final BottomSheetDialog mPopWindow =new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);

        final EditText notetext = (EditText)view.findViewById(R.id.change_note_edit);

        ImageView deleteButton = (ImageView)view.findViewById(R.id.change_note_delete);

        // Existing text is prefilled only when it is meaningful, meaning not null, blank or
        // "null"; otherwise the placeholder shows as a hint.
        if(temperature.getTemperature()>0){
            if(temperature.getNote()!=null && !"".equals(temperature.getNote().trim()) && !"null".equals(temperature.getNote())) {
                notetext.setText(temperature.getNote());
            }else{
                notetext.setHint(R.string.tracking_temperature_history_note_placeholder);
            }
        }else{
            if(temperature.getMedicineName()!=null && !"".equals(temperature.getMedicineName().trim()) && !"null".equals(temperature.getMedicineName())) {
                notetext.setText(temperature.getMedicineName());
            }else{
                notetext.setHint(R.string.tracking_temperature_history_note_placeholder);
            }
        }

        final TextView btn = (TextView)view.findViewById(R.id.change_note_btn);
        // Save starts disabled and afterTextChanged enables it only for text that differs from the
        // stored value.
        btn.setAlpha(0.5f);
        btn.setClickable(false);
        btn.setEnabled(false);

        notetext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // For example, with stored note "fever", typing "fever" leaves save disabled while
                // "fever 2" enables it. An empty field disables it whatever the stored value is.
                if(s.toString()!=null && !"".equals(s.toString())){
                    if(temperature.getTemperature()>0) {
                        if (!s.toString().equals(temperature.getNote()) || "".equals(temperature.getNote()) || "null".equals(temperature.getNote())) {
                            btn.setAlpha(1f);
                            btn.setClickable(true);
                            btn.setEnabled(true);
                        } else {
                            btn.setAlpha(0.5f);
                            btn.setClickable(false);
                            btn.setEnabled(false);
                        }
                    }else{
                        if (!s.toString().equals(temperature.getMedicineName()) || "".equals(temperature.getMedicineName()) || "null".equals(temperature.getMedicineName())) {
                            btn.setAlpha(1f);
                            btn.setClickable(true);
                            btn.setEnabled(true);
                        } else {
                            btn.setAlpha(0.5f);
                            btn.setClickable(false);
                            btn.setEnabled(false);
                        }
                    }
                }else{
                    btn.setAlpha(0.5f);
                    btn.setClickable(false);
                    btn.setEnabled(false);
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, so clearing text goes through the delete button instead.
                if (notetext.getText().toString() != null && !"".equals(notetext.getText().toString())) {
                    if(temperature.getTemperature()>0) {
                        temperature.setNote(notetext.getText().toString());
                    }else{
                        temperature.setMedicineName(notetext.getText().toString());
                    }
                    updateTemperature(temperature);
                    MTUtils.hideKeyboard(activity, notetext); //隐藏输入键盘;
                    mPopWindow.dismiss();
                }
            }
        });

        // Deleting stores a single space rather than an empty string; the trimmed blank checks
        // used for display treat it as no note.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(temperature.getTemperature()>0) {
                    temperature.setNote(" ");
                }else{
                    temperature.setMedicineName(" ");
                }
                updateTemperature(temperature);
                MTUtils.hideKeyboard(activity, notetext);
                mPopWindow.dismiss();
            }
        });

        mPopWindow.setContentView(view);
        mPopWindow.show();
    }

    /**
     * Builds the pull-to-refresh header and keeps its label in freshText for the pull listener.
     */
    private View createHeaderView() {
        View headerView= LayoutInflater.from(swipeRefresh.getContext()).inflate(R.layout.fresh_head,null);
        freshText = (TextView)headerView.findViewById(R.id.fresh_text);
        freshText.setText(R.string.tracking_data_pull);
        return headerView;
    }

    /**
     * Reloads the entries for familyID from the local store and redraws the top card, the
     * comparison and the history list. When nothing is stored, it shows the empty state instead.
     * It is synchronized because it runs from startup, from family picks and from posted callbacks
     * after server responses.
     */
    public synchronized void relodeView() {
        Date now = new Date();
        // Formatted with a fixed French locale as dd/MM/yyyy so it can be compared as a string
        // with getFormatDate.
        nowDay = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(now);
        if("null".equals(familyID)){
            familyID ="0";
        }
        temperatures = MTTemperatureDao.getTemperaturesWithIdUserAndFamilyId(activity, activity.mtUser,familyID);
        if(temperatures!=null && temperatures.size()>0){
            temperatureDataLayout.setVisibility(View.VISIBLE);
            temperatureDataLayout.setAlpha(1f);
            temperatureNodataLayout.setVisibility(View.GONE);

            TemperatureEntity temperature =null;
            int lastPosition = 0;
            // Walks the entries in the order the DAO returns them. The first positive reading
            // becomes the top card, and lastPosition becomes the index of the next positive
            // reading, staying 0 if there is none. For example, [medicine, 37.5, 37.0] gives top
            // index 1 and lastPosition 2.
            for(int i=0;i<temperatures.size();i++){
                if(temperatures.get(i).getTemperature()>0){
                    if(temperature==null){
                        temperature = temperatures.get(i);
                    }else{
                        lastPosition = i;
                        break;
                    }
                }
            }
            if(temperature!=null){
                if(nowDay.equals(temperature.getFormatDate())){
                    temperatureDay.setText(R.string.tracking_temperature_today);
                }else if(MTUtils.getYesterday().equals(temperature.getFormatDate())){
                    temperatureDay.setText(R.string.tracking_temperature_yesterday);
                }else{
                    if(temperature.getDate()!=null && temperature.getDate().length()>=11){
                        String day = MTUtils.getDateByEnglishDate(temperature.getDate().substring(0,11).trim());
                        temperatureDay.setText(day.replace("-"," "));
                    }
                }
                topDay= temperature.getDate();
                topTemperature = temperature;
                temperatureTime.setText(temperature.getFormatDateHour().replace(temperature.getFormatDate(),"").replace("-","").trim());
                // Same conversion and trailing-zero rule as the history rows, so the top value and
                // the row values match.
                String unitIndicativeWithName= MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(),"Temperature",false);
                BigDecimal data = new BigDecimal( MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(),"Temperature",temperature.getTemperature(),false));
                double temperatureDouble=data.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                String temperatureValue;
                if((Math.round(temperatureDouble)-temperatureDouble) == 0){
                    temperatureValue = String.valueOf((int) temperatureDouble);
                }else{
                    temperatureValue = String.valueOf(temperatureDouble);
                }
                this.temperatureValue.setText(temperatureValue);
                temperatureUnit.setText(unitIndicativeWithName);
                int colorId;
                // Uses the same stored-unit band as the row dots, but the status text changes with
                // it.
                if (temperature.getTemperature() > 34 && temperature.getTemperature() < 38) {      //正常状态的处理
                    colorId = R.color.colorGreen;
                    temperatureStatus.setText(R.string.tracking_temperature_target_title_1);
                } else {
                    colorId = R.color.app_theme_red;
                    temperatureStatus.setText(R.string.tracking_temperature_target_title_2);
                }
                GradientDrawable color = (GradientDrawable) temperaturePoint.getBackground();
                color.setColor(getResources().getColor(colorId));

                // The icon uses the stored-unit difference with a ±0.1 dead band. For example,
                // 37.5 against 37.0 gives 0.5 and the up icon, and 37.05 against 37.0 gives the
                // flat icon. When lastPosition stayed 0 and index 0 is the top reading itself, the
                // difference is 0 and shows flat.
                if(temperatures.size()>=lastPosition && temperatures.get(lastPosition).getTemperature()>0){
                    float difference = (float) (temperature.getTemperature()-temperatures.get(lastPosition).getTemperature());
                    if (difference < -0.1) {
                        temperatureComparisionImg.setBackgroundResource(R.drawable.down_icon);
                    } else if (difference > 0.1) {
                        temperatureComparisionImg.setBackgroundResource(R.drawable.up_icon);
                    } else {
                        temperatureComparisionImg.setBackgroundResource(R.drawable.horizontal_icon);
                    }
                    // Only positive differences get an explicit "+", since negative values already
                    // carry their own sign. The number shown is the difference of the two
                    // converted values, rounded to one decimal.
                    if(difference>0){
                        BigDecimal temperatureComparisionData = new BigDecimal( MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(),"Temperature",temperature.getTemperature(),false)-MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(),"Temperature",temperatures.get(lastPosition).getTemperature(),false));
                        temperatureComparisionValue.setText("+"+temperatureComparisionData.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()+unitIndicativeWithName);
                    }else{
                        BigDecimal temperatureComparisionData = new BigDecimal( MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(),"Temperature",temperature.getTemperature(),false)-MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(),"Temperature",temperatures.get(lastPosition).getTemperature(),false));
                        temperatureComparisionValue.setText(temperatureComparisionData.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()+unitIndicativeWithName);
                    }
                }else{
                    // The flat icon and 0.0 are shown when there is no positive reading at
                    // lastPosition to compare against.
                    temperatureComparisionValue.setText(0.0+unitIndicativeWithName);
                    temperatureComparisionImg.setBackgroundResource(R.drawable.horizontal_icon);
                }
                if(temperature.getNote()!=null && !"".equals(temperature.getNote().trim()) && !"null".equals(temperature.getNote())) {
                    temperatureNoteLayout.setVisibility(View.VISIBLE);
                    temperatureNoteLine.setVisibility(View.VISIBLE);
                    temperatureNote.setText(temperature.getNote());
                }else{
                    temperatureNoteLayout.setVisibility(View.GONE);
                    temperatureNoteLine.setVisibility(View.GONE);
                }
                temperatureTopView.setVisibility(View.VISIBLE);
            }else{
                // This branch is reached when the only entries are medicine entries. The top card
                // is hidden and the empty-state hint appears, while the history list below still
                // shows those entries.
                temperatureTopView.setVisibility(View.GONE);

                String nodataText = getString(R.string.empty_state_temperature_text);

                // The first "+" in the empty-state text is replaced by an 18 dp add icon through
                // an ImageSpan that covers that single character.
                int colorPosition=nodataText.indexOf("+");
                SpannableStringBuilder builder = new SpannableStringBuilder(nodataText);
                Drawable addIcon = getResources().getDrawable(R.drawable.add_icon);
                addIcon.setBounds(0, 0,  DisplayUtil.dip2px(activity, 18), DisplayUtil.dip2px(activity, 18));
                builder.setSpan(new ImageSpan(addIcon), colorPosition, colorPosition+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                temperatureNodataText.setText(builder);

                temperatureNodataLayout.setVisibility(View.VISIBLE);
            }
            // The list is cleared and refilled with the new query result, so repeated reloads
            // don't duplicate rows.
            if (TemperatureAdapter.getData() != null) {
                TemperatureAdapter.reMoveAll();
            }
            TemperatureAdapter.addData(temperatures);
            TemperatureAdapter.notifyDataSetChanged();

            // The count covers every row of the user, not only the selected family member;
            // load-more compares the adapter size with it.
            dataCount = MTTemperatureDao.getCount(activity, activity.mtUser) ;
        }else{
                // With no entries at all, only the empty state is shown; the top card and the
                // history list stay hidden inside temperatureDataLayout.
                String nodataText = getString(R.string.empty_state_temperature_text);

                int colorPosition=nodataText.indexOf("+");
                SpannableStringBuilder builder = new SpannableStringBuilder(nodataText);
                Drawable addIcon = getResources().getDrawable(R.drawable.add_icon);
                addIcon.setBounds(0, 0,  DisplayUtil.dip2px(activity, 18), DisplayUtil.dip2px(activity, 18));
                builder.setSpan(new ImageSpan(addIcon), colorPosition, colorPosition+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                temperatureNodataText.setText(builder);

            temperatureDataLayout.setVisibility(View.GONE);
            temperatureNodataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadMoreDate() {
    }

    /**
     * Builds and shows the action sheet. The top card gets [thermometer, chart, share, delete] and
     * a history row gets [chart, share, delete], so the switch below uses different positions for
     * the same action. It reads shareDay, selectHour, positionId and deleteTemperature, which the
     * calling tap set.
     */
    private void showShareDialog(boolean isTopView) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        databottomSheetDialog =new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixel values, not dp.
        lp.rightMargin = 32;
        lp.leftMargin = 32;
        lp.bottomMargin=8;
        lp.topMargin = 8;
        RecyclerView popuList = (RecyclerView)view.findViewById(R.id.alarm_popu_list);
        popuList.setLayoutParams(lp);
        popuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Map<String, Integer>> listData = new ArrayList<>();
        if(isTopView){
            Map<String, Integer> AddToAlarm = new HashMap<>();
            AddToAlarm.put("img", R.drawable.circle_thermo);
            AddToAlarm.put("content", R.string.tracking_temperature_thermo);
            listData.add(AddToAlarm);
        }

        Map<String, Integer> map = new HashMap<>();
        map.put("img", R.mipmap.chart_gray_icon);
        map.put("content", R.string.tracking_temperature_display);
        listData.add(map);

        Map<String, Integer> ReName = new HashMap<>();
        ReName.put("img", R.mipmap.share_icon);
        ReName.put("content", R.string.tracking_temperature_share);
        listData.add(ReName);

        Map<String, Integer> Delete = new HashMap<>();
        Delete.put("img", R.mipmap.delete_icon);
        Delete.put("content", R.string.tracking_temperature_delete);
        listData.add(Delete);

        // Each map holds an icon resource id under "img" and a string resource id under "content".
        BaseRecyclerAdapter<Map<String, Integer>> baseAdapter = new BaseRecyclerAdapter<Map<String, Integer>>(getActivity(),listData,R.layout.detailed_popu_item) {
            @Override
            protected void convert(BaseViewHolder holder, Map<String, Integer> map) {
                holder.setImageResource(R.id.detailed_popu_img, map.get("img"));
                holder.setText(R.id.detailed_popu_text,map.get("content").intValue());
            }
        };
        baseAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(isTopView){ //来自顶部数据
                    switch (position) {
                        case 0:
                            // With Bluetooth on, the add-data dialog opens in temperature mode.
                            // With Bluetooth off, the system's enable-Bluetooth request is started
                            // instead.
                            if (activity.lsBleManager.isOpenBluetooth()) {
                                activity.dashboardFragment.bottomAddDataDialogFragment = BottomAddDataDialogFragment.showDialog(activity);
                                activity.dashboardFragment.bottomAddDataDialogFragment.goTemperatureValue();
                            } else {
                                Intent lIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(lIntent, 0);
                            }
                            databottomSheetDialog.dismiss();
                            break;
                        case 1:
                            // Opens the chart for the chosen day, family and hour after hiding the
                            // fragment two levels up, then closes the sheet.
                            activity.HideFragment(getParentFragment().getParentFragment());

                            TemperatureChartFragment temperatureChartFragment =new TemperatureChartFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("SHAREDAY",shareDay);
                            bundle.putString("familyId", familyID);
                            bundle.putInt("index",selectHour);
                            temperatureChartFragment.setArguments(bundle);
                            activity.goFragment(temperatureChartFragment);
                            databottomSheetDialog.dismiss();
                            break;
                        case 2:
                            if(positionId > 0 && !isTopView){
                                if(TemperatureAdapter!=null && loadTemperatures!=null){
                                    LinearLayout lView=(LinearLayout)temperatureHistoryList.getChildAt(positionId);
                                    final LinearLayout shareLayout = (LinearLayout)lView.findViewById(R.id.blood_history_share_layout);
                                    LinearLayout layout = (LinearLayout)lView.findViewById(R.id.blood_history_detailed);
                                    LinearLayout chartLayout = (LinearLayout)lView.findViewById(R.id.blood_history_chart_layout);
                                    layout.setVisibility(View.VISIBLE);
                                    chartLayout.setVisibility(View.VISIBLE);
                                    temperatureHistoryList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            shareData(shareLayout);
                                        }
                                    },500);
                                }
                            }else{
                                shareData(temperatureTopView);
                            }
                            databottomSheetDialog.dismiss();
                            break;
                        case 3:
                            // The sheet stays open while the delete confirmation is shown; both of
                            // that dialog's buttons close it.
                            showDeleteDialog();
                            break;
                    }
                }else{
                    switch (position) {
                        case 0:
                            activity.HideFragment(getParentFragment().getParentFragment());

                            TemperatureChartFragment temperatureChartFragment =new TemperatureChartFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("SHAREDAY",shareDay);
                            bundle.putString("familyId", familyID);
                            bundle.putInt("index",selectHour);
                            temperatureChartFragment.setArguments(bundle);
                            activity.goFragment(temperatureChartFragment);
                            databottomSheetDialog.dismiss();
                            break;
                        case 1:

                            // For a history row, the on-screen child at positionId is expanded to
                            // show the chart link, and the note area is expanded if it holds real
                            // text. The capture waits 500 ms so the expanded layout is drawn
                            // before it becomes a bitmap. Otherwise the top card is captured.
                            if(positionId > 0 && !isTopView){
                                if(TemperatureAdapter!=null && loadTemperatures!=null){
                                    LinearLayout lView=(LinearLayout)temperatureHistoryList.getChildAt(positionId);
                                    final LinearLayout shareLayout = (LinearLayout)lView.findViewById(R.id.temperature_history_share_layout);
                                    LinearLayout layout = (LinearLayout)lView.findViewById(R.id.temperature_history_detailed);
                                    LinearLayout chartLayout = (LinearLayout)lView.findViewById(R.id.temperature_history_chart_layout);
                                    TextView chartText = (TextView)lView.findViewById(R.id.temperature_history_note_text);
                                    if(layout!=null){
                                        if(!TextUtils.isEmpty(chartText.getText().toString())&&!getString(R.string.tracking_temperature_history_note_placeholder).equalsIgnoreCase(chartText.getText().toString())){
                                            layout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    if(chartLayout!=null){
                                        chartLayout.setVisibility(View.VISIBLE);
                                    }
                                    temperatureHistoryList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(shareLayout!=null){
                                                shareData(shareLayout);
                                            }
                                        }
                                    },500);
                                }
                            }else{
                                shareData(temperatureTopView);
                            }
                            databottomSheetDialog.dismiss();
                            break;
                        case 2:
                            showDeleteDialog();
                            break;
                    }
                }
            }
        });

        baseAdapter.openLoadAnimation(false);
        popuList.setAdapter(baseAdapter);
        databottomSheetDialog.setContentView(view);
        //显示
        databottomSheetDialog.show();
    }

    /**
     * Asks for confirmation before deleting. Both buttons close the confirmation and the action
     * sheet, and only confirm calls deleteTemperature for the stored entry.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View deleteDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_date_dialog,null);
        TextView cacle = (TextView) deleteDialogView.findViewById(R.id.delete_dialog_cancle);
        TextView confirm = (TextView)deleteDialogView.findViewById(R.id.delete_dialog_confirm);

        dialog.setView(deleteDialogView);

        cacle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                if(databottomSheetDialog!=null && databottomSheetDialog.isShowing()){
                    databottomSheetDialog.dismiss();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                if(databottomSheetDialog!=null && databottomSheetDialog.isShowing()){
                    databottomSheetDialog.dismiss();
                }
                deleteTemperature();
            }
        });

        // The dialog is created once; later calls show the same instance again if it is not
        // already visible.
        if(deleteDialog==null){
            deleteDialog = dialog.create();
        }
        if(!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Shares only when checkWritePermission passes. The view is drawn into a bitmap, then
     * MTUtils.sendScreenshot wraps it with the user's email into an intent, which opens a chooser.
     */
    private void shareData(View lView) {
        if(checkWritePermission(activity)){
            Bitmap bitmap = createViewBitmap(lView);
            Intent shareIntent = MTUtils.sendScreenshot(activity,null,null, activity.mtUser.getMail(),bitmap);
            startActivity(Intent.createChooser(shareIntent,"share to"));
        }
    }

    /**
     * Deletes deleteTemperature on the server first, and removes it from the local store only
     * after a response other than the literal "Token expired". The progress indicator is hidden on
     * every path.
     */
    private void deleteTemperature() {
        activity.showProgress();
        Map<String, String> deleteParams = new HashMap<String, String>();
        deleteParams.put("token", activity.mtUser.getToken());
        // The id is sent as a one-element bracketed list; for example, id 42 becomes "[42]".
        deleteParams.put("thermometerId", "["+deleteTemperature.getThermometerId()+"]");

        String deleteTemperaturetUrl = ApiConstants.kApiHost+ApiConstants.kServiceThermometerDelete;
        OkHttpClientManager.postAsyn(deleteTemperaturetUrl, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                activity.hideProgress();
            }

            @Override
            public void onSuccess(String response) {

                Log.w("onSuccess: ",response);
                // An expired token sends the user to LoginFragment and leaves the local data
                // untouched.
                if(response.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(getParentFragment().getParentFragment());
                } else {
                    MTTemperatureDao.deleteTemperatures(activity,deleteTemperature);

                    // After 100 ms the screen is rebuilt from the local store and the dashboard's
                    // check-up card is refreshed, if both fragments are attached.
                    temperatureHistoryList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relodeView();
                            if(activity.dashboardFragment!=null && activity.dashboardFragment.isAdded()){
                                if(activity.dashboardFragment.checkUpFragment!=null && activity.dashboardFragment.checkUpFragment.isAdded()){
                                    activity.dashboardFragment.checkUpFragment.setTemperature();
                                }
                            }
                        }
                    },100);

                    activity.hideProgress();
                }
            }
        }, deleteParams);
    }

    /**
     * Sends the entity's current thermometer id, note and medicine name to the server. On success
     * it writes the same entity to the local store and reloads; on failure it only reloads, which
     * rereads the stored values and drops the edit made on the entity.
     */
    private void updateTemperature(TemperatureEntity temperature) {
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("thermometerId", temperature.getThermometerId()+"");
        // String concatenation turns a null note or medicine name into "null", which the display
        // checks treat the same as no text.
        params.put("note", temperature.getNote()+"");
        params.put("medicineName",temperature.getMedicineName()+"");

        String updateTemperaturetUrl = ApiConstants.kApiHost+ApiConstants.kServiceThermometerUpdate;
        OkHttpClientManager.postAsyn(updateTemperaturetUrl, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                activity.hideProgress();
                relodeView();
            }

            @Override
            public void onSuccess(String response) {
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(getParentFragment().getParentFragment());
                } else {
                    MTTemperatureDao.updateTemperature(activity, temperature);
                    temperatureHistoryList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relodeView();
                            if(activity.dashboardFragment!=null && activity.dashboardFragment.isAdded()){
                                if(activity.dashboardFragment.checkUpFragment!=null && activity.dashboardFragment.checkUpFragment.isAdded()){
                                    activity.dashboardFragment.checkUpFragment.setTemperature();
                                }
                            }
                        }
                    },100);

                    activity.hideProgress();
                }
            }
        }, params);
    }

    /**
     * Index in loadTemperatures of the row whose image was last tapped, used by the share action;
     * it starts at -1.
     */
    private int positionId=-1;
}
