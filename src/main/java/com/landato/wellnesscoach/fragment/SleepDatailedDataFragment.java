/*
 * Shows the user's sleep records from the local SQLite store: a summary card for the first record
 * returned and a paged history list below it, or an empty-state panel when no record exists.
 * initAllMembersView wires the views, the pull-to-refresh header, the history adapter and the
 * scroll-driven paging, then calls relodeView, which fills the card and restarts the list from
 * page zero. Row and card clicks share one set of fields (shareDay, deleteSleep, positionId,
 * topSleep, topDay) that the bottom-sheet menu then reads to open the chart, share a screenshot or
 * delete a day. A delete goes to the server first, then removes the local rows and reloads the
 * screen.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.LoadType;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.listener.RequestLoadMoreListener;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SleepDatailedDataFragment extends BaseFragment {

    SuperSwipeRefreshLayout swipe_refresh;
    MyScrollView myScrollView;
    TextView freshText;
    LinearLayout sleepNodataLayout;
    TextView sleepNodataTitle;
    TextView sleepNodataText;
    TextView sleepAddBracelet;
    TextView sleepDiscover;
    LinearLayout sleepDataLayout;
    LinearLayout sleepTopView;
    TextView sleepDay;
    ImageView sleepImg;
    TextView sleepValue1;
    TextView weightUnit;
    TextView sleepValue2;
    TextView sleepTime;
    TextView sleepAwakeValue;
    TextView sleepLightValue;
    TextView sleepDeepValue;
    TextView sleepBedtimeValue;
    TextView sleepRisingtimeValue;
    LinearLayout sleepChartLayout;
    RecyclerView sleepHistoryList;
    /**
     * Delay in milliseconds between a load-more request and the page query, so the adapter's
     * loading footer shows before the rows arrive.
     */
    final int DELAY_MILLIS = 500;
    MainActivity activity;
    /**
     * Today's date in dd/MM/yyyy form. relodeView sets it, and both the card and each history row
     * compare against it to pick the "today" label.
     */
    String nowDay;
    SimpleDateFormat format;
    AlertDialog deleteDialog;
    DetailedDataFragment detailedDataFragment;
    DashboardFragment dashboardFragment;
    /**
     * Whether a tracker of device type "04" is stored locally. It starts from
     * MTDeviceDAO.getDeviceWithDeviceType and relodeView recomputes it from the protocol type or
     * device name whenever such a device is found; it picks the empty-state text and gates the
     * alarm setup.
     */
    boolean binded;
    ImageView sleepSource;
    BaseRecyclerAdapter recyclerAdapter;
    /**
     * Backing list handed to the history adapter. Pages are appended through the adapter and
     * cleared by reMoveAll in relodeView, and positionId indexes into it.
     */
    ArrayList<MTSleep> loadSleeps;
    /**
     * Index of the next page for loadMoreDate. It goes back to 0 on every reload and goes up by
     * one each time load-more is allowed.
     */
    int pageNo = 0;

    /**
     * Total row count from MTSleepDAO.getCount. It caps paging and, while 0, blocks the card and
     * row click handlers.
     */
    int dataCount = 0;
    /**
     * Format string with two placeholders, filled with the bedtime and wake time of each history
     * row.
     */
    private String sleepc;
    /**
     * Record picked for the bottom-sheet menu: a history row or topSleep for the card.
     */
    private MTSleep deleteSleep;
    /**
     * Record shown on the summary card, kept so the card's menu can act on it.
     */
    private MTSleep topSleep;
    /**
     * Card record's date plus " 00:00:00", used as shareDay when the card is tapped.
     */
    private String topDay;
    /**
     * Day the menu, the chart screen and deleteSleep act on, as a date, one space and a time.
     * deleteSleep keeps only the text before the first space.
     */
    private String shareDay;
    BottomSheetDialog databottomSheetDialog;
    /**
     * Adapter position of the history row whose menu was opened, or -1 when none has been chosen.
     * The share item uses it to find the row view to capture.
     */
    private int positionId = -1;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_sleep_detailed_data;

    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = ((MainActivity) getActivity());
        // Initial bound state. relodeView may override it right after from the stored device's
        // protocol type and name.
        binded = MTDeviceDAO.getDeviceWithDeviceType(activity, "04");
        detailedDataFragment = ((DetailedDataFragment) getParentFragment());

        swipe_refresh.setLoadMore(false);
        swipe_refresh.setHeaderView(createHeaderView());
        // Resolves the parent and grandparent fragments. The refresh handler calls into the
        // parent, and the chart and pairing screens hide the grandparent before they are shown.
        if (((DetailedDataFragment)getParentFragment())!=null)
        {
            detailedDataFragment = ((DetailedDataFragment) this.getParentFragment());
        }
        if (detailedDataFragment!=null)
        {
            dashboardFragment = ((DashboardFragment) detailedDataFragment.getParentFragment());
        }

        // Pull-to-refresh asks the parent fragment to fetch sleep data from both sources. The
        // spinner is stopped by sleepHandlder 20 seconds later, not by the fetch itself.
        swipe_refresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                freshText.setText(getString(R.string.tracking_data_loading));
                detailedDataFragment.getSleeps();
                detailedDataFragment.getA5SleepData();
                // Message 0 after 20 000 ms clears the refreshing state if it is still set, so the
                // spinner cannot stay on when a fetch never reports back.
                sleepHandlder.sendEmptyMessageDelayed(0, 20000);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                freshText.setText(enable ? getString(R.string.tracking_data_release) : getString(R.string.tracking_data_pull)
                );

            }
        });
        loadSleeps = new ArrayList<>();
        sleepc = getString(R.string.tracking_sleep_chart_cycles_data);
        // Vertical scrolling is turned off because the list sits inside myScrollView, which does
        // all scrolling and signals the end of the content for paging.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;//禁止rl滑动
            }
        };
        sleepHistoryList.setLayoutManager(layoutManager);
        sleepHistoryList.setHasFixedSize(true);
        sleepHistoryList.setNestedScrollingEnabled(false);

        // The adapter is built only once, so a second call keeps the existing adapter and its
        // listeners, bound to the same loadSleeps list.
        if (recyclerAdapter == null) {
            recyclerAdapter = new BaseRecyclerAdapter(getActivity(), loadSleeps, R.layout.sleep_history_item) {
                @Override
                protected void convert(BaseViewHolder helper, Object o) {
                    // Binds one history row: the date label, the hours and minutes split of the
                    // sleep duration, bed and wake times, the source icon, the awake/light/deep
                    // shares, and the click handlers.
                    final MTSleep mtSleep = (MTSleep) o;
                    if (mtSleep == null)
                        return;
                    String hs = getResources().getString(R.string.heures).toLowerCase();
                    String sleeptime = MTUtils.numberToTimeString(activity, mtSleep.getSleeptime(), false);
                    String baptime = MTUtils.stringWithHourAndMinuteWithNumber(activity, mtSleep.getBedtime());
                    String raptime = MTUtils.stringWithHourAndMinuteWithNumber(activity, mtSleep.getSunrise());
                    String sdate = mtSleep.getDate();
                    // A year-first date such as yyyy-MM-dd is rearranged to dd/MM/yyyy so it can
                    // be compared with nowDay and with MTUtils.getYesterday. A date with no dash
                    // becomes "-" and matches neither.
                    if (sdate != null && sdate.contains("-")) {
                        String[] date = sdate.split("-");
                        if (date != null && date[0].length() > 2) {
                            sdate = date[2] + "/" + date[1] + "/" + date[0];
                        }
                    } else {
                        sdate = "-";
                    }
                    // Today and yesterday get fixed labels. Any other date with at least 10
                    // characters is formatted from its first 10, with dashes shown as spaces; a
                    // shorter date leaves the label as the recycled view had it.
                    if (nowDay.equals(sdate)) {
                        helper.setText(R.id.sleep_history_day, R.string.tracking_sleep_history_today);
                    } else if (MTUtils.getYesterday().equals(sdate)) {
                        helper.setText(R.id.sleep_history_day, R.string.tracking_sleep_history_yesterday);
                    } else if (mtSleep.getDate() != null && mtSleep.getDate().length() >= 10) {
                        String datas = MTUtils.getDateByEnglishDate(MTUtils.getEnglishDate(mtSleep.getDate().substring(0, 10).trim()));
                        helper.setText(R.id.sleep_history_day, datas.replace("-", " "));
                    }
                    // Strips the localized lowercase minutes word and then the literal "minute",
                    // so only the hours word is left as a separator between the two numbers.
                    if (sleeptime.contains(getString(R.string.minutes).toLowerCase())) {
                        sleeptime = sleeptime.replace(getString(R.string.minutes).toLowerCase(), "");
                    }
                    if (sleeptime.contains("minute")) {
                        sleeptime = sleeptime.replace("minute", "");
                    }

                    // The first check splits on the hours word with every "s" removed, the
                    // singular form. The plural check runs after it, so when both match the plural
                    // split wins.
                    String[] sleeps = null;
                    if (sleeptime.contains(hs.replace("s", ""))) {
                        sleeps = sleeptime.split(hs.replace("s", ""));
                    }
                    if (sleeptime.contains(hs)) {
                        sleeps = sleeptime.split(hs);
                    }
                    // The text before the hours word fills value1 and the text after it fills
                    // value2. With no separator or only one part, both fields keep their earlier
                    // text.
                    if (sleeps != null && sleeps.length > 1) {
                        helper.setText(R.id.sleep_history_value1, sleeps[0]);
                        helper.setText(R.id.sleep_history_value2, sleeps[1]);
                    }
                    String ba = baptime;
                    String ra = raptime;
                    // An "h" between hour and minute is shown as ":" in the bed and wake times.
                    if (baptime.contains("h")) {
                        ba = ba.replace("h", ":");
                    }

                    if (raptime.contains("h")) {
                        ra = ra.replace("h", ":");
                    }
                    // The source icon shows only for the three source strings matched below. An
                    // empty, null or other source hides it.
                    if (mtSleep.getSource() == null || "".equals(mtSleep.getSource())) {
                        helper.setVisible(R.id.sleep_history_source, false);

                    } else {
                        helper.setVisible(R.id.sleep_history_source, true);
                        if ("AppleHealth".equals(mtSleep.getSource())) {

                            helper.setImageResource(R.id.sleep_history_source, R.drawable.apple_health);
                        } else if ("GoogleFit".equals(mtSleep.getSource())) {
                            helper.setImageResource(R.id.sleep_history_source, R.drawable.googlefit);

                        } else if ("HealthConnet".equals(mtSleep.getSource())) {
                            helper.setImageResource(R.id.sleep_history_source, R.drawable.health_connect_icon);

                        } else {
                            helper.setVisible(R.id.sleep_history_source, false);
                        }
                    }
                    // sleepc receives the bedtime and wake time after the ":" replacement above.
                    String timedetail = String.format(sleepc, ba, ra);
                    helper.setText(R.id.sleep_history_time, timedetail);
                    final LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.sleep_history_detailed);
                    final LinearLayout chartLayout = (LinearLayout) helper.getView(R.id.sleep_history_chart_layout);
                    // Each share is that phase's value over the sum of awake, deep and light,
                    // times 100. The text is the truncated integer, and "- %" is shown when the
                    // phase value is not positive.
                    double awake = 0;
                    double light = 0;
                    if (mtSleep.getAwakening() > 0) {
                        double awakes = (mtSleep.getAwakening() / (mtSleep.getAwakening() + mtSleep.getDeepSleep() + mtSleep.getLightSleep())) * 100;
                        String tv = ((int) awakes) + "%";
                        awake = awakes;
                        helper.setText(R.id.sleep_history_awake_value, tv);
                    } else {
                        String tv = "- %";
                        helper.setText(R.id.sleep_history_awake_value, tv);
                    }

                    if (mtSleep.getLightSleep() > 0) {
                        double sl = (mtSleep.getLightSleep() / (mtSleep.getAwakening() + mtSleep.getDeepSleep() + mtSleep.getLightSleep())) * 100;
                        String tvs = ((int) sl) + "%";
                        light = sl;
                        helper.setText(R.id.sleep_history_light_value, tvs);
                    } else {
                        String tvs = "- %";
                        helper.setText(R.id.sleep_history_light_value, tvs);
                    }
                    double deep = 0;
                    // Deep is 100 minus the truncated awake and light percentages, so the three
                    // labels add up to 100. For example, awake 12.5 and light 50 show as 12% and
                    // 50%, and deep becomes 100 - 12 - 50 = 38.
                    if (awake > 0 || light > 0) {
                        double dp = (100 - (int) awake - (int) light);
                        String tv = ((int) dp) + "%";
                        deep = dp;
                        helper.setText(R.id.sleep_history_deep_value, tv);
                    } else {
                        String tv = "- %";
                        helper.setText(R.id.sleep_history_deep_value, tv);
                    }
                    // When one of awake or light is zero but another phase has a share, "0%"
                    // replaces the "- %" placeholder for the zero phase.
                    if (awake == 0 && deep > 0) {
                        helper.setText(R.id.sleep_history_awake_value, "0%");
                    }

                    if (awake == 0 && light > 0) {
                        helper.setText(R.id.sleep_history_awake_value, "0%");
                    }

                    if (light == 0 && deep > 0) {
                        helper.setText(R.id.sleep_history_light_value, "0%");
                    }
                    if (light == 0 && awake > 0) {
                        helper.setText(R.id.sleep_history_light_value, "0%");
                    }

                    // Tapping the time or value area shows or hides the row's detail and chart
                    // panels together, only once dataCount is above 0.
                    helper.setOnClickListener(R.id.sleep_history_time_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataCount > 0) {
                                if (linearLayout.getVisibility() == View.GONE) {
                                    linearLayout.setVisibility(View.VISIBLE);
                                    chartLayout.setVisibility(View.VISIBLE);
                                } else {
                                    linearLayout.setVisibility(View.GONE);
                                    chartLayout.setVisibility(View.GONE);
                                }
                            }

                        }
                    });

                    helper.setOnClickListener(R.id.sleep_history_value_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataCount > 0) {
                                if (linearLayout.getVisibility() == View.GONE) {
                                    linearLayout.setVisibility(View.VISIBLE);
                                    chartLayout.setVisibility(View.VISIBLE);
                                } else {
                                    linearLayout.setVisibility(View.GONE);
                                    chartLayout.setVisibility(View.GONE);
                                }
                            }

                        }
                    });


                    // Opens the chart screen for this row's day. shareDay becomes the English form
                    // of the first 10 date characters plus " 00:00:00", and the grandparent
                    // fragment is hidden first.
                    helper.setOnClickListener(R.id.sleep_history_chart_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDay = MTUtils.getEnglishDate(mtSleep.getDate().substring(0, 10).trim()) + " 00:00:00";
                            activity.HideFragment(getParentFragment().getParentFragment());
                            SleepChartFragment sleepChartFragment = new SleepChartFragment();
                            Bundle args = new Bundle();
                            args.putString("SHAREDAY", shareDay);
                            sleepChartFragment.setArguments(args);
                            activity.goFragment(sleepChartFragment);

                        }
                    });
                    // Records this row as the menu target: shareDay, deleteSleep and its index in
                    // loadSleeps. It then opens the three-item menu with share and delete for a
                    // history row.
                    helper.setOnClickListener(R.id.sleep_history_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataCount > 0) {
                                if (mtSleep.getDate() != null) {
                                    shareDay = MTUtils.getEnglishDate(mtSleep.getDate().substring(0, 10).trim()) + " 00:00:00";
                                    deleteSleep = mtSleep;
                                    positionId = loadSleeps.indexOf(mtSleep);
                                    showShareDialog(false);
                                }
                            }

                        }
                    });
                }
            };
        }

        // CUSTOM load-more type: the adapter shows its loading footer and calls the listener set
        // below instead of loading on its own.
        recyclerAdapter.openLoadAnimation(false);
        recyclerAdapter.setLoadMoreType(LoadType.CUSTOM);


        // Attaching the adapter is posted to the main loop so it runs after this setup has
        // returned.
        new Handler().post(new Runnable() {
            public void run() {
                sleepHistoryList.setAdapter(recyclerAdapter);

            }
        });


        // Runs on the list's message queue. It stops paging with a "no more" footer once the
        // adapter holds dataCount - 1 rows or more; otherwise it advances pageNo and loads that
        // page after DELAY_MILLIS.
        recyclerAdapter.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                sleepHistoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with dataCount 5 and 4 rows loaded, 4 >= 4 ends paging; with 3
                        // rows, page pageNo+1 is queried.
                        if (recyclerAdapter.getData().size() >= dataCount - 1) {
                            recyclerAdapter.notifyDataChangeAfterLoadMore(false);
                            recyclerAdapter.addNoMoreView();

                        } else {
                            ++pageNo;
                            recyclerAdapter.openLoadingMore(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreDate();
                                    recyclerAdapter.notifyDataChangeAfterLoadMore(false);
                                }
                            }, DELAY_MILLIS);
                        }
                    }
                });
            }
        });


        // Reaching the bottom of the outer scroll view turns on the adapter's load-more state when
        // there is data, so its listener can ask for the next page.
        myScrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollToEnd() {
                if (dataCount > 0) {
                    recyclerAdapter.openLoadingMore(true);

                }
                recyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScrollToStart() {
            }
        });

        // Fills the card and the history list from the database before the alarm setup below.
        relodeView();
        // For a bound tracker with no alarms for the user, one daily alarm is created from the
        // "FirstAlarmDayAndTime" preference if that value is non-empty. activity.addAlarm runs in
        // either case.
        if (binded) {
            List<MTAlarm> lists = MTAlarmDAO.getAlarmsForUser(activity, activity.mtUser);
            if (lists == null || lists.size() == 0) {
                MTAlarm mtAlarm = new MTAlarm();
                String date = MTUtils.getSharedPreferenceValue(activity, "FirstAlarmDayAndTime");
                if (date != null && !"".equals(date)) {
                    mtAlarm.setRepeat(MTAlarm.RECURRENCY_DAY);
                    mtAlarm.setTime(date);
                    mtAlarm.setUserId(activity.mtUser.getIdUser());
                    mtAlarm.setActive(true);
                    mtAlarm.setIdAlarm(MTAlarmDAO.getLastId(activity, activity.mtUser));
                    MTAlarmDAO.addAlarm(activity, mtAlarm);
                }
            }
            activity.addAlarm();
        }
    }

    /**
     * Click handlers for the summary card, the card's chart area, and the two empty-state actions.
     */
    private void initEvent() {
        // The card's menu targets topSleep and topDay and omits the delete item because top is
        // true.
        sleepImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataCount > 0) {
                    deleteSleep = topSleep;
                    shareDay = topDay;
                    showShareDialog(true);
                }

            }
        });

        // Opens the chart for the card's day, then scrolls the outer view back to the top.
        sleepChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dataCount > 0) {
                    shareDay = topDay;
                    activity.HideFragment(getParentFragment().getParentFragment());
                    SleepChartFragment sleepChartFragment = new SleepChartFragment();
                    Bundle args = new Bundle();
                    args.putString("SHAREDAY", shareDay);
                    sleepChartFragment.setArguments(args);
                    activity.goFragment(sleepChartFragment);
                    myScrollView.scrollTo(0, 0);
                }
            }
        });

        // Pairing needs the coarse location permission. When it is granted the pairing screen
        // opens; after a refusal, with or without "don't ask again", the location-permission
        // screen is shown instead.
        sleepAddBracelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        activity.HideFragment(getParentFragment().getParentFragment());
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

            }
        });

        // Opens a web view on a product page, choosing the French or English page from
        // MTUtils.IsFrance.
        sleepDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),
                        WebViewActivity.class);

                if (MTUtils.IsFrance(activity)) {
                    intent.putExtra("content", "https://www.vendor.example/fr/activi-t-partner-bracelet-dactivite-connecte");
                } else {
                    intent.putExtra("content", "https://www.vendor.example/en/activi-t-partner-smart-activity-tracker ");
                }
                startActivity(intent);

            }
        });

    }

    /**
     * Looks up every view from mRootView, which must already be inflated. The casts follow the
     * widget types in the layout.
     */
    private void initView() {
        swipe_refresh = ((SuperSwipeRefreshLayout) mRootView.findViewById(
                R.id.swipe_refresh));
        myScrollView = ((MyScrollView) mRootView.findViewById(
                R.id.myScrollView));
        sleepNodataLayout = ((LinearLayout) mRootView.findViewById(
                R.id.sleep_nodata_layout));
        sleepNodataTitle = ((TextView) mRootView.findViewById(
                R.id.sleep_nodata_title));
        sleepNodataText = ((TextView) mRootView.findViewById(
                R.id.sleep_nodata_text));
        sleepAddBracelet = ((TextView) mRootView.findViewById(
                R.id.sleep_add_bracelet));
        sleepDiscover = ((TextView) mRootView.findViewById(
                R.id.sleep_discover));
        sleepDataLayout = ((LinearLayout) mRootView.findViewById(
                R.id.sleep_data_layout));
        sleepTopView = ((LinearLayout) mRootView.findViewById(
                R.id.sleep_top_view));
        sleepDay = ((TextView) mRootView.findViewById(
                R.id.sleep_day));
        sleepSource = ((ImageView) mRootView.findViewById(
                R.id.sleep_source));
        sleepTime = ((TextView) mRootView.findViewById(
                R.id.sleep_time));
        sleepImg = ((ImageView) mRootView.findViewById(
                R.id.sleep_img));
        sleepValue1 = ((TextView) mRootView.findViewById(
                R.id.sleep_value1));
        weightUnit = ((TextView) mRootView.findViewById(
                R.id.weight_unit));
        sleepValue2 = ((TextView) mRootView.findViewById(
                R.id.sleep_value2));
        sleepAwakeValue = ((TextView) mRootView.findViewById(
                R.id.sleep_awake_value));
        sleepLightValue = ((TextView) mRootView.findViewById(
                R.id.sleep_light_value));
        sleepDeepValue = ((TextView) mRootView.findViewById(
                R.id.sleep_deep_value));
        sleepBedtimeValue = ((TextView) mRootView.findViewById(
                R.id.sleep_bedtime_value));
        sleepRisingtimeValue = ((TextView) mRootView.findViewById(
                R.id.sleep_risingtime_value));
        sleepChartLayout = ((LinearLayout) mRootView.findViewById(
                R.id.sleep_chart_layout));
        sleepHistoryList = ((RecyclerView) mRootView.findViewById(
                R.id.sleep_history_list));
    }

    // create header view
    private View createHeaderView() {
        // Inflated with no parent because SuperSwipeRefreshLayout adds the header itself.
        // freshText is kept so the refresh listener can swap the pull, release and loading texts.
        View view = LayoutInflater.from(swipe_refresh.getContext()).inflate(R.layout.fresh_head, null);
        freshText = view.findViewById(R.id.fresh_text);
        freshText.setText(R.string.tracking_data_pull);
        return view;
    }

    /**
     * Receives the delayed message from the refresh listener. Any message ends the refreshing
     * state if it is still set.
     */
    @SuppressLint("HandlerLeak")
    public Handler sleepHandlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (swipe_refresh != null && swipe_refresh.isRefreshing()) {
                swipe_refresh.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the token, member id and shareDay's date part to the delete-sleep endpoint. On success
     * it removes that day locally and reloads; on failure it only hides the progress indicator.
     */
    private void deleteSleep() {
        activity.showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("token", activity.mtUser.getToken());
        // Only the text before the first space of shareDay is used, converted by
        // MTUtils.geDayByEnglishDay. The same conversion is repeated for the local delete.
        map.put("date", MTUtils.geDayByEnglishDay(shareDay.substring(0, shareDay.indexOf(" "))));
        map.put("memberId", activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteSleep + "s"
                , new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        activity.hideProgress();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // A "Token expired" reply sends the user to login and leaves the local
                        // data unchanged.
                        if (response.equals("Token expired")) {
                            activity.hideProgress();
                            activity.goFragment(new LoginFragment());
                            activity.HideFragment(getParentFragment().getParentFragment());
                            return;
                        }
                        // Local rows for the day are removed only after the server accepted the
                        // request.
                        MTSleepDAO.deleteSleepByDay(activity, MTUtils.geDayByEnglishDay(shareDay.substring(0, shareDay.indexOf(" "))));
                        // After 100 ms the screen is rebuilt and, if the dashboard's check-up
                        // fragment is attached, its sleep figures are refreshed too.
                        sleepHistoryList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                relodeView();
                                if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded() && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()) {
                                    activity.dashboardFragment.checkUpFragment.setSleepData();
                                }
                            }
                        }, 100);
                        activity.hideProgress();

                    }
                }, map);

    }

    /**
     * Builds a bottom-sheet menu from a list of icon and text maps. The card (top true) gets chart
     * and share; a history row also gets delete. The tapped position picks the action.
     */
    private void showShareDialog(boolean top) {
        View viewContainer = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        databottomSheetDialog = new MyBottomSheetDialog(activity,R.style.BottomSheetDialog);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(layoutParams);
        // Margins of 32 and 8 are raw pixels, not dp.
        layoutParams1.rightMargin = 32;
        layoutParams1.leftMargin = 32;
        layoutParams1.bottomMargin = 8;
        layoutParams1.topMargin = 8;
        RecyclerView recyclerview = viewContainer.findViewById(R.id.alarm_popu_list);
        recyclerview.setLayoutParams(layoutParams1);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        final List<Object> listDatas = new ArrayList<Object>();
        Map<String, Object> map;
        if (top) {
            map = new HashMap<>();
            map.put("img", R.mipmap.chart_gray_icon);
            map.put("content", R.string.tracking_sleep_display);
            listDatas.add(map);
            map = new HashMap<>();
            map.put("img", R.mipmap.share_icon);
            map.put("content", R.string.tracking_sleep_share);
            listDatas.add(map);
        } else {
            map = new HashMap<>();
            map.put("img", R.mipmap.chart_gray_icon);
            map.put("content", R.string.tracking_sleep_history_display);
            listDatas.add(map);
            map = new HashMap<>();
            map.put("img", R.mipmap.share_icon);
            map.put("content", R.string.tracking_sleep_history_share);
            listDatas.add(map);
        }

        // The delete item is added only for history rows, so position 2 can be reached only from a
        // row menu.
        if (!top) {
            map = new HashMap<>();
            map.put("img", R.mipmap.delete_icon);
            map.put("content", R.string.tracking_sleep_delete);
            listDatas.add(map);
        }

        BaseRecyclerAdapter recyclerAdapter2 = new BaseRecyclerAdapter(getActivity(), listDatas, R.layout.detailed_popu_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object o) {
                Map<String, Object> bean = (Map<String, Object>) o;
                helper.setImageResource(R.id.detailed_popu_img, (int) bean.get("img"));
                helper.setText(R.id.detailed_popu_text, (int) bean.get("content"));
            }
        };
        recyclerAdapter2.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int positionIndex) {
                switch (positionIndex) {
                    // Opens the chart for shareDay, as set by the card or row that opened the
                    // menu.
                    case 0:
                        activity.HideFragment(getParentFragment().getParentFragment());
                        SleepChartFragment sleepChartFragment = new SleepChartFragment();
                        Bundle args = new Bundle();
                        args.putString("SHAREDAY", shareDay);
                        sleepChartFragment.setArguments(args);
                        activity.goFragment(sleepChartFragment);
                        databottomSheetDialog.dismiss();

                        break;
                    case 1:
                        // For a history row, the row's detail and chart panels are expanded first,
                        // and the share area is captured 500 ms later so the view is laid out
                        // again. For the card, sleepTopView is captured at once.
                        if (positionId != -1&&!top) {

                            if (recyclerAdapter!=null&&loadSleeps!=null)
                            {
                                LinearLayout viewExtra = (LinearLayout) sleepHistoryList.getChildAt(positionId);
                                LinearLayout shareLayout=(LinearLayout)viewExtra.findViewById(R.id.sleep_history_share_layout);
                                LinearLayout linearLayout= viewExtra.findViewById(R.id.sleep_history_detailed);
                                LinearLayout chartLayout= viewExtra.findViewById(R.id.sleep_history_chart_layout);
                                linearLayout.setVisibility(View.VISIBLE);
                                chartLayout.setVisibility(View.VISIBLE);


                                // The delay gives the expanded row time to be measured and drawn
                                // before createViewBitmap captures it.
                                sleepHistoryList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareData(shareLayout);
                                    }
                                },500);


                            }
                        } else {
                            shareData(sleepTopView);
                        }
                        databottomSheetDialog.dismiss();

                        break;
                    // Asks for confirmation before deleteSleep runs. The bottom sheet stays open
                    // until the user decides.
                    case 2:
                        showDeleteDialog();
                        break;
                }
            }
        });

        recyclerAdapter2.openLoadAnimation(false);
        recyclerview.setAdapter(recyclerAdapter2);
        databottomSheetDialog.setContentView(viewContainer);
        databottomSheetDialog.show();
    }

    /**
     * Confirm or cancel closes both the dialog and the bottom sheet. Only confirm calls
     * deleteSleep, which acts on the current shareDay.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_date_dialog, null);
        TextView cancle = view.findViewById(R.id.delete_dialog_cancle);
        TextView confirm = view.findViewById(R.id.delete_dialog_confirm);
        alterDiaglog.setView(view);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                databottomSheetDialog.dismiss();

            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                databottomSheetDialog.dismiss();
                deleteSleep();
            }
        });

        // The dialog is built on first use and kept in deleteDialog; show is skipped while it is
        // already visible.
        if (deleteDialog == null) {
            deleteDialog = alterDiaglog.create();
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }


    }

    /**
     * Runs only when checkWritePermission reports the permission. It renders the view to a bitmap
     * and passes it to MTUtils.sendScreenshot with the user's mail, then shows a chooser.
     */
    private void shareData(View view) {
        if (checkWritePermission(activity)) {
            Bitmap bitmap = createViewBitmap(view);
            Intent intent = Intent.createChooser(MTUtils.sendScreenshot(activity, null, null, activity.mtUser.getMail(), bitmap), "share to");
            startActivity(intent);
        }

    }

    /**
     * Rebuilds the whole screen from the database: bound state, card or empty state, then, after
     * 500 ms, the history list from page 0. It is called at startup and after a delete.
     */
    public synchronized void relodeView() {
        // nowDay is set before the isAdded check, so the adapter's comparison has a value even
        // when this call returns early.
        Date nowDate = new Date();
        format = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        nowDay = format.format(nowDate);
        if (!this.isAdded()) {
            return;
        }
        // A stored device of type "04" counts as bound only with protocol type "A2" or the name
        // "ACTIVI-T P". With no such device, binded keeps its value.
        LsDeviceInfo lsDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity, "04");
        if (lsDeviceInfo != null) {
            if (lsDeviceInfo != null && ("A2".equals(lsDeviceInfo.getProtocolType()) || ("ACTIVI-T P".equals(lsDeviceInfo.getDeviceName())))) {
                binded = true;
            } else {
                binded = false;
            }

        }
        // Passes true to getSleepsForUser. The first record returned is the one shown on the card.
        ArrayList<MTSleep> mtSleeps = MTSleepDAO.getSleepsForUser(activity, activity.mtUser, true);
        if (mtSleeps != null && mtSleeps.size() > 0) {
            sleepDataLayout.setVisibility(View.VISIBLE);
            MTSleep sleep = mtSleeps.get(0);
            sleepNodataLayout.setVisibility(View.GONE);
            sleepDataLayout.setAlpha(1.0f);
            // 获取时间
            String sdate = sleep.getDate();
            // Same year-first to dd/MM/yyyy rearrangement as in the history rows, used for the
            // today and yesterday checks.
            if (sdate != null && sdate.contains("-")) {
                String[] date = sdate.split("-");
                sdate = date[2] + "/" + date[1] + "/" + date[0];
            }
            if (nowDay.equals(sdate)) {
                sleepDay.setText(R.string.tracking_sleep_today);
            } else if (MTUtils.getYesterday().equals(sdate)) {
                sleepDay.setText(R.string.tracking_sleep_yesterday);
            } else {
                if (sleep.getDate() == null || sleep.getDate().length() <= 11) {
                    String datas = MTUtils.getDateByEnglishDate(MTUtils.getEnglishDate(sleep.getDate()));
                    sleepDay.setText(datas.replace("-", " "));
                } else {
                    String datas = MTUtils.getDateByEnglishDate(MTUtils.getEnglishDate(sleep.getDate().substring(0, 11).trim()));
                    sleepDay.setText(datas.replace("-", " "));

                }
            }
            // 获取时间
            if (sleep.getMaxdate() != null && sleep.getMaxdate().length() > 16) {
                // For a maxdate longer than 16 characters, such as "yyyy-MM-dd HH:mm:ss",
                // characters 11 to length-3 give "HH:mm" for sleepTime. Its first 11 characters
                // then replace the date label chosen above.
                sleepTime.setText(sleep.getMaxdate().substring(11, sleep.getMaxdate().length() - 3).trim());
                String maxdate = sleep.getMaxdate().substring(0, 11).trim();
                if (maxdate != null && maxdate.contains("-")) {
                    String[] date = maxdate.split("-");
                    maxdate = date[2] + "/" + date[1] + "/" + date[0];
                }

                if (nowDay.equals(maxdate)) {
                    sleepDay.setText(R.string.tracking_sleep_today);
                } else if (MTUtils.getYesterday().equals(maxdate)) {
                    sleepDay.setText(R.string.tracking_sleep_yesterday);
                } else {
                    if (sleep.getDate() == null || sleep.getDate().length() <= 11) {
                        String datas = MTUtils.getDateByEnglishDate(MTUtils.getEnglishDate(sleep.getDate()));
                        sleepDay.setText(datas.replace("-", " "));
                    } else {
                        String datas = MTUtils.getDateByEnglishDate(MTUtils.getEnglishDate(sleep.getDate().substring(0, 11).trim()));
                        sleepDay.setText(datas.replace("-", " "));
                    }
                }
            }
            // The card recognizes two source strings. Any other value hides the icon.
            if (sleep.getSource() != null && !"".equals(sleep.getSource())) {
                sleepSource.setVisibility(View.VISIBLE);
                if ("AppleHealth".equals(sleep.getSource())) {
                    sleepSource.setImageResource(R.drawable.apple_health);
                } else if ("GoogleFit".equals(sleep.getSource())) {
                    sleepSource.setImageResource(R.drawable.googlefit);

                } else {
                    sleepSource.setVisibility(View.GONE);
                }
            } else {
                sleepSource.setVisibility(View.GONE);
            }

            // topDay is the English date with spaces turned into dashes, plus " 00:00:00", so the
            // text before its first space is the whole date that deleteSleep and the chart read.
            if (sleep.getDate() != null && !"".equals(sleep.getDate())) {
                String share = MTUtils.getEnglishDate(sleep.getDate());
                if (share != null) {
                    share = share.replace("-", " ").replace(" ", "-") + " 00:00:00";
                    topDay = share;
                }
            }

            topSleep = sleep;
            // Same duration split as in the history rows, except the card fills its fields only
            // when the split gives exactly two parts.
            String hs = getResources().getString(R.string.heures).toLowerCase();
            String sleeptime = MTUtils.numberToTimeString(activity, sleep.getSleeptime(), false);
            String baptime = MTUtils.stringWithHourAndMinuteWithNumber(activity, sleep.getBedtime());
            String raptime = MTUtils.stringWithHourAndMinuteWithNumber(activity, sleep.getSunrise());
            if (sleeptime.contains(getString(R.string.minutes).toLowerCase())) {
                sleeptime = sleeptime.replace(getString(R.string.minutes).toLowerCase(), "");
            }
            if (sleeptime.contains("minute")) {
                sleeptime = sleeptime.replace("minute", "");
            }
            String[] sleeps = null;
            if (sleeptime.contains(hs.replace("s", ""))) {
                sleeps = sleeptime.split(hs.replace("s", ""));
            }
            if (sleeptime.contains(hs)) {
                sleeps = sleeptime.split(hs);
            }

            if (sleeps != null && sleeps.length == 2) {
                sleepValue1.setText(sleeps[0]);
                sleepValue2.setText(sleeps[1]);
            }
            String ba = baptime;
            String ra = raptime;
            if (baptime.contains("h")) {
                ba = ba.replace("h", ":");
            }

            if (raptime.contains("h")) {
                ra = ra.replace("h", ":");
            }
            sleepBedtimeValue.setText(ba);
            sleepRisingtimeValue.setText(ra);
            // Same share calculation as the history rows: deep is 100 minus the truncated awake
            // and light shares, and the zero-fill steps below show "0%" for a phase that is empty
            // while another has data.
            double awake = 0;
            double light = 0;
            if (sleep.getAwakening() > 0) {
                double awakes = (sleep.getAwakening() / (sleep.getAwakening() + sleep.getDeepSleep() + sleep.getLightSleep())) * 100;
                String tv = ((int) awakes) + "%";
                awake = awakes;
                sleepAwakeValue.setText(tv);
            }

            if (sleep.getLightSleep() > 0) {
                double lightShare = (sleep.getLightSleep() / (sleep.getAwakening() + sleep.getDeepSleep() + sleep.getLightSleep())) * 100;
                String tv = ((int) lightShare) + "%";
                light = lightShare;
                sleepLightValue.setText(tv);
            }

            double deep = 0;
            if (awake > 0 || light > 0) {
                double dp = (100 - (int) awake - (int) light);
                String tv = ((int) dp) + "%";
                deep = dp;
                sleepDeepValue.setText(tv);
            }

            if (awake == 0 && deep > 0) {
                sleepAwakeValue.setText("0%");
            }

            if (awake == 0 && light > 0) {
                sleepAwakeValue.setText("0%");
            }

            if (light == 0 && deep > 0) {
                sleepLightValue.setText("0%");
            }
            if (light == 0 && awake > 0) {
                sleepLightValue.setText("0%");
            }


            if (mtSleeps != null && mtSleeps.size() > 0) {
                // dataCount is the total count from MTSleepDAO and limits paging. The reload waits
                // 500 ms, clears the list, then loads again from the first page.
                dataCount =  MTSleepDAO.getCount(activity);
                // Runs after 500 ms on the list's queue, so the adapter attached by the posted
                // setAdapter is in place before rows are added.
                sleepHistoryList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerAdapter.getData() != null) {
                            recyclerAdapter.reMoveAll();
                        }
                        pageNo = 0;
                        loadMoreDate();
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }, 500);
            }
        } else {
            // The empty state hides the pairing and product links for a bound user and shows the
            // paired empty-state texts. For an unbound user, both links are shown.
            sleepNodataLayout.setVisibility(View.VISIBLE);
            sleepDataLayout.setVisibility(View.GONE);
            if (binded) {
                sleepAddBracelet.setVisibility(View.GONE);
                sleepDiscover.setVisibility(View.GONE);
                sleepNodataTitle.setText(R.string.pairing_sleep_emptystate_title);
                sleepNodataText.setText(R.string.pairing_sleep_emptystate_subtitle);
            } else {
                sleepAddBracelet.setVisibility(View.VISIBLE);
                sleepDiscover.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Queries the page at pageNo for the current user, with a last argument of 1, and appends it
     * to the adapter. An empty or null page adds nothing, and the caller refreshes the view.
     */
    private void loadMoreDate() {
    List<MTSleep> mtSleeps =  MTSleepDAO.getSleepsForUserLimit(activity, activity.mtUser,pageNo,1);
        if (mtSleeps != null && mtSleeps.size() > 0) {
            recyclerAdapter.addData(mtSleeps);
        }
    }
}
