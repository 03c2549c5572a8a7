/*
 * Shows the user's step activity: a top card for the most recent pedometer record, with steps,
 * calories, distance, active time, goal progress and that day's workouts, and below it a paged
 * history of day records, each with its own workouts attached. relodeView reads the local DAOs,
 * fills the top card, removes that day's workouts from the shared sportsEntityArrayList, then
 * clears the history adapter and schedules loadMoreDate. loadMoreDate fetches page pageNo, tags
 * each record with actityType and its matching workouts in main-looper batches of two, then
 * appends them to multiItemAdapter. Pull-to-refresh and load-more reset or advance pageNo. Tapping
 * the top card or a row opens an action sheet for goal, chart, share and, for history rows, a
 * server delete followed by a local delete and reload.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calrovia.ble.bean.constant.PedometerSportsType;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseMultiItemAdapter;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.LoadType;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.listener.RequestLoadMoreListener;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTWorkoutDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.MyScrollView;
import com.landato.wellnesscoach.view.WeightControlView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Hooks into BaseFragment through getContentViewId and initAllMembersView and reads the inflated
 * layout from the inherited mRootView, so every view field below stays null until initView has
 * run.
 */
public class AcitivityDetailedDataFragment extends BaseFragment {

    TextView activityDay;
    TextView activityTime;
    TextView activityValue;
    TextView activityUnit;
    TextView activityGoal;
    TextView activityGoalVale;
    TextView activityGoalUnit;
    TextView activityLostValue;
    TextView activityCalorieValue;
    TextView activityTimeValue;
    TextView activityDistanceValue;
    TextView activityNodataText;
    LinearLayout activityTimeLayout;
    LinearLayout activityDataLayout;
    LinearLayout activityChartLayout;
    ImageView activityImg;
    ImageView activityCompleteImg;
    WeightControlView activityControl;
    RecyclerView activityChartList;
    RecyclerView activityHistoryList;
    TextView activityAddBracelet;
    TextView activityDiscover;
    /**
     * History adapter over loadActivitys with two row layouts keyed by sportType and actityType;
     * it is created only when still null, so a second initAllMembersView on the same instance
     * reuses the existing adapter and its rows.
     */
    BaseMultiItemAdapter multiItemAdapter;
    long lastptime;
    /**
     * Every workout of the user, reloaded on each relodeView; the top card removes the workouts it
     * shows, and history rows are then matched by day against whatever remains.
     */
    List<MTSportsEntity> sportsEntityArrayList;
    LinearLayout activityNodataLayout;
    BaseRecyclerAdapter recyclerAdapter;
    TextView activityNodataTitle;
    /**
     * Backing list passed to the adapter when it is created; positionId is an index into this
     * list, found with indexOf.
     */
    List<MTPedometer> loadActivitys;
    /**
     * Record chosen when the action sheet opens, from the top card or from a history row; the
     * delete request itself is keyed by shareDay, not by this object.
     */
    private MTPedometer deletePedometer;
    AlertDialog deleteDialog;
    BottomSheetDialog databottomSheetDialog;
    SuperSwipeRefreshLayout swipe_refresh;
    TextView freshText;
    LinearLayout activityTopView;
    /**
     * Pause in milliseconds between a load-more request and loadMoreDate, so the loading footer
     * can appear before the next page is queried.
     */
    final int DELAY_MILLIS =500;
    ImageView activitySource;
    TextView noTargetBtn;
    LinearLayout activityTargetLayout;
    /**
     * Day string for the selected record: topDay as stored, or a history row's first ten date
     * characters converted by MTUtils.getEnglishDate plus " 00:00:00". It goes to
     * ActivityChartFragment under "SHAREDAY", and deleteActivity parses it up to its first space,
     * so it must contain a space.
     */
    private String shareDay;

    /**
     * Set only when the top card is filled, so the header menu and chart entry use the last loaded
     * top record even after the history changes.
     */
    private String topDay;                 // 记录顶部布局显示的日期
    private MTPedometer topPedometer;      // 记录顶部布局显示的pedometer数据

    String nowDay;
    /**
     * Page index passed to MTPedometerDAO.getFormsForUserLimit; reset to 0 by relodeView and
     * pull-to-refresh and raised by one per load-more request.
     */
    int pageNo = 0;
    /**
     * Total pedometer rows from MTPedometerDAO.getCount, set only when the top card has steps;
     * while it is 0, taps on rows and the header do nothing and scrolling to the end never starts
     * load-more.
     */
    int dataCount = 0;
    /**
     * Adapter index of the history row whose menu is open, -1 before any row menu; the share entry
     * uses it to find that row's child view.
     */
    private int positionId = -1;
    MyScrollView myScrollView;
    MainActivity activity;
    /**
     * Daily step goal used by history rows: the completion badge shows only when this is non-zero
     * and the row's steps reach it, so setting it to 0 turns every badge off.
     */
    float targetValue;
    /**
     * Result of MTDeviceDAO.getDeviceWithDeviceType for type "04"; when the top card has no steps
     * it chooses between the two empty-state layouts.
     */
    boolean binded;
    DetailedDataFragment detailedDataFragment;
    /**
     * Custom sport keys filled by initView. A key's list index plus 21 is the numeric mode string
     * also accepted for it: "bad" at index 0 matches "21", "volley" at index 17 matches "38". A
     * repeated initView appends duplicates, but indexOf returns the first match, so the codes stay
     * the same.
     */
    List<String> sportName = new ArrayList<>();

    /**
     * Timing bookkeeping for relodeView logging: layoutCount counts calls and lastLayoutTime holds
     * the end time of the latest one.
     */
    private long lastMeasureTime = 0;
    private long lastLayoutTime = 0;
    private int layoutCount = 0;
    private static final String TAG = "AcitivityDetailedData";
    private static final boolean DEBUG_PERFORMANCE = true;

    /**
     * View-type keys registered in addItemLayout and switched on in convert;
     * processSinglePedometer tags every loaded history record with actityType.
     */
    final int sportType = 2081;
    final int actityType = 2080;

    // 下拉刷新超时后收起刷新动画
    public Handler activityHandlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onRefresh sends message 0 with a ten-second delay, so if no sync result stops the
            // spinner first, this collapses it; the isRefreshing check makes a late message
            // harmless after the spinner has already stopped.
            if (swipe_refresh != null && swipe_refresh.isRefreshing()) {
                swipe_refresh.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.fragment_activity_detailed_data;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
         // initView must run first because everything after it dereferences the bound views.
         // initEvent only registers listeners, which read activity when clicked, so activity can
         // be assigned after them.
         initView();
         initEvent();
        activity = (MainActivity) getActivity();
        // Starting bar state of 70% and its colour; relodeView sets the real percentage only when
        // a goal exists, so without a goal the bar keeps these values.
        activityControl.percent(0.7f);
        activityControl.setLineBg(R.drawable.red_left_arc_shape);
        GradientDrawable gradientDrawable = (GradientDrawable) activityControl.getWeightLine1().getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.food_color));
        loadActivitys= new ArrayList<>();
        // The swipe layout's own load-more is turned off because paging comes from the adapter's
        // load-more, which the outer scroll view triggers.
        swipe_refresh.setLoadMore(false);
        swipe_refresh.setHeaderView(createHeaderView());
        // Both parents can be null; dashboardFragment is the grandparent and stays null when there
        // is no DetailedDataFragment parent.
        detailedDataFragment =(DetailedDataFragment) getParentFragment();
        if (detailedDataFragment != null){
            dashboardFragment =(DashboardFragment) detailedDataFragment.getParentFragment();
        }


        swipe_refresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh resets the page and empties the adapter before syncing, so the
                // reload started below refills history from page 0 without duplicate rows.
                freshText.setText(getString(R.string.tracking_data_loading));

                pageNo = 0;
                if (multiItemAdapter != null) {
                    multiItemAdapter.reMoveAll();
                    multiItemAdapter.notifyDataSetChanged();
                }
                // initFit is called only on API 28 (P) or newer and only when the grandparent
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && dashboardFragment !=null){
                    dashboardFragment.initFit();
                }

                // Looks up new pedometer records for an MTUser whose id is set to "0". If any
                // exist, the dashboard's post runner is started; otherwise the parent fragment
                // fetches activities.
                MTUser mtUser = new MTUser();
                mtUser.setIdUser("0");
                ArrayList<MTPedometer>newPeds = MTPedometerDAO.getNewPedometersForUser(activity, mtUser);

                activityHandlder.sendEmptyMessageDelayed(0, 10000);
                if (newPeds!= null && newPeds.size()>0){
                    if (dashboardFragment !=null){
                        dashboardFragment.postPedometerRunner();
                    }
                }else {
                    if (detailedDataFragment != null){
                        detailedDataFragment.getActivitys();
                    }
                }

                // relodeView runs one second later whatever the sync outcome, so the screen shows
                // the local data that exists at that moment; the ten-second message above is what
                // ends the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relodeView();
                    }
                },1000);

            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                // enable reports whether releasing now would refresh, so the header text switches
                // between the release prompt and the pull prompt.
                freshText.setText(enable ? getString(R.string.tracking_data_release):getString(R.string.tracking_data_pull));
            }
        });

        // Vertical scrolling is disabled because the history list sits inside MyScrollView, which
        // scrolls instead. Exceptions thrown during layout or measure are logged and swallowed
        // instead of propagating, so a mismatch between adapter data and laid-out children does
        // not crash the screen.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
            
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "IndexOutOfBoundsException in RecyclerView layout", e);
                }
            }
            
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                try {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                } catch (Exception e) {
                    Log.e(TAG, "RecyclerView measure error", e);
                }
            }
        };

        activityHistoryList.setLayoutManager(layoutManager);
        activityHistoryList.setHasFixedSize(false);
        activityHistoryList.setNestedScrollingEnabled(false);
        
        // Forces wrap_content so the list grows with its rows inside the scroll view instead of
        // keeping a fixed height.
        ViewGroup.LayoutParams params = activityHistoryList.getLayoutParams();
        if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            activityHistoryList.setLayoutParams(params);
        }
        
        // Added only when no decoration exists, so repeated initialisation does not stack several
        // 8-pixel bottom gaps under each row.
        if (activityHistoryList.getItemDecorationCount() == 0) {
            activityHistoryList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = 8;
                }
            });
        }


        if (multiItemAdapter == null){
            multiItemAdapter= new BaseMultiItemAdapter<MTPedometer>(getActivity(),loadActivitys) {
                @Override
                protected void convert(BaseViewHolder viewHolder, MTPedometer item) {
                    // Rows are bound by the itemType stored on each MTPedometer; a record carrying
                    // any other value falls through the switch and keeps whatever the recycled
                    // view showed.
                    switch (item.itemType){
                        case actityType:
                            // The unit label is lower-cased with the app's current locale,
                            // matching the top card.
                            String units1 = getResources().getString(R.string.tracking_activity_unit).toLowerCase(MTUtils.getCurrentLocale(activity));
                            viewHolder.setText(R.id.activity_history_unit,units1);
                            viewHolder.setText(R.id.activity_history_value,item.getStep()+"");
                            // The date is split on "-" and the first three parts are reversed into
                            // day/month/year with slashes, the dd/MM/yyyy form nowDay uses. A date
                            // without a dash gives null, which never equals nowDay, so the label
                            // falls through to the long form.
                            String cookDate;
                            if (item.getDate()!= null && item.getDate().contains("-")){
                                String[] dateStrs = item.getDate().split("-");
                                 cookDate = dateStrs[2]+"/"+dateStrs[1]+"/"+dateStrs[0];
                            }else {
                                cookDate = null;
                            }

                            // The badge shows only when a goal exists and the steps reach it; for
                            // example a 10000 goal with 10000 steps shows it, and 9999 steps hides
                            // it.
                            if (targetValue !=0 && item.getStep() >= targetValue){
                                viewHolder.setVisible(R.id.complete_target_img,true);
                            }else {
                                viewHolder.setVisible(R.id.complete_target_img,false);
                            }


                            // Today and yesterday get fixed labels; any other day takes its first
                            // ten characters through MTUtils.getEnglishDate and
                            // getDateByEnglishDate and shows the result with dashes turned into
                            // spaces.
                            if (nowDay.equals(cookDate)){
                                viewHolder.setText(R.id.activity_history_day,R.string.tracking_activity_history_today);
                            }else if(MTUtils.getYesterday().equals(cookDate)){
                                viewHolder.setText(R.id.activity_history_day,R.string.tracking_activity_history_yesterday);
                            }else if(item.getDate() != null && item.getDate().length()>=10){
                                String historyDate = MTUtils.getEnglishDate(item.getDate().substring(0,10).trim());
                                String day = MTUtils.getDateByEnglishDate(historyDate);
                                viewHolder.setText(R.id.activity_history_day,day.replace("-", " "));
                            }
                            // One source value gets a fixed text. Otherwise the time comes from
                            // maxdate, from index 11 to three characters before the end, so a
                            // value shaped like "yyyy-MM-dd HH:mm:ss" (19 characters) yields
                            // characters 11 to 16, "HH:mm"; values of 16 characters or fewer leave
                            // the field untouched.
                            if ("HealthConnet".equals(item.getSource())){
                                viewHolder.setText(R.id.activity_history_time,R.string.google_data_tracking1);
                            }else if (item.getMaxdate() != null && item.getMaxdate().length()>16){
                                viewHolder.setText(R.id.activity_history_time,item.getMaxdate().substring(11,item.getMaxdate().length()-3).trim());
                            }
                            // Three known source strings each get an icon; any other non-empty
                            // source, and an empty or null one, hide the icon.
                            if (item.getSource() != null && !"".equals(item.getSource())){
                                viewHolder.setVisible(R.id.source_img,true);
                                if ("AppleHealth".equals(item.getSource())){
                                    viewHolder.setImageResource(R.id.source_img,R.drawable.apple_health);
                                }else if ("GoogleFit".equals(item.getSource())){
                                    viewHolder.setImageResource(R.id.source_img,R.drawable.googlefit);
                                }else if ("HealthConnet".equals(item.getSource())){
                                    viewHolder.setImageResource(R.id.source_img,R.drawable.health_connect_icon);
                                }else {
                                    viewHolder.setVisible(R.id.source_img,false);
                                }
                            }else {
                                viewHolder.setVisible(R.id.source_img,false);
                            }
                            

                            // The nested workout list gets its layout manager, fixed size and own
                            // view pool only once per view holder. Later binds reuse the adapter
                            // through setData instead of building a new one, and a record without
                            // workouts clears the adapter so a recycled row does not show the
                            // previous day's workouts.
                            if (item.getSports() != null && item.getSports().size()>0){

                                RecyclerView itemRecyclerView = (RecyclerView) viewHolder.getView(R.id.activity_history_item_list);


                                if (itemRecyclerView.getLayoutManager() == null) {
                                    itemRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                    itemRecyclerView.setHasFixedSize(true);
                                    itemRecyclerView.setNestedScrollingEnabled(false);
                                    itemRecyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
                                }
                                
                                BaseRecyclerAdapter existingAdapter = (BaseRecyclerAdapter) itemRecyclerView.getAdapter();
                                if (existingAdapter != null) {
                                    existingAdapter.setData(item.getSports());
                                    existingAdapter.notifyDataSetChanged();
                                } else {
                                    BaseRecyclerAdapter itemAdapter = createOptimizedSportsAdapter(item.getSports());
                                    itemRecyclerView.setAdapter(itemAdapter);
                                }
                            }else {
                                ((RecyclerView) viewHolder.getView(R.id.activity_history_item_list)).setAdapter(null);
                            }
                            LinearLayout linearLayout = (LinearLayout) viewHolder.getView(R.id.activity_history_detailed);
                            LinearLayout activityLayout = (LinearLayout) viewHolder.getView(R.id.activity_history_chart_layout);
                            // The active-time section is hidden when uptime is 0; uptime is set
                            // from the day's workouts, so days without timed workouts show no
                            // time.
                            if (item.getUptime() ==0){
                                viewHolder.setVisible(R.id.history_time_layout,false);
                            }else {
                                viewHolder.setVisible(R.id.history_time_layout,true);
                            }
                            // Uptime is in minutes: 125.0 gives hour 2 and minute 5, shown as
                            // "2h05min". Distance is divided by 1000 and shown with two decimals,
                            // so 3456 becomes "3.46 km". With both calories and distance at zero,
                            // dashes are shown instead.
                            if (item.getCalories() > 0|| item.getDistance()>0){
                                viewHolder.setText(R.id.activity_history_calories_value, (int)item.getCalories()+" "+getString(R.string.kcal));
                                if (item.getUptime() >0){
                                    int hour = (int) (item.getUptime()/60);
                                    int minute = (int) (item.getUptime() -(hour*60));
                                    if (minute >9){
                                        viewHolder.setText(R.id.activity_history_time_value,hour+"h"+minute+"min");
                                    }else {
                                        viewHolder.setText(R.id.activity_history_time_value,hour+"h"+"0"+minute+"min");
                                    }
                                }else {
                                    viewHolder.setText(R.id.activity_history_time_value,"-");
                                }
                                viewHolder.setText(R.id.activity_history_distance_value, String.format(Locale.ENGLISH,"%.2f",item.getDistance()/1000.0)+" "+getString(R.string.km));
                            }else {
                                viewHolder.setText(R.id.activity_history_calories_value,"-"+" "+getString(R.string.kcal));
                                viewHolder.setText(R.id.activity_history_distance_value,"-"+" "+getString(R.string.km));
                            }
                            // Both the time area and the value area toggle the detail and chart
                            // sections together, so the two always share one visibility; taps do
                            // nothing while dataCount is 0.
                            viewHolder.setOnClickListener(R.id.activity_history_time_layout, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataCount >0){
                                        if (linearLayout.getVisibility() == View.GONE){
                                            linearLayout.setVisibility(View.VISIBLE);
                                            activityLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            linearLayout.setVisibility(View.GONE);
                                            activityLayout.setVisibility(View.GONE);
                                        }
                                    }

                                }
                            });

                            viewHolder.setOnClickListener(R.id.activity_history_value_layout, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataCount >0){
                                        if (linearLayout.getVisibility() == View.GONE){
                                            linearLayout.setVisibility(View.VISIBLE);
                                            activityLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            linearLayout.setVisibility(View.GONE);
                                            activityLayout.setVisibility(View.GONE);
                                        }
                                    }

                                }
                            });

                            viewHolder.setOnClickListener(R.id.activity_history_chart_layout, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opening the chart hides the grandparent fragment before
                                    // pushing ActivityChartFragment with the row's day at
                                    // midnight; unlike the menu tap, this does not check
                                    // dataCount.
                                    shareDay = MTUtils.getEnglishDate(item.getDate().substring(0,10).trim())+" 00:00:00";
                                    activity.HideFragment(getParentFragment().getParentFragment());
                                    ActivityChartFragment fragment = new ActivityChartFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("SHAREDAY",shareDay);
                                    fragment.setArguments(bundle);
                                    activity.goFragment(fragment);
                                }
                            });
                            viewHolder.setOnClickListener(R.id.activity_history_img, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(dataCount >0){
                                        // indexOf finds the row by equality, so with equal records
                                        // the first match's position is stored. The false flag
                                        // keeps the delete entry in the menu.
                                        positionId = loadActivitys.indexOf(item);
                                        shareDay = MTUtils.getEnglishDate(item.getDate().substring(0,10).trim())+" 00:00:00";
                                        deletePedometer = item;
                                        showShareDialog(false);
                                    }


                                }
                            });
                            break;
                        case sportType:
                            // Sport rows build a new layout manager and adapter on every bind,
                            // unlike activity rows, which reuse theirs.
                            if (item.getSports() != null && item.getSports().size()>0){
                                RecyclerView sportList  = (RecyclerView) viewHolder.getView(R.id.activity_history_sport_list);
                                sportList.setLayoutManager(new LinearLayoutManager(activity));
                                sportList.setHasFixedSize(true);
                                String cookDate1;
                                if (item.getDate()!= null && item.getDate().contains("-")){
                                    String[] dateStrs = item.getDate().split("-");
                                    cookDate1 = dateStrs[2]+"/"+dateStrs[1]+"/"+dateStrs[0];
                                }else {
                                    cookDate1 = null;
                                }
                                BaseRecyclerAdapter recyclerAdapter   =new BaseRecyclerAdapter(getActivity(),item.getSports(),R.layout.sport_item) {
                                    @Override
                                    protected void convert(BaseViewHolder sportHolder, Object o) {
                                        sportHolder.setVisible(R.id.sport_top_line,false);
                                        sportHolder.setVisible(R.id.sport_bottom_line,true);
                                        final MTSportsEntity sport = (MTSportsEntity) o;
                                        // In these rows the sport_name field shows the row's day
                                        // label, not the sport, using the same
                                        // today/yesterday/long-date rules as activity rows.
                                        if (nowDay.equals(cookDate1)){
                                            sportHolder.setText(R.id.sport_name,R.string.tracking_activity_history_today);
                                        }else if(MTUtils.getYesterday().equals(cookDate1)){
                                            sportHolder.setText(R.id.sport_name,R.string.tracking_activity_history_yesterday);
                                        }else if(item.getDate() != null && item.getDate().length()>=10){
                                            String historyDate = MTUtils.getEnglishDate(item.getDate().substring(0,10).trim());
                                            String day = MTUtils.getDateByEnglishDate(historyDate);
                                            sportHolder.setText(R.id.sport_name,day.replace("-", " "));
                                        }
                                        // Each mode is matched either by the PedometerSportsType
                                        // constant name or by its numeric sport mode as text. The
                                        // checks are separate ifs, not else-ifs, so a later match
                                        // replaces an earlier icon, and a mode matching none
                                        // leaves the icon unchanged.
                                        if ( sport.getSportsMode().equals(PedometerSportsType.BASKETBALL.name()) || sport.getSportsMode().equals(PedometerSportsType.BASKETBALL.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.basketball);
                                        }

                                        if ( sport.getSportsMode().equals(PedometerSportsType.BADMINTON.name()) || sport.getSportsMode().equals(PedometerSportsType.BADMINTON.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.badminton);
                                        }

                                        // The run mode uses the indoor icon when there are no
                                        // paces or the time is 0, and the outdoor icon only when
                                        // paces exist with a non-zero time.
                                        if (sport.getSportsMode().equals(PedometerSportsType.RUNNABLE_NEW.name()) || sport.getSportsMode().equals(PedometerSportsType.RUNNABLE_NEW.getSportMode()+"")){
                                            if (sport.getPaces() != null){
                                                if (sport.getTime() == 0){
                                                    sportHolder.setImageResource(R.id.sport_img,R.drawable.indoor_run);
                                                }else {
                                                    sportHolder.setImageResource(R.id.sport_img,R.drawable.run_ning);
                                                }
                                            }else {
                                                sportHolder.setImageResource(R.id.sport_img,R.drawable.indoor_run);
                                            }
                                        }
                                        if ( sport.getSportsMode().equals(PedometerSportsType.CYCLING.name()) || sport.getSportsMode().equals(PedometerSportsType.CYCLING.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.cycling);
                                        }
                                        if ( sport.getSportsMode().equals(PedometerSportsType.WALKING.name()) || sport.getSportsMode().equals(PedometerSportsType.WALKING.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.walk_ing);
                                        }
                                        if ( sport.getSportsMode().equals(PedometerSportsType.SWIMMING.name()) || sport.getSportsMode().equals(PedometerSportsType.SWIMMING.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.swimm_ing);
                                        }

                                        if ( sport.getSportsMode().equals(PedometerSportsType.RUNNING.name()) || sport.getSportsMode().equals(PedometerSportsType.RUNNING.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.crosstrainer);
                                        }
                                        if ( sport.getSportsMode().equals(PedometerSportsType.FOOTBALL.name()) || sport.getSportsMode().equals(PedometerSportsType.FOOTBALL.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.football);
                                        }

                                        if ( sport.getSportsMode().equals(PedometerSportsType.PING_PONG.name()) || sport.getSportsMode().equals(PedometerSportsType.PING_PONG.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.pingpong);
                                        }

                                        if ( sport.getSportsMode().equals(PedometerSportsType.VOLLEYBALL.name()) || sport.getSportsMode().equals(PedometerSportsType.VOLLEYBALL.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.volleyball);
                                        }

                                        if ( sport.getSportsMode().equals(PedometerSportsType.YOGA.name()) || sport.getSportsMode().equals(PedometerSportsType.YOGA.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.yoga);
                                        }

                                        if ( sport.getSportsMode().equals(PedometerSportsType.BODY_BUILDING.name()) || sport.getSportsMode().equals(PedometerSportsType.BODY_BUILDING.getSportMode()+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.gym_simple);
                                        }

                                        // Custom modes match case-insensitively by key or by the
                                        // key's sportName index plus 21 as text, so "21" selects
                                        // the "bad" icon.
                                        if ( sport.getSportsMode().equalsIgnoreCase("bad") ||sport.getSportsMode().equals((sportName.indexOf("bad")+21)+"") ){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.bad);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("basket") || sport.getSportsMode().equals((sportName.indexOf("basket")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.basket);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("boxe") || sport.getSportsMode().equals((sportName.indexOf("boxe")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.boxe);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("running") || sport.getSportsMode().equals((sportName.indexOf("running")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.running);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("fitness") || sport.getSportsMode().equals((sportName.indexOf("fitness")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.fitness);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("soccer") || sport.getSportsMode().equals((sportName.indexOf("soccer")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.soccer);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("hand") || sport.getSportsMode().equals((sportName.indexOf("hand")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.hand);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("homeTrainer") || sport.getSportsMode().equals((sportName.indexOf("homeTrainer")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.hometrainer);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("walking") || sport.getSportsMode().equals((sportName.indexOf("walking")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.walking);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("swimming") || sport.getSportsMode().equals((sportName.indexOf("swimming")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.swimming);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("rameur") || sport.getSportsMode().equals((sportName.indexOf("rameur")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.rameur);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("rando") || sport.getSportsMode().equals((sportName.indexOf("rando")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.rando);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("rugby") || sport.getSportsMode().equals((sportName.indexOf("rugby")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.rugby);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("indoor run") || sport.getSportsMode().equals((sportName.indexOf("indoor run")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.indoorrun);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("tennis") || sport.getSportsMode().equals((sportName.indexOf("tennis")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.tennis);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("tabletennis") || sport.getSportsMode().equals((sportName.indexOf("tabletennis")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.tabletennis);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("biking") || sport.getSportsMode().equals((sportName.indexOf("biking")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.biking);
                                        }
                                        if ( sport.getSportsMode().equalsIgnoreCase("volley") || sport.getSportsMode().equals((sportName.indexOf("volley")+21)+"")){
                                            sportHolder.setImageResource(R.id.sport_img,R.drawable.volley);
                                        }
                                        // When the text from MTUtils.removePiontZero still
                                        // contains a decimal point, it is re-parsed and shown with
                                        // one decimal, so "12.345" appears as "12.3"; whole
                                        // numbers are shown as returned.
                                        String calories1 = MTUtils.removePiontZero(sport.getTotalCalories());
                                        if (calories1.contains(".")){
                                            sportHolder.setText(R.id.sport_kcal, String.format(Locale.ENGLISH,"%.1f",Float.valueOf(calories1))+" ");
                                        }else {
                                            sportHolder.setText(R.id.sport_kcal, calories1+" ");
                                        }
                                        sportHolder.setText(R.id.sport_kcal_unit, R.string.kcal);
                                        // Replacing the layout params sets a 21 dp right margin on
                                        // the calorie block, converted to pixels by
                                        // MTUtils.getValueInDP.
                                        RelativeLayout kcal_layout = (RelativeLayout) sportHolder.getView(R.id.sport_kcal_layout);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                        params.rightMargin= MTUtils.getValueInDP(activity,21);
                                        kcal_layout.setLayoutParams(params);
                                        // Both timestamps must have at least 16 characters; five
                                        // characters after the first space are taken from each, so
                                        // "yyyy-MM-dd HH:mm:ss" gives "HH:mm", and start and end
                                        // are joined as "start-end".
                                        if (sport.getStartUTC().length()>=16 && sport.getEndUTC().length()>=16){
                                            int temp1 = sport.getStartUTC().indexOf(" ");
                                            int temp2 = sport.getEndUTC().indexOf(" ");
                                            String times = sport.getStartUTC().substring(temp1+1,temp1+6)+"-"+sport.getEndUTC().substring(temp2+1,temp2+6);
                                            sportHolder.setText(R.id.sport_time,times);
                                        }
                                        sportHolder.setVisible(R.id.sport_kcal_next,false);
                                    }
                                };
                                recyclerAdapter.openLoadAnimation(false);
                                sportList.setAdapter(recyclerAdapter);
                            }

                            // The sport row summary uses the record's calories and uptime only;
                            // with calories at 0, both fields show dashes even when uptime is set.
                            if (item.getCalories() >0 ){
                                viewHolder.setText(R.id.activity_history_sport_kcal_value,(int)item.getCalories()+" "+getString(R.string.kcal));
                                if (item.getUptime() >0){
                                    int tmp = (int)(item.getUptime()/60);
                                    int min = (int)(item.getUptime() -tmp*60);
                                    if (min >9){
                                        viewHolder.setText(R.id.activity_history_sport_time_value,tmp+"h"+min+"min");
                                    }else {
                                        viewHolder.setText(R.id.activity_history_sport_time_value,tmp+"h"+"0"+min+"min");
                                    }
                                }else {
                                    viewHolder.setText(R.id.activity_history_sport_time_value,"-");
                                }
                            }else {
                                viewHolder.setText(R.id.activity_history_sport_kcal_value,"-"+" "+getString(R.string.kcal));
                                viewHolder.setText(R.id.activity_history_sport_time_value,"-");
                            }
                            break;

                    }

                }

                @Override
                protected void addItemLayout() {
                    // Registers which layout each row type inflates; convert switches on the same
                    // two keys.
                    addItemType(sportType, R.layout.activity_history_sport_item);
                    addItemType(actityType, R.layout.activity_history_item);
                }
            };

            
        }

        multiItemAdapter.openLoadAnimation(false);
        // CUSTOM load type lets this fragment decide when loading starts, through openLoadingMore
        // from the scroll listener.
        multiItemAdapter.setLoadMoreType(LoadType.CUSTOM);

        // The adapter is attached in a later main-thread message, after the layout settings above
        // have been applied.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                activityHistoryList.setAdapter(multiItemAdapter);
            }
        });

        activityHistoryList.setFocusable(false);

        multiItemAdapter.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                activityHistoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        // Counts activity rows already loaded and compares them with dataCount:
                        // with dataCount 10, loading stops once 9 or more activity rows are
                        // present and the no-more footer is added.
                        int count =0;
                        List<MTPedometer> list = multiItemAdapter.getData();
                        for (MTPedometer item : list) {
                            if (item.itemType == actityType) {
                                count = count + 1;
                            }
                        }
                        Log.w("run: ", count + "---->" + dataCount);
                        if (count >= dataCount-1) {
                            multiItemAdapter.notifyDataChangeAfterLoadMore(false);
                            multiItemAdapter.addNoMoreView();
                        } else {

                            // Otherwise the page index moves on, loading-more is switched off so
                            // the end of the scroll cannot fire again, and after DELAY_MILLIS the
                            // next page is scheduled. notifyDataChangeAfterLoadMore runs right
                            // after scheduling, while the rows themselves arrive later through
                            // finalizeDataUpdate.
                            pageNo = pageNo + 1;
                            multiItemAdapter.openLoadingMore(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreDate();
                                    multiItemAdapter.notifyDataChangeAfterLoadMore(false);
                                }
                            }, DELAY_MILLIS);
                        }
                    }
                });

            }
        });

        myScrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollToEnd() {
                if (dataCount >0){
                    multiItemAdapter.openLoadingMore(true);
                }

            }

            @Override
            public void onScrollToStart() {

            }
        });
        // First fill of the screen once all listeners and the adapter are in place.
        relodeView();
    }

    private void initEvent() {
        // The header menu opens with the top card's day and record; the true flag leaves the
        // delete entry out of the sheet.
        activityImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataCount >0){
                    shareDay = topDay;
                    deletePedometer = topPedometer;
                    showShareDialog(true);
                }

            }
        });

        activityChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chart for topDay only when data exists, then scrolls the outer view
                // back to the top so the screen starts at the top when shown again.
                if(dataCount >0){
                    shareDay = topDay;
                    activity.HideFragment(getParentFragment().getParentFragment());
                    ActivityChartFragment fragment = new ActivityChartFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("SHAREDAY",shareDay);
                    fragment.setArguments(bundle);
                    activity.goFragment(fragment);
                    myScrollView.scrollTo(0,0);
                }

            }
        });

        activityAddBracelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coarse location is checked before pairing. When granted, the grandparent is
                // hidden and bracelet selection is pushed; after a denial, with or without "don't
                // ask again", LocationPermissionFragment is pushed without hiding the grandparent.
                PermissionUtils.checkPermission(activity, "android.permission.ACCESS_COARSE_LOCATION", new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        activity.HideFragment(getParentFragment().getParentFragment());
                        SelectBraceletFragment fragment =new SelectBraceletFragment();
                        activity.goFragment(fragment);
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        LocationPermissionFragment fragment =new LocationPermissionFragment();
                        activity.goFragment(fragment);

                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        LocationPermissionFragment fragment =new LocationPermissionFragment();
                        activity.goFragment(fragment);

                    }
                });

            }
        });

        activityDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The web view gets one of two fixed page addresses in its "content" extra, chosen
                // by MTUtils.IsFrance.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content","https://www.brand.example/fr/bracelet-activite");
                }else {
                    intent.putExtra("content","https://www.brand.example/en/activity-tracker ");
                }

                startActivity(intent);
            }
        });

        noTargetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The goal screen is pushed before the grandparent is hidden; the menu's goal
                // entry uses the same order.
                ChangeStepGoalFragment fragment = new ChangeStepGoalFragment();
                activity.goFragment(fragment);
                activity.HideFragment(getParentFragment().getParentFragment());
            }
        });
    }

    /**
     * Fills the custom sport keys, whose positions define the +21 numeric codes, then binds every
     * view from mRootView; it must run before any code that touches those fields.
     */
    private void initView() {
        sportName.add("bad");
        sportName.add("basket");
        sportName.add("boxe");
        sportName.add("running");
        sportName.add("fitness");
        sportName.add("soccer");
        sportName.add("hand");
        sportName.add("homeTrainer");
        sportName.add("walking");
        sportName.add("swimming");
        sportName.add("rameur");
        sportName.add("rando");
        sportName.add("rugby");
        sportName.add("indoor run");
        sportName.add("tennis");
        sportName.add("tabletennis");
        sportName.add("biking");
        sportName.add("volley");
        swipe_refresh = (SuperSwipeRefreshLayout)mRootView.findViewById(R.id.swipe_refresh);
        myScrollView = (MyScrollView) mRootView.findViewById(R.id.myScrollView);
        activityNodataLayout = (LinearLayout)mRootView.findViewById(R.id.activity_nodata_layout);
        activityNodataTitle = (TextView) mRootView.findViewById( R.id.activity_nodata_title);
        activityNodataText = (TextView) mRootView.findViewById(R.id.activity_nodata_text);
        activityAddBracelet = (TextView) mRootView.findViewById(R.id.activity_add_bracelet);
        activityDiscover = (TextView) mRootView.findViewById(R.id.activity_discover);
        activityDataLayout = (LinearLayout)mRootView.findViewById(R.id.activity_data_layout);
        activityTopView = (LinearLayout)mRootView.findViewById(R.id.activity_top_view);
        activityDay = (TextView)mRootView.findViewById(R.id.activity_day);
        activitySource = (ImageView) mRootView.findViewById(R.id.activity_source);
        activityTime = (TextView)mRootView.findViewById(R.id.activity_time);
        activityImg = (ImageView)mRootView.findViewById(R.id.activity_img);
        activityValue = (TextView)mRootView.findViewById(R.id.activity_value);
        activityUnit = (TextView)mRootView.findViewById(R.id.activity_unit);
        activityTargetLayout = (LinearLayout) mRootView.findViewById(R.id.activity_target_layout);
        activityCompleteImg = (ImageView)mRootView.findViewById(R.id.activity_complete_img);
        activityGoal = (TextView)mRootView.findViewById(R.id.activity_goal);
        activityGoalVale = (TextView)mRootView.findViewById(R.id.activity_goal_vale);
        activityGoalUnit = (TextView)mRootView.findViewById(R.id.activity_goal_unit);
        activityControl = (WeightControlView) mRootView.findViewById(R.id.activity_control);
        activityLostValue = (TextView)mRootView.findViewById(R.id.activity_lost_value);
        noTargetBtn = (TextView) mRootView.findViewById(R.id.no_target_btn);
        activityCalorieValue = (TextView)mRootView.findViewById(R.id.activity_calorie_value);
        activityTimeLayout = (LinearLayout)mRootView.findViewById(R.id.activity_time_layout);
        activityTimeValue = (TextView)mRootView.findViewById(R.id.activity_time_value);
        activityDistanceValue = (TextView)mRootView.findViewById(R.id.activity_distance_value);
        activityChartLayout = (LinearLayout)mRootView.findViewById(R.id.activity_chart_layout);
        activityChartList = (RecyclerView)mRootView.findViewById(R.id.activity_chart_list);
        activityHistoryList = (RecyclerView)mRootView.findViewById(R.id.activity_history_list);
    }

    private View createHeaderView() {
        // Inflates the pull header and keeps its text view in freshText, which the refresh
        // listener updates; it must run before the first pull.
        View headView = LayoutInflater.from(swipe_refresh.getContext()).inflate(R.layout.fresh_head, null);
        freshText = (TextView) headView.findViewById(R.id.fresh_text);
        freshText.setText(R.string.tracking_data_pull);
        return headView;
    }

    /**
     * Builds the action sheet in a fixed order of goal, chart, share and, when check is false,
     * delete. onItemClick dispatches on that position, so the list order and the switch cases must
     * change together.
     */
    private void showShareDialog(boolean check) {
        View chartPopView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        databottomSheetDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);

        // Margins are raw pixel values, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 32;
        params.leftMargin = 32;
        params.bottomMargin = 8;
        params.topMargin = 8;
        RecyclerView recyclerView = (RecyclerView) chartPopView.findViewById(R.id.alarm_popu_list);

        recyclerView.setLayoutParams(params);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<Map<String, Integer>> items = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        map.put("img", R.drawable.target);
        map.put("content", R.string.tracking_activity_target_set);
        items.add(map);

        Map<String, Integer> map1 = new HashMap<>();
        map1.put("img", R.mipmap.chart_gray_icon);
        map1.put("content", R.string.tracking_activity_display);
        items.add(map1);

        Map<String, Integer> map2 = new HashMap<>();
        map2.put("img", R.mipmap.share_icon);
        map2.put("content", R.string.tracking_activity_share);
        items.add(map2);

        if (!check){
            Map<String, Integer> map3 = new HashMap<>();
            map3.put("img", R.mipmap.delete_icon);
            map3.put("content", R.string.tracking_activity_history_delete);
            items.add(map3);
        }

        BaseRecyclerAdapter mAdapter = new BaseRecyclerAdapter(getActivity(),items,R.layout.detailed_popu_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object o) {
                // Each entry maps "img" to a drawable id and "content" to a string id, both bound
                // as resources.
                Map<String, Integer> item = (Map<String, Integer>) o;
                helper.setImageResource(R.id.detailed_popu_img, item.get("img"));
                helper.setText(R.id.detailed_popu_text, item.get("content").intValue());
            }
        };
        mAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (position){
                    // Goal change pushes ChangeStepGoalFragment, hides the grandparent and closes
                    // the sheet.
                    case 0:
                        activity.goFragment(new ChangeStepGoalFragment());
                        activity.HideFragment(getParentFragment().getParentFragment());
                        databottomSheetDialog.dismiss();
                        break;

                    case 1:
                        // Chart opens for the current shareDay, set before the sheet was shown.
                        activity.HideFragment(getParentFragment().getParentFragment());
                        ActivityChartFragment fragment = new ActivityChartFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("SHAREDAY",shareDay);
                        fragment.setArguments(bundle);
                        activity.goFragment(fragment);
                        databottomSheetDialog.dismiss();
                        break;
                    case 2:
                        // For a history row, the matching child view has its detail and chart
                        // sections expanded, and the capture waits 500 ms so the screenshot
                        // includes them. For the header, or when no row is selected, the top card
                        // view is captured directly.
                        if(positionId != -1 && !check){
                            if (multiItemAdapter != null && loadActivitys != null){
                                
                                LinearLayout view = (LinearLayout) activityHistoryList.getChildAt(positionId);
                                LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.activity_history_share_layout);
                                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.activity_history_detailed);
                                LinearLayout activityLayout = (LinearLayout) view.findViewById(R.id.activity_history_chart_layout);
                                activityLayout.setVisibility(View.VISIBLE);
                                linearLayout.setVisibility(View.VISIBLE);
                                activityHistoryList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareData(shareLayout);
                                    }
                                }, 500);
                            }
                            

                        }else{
                            shareData(activityTopView);
                        }
                        databottomSheetDialog.dismiss();
                        break;
                    case 3:
                        // Delete leaves the sheet open; the confirmation dialog's buttons close
                        // it.
                        showDeleteDialog();

                        break;
                    default:
                        // Only four entries exist, so any other position means the list and this
                        // switch no longer match.
                        throw new IllegalStateException("Unexpected value: " + position);
                }
            }
        });
        mAdapter.openLoadAnimation(false);
        recyclerView.setAdapter(mAdapter);

        databottomSheetDialog.setContentView(chartPopView);
        databottomSheetDialog.show();

    }
    private void showDeleteDialog() {
        // The dialog is built only on first use and kept in deleteDialog, and the isShowing check
        // keeps a second tap from showing it twice. Cancel closes the dialog and the sheet;
        // confirm does the same and then starts deleteActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_date_dialog, null);
        TextView deleteCancle = (TextView) dialogView.findViewById(R.id.delete_dialog_cancle);
        TextView deleteComfirm = (TextView) dialogView.findViewById(R.id.delete_dialog_confirm);
        builder.setView(dialogView);
        deleteCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                databottomSheetDialog.dismiss();
            }
        });
        deleteComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                databottomSheetDialog.dismiss();
                deleteActivity();


            }
        });
        if (deleteDialog == null){
            deleteDialog = builder.create();
        }
        if (!deleteDialog.isShowing()){
            deleteDialog.show();
        }


    }

    private void shareData(View view) {
        // Without write permission nothing happens. Otherwise the view is drawn into a bitmap,
        // which MTUtils.sendScreenshot wraps with a null file path and the user's mail into an
        // intent opened through a chooser.
        boolean hasPermission = checkWritePermission(activity);
        if (hasPermission){
            Bitmap bitmap = createViewBitmap(view);
            String filePath = null;
            Intent intent = MTUtils.sendScreenshot(activity, filePath,null, activity.mtUser.getMail(),bitmap);
            startActivity(Intent.createChooser(intent,"share to"));
        }
    }


    /**
     * Grandparent of this fragment, found during initialisation; it is null when the fragment is
     * not nested two levels deep.
     */
    DashboardFragment dashboardFragment;
    
    /**
     * 刷新活动数据视图
     */
    public synchronized void relodeView() {
        // synchronized keeps two calls, such as the delayed refresh and the post-delete reload,
        // from filling the screen at the same time. The FRANCE locale only fixes the dd/MM/yyyy
        // pattern used for nowDay, against which row and card dates are compared.
        long startTime = System.currentTimeMillis();
        layoutCount++;
        Log.d(TAG, "relodeView started - layoutCount: " + layoutCount);
        lastptime = 0;
        Date date = new Date();
        SimpleDateFormat TimeFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        nowDay = TimeFormat.format(date);
        // Everything that needs resources or the host activity runs only while the fragment is
        // attached; otherwise only the timing is logged.
        if (isAdded()){
            pageNo = 0;
            sportsEntityArrayList = MTWorkoutDAO.getSportsForUser(activity,activity.mtUser);
            binded = MTDeviceDAO.getDeviceWithDeviceType(activity,"04");
            
            // The most recent record decides the screen: the data layout appears only when it has
            // more than zero steps, otherwise the empty state below is shown.
            MTPedometer pedometerToday = MTPedometerDAO.getLastFormWithIdUser(activity,activity.mtUser);
            if (pedometerToday != null && pedometerToday.getStep() >0 ){
                activityDataLayout.setVisibility(View.VISIBLE);
                activityNodataLayout.setVisibility(View.GONE);
                activityDataLayout.setAlpha(1);
            
                if (pedometerToday != null){
                    String units = getResources().getString(R.string.tracking_activity_unit).toLowerCase(MTUtils.getCurrentLocale(activity));
                    activityUnit.setText(units);
                    activityValue.setText(pedometerToday.getStep()+"");
                    activityCalorieValue.setText((int)pedometerToday.getCalories()+" "+getString(R.string.kcal));
                    activityDistanceValue.setText(String.format(Locale.ENGLISH,"%.2f",pedometerToday.getDistance()/1000.0)+" "+getString(R.string.km));
                    // getFormatDate is compared with nowDay and yesterday. Other days use the
                    // first eleven date characters through MTUtils.getDateByEnglishDate, with
                    // dashes turned into spaces.
                    if (nowDay.equals(pedometerToday.getFormatDate())){
                        activityDay.setText(R.string.tracking_activity_today);
                    }else if(MTUtils.getYesterday().equals(pedometerToday.getFormatDate())){
                        activityDay.setText(R.string.tracking_activity_yesterday);
                    }else if(pedometerToday.getDate() != null && pedometerToday.getDate().length()>=11){
                        String day = MTUtils.getDateByEnglishDate(pedometerToday.getDate().substring(0,11).trim());
                        activityDay.setText(day.replace("-", " "));
                    }
                    // The time text drops the first 12 and last 3 characters of the date; one
                    // source value gets a last-sync prefix.
                    if (pedometerToday.getDate() != null && pedometerToday.getDate().length()>=11){
                        if ("HealthConnet".equals(pedometerToday.getSource())){
                            activityTime.setText(getString(R.string.last_sync)+pedometerToday.getDate().substring(12,pedometerToday.getDate().length()-3).trim());
                        }else {
                            activityTime.setText(pedometerToday.getDate().substring(12,pedometerToday.getDate().length()-3).trim());
                        }
                    }
                
                    List<MTSportsEntity> sportsEntitiesDay = null;
                    if (sportsEntityArrayList != null && sportsEntityArrayList.size() >0){
                        sportsEntitiesDay = new ArrayList<>();
                        // Workouts belong to the card's day when the first ten characters of their
                        // measure time equal the day from MTUtils.geDayByEnglishDay. The contains
                        // check skips duplicates by equality.
                        String day1 = MTUtils.geDayByEnglishDay(pedometerToday.getDate().substring(0,11));
                        int total = 0;
                        for (MTSportsEntity sportsEntity : sportsEntityArrayList) {
                            if (sportsEntity.getMeasureTime() != null && !"".equals(sportsEntity.getMeasureTime()) && pedometerToday.getDate() != null  && sportsEntity.getMeasureTime().substring(0,10).trim().equals(day1) && !sportsEntitiesDay.contains(sportsEntity)){
                                // A zero-time workout adds no row: its calories and heart rates,
                                // when present and not "null", overwrite those of the last kept
                                // workout, and it is dropped if none was kept yet. Timed workouts
                                // are kept and their times summed.
                                if (sportsEntity.getTime() == 0){
                                    if (sportsEntitiesDay.size()>0){
                                        if (sportsEntity.getCalories() !=null && !"".equals(sportsEntity.getCalories()) && !"null".equals(sportsEntity.getCalories())){
                                            sportsEntitiesDay.get(sportsEntitiesDay.size()-1).setCalories(sportsEntity.getCalories());
                                        }
                                        if (sportsEntity.getHeartRates() !=null && !"".equals(sportsEntity.getHeartRates()) && !"null".equals(sportsEntity.getHeartRates())){
                                            sportsEntitiesDay.get(sportsEntitiesDay.size()-1).setHeartRates(sportsEntity.getHeartRates());

                                        }
                                    }
                                }else {
                                    total+=sportsEntity.getTime();
                                    sportsEntitiesDay.add(sportsEntity);
                                }

                            }
                        }
                        // The summed time is divided by 60 and displayed as minutes, so workout
                        // times are treated as seconds: 1800 and 2700 give 4500, uptime 75.0,
                        // shown as "1h15min".
                        if (total>0){
                            pedometerToday.setUptime(total/60.0);
                        }
                    }
                    // Workouts shown on the top card are removed from the shared list, so history
                    // rows matched later never repeat them.
                    if (sportsEntityArrayList != null && sportsEntitiesDay != null && sportsEntitiesDay.size()>0){
                        sportsEntityArrayList.removeAll(sportsEntitiesDay);
                    }
                    activityChartList.setLayoutManager(new LinearLayoutManager(activity));
                    activityChartList.setHasFixedSize(true);
                    activityChartList.setNestedScrollingEnabled(false);
                    // sportsEntitiesDay is still null when the user has no workouts at all, and an
                    // empty list when only that day has none.
                    BaseRecyclerAdapter chartAdapter = new BaseRecyclerAdapter(getActivity(),sportsEntitiesDay,R.layout.sport_item) {
                        @Override
                        protected void convert(BaseViewHolder helper, Object o) {
                            MTSportsEntity sport = (MTSportsEntity) o;
                            // Unlike the history rows, this chain sets both icon and sport name;
                            // as separate ifs, a later match overwrites an earlier one.
                            if ( sport.getSportsMode().equals(PedometerSportsType.BASKETBALL.name()) || sport.getSportsMode().equals(PedometerSportsType.BASKETBALL.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.basketball);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_2);
                            }

                            if ( sport.getSportsMode().equals(PedometerSportsType.BADMINTON.name()) || sport.getSportsMode().equals(PedometerSportsType.BADMINTON.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.badminton);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_1);
                            }


                            if (sport.getSportsMode().equals(PedometerSportsType.RUNNABLE_NEW.name()) || sport.getSportsMode().equals(PedometerSportsType.RUNNABLE_NEW.getSportMode()+"")){
                                if (sport.getPaces() != null){
                                    if (sport.getTime() == 0){
                                        helper.setImageResource(R.id.sport_img,R.drawable.indoor_run);
                                        helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_6);
                                    }else {
                                        helper.setImageResource(R.id.sport_img,R.drawable.run_ning);
                                        helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_8);
                                    }
                                }else {
                                    helper.setImageResource(R.id.sport_img,R.drawable.indoor_run);
                                    helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_6);
                                }
                            }


                            if ( sport.getSportsMode().equals(PedometerSportsType.CYCLING.name()) || sport.getSportsMode().equals(PedometerSportsType.CYCLING.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.cycling);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_4);
                            }


                            if ( sport.getSportsMode().equals(PedometerSportsType.WALKING.name()) || sport.getSportsMode().equals(PedometerSportsType.WALKING.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.walk_ing);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_11);
                            }


                            if ( sport.getSportsMode().equals(PedometerSportsType.SWIMMING.name()) || sport.getSportsMode().equals(PedometerSportsType.SWIMMING.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.swimm_ing);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_9);
                            }

                            if ( sport.getSportsMode().equals(PedometerSportsType.RUNNING.name()) || sport.getSportsMode().equals(PedometerSportsType.RUNNING.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.crosstrainer);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_3);
                            }

                            if ( sport.getSportsMode().equals(PedometerSportsType.FOOTBALL.name()) || sport.getSportsMode().equals(PedometerSportsType.FOOTBALL.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.football);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_5);
                            }

                            if ( sport.getSportsMode().equals(PedometerSportsType.PING_PONG.name()) || sport.getSportsMode().equals(PedometerSportsType.PING_PONG.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.pingpong);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_7);
                            }

                            if ( sport.getSportsMode().equals(PedometerSportsType.VOLLEYBALL.name()) || sport.getSportsMode().equals(PedometerSportsType.VOLLEYBALL.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.volleyball);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_10);
                            }

                            if ( sport.getSportsMode().equals(PedometerSportsType.YOGA.name()) || sport.getSportsMode().equals(PedometerSportsType.YOGA.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.yoga);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_12);
                            }

                            if ( sport.getSportsMode().equals(PedometerSportsType.BODY_BUILDING.name()) || sport.getSportsMode().equals(PedometerSportsType.BODY_BUILDING.getSportMode()+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.gym_simple);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_13);
                            }

                            if ( sport.getSportsMode().equalsIgnoreCase("bad") ||sport.getSportsMode().equals((sportName.indexOf("bad")+21)+"") ){
                                helper.setImageResource(R.id.sport_img,R.drawable.bad);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_14);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("basket") || sport.getSportsMode().equals((sportName.indexOf("basket")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.basket);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_15);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("boxe") || sport.getSportsMode().equals((sportName.indexOf("boxe")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.boxe);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_16);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("running") || sport.getSportsMode().equals((sportName.indexOf("running")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.running);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_17);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("fitness") || sport.getSportsMode().equals((sportName.indexOf("fitness")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.fitness);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_18);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("soccer") || sport.getSportsMode().equals((sportName.indexOf("soccer")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.soccer);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_19);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("hand") || sport.getSportsMode().equals((sportName.indexOf("hand")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.hand);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_20);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("homeTrainer") || sport.getSportsMode().equals((sportName.indexOf("homeTrainer")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.hometrainer);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_21);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("walking") || sport.getSportsMode().equals((sportName.indexOf("walking")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.walking);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_22);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("swimming") || sport.getSportsMode().equals((sportName.indexOf("swimming")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.swimming);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_25);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("rameur") || sport.getSportsMode().equals((sportName.indexOf("rameur")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.rameur);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_26);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("rando") || sport.getSportsMode().equals((sportName.indexOf("rando")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.rando);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_27);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("rugby") || sport.getSportsMode().equals((sportName.indexOf("rugby")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.rugby);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_28);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("indoor run") || sport.getSportsMode().equals((sportName.indexOf("indoor run")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.indoorrun);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_29);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("tennis") || sport.getSportsMode().equals((sportName.indexOf("tennis")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.tennis);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_30);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("tabletennis") || sport.getSportsMode().equals((sportName.indexOf("tabletennis")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.tabletennis);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_31);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("biking") || sport.getSportsMode().equals((sportName.indexOf("biking")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.biking);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_32);
                            }
                            if ( sport.getSportsMode().equalsIgnoreCase("volley") || sport.getSportsMode().equals((sportName.indexOf("volley")+21)+"")){
                                helper.setImageResource(R.id.sport_img,R.drawable.volley);
                                helper.setText(R.id.sport_name,R.string.pairing_activity_partner_sport_35);
                            }

                            String calories = MTUtils.removePiontZero(sport.getTotalCalories());
                            if (calories.contains(".")){
                                helper.setText(R.id.sport_kcal, String.format(Locale.ENGLISH,"%.1f",Float.valueOf(calories))+" ");
                            }else {
                                helper.setText(R.id.sport_kcal, calories+" ");
                            }
                            helper.setText(R.id.sport_kcal_unit, R.string.kcal);
                            RelativeLayout kcal_layout = (RelativeLayout) helper.getView(R.id.sport_kcal_layout);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.rightMargin= MTUtils.getValueInDP(activity,21);
                            kcal_layout.setLayoutParams(params);
                            if (sport.getStartUTC().length()>=16 && sport.getEndUTC().length()>=16){
                                int temp1 = sport.getStartUTC().indexOf(" ");
                                int temp2 = sport.getEndUTC().indexOf(" ");
                                String times = sport.getStartUTC().substring(temp1+1,temp1+6)+"-"+sport.getEndUTC().substring(temp2+1,temp2+6);
                                helper.setText(R.id.sport_time,times);
                            }
                            helper.setVisible(R.id.sport_kcal_next,false);
                        }
                    };
                    activityChartList.setAdapter(chartAdapter);
        
                
                    // Same source-icon rule as history rows: three known sources get icons,
                    // anything else hides the icon.
                    if (pedometerToday.getSource() != null && !"".equals(pedometerToday.getSource())){
                        activitySource.setVisibility(View.VISIBLE);
                        if ("AppleHealth".equals(pedometerToday.getSource())){
                            activitySource.setImageResource(R.drawable.apple_health);
                        }else if ("GoogleFit".equals(pedometerToday.getSource())){
                            activitySource.setImageResource(R.drawable.googlefit);
                        }else if ("HealthConnet".equals(pedometerToday.getSource())){
                            activitySource.setImageResource(R.drawable.health_connect_icon);
                        }else {
                            activitySource.setVisibility(View.GONE);
                        }
                    }else {
                        activitySource.setVisibility(View.GONE);
                    }
                
                    // Uptime is in minutes and the minute part is zero-padded: 62.0 gives hour 1
                    // and minute 2, shown as "1h02min".
                    if (pedometerToday.getUptime() ==0){
                        activityTimeLayout.setVisibility(View.GONE);
                    }else {
                        activityTimeLayout.setVisibility(View.VISIBLE);
                        int hour = (int) (pedometerToday.getUptime()/60);
                        int minute = (int) (pedometerToday.getUptime() -(hour*60));
                        if (minute >9){
                            activityTimeValue.setText(hour+"h"+minute+"min");
                        }else {
                            activityTimeValue.setText(hour+"h"+"0"+minute+"min");
                        }
                    }
                
                    // Stored so the header menu and chart entry can act on this record and day
                    // later.
                    topPedometer = pedometerToday;
                    topDay = pedometerToday.getDate();
                }
            
                MTTarget target = null;
                // The goal is read with category 2 through the inherited context; without a user
                // or steps, target stays null and the no-goal branch runs.
                if(pedometerToday != null && pedometerToday.getStep() >0 && activity != null && activity.mtUser != null){
                    target = MTTargetDAO.getTargetForUserAndCategory(context,activity.mtUser,2);
                }
            
                if (target != null && target.getValue()>0){
                    activityLostValue.setVisibility(View.VISIBLE);
                    activityTargetLayout.setVisibility(View.VISIBLE);
                    activityCompleteImg.setVisibility(View.GONE);
                    noTargetBtn.setVisibility(View.GONE);
                    targetValue = (float) target.getValue();
                    activityGoalVale.setText((int)targetValue+" ");
                    // Ratio of steps to goal, capped at 1: 7500 of 10000 gives 0.75, the third
                    // message and a 75% bar; 12000 of 10000 is capped at 1, which shows the
                    // completion image, the fourth message and the goal colour. Below 0.5 the
                    // second message is used.
                    float ratio = Float.valueOf(pedometerToday.getStep()) /targetValue;
                    if (ratio > 1){
                        ratio = 1;
                    }
                    if (ratio == 0){
                        activityLostValue.setText(R.string.tracking_activity_target_title_1);
                    }else if (ratio < 0.5){
                        activityLostValue.setText(R.string.tracking_activity_target_title_2);
                    }else if (ratio < 1){
                        activityLostValue.setText(R.string.tracking_activity_target_title_3);
                    }else {
                        activityCompleteImg.setVisibility(View.VISIBLE);
                        activityLostValue.setText(R.string.tracking_activity_target_title_4);
                        activityLostValue.setTextColor(getResources().getColor(R.color.food_color));
                        GradientDrawable gradientDrawable = (GradientDrawable) activityControl.getWeightLine1().getBackground();
                        gradientDrawable.setColor(getResources().getColor(R.color.food_color));
                    }
                    activityControl.percent(ratio);
        
                }else {
                    // With no goal, targetValue is 0, which also turns off every history badge,
                    // and the button to set a goal is shown.
                    targetValue=0;
                    activityLostValue.setVisibility(View.GONE);
                    activityTargetLayout.setVisibility(View.GONE);
                    noTargetBtn.setVisibility(View.VISIBLE);
                }

            
                if (pedometerToday != null && pedometerToday.getStep() >0){
                    // History reload happens only when the top card has data. Clearing runs in one
                    // posted message and loadMoreDate 100 ms later, so page 0 is appended to an
                    // already empty adapter.
                    dataCount = MTPedometerDAO.getCount(activity);
                
                    activityHistoryList.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (multiItemAdapter != null) {
                                    if (multiItemAdapter.getData() != null) {
                                        multiItemAdapter.reMoveAll();
                                        multiItemAdapter.notifyDataSetChanged();
                                    }
                                }
                                activityHistoryList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMoreDate();
                                    }
                                }, 100);
                            } catch (Exception e) {
                                Log.e(TAG, "Error updating RecyclerView data", e);
                            }
                        }
                    });
                }
            }else {
                // Empty state: when the device lookup found a device, only the explanatory texts
                // change; otherwise the pairing and discover links are shown.
                activityNodataLayout.setVisibility(View.VISIBLE);
                activityDataLayout.setVisibility(View.GONE);
                if ( binded   ) {
                    activityAddBracelet.setVisibility(View.GONE);
                    activityDiscover.setVisibility(View.GONE);
                    activityNodataTitle.setText(R.string.empty_state_activity_title);
                    activityNodataText.setText(R.string.empty_state_activity_text);

                } else {
                    activityAddBracelet.setVisibility(View.VISIBLE);
                    activityDiscover.setVisibility(View.VISIBLE);
                    activityDiscover.setTextColor(getResources().getColor(R.color.text_gray));

                }
            }
        
        }
        
        long endTime = System.currentTimeMillis();
        long layoutTime = endTime - startTime;
        lastLayoutTime = endTime;
        
        Log.d(TAG, "relodeView completed in " + layoutTime + "ms - layoutCount: " + layoutCount);
        
        // A pass over one second only adds a warning log; nothing is cancelled or skipped.
        if (layoutTime > 1000) {
            Log.w(TAG, "⚠️ relodeView took " + layoutTime + "ms - potential performance issue!");
        }
    }
    
    /**
     * 通过主线程消息队列加载下一页数据
     */
    private void loadMoreDate() {
        // Defers the page load to a later main-looper message; the database query itself still
        // runs on the main thread when that message is handled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadMoreDateAsync();
            }
        });
    }
    
    private void loadMoreDateAsync() {
        // Reads page pageNo for the user; an empty or null page adds nothing, and the end of
        // history is decided only by the count check in the load-more listener.
        final List<MTPedometer> pedometers = MTPedometerDAO.getFormsForUserLimit(activity, activity.mtUser, pageNo, 0);

        if (pedometers == null || pedometers.isEmpty()) {
            return;
        }
        
        processDataInBatches(pedometers, 0);
    }
    
    /**
     * 分批处理数据
     */
    private void processDataInBatches(final List<MTPedometer> pedometers, final int currentIndex) {
        // Each posted message handles at most two records and then posts the next batch, so 5
        // records take batches [0,2), [2,4) and [4,5) before finalizeDataUpdate runs. An empty
        // list reaches finalize at once, which then returns without changes.
        if (currentIndex >= pedometers.size()) {
            finalizeDataUpdate(pedometers);
            return;
        }
        
        final int batchSize = 2;
        final int endIndex = Math.min(currentIndex + batchSize, pedometers.size());
        
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = currentIndex; i < endIndex; i++) {
                        MTPedometer item = pedometers.get(i);
                        processSinglePedometer(item);
                    }
                    
                    if (endIndex < pedometers.size()) {
                        processDataInBatches(pedometers, endIndex);
                    } else {
                        finalizeDataUpdate(pedometers);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing data batch", e);
                    finalizeDataUpdate(pedometers);
                }
            }
        });
    }
    
    /**
     * 处理单个pedometer数据
     */
    private void processSinglePedometer(MTPedometer item) {
        if (item == null) return;
        
        // Every loaded record becomes an activity row, whatever item type it had before.
        item.itemType = actityType;
        
        if (item.getDate() != null && item.getDate().length() >= 11) {
            String dateStr = item.getDate();
            if (dateStr.length() > 16) {
                String timeStr = dateStr.substring(12, dateStr.length() - 3).trim();
            }
        }
        
        processSportsDataForPedometer(item);
    }
    
    /**
     * 处理运动数据
     */
    private void processSportsDataForPedometer(MTPedometer item) {
        // Without workouts, records are appended as loaded, with no workouts or uptime added here.
        if (sportsEntityArrayList == null || sportsEntityArrayList.isEmpty()) {
            return;
        }
        
        List<MTSportsEntity> sportsEntitiesDay = new ArrayList<>();
        String dateStr = item.getDate();
        String day = null;
        
        // The day key comes from the first eleven date characters through
        // MTUtils.geDayByEnglishDay; a shorter or null date is used as it is, and a null date
        // matches nothing because of the dateStr check below.
        if (dateStr != null && dateStr.length() >= 11) {
            day = MTUtils.geDayByEnglishDay(dateStr.substring(0, 11));
        } else {
            day = dateStr;
        }
        
        int total = 0;
        // Every entry of sportsEntityArrayList is checked for each history row.
        int maxIterations = sportsEntityArrayList.size();
        
        for (int i = 0; i < sportsEntityArrayList.size() && i < maxIterations; i++) {
            MTSportsEntity sportsEntity = sportsEntityArrayList.get(i);
            
            // Same day matching as the top card, but nothing is removed from the shared list here
            // and there is no duplicate check, so a workout can attach to every record of the same
            // day.
            if (sportsEntity.getMeasureTime() != null && 
                !"".equals(sportsEntity.getMeasureTime()) && 
                dateStr != null &&
                sportsEntity.getMeasureTime().substring(0, 10).trim().equals(day)) {
                
                if (sportsEntity.getTime() == 0) {
                    if (!sportsEntitiesDay.isEmpty()) {
                        MTSportsEntity lastSport = sportsEntitiesDay.get(sportsEntitiesDay.size() - 1);
                        if (sportsEntity.getCalories() != null && 
                            !"".equals(sportsEntity.getCalories()) && 
                            !"null".equals(sportsEntity.getCalories())) {
                            lastSport.setCalories(sportsEntity.getCalories());
                        }
                        if (sportsEntity.getHeartRates() != null && 
                            !"".equals(sportsEntity.getHeartRates()) && 
                            !"null".equals(sportsEntity.getHeartRates())) {
                            lastSport.setHeartRates(sportsEntity.getHeartRates());
                        }
                    }
                } else {
                    total += sportsEntity.getTime();
                    sportsEntitiesDay.add(sportsEntity);
                }
            }
        }
        
        // Uptime and the workout list are set only when at least one timed workout matched; if
        // only zero-time entries matched, the record stays unchanged.
        if (!sportsEntitiesDay.isEmpty()) {
            if (total > 0) {
                item.setUptime(total / 60.0);
            }
            item.setSports(sportsEntitiesDay);
        }
    }
    
    /**
     * 完成数据更新
     */
    private void finalizeDataUpdate(final List<MTPedometer> pedometers) {
        // The page is appended in a message on the list's own queue; requestLayout is needed
        // because the wrap-content list inside the scroll view must grow to fit the new rows.
        if (pedometers == null || pedometers.isEmpty()) {
            return;
        }
        
        activityHistoryList.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (multiItemAdapter != null) {
                        multiItemAdapter.addData(pedometers);
                        multiItemAdapter.notifyDataSetChanged();
                        activityHistoryList.requestLayout();
                        Log.d(TAG, "Added " + pedometers.size() + " items to adapter");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error updating adapter", e);
                }
            }
        });
    }


    private void deleteActivity(){
        // The form carries the token, the member id and the day: the part of shareDay before its
        // first space, converted by MTUtils.geDayByEnglishDay. The progress indicator stays up
        // until the request ends.
        activity.showProgress();
        Map<String, String>map = new HashMap<>();
        map.put("token", activity.mtUser.getToken());
        int position = shareDay.indexOf(" ");
        String deleteTime= shareDay.substring(0,position);
        deleteTime = MTUtils.geDayByEnglishDay(deleteTime);
        map.put("date",deleteTime);
        map.put("memberId", activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost+ApiConstants.kServiceDeletePedometer+"s", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {

                // A literal "Token expired" body sends the user to login and leaves local data
                // unchanged. Any other body counts as success: the same converted day is deleted
                // locally, and after 100 ms the screen reloads and the check-up fragment refreshes
                // if it and the dashboard are attached.
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    LoginFragment fragment = new LoginFragment();
                    activity.goFragment(fragment);
                    activity.HideFragment(getParentFragment().getParentFragment());

                } else {

                    MTPedometerDAO.deletePedometerByDay(activity,map.get("date"));
                    activityHistoryList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relodeView();
                            if (activity.dashboardFragment != null
                                    && activity.dashboardFragment.isAdded()) {
                                if (activity.dashboardFragment.checkUpFragment != null
                                        && activity.dashboardFragment.checkUpFragment.isAdded()) {
                                    activity.dashboardFragment.checkUpFragment.setActivityData();
                                }
                            }
                        }
                    }, 100);
                    activity.hideProgress();
                }

            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the progress indicator is hidden and the error logged; local
                // data and the screen stay as they were.
                activity.hideProgress();
                Log.e(TAG, "Delete pedometer request failed", e);
            }
        }, map);

    }
    private void bgAlpha(float bgAlpha){
        // Sets the alpha of the host activity's whole window, from 0 for transparent to 1 for
        // opaque.
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.alpha =bgAlpha;
        getActivity().getWindow().setAttributes(attributes);
    }
    
    /**
     * 创建运动列表适配器
     */
    private BaseRecyclerAdapter createOptimizedSportsAdapter(List<MTSportsEntity> sportsData) {
        // Binds a workout row: name and icon through setSportTypeAndIcon, calories with at most
        // one decimal, and "HH:mm-HH:mm" times taken five characters after the first space of each
        // timestamp, with both checked for null and a minimum length of 16.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), sportsData, R.layout.sport_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object o) {
                final MTSportsEntity sport = (MTSportsEntity) o;
                
                setSportTypeAndIcon(helper, sport);
                
                String calories = MTUtils.removePiontZero(sport.getTotalCalories());
                if (calories.contains(".")) {
                    helper.setText(R.id.sport_kcal, String.format(Locale.ENGLISH, "%.1f",Float.valueOf(calories))+" ");
                } else {
                    helper.setText(R.id.sport_kcal, calories+" ");
                }
                helper.setText(R.id.sport_kcal_unit, R.string.kcal);
                
                if (sport.getStartUTC() != null && sport.getEndUTC() != null && 
                    sport.getStartUTC().length()>=16 && sport.getEndUTC().length()>=16) {
                    int startIndex = sport.getStartUTC().indexOf(" ");
                    int endIndex = sport.getEndUTC().indexOf(" ");
                    String times = sport.getStartUTC().substring(startIndex+1, startIndex+6) + 
                                  "-" + sport.getEndUTC().substring(endIndex+1, endIndex+6);
                    helper.setText(R.id.sport_time, times);
                }
                
                // Rows from the bracelet source, or with no source, open SportsChartFragment.
                // Before serialising the entity, its sports mode is replaced with the name shown
                // in the row, so the chart receives the label text instead of the mode code.
                if ("BluetoothBracelet".equals(sport.getSource())
                        || TextUtils.isEmpty(sport.getSource())) {
                    LinearLayout sportLayout = (LinearLayout) helper.getView(R.id.sport_layout);
                    sportLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SportsChartFragment sportsChartFragment = new SportsChartFragment();
                            Bundle bundle = new Bundle();
                            TextView textView = (TextView) helper.getView(R.id.sport_name);
                            sport.setSportsMode(textView.getText().toString());
                            bundle.putSerializable("SportData", sport);
                            sportsChartFragment.setArguments(bundle);
                            activity.goFragment(sportsChartFragment);
                            activity.HideFragment(getParentFragment().getParentFragment());
                        }
                    });
                } else if ("phonevalley".equals(sport.getSource())) {
                    ImageView view = (ImageView) helper.getView(R.id.sport_kcal_next);
                    view.setVisibility(View.INVISIBLE);
                }
            }
        };
        
        adapter.openLoadAnimation(false);
        return adapter;
    }

    /**
     * 设置运动类型名称和图标
     */
    private void setSportTypeAndIcon(BaseViewHolder helper, MTSportsEntity sport) {
        // An else-if chain, so the first match wins. The run mode shows the outdoor icon only with
        // paces and a positive time, otherwise indoor. Modes not handled here go to
        // handleOtherSportTypes.
        String sportMode = sport.getSportsMode();
        
        if (sportMode.equals(PedometerSportsType.BASKETBALL.name()) || 
            sportMode.equals(PedometerSportsType.BASKETBALL.getSportMode() + "")) {
            helper.setImageResource(R.id.sport_img, R.drawable.basketball);
            helper.setText(R.id.sport_name, R.string.pairing_activity_partner_sport_2);
        } else if (sportMode.equals(PedometerSportsType.BADMINTON.name()) || 
                   sportMode.equals(PedometerSportsType.BADMINTON.getSportMode() + "")) {
            helper.setImageResource(R.id.sport_img, R.drawable.badminton);
            helper.setText(R.id.sport_name, R.string.pairing_activity_partner_sport_1);
        } else if (sportMode.equals(PedometerSportsType.RUNNABLE_NEW.name()) || 
                   sportMode.equals(PedometerSportsType.RUNNABLE_NEW.getSportMode() + "")) {
            if (sport.getPaces() != null && sport.getTime() > 0) {
                helper.setImageResource(R.id.sport_img, R.drawable.run_ning);
                helper.setText(R.id.sport_name, R.string.pairing_activity_partner_sport_8);
            } else {
                helper.setImageResource(R.id.sport_img, R.drawable.indoor_run);
                helper.setText(R.id.sport_name, R.string.pairing_activity_partner_sport_6);
            }
        } else if (sportMode.equals(PedometerSportsType.CYCLING.name()) || 
                   sportMode.equals(PedometerSportsType.CYCLING.getSportMode() + "")) {
            helper.setImageResource(R.id.sport_img, R.drawable.cycling);
            helper.setText(R.id.sport_name, R.string.pairing_activity_partner_sport_4);
        } else if (sportMode.equals(PedometerSportsType.WALKING.name()) || 
                   sportMode.equals(PedometerSportsType.WALKING.getSportMode() + "")) {
            helper.setImageResource(R.id.sport_img, R.drawable.walk_ing);
            helper.setText(R.id.sport_name, R.string.pairing_activity_partner_sport_11);
        } else {
            handleOtherSportTypes(helper, sport);
        }
    }
    
    /**
     * 处理其他类型运动的设置
     */
    private void handleOtherSportTypes(BaseViewHolder helper, MTSportsEntity sport) {
        // The table is rebuilt on every bind. A mode matches an entry either by its constant name
        // or by that constant's numeric mode, recovered by getPedometerSportMode, and the first
        // matching entry sets icon and name and returns.
        String sportMode = sport.getSportsMode();
        
        Map<String, int[]> pedometerSports = new HashMap<>();
        pedometerSports.put(PedometerSportsType.RUNNING.name(), new int[]{R.drawable.crosstrainer, R.string.pairing_activity_partner_sport_3});
        pedometerSports.put(PedometerSportsType.FOOTBALL.name(), new int[]{R.drawable.football, R.string.pairing_activity_partner_sport_5});
        pedometerSports.put(PedometerSportsType.PING_PONG.name(), new int[]{R.drawable.pingpong, R.string.pairing_activity_partner_sport_7});
        pedometerSports.put(PedometerSportsType.VOLLEYBALL.name(), new int[]{R.drawable.volleyball, R.string.pairing_activity_partner_sport_10});
        pedometerSports.put(PedometerSportsType.YOGA.name(), new int[]{R.drawable.yoga, R.string.pairing_activity_partner_sport_12});
        pedometerSports.put(PedometerSportsType.BODY_BUILDING.name(), new int[]{R.drawable.gym_simple, R.string.pairing_activity_partner_sport_13});
        
        for (Map.Entry<String, int[]> entry : pedometerSports.entrySet()) {
            if (sportMode.equals(entry.getKey()) || 
                sportMode.equals(getPedometerSportMode(entry.getKey()))) {
                int[] resources = entry.getValue();
                helper.setImageResource(R.id.sport_img, resources[0]);
                helper.setText(R.id.sport_name, resources[1]);
                return;
            }
        }
        
        handleCustomSportTypes(helper, sport);
    }
    
    /**
     * 获取PedometerSportsType的sportMode
     */
    private String getPedometerSportMode(String sportTypeName) {
        // valueOf throws for names that are not constants; that case returns an empty string,
        // which matches no stored mode.
        try {
            PedometerSportsType type = PedometerSportsType.valueOf(sportTypeName);
            return type.getSportMode() + "";
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * 处理自定义运动类型
     */
    private void handleCustomSportTypes(BaseViewHolder helper, MTSportsEntity sport) {
        // The mode is lower-cased with the default locale and compared case-insensitively with
        // each key, or exactly with the key's sportName index plus 21 as text. When nothing
        // matches, the fitness icon and label are used, so every row gets a name.
        String sportMode = sport.getSportsMode().toLowerCase();
        
        Map<String, int[]> customSports = new HashMap<>();
        customSports.put("bad", new int[]{R.drawable.bad, R.string.pairing_activity_partner_sport_14});
        customSports.put("basket", new int[]{R.drawable.basket, R.string.pairing_activity_partner_sport_15});
        customSports.put("boxe", new int[]{R.drawable.boxe, R.string.pairing_activity_partner_sport_16});
        customSports.put("running", new int[]{R.drawable.running, R.string.pairing_activity_partner_sport_17});
        customSports.put("fitness", new int[]{R.drawable.fitness, R.string.pairing_activity_partner_sport_18});
        customSports.put("soccer", new int[]{R.drawable.soccer, R.string.pairing_activity_partner_sport_19});
        customSports.put("hand", new int[]{R.drawable.hand, R.string.pairing_activity_partner_sport_20});
        customSports.put("hometrainer", new int[]{R.drawable.hometrainer, R.string.pairing_activity_partner_sport_21});
        customSports.put("walking", new int[]{R.drawable.walking, R.string.pairing_activity_partner_sport_22});
        customSports.put("swimming", new int[]{R.drawable.swimming, R.string.pairing_activity_partner_sport_25});
        customSports.put("rameur", new int[]{R.drawable.rameur, R.string.pairing_activity_partner_sport_26});
        customSports.put("rando", new int[]{R.drawable.rando, R.string.pairing_activity_partner_sport_27});
        customSports.put("rugby", new int[]{R.drawable.rugby, R.string.pairing_activity_partner_sport_28});
        customSports.put("indoor run", new int[]{R.drawable.indoorrun, R.string.pairing_activity_partner_sport_29});
        customSports.put("tennis", new int[]{R.drawable.tennis, R.string.pairing_activity_partner_sport_30});
        customSports.put("tabletennis", new int[]{R.drawable.tabletennis, R.string.pairing_activity_partner_sport_31});
        customSports.put("biking", new int[]{R.drawable.biking, R.string.pairing_activity_partner_sport_32});
        customSports.put("volley", new int[]{R.drawable.volley, R.string.pairing_activity_partner_sport_35});
        
        for (Map.Entry<String, int[]> entry : customSports.entrySet()) {
            String key = entry.getKey();
            if (sportMode.equalsIgnoreCase(key) || 
                sport.getSportsMode().equals((sportName.indexOf(key)+21) + "")) {
                int[] resources = entry.getValue();
                helper.setImageResource(R.id.sport_img, resources[0]);
                helper.setText(R.id.sport_name, resources[1]);
                return;
            }
        }
        
        helper.setImageResource(R.id.sport_img, R.drawable.fitness);
        helper.setText(R.id.sport_name, R.string.pairing_activity_partner_sport_18);
    }

    /**
     * 高度随内容撑开的RecyclerView
     */
    public static class WrapContentRecyclerView extends RecyclerView {
        
        public WrapContentRecyclerView(Context context) {
            super(context);
        }
        
        public WrapContentRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        public WrapContentRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // Measuring with AT_MOST and the largest size a MeasureSpec can hold, since the mode
            // uses the top two bits, lets the list lay out all its rows instead of only those that
            // fit its parent.
            super.onMeasure(widthSpec,
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
                    
            // 将测得的高度写回布局参数
            getLayoutParams().height = getMeasuredHeight();
        }
    }
}
