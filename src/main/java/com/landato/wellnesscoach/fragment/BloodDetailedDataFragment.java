/*
 * Shows the signed-in user's blood pressure readings from the local database: a top card with the
 * newest reading, a paged history list below it, or an empty state when there are none. relodeView
 * fills the top card and page 0 of the list and stores the total row count in dataCount; scrolling
 * to the end then asks the adapter for more pages until the loaded rows reach that count. A
 * pull-to-refresh asks the parent fragment to fetch readings, and a delayed handler message stops
 * the spinner. Tapping a reading opens a bottom sheet to chart, share or delete it; a confirmed
 * delete is sent to the server, then removed locally and the view is reloaded.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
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
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.LoadType;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.listener.RequestLoadMoreListener;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUnitUtils;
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

public class BloodDetailedDataFragment extends BaseFragment {
    @Override
    public int getContentViewId() {
        return R.layout.fragment_blood_detailed_data;
    }

    SuperSwipeRefreshLayout swipe_refresh;

    /**
     * Any message just ends the refresh spinner if it is still running; onRefresh schedules one
     * 20000 ms after each pull, so the spinner stops within 20 seconds of that pull.
     */
    public Handler bloodHandlder=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(swipe_refresh!=null&&swipe_refresh.isRefreshing()){
                swipe_refresh.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };
    MyScrollView myScrollView;

    LinearLayout bloodNodataLayout;
    TextView bloodNodataTitle;
    TextView bloodNodataText;
    TextView bloodAddMonitor;
    TextView bloodDiscover;

    LinearLayout bloodDataLayout;
    LinearLayout bloodTopView;
    TextView bloodDay;
    ImageView bloodSource;
    TextView bloodTime;
    ImageView bloodImg;
    TextView bloodValue;
    TextView bloodUnit;
    TextView bloodBmpValue;

    LinearLayout bloodChartLayout;
    RecyclerView bloodHistoryList;

    /**
     * Zero-based page index passed to MTTensionDAO.getTensionsForUserLimit; relodeView resets it
     * to 0 and each load-more request adds one before reading.
     */
    int pageNo=0;
    boolean binded;
    /**
     * Today's date as dd/MM/yyyy, compared with each reading's formatted date to label it "today".
     * It is set in relodeView, which runs before any rows are bound, since rows only come from
     * relodeView or from paging that needs dataCount above 0.
     */
    String nowDay;

    DetailedDataFragment detailedDataFragment;
    DashboardFragment dashboardFragment;
    BaseRecyclerAdapter recyclerAdapter;
    /**
     * List given to the history adapter; loadMoreDate and relodeView use locals of the same name,
     * so they do not touch this field directly.
     */
    List<MTTension> loadTensions;
    AlertDialog deleteDialog;
    BottomSheetDialog databottomSheetDialog;
    /**
     * Reading targeted by the share and delete actions; set from the top card or from the tapped
     * history row before the bottom sheet opens.
     */
    private MTTension deleteTension;
    /**
     * Total stored readings for the user, from MTTensionDAO.getCount in relodeView. Taps and
     * paging are ignored while it is 0, and paging stops once the adapter holds this many rows.
     */
    int dataCount;
    private String topDay;
    /**
     * Raw date of the reading being charted or shared, passed to BloodChartFragment under the
     * "SHAREDAY" key.
     */
    private String shareDay;
    /**
     * Hour taken from the first two characters of a reading's time text, passed to
     * BloodChartFragment under the "index" key.
     */
    private int selectHour;
    private MTTension topTension;
    final int DELAY_MILLIS =500;
    MainActivity activity;
    TextView freshText;

    /**
     * Mirrors the BIND_MONITOR preference, which bloodDiscover sets to true once a monitor is
     * bound; while it is true the empty state stays hidden and initAllMembersView skips
     * relodeView.
     */
    boolean hadSacle;
    private String BIND_MONITOR="BIND MONITOR";
    /**
     * Index of the tapped row in loadTensions, or -1 before any row is tapped; the share action
     * uses it to locate that row's view.
     */
    private int positionId=-1;



    /**
     * Views must be found before listeners are attached, and activity must be set before anything
     * that reads the database or user.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity=(MainActivity) getActivity();
        //check has device
        loadTensions=new ArrayList<>();
        binded= MTDeviceDAO.getDeviceWithDeviceType(activity,"08");

        // The parent fragment fetches the readings on refresh, and its own parent (the dashboard)
        // is hidden whenever this screen navigates to another fragment.
        detailedDataFragment= (DetailedDataFragment) getParentFragment();
        if(detailedDataFragment!=null){
            dashboardFragment= (DashboardFragment) detailedDataFragment.getParentFragment();
        }

        swipe_refresh.setLoadMore(false);
        swipe_refresh.setHeaderView(createHeaderView());
        detailedDataFragment= (DetailedDataFragment) getParentFragment();
        // The header text follows the gesture: "pull" while below the trigger distance, "release"
        // once past it, and "loading" after release.
        swipe_refresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                freshText.setText(getString(R.string.tracking_data_loading));
                detailedDataFragment.getBloods();
                // Only on Android P or newer is the dashboard's fitness sync started as part of a
                // refresh.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                    dashboardFragment.initFit();
                }

                bloodHandlder.sendEmptyMessageDelayed(0,20000);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                freshText.setText(getString(enable ? R.string.tracking_data_release : R.string.tracking_data_pull));
            }
        });
        bloodHistoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        bloodHistoryList.setHasFixedSize(true);
        // Nested scrolling is off so the list scrolls as part of myScrollView, whose scroll-to-end
        // callback drives paging.
        bloodHistoryList.setNestedScrollingEnabled(false);
        // The adapter is created once per fragment instance; a later call keeps the existing
        // adapter and its rows.
        if (recyclerAdapter == null) {
            recyclerAdapter = new BaseRecyclerAdapter(getActivity(), loadTensions, R.layout.blood_history_item) {
                @Override
                protected void convert(BaseViewHolder holder, Object item) {
                    final MTTension mtTension = (MTTension) item;
                    // Stored values are converted for the "Pressure" unit and rounded, e.g. 119.6
                    // and 79.4 become "120/79"; only when both round to 0 or less is "-" shown.
                    int sysValue = (int) Math.round(MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", mtTension.getSystolic(), true));
                    int disValue = (int) Math.round(MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", mtTension.getDiastolic(), true));
                    if (sysValue > 0 || disValue > 0) {
                        holder.setText(R.id.blood_history_value, sysValue + "/" + disValue);
                    } else {
                        holder.setText(R.id.blood_history_value, "-");
                    }
                    if (mtTension.getHearthbeat() > 0) {
                        holder.setText(R.id.blood_history_bmp_value, mtTension.getHearthbeat() + " bpm");
                    } else {
                        holder.setText(R.id.blood_history_bmp_value, "- bpm");
                    }

                    holder.setText(R.id.blood_history_unit, MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Pressure", false));
                    // The day label is "today", "yesterday", or the first 11 characters of the raw
                    // date converted by MTUtils.getDateByEnglishDate with dashes turned into
                    // spaces.
                    if (nowDay.equals(mtTension.getFormatDate())) {
                        holder.setText(R.id.blood_history_day, R.string.tracking_bpm_history_today);
                    } else if (MTUtils.getYesterday().equals(mtTension.getFormatDate())) {
                        holder.setText(R.id.blood_history_day, R.string.tracking_bpm_history_yesterday);
                    } else if (mtTension.getDate() != null && mtTension.getDate().length() >= 11) {
                        String s = mtTension.getDate().substring(0, 11).trim();
                        s = MTUtils.getDateByEnglishDate(s);
                        holder.setText(R.id.blood_history_day, s.replace("-", " "));
                    }

                    // Only the three known source names get an icon; a null, empty or unknown
                    // source hides it.
                    if (mtTension.getSource() != null && !"".equals(mtTension.getSource())) {
                        holder.setVisible(R.id.blood_history_source, true);
                        if ("AppleHealth".equals(mtTension.getSource())) {
                            holder.setImageResource(R.id.blood_history_source, R.drawable.apple_health);
                        } else if ("GoogleFit".equals(mtTension.getSource())) {
                            holder.setImageResource(R.id.blood_history_source, R.drawable.googlefit);
                        } else if ("HealthConnet".equals(mtTension.getSource())) {
                            holder.setImageResource(R.id.blood_history_source, R.drawable.health_connect_icon);
                        } else {
                            holder.setVisible(R.id.blood_history_source, false);
                        }
                    } else {
                        holder.setVisible(R.id.blood_history_source, false);
                    }
                    final LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.blood_history_detailed);
                    final LinearLayout chartLayout = (LinearLayout) holder.getView(R.id.blood_history_chart_layout);

                    // Tapping the time or the value toggles the row's detail panel and chart link
                    // together; nothing happens while dataCount is 0.
                    holder.setOnClickListener(R.id.blood_history_time_layout, new View.OnClickListener() {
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
                    holder.setOnClickListener(R.id.blood_history_value_layout, new View.OnClickListener() {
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

                    // Health Connect rows show a fixed text in place of the time of day.
                    if("HealthConnet".equals( mtTension.getSource())){
                        holder.setText(R.id.blood_history_time, R.string.google_data_tracking1);
                    }else{
                        holder.setText(R.id.blood_history_time, mtTension.getFormatDateHour().replace(mtTension.getFormatDate(), "").replace("-", "").trim());
                    }

                    holder.setOnClickListener(R.id.blood_history_chart_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDay = mtTension.getDate();
                            // The hour comes from the formatted date-hour with the date part and
                            // dashes removed, so a remainder of "14:05" gives 14; the remainder
                            // must start with two digits or parsing throws.
                            selectHour = Integer.valueOf(mtTension.getFormatDateHour().replace(mtTension.getFormatDate(), "").replace("-", "").trim().substring(0, 2));
                            // The dashboard (the parent's parent) is hidden before the chart
                            // fragment is pushed.
                            activity.HideFragment(getParentFragment().getParentFragment());
                            BloodChartFragment bloodChartFragment = new BloodChartFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("SHAREDAY", shareDay);
                            bundle.putInt("index", selectHour);
                            bloodChartFragment.setArguments(bundle);
                            activity.goFragment(bloodChartFragment);
                        }
                    });
                    holder.setOnClickListener(R.id.blood_history_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataCount > 0) {
                                shareDay = mtTension.getDate();
                                selectHour = Integer.valueOf(mtTension.getFormatDateHour().replace(mtTension.getFormatDate(), "").replace("-", "").trim().substring(0, 2));
                                // Saved so the share action can find this row's view in the list
                                // and expand it before capturing it.
                                positionId = loadTensions.indexOf(mtTension);
                                deleteTension = mtTension;
                                showShareDialog(false);
                            }
                        }
                    });
                }

            };

        }
        recyclerAdapter.openLoadAnimation(false);
        recyclerAdapter.setLoadMoreType(LoadType.CUSTOM);
        // Attaching the adapter is posted to this thread's queue, so it happens after
        // initAllMembersView returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                bloodHistoryList.setAdapter(recyclerAdapter);
            }
        });
        bloodHistoryList.setFocusable(false);

        recyclerAdapter.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Posted to the list so the check runs on a later pass, after the adapter's
                // current update.
                bloodHistoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        // Paging stops once the loaded rows reach the stored count. For example,
                        // with dataCount 21 and 20 rows loaded, one more page is requested.
                        if (recyclerAdapter.getData().size() >= dataCount) {
                            recyclerAdapter.notifyDataChangeAfterLoadMore(false);
                            recyclerAdapter.addNoMoreView();
                        } else {
                            pageNo++;
                            recyclerAdapter.openLoadingMore(false);
                            // The next page is read 500 ms later, while the adapter shows its
                            // loading state.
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

        myScrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollToEnd() {
                // Reaching the bottom of the scroll view enables load-more on the adapter only
                // when readings exist, which in turn triggers onLoadMoreRequested.
                if (dataCount > 0) {
                    recyclerAdapter.openLoadingMore(true);
                }

            }

            @Override
            public void onScrollToStart() {

            }
        });

        hadSacle=MTUtils.getSharedPreferenceValueBoolean(activity,BIND_MONITOR);
        if(!hadSacle){
            relodeView();
        }else{
            bloodNodataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the top card and empty-state buttons; the top card actions use topDay, topTension and
     * selectHour as last set by relodeView.
     */
    private void initEvent() {
        bloodImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top card opens the sheet without a delete option, targeting the newest
                // reading.
                if (dataCount > 0) {
                    shareDay = topDay;
                    deleteTension = topTension;
                    showShareDialog(true);
                }

            }
        });
        bloodChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataCount > 0) {
                    shareDay = topDay;
                    activity.HideFragment(getParentFragment().getParentFragment());
                    BloodChartFragment bloodChartFragment = new BloodChartFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("SHAREDAY", shareDay);
                    bundle.putInt("index", selectHour);
                    bloodChartFragment.setArguments(bundle);
                    activity.goFragment(bloodChartFragment);
                    // The scroll view is reset to the top so the screen starts there when the user
                    // comes back from the chart.
                    myScrollView.scrollTo(0,0);
                }

            }
        });
        bloodAddMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairing needs coarse location; when permission exists the dashboard is hidden
                // and pairing starts, otherwise a permission explanation screen is pushed and the
                // dashboard is left as is.
                PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        activity.HideFragment(getParentFragment().getParentFragment());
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
        });
        bloodDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a bound monitor this opens a web page about compatible products; with
                // one it records BIND_MONITOR and dismisses the empty state for good.
                if (!binded) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("content", getString(R.string.produits_connecte_blood));
                    startActivity(intent);
                } else {
                    MTUtils.setSharedPreferenceValue(activity,BIND_MONITOR,true);
                    bloodNodataLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initView() {
        swipe_refresh = (SuperSwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        myScrollView = (MyScrollView) mRootView.findViewById(R.id.myScrollView);
        bloodNodataLayout = (LinearLayout) mRootView.findViewById(R.id.blood_nodata_layout);
        bloodNodataTitle = (TextView) mRootView.findViewById(R.id.blood_nodata_title);
        bloodNodataText = (TextView) mRootView.findViewById(R.id.blood_nodata_text);
        bloodAddMonitor = (TextView) mRootView.findViewById(R.id.blood_add_monitor);
        bloodDiscover = (TextView) mRootView.findViewById(R.id.blood_discover);
        bloodDataLayout = (LinearLayout) mRootView.findViewById(R.id.blood_data_layout);
        bloodTopView = (LinearLayout) mRootView.findViewById(R.id.blood_top_view);
        bloodDay = (TextView) mRootView.findViewById(R.id.blood_day);
        bloodSource = (ImageView) mRootView.findViewById(R.id.blood_source);
        bloodTime = (TextView) mRootView.findViewById(R.id.blood_time);
        bloodImg = (ImageView) mRootView.findViewById(R.id.blood_img);
        bloodValue = (TextView) mRootView.findViewById(R.id.blood_value);
        bloodUnit = (TextView) mRootView.findViewById(R.id.blood_unit);
        bloodBmpValue = (TextView) mRootView.findViewById(R.id.blood_bmp_value);
        bloodChartLayout = (LinearLayout) mRootView.findViewById(R.id.blood_chart_layout);
        bloodHistoryList = (RecyclerView) mRootView.findViewById(R.id.blood_history_list);

    }

    /**
     * Builds the pull-to-refresh header and keeps its text view in freshText, which the refresh
     * listener updates during the gesture.
     */
    private View createHeaderView() {
        View inflate = LayoutInflater.from(swipe_refresh.getContext()).inflate(R.layout.fresh_head, null);
        freshText = (TextView) inflate.findViewById(R.id.fresh_text);
        freshText.setText(R.string.tracking_data_pull);

        return inflate;
    }

    /**
     * Appends the page at the current pageNo to the adapter; a null or empty page adds nothing, so
     * the row count stays below dataCount.
     */
    private void loadMoreDate() {
        ArrayList<MTTension> loadTensions = MTTensionDAO.getTensionsForUserLimit(activity, activity.mtUser, pageNo);
        if (loadTensions != null && loadTensions.size() > 0) {
            recyclerAdapter.addData(loadTensions);
        }

    }

    /**
     * Shows the action sheet. Item order fixes what each click position does: 0 chart, 1 share, 2
     * delete, and the delete item is added only for history rows (top false).
     */
    private void showShareDialog(boolean top) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        databottomSheetDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        // These margins are in pixels, since LayoutParams takes raw pixel values.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.rightMargin = 32;
        linearParams.leftMargin = 32;
        linearParams.bottomMargin = 8;
        linearParams.topMargin = 8;

        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.alarm_popu_list);
        recyclerView.setLayoutParams(linearParams);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Map<String, Integer>> data = new ArrayList<>();
        if (top) {
            Map<String, Integer> chartMap = new HashMap<>();
            chartMap.put("img", R.mipmap.chart_gray_icon);
            chartMap.put("content", R.string.tracking_bpm_chart_display);
            data.add(chartMap);

            Map<String, Integer> shareMap = new HashMap<>();
            shareMap.put("img", R.mipmap.share_icon);
            shareMap.put("content", R.string.tracking_bpm_share);
            data.add(shareMap);
        } else {
            Map<String, Integer> chartMap = new HashMap<>();
            chartMap.put("img", R.mipmap.chart_gray_icon);
            chartMap.put("content", R.string.tracking_bpm_history_chart);
            data.add(chartMap);
            Map<String, Integer> shareMap = new HashMap<>();
            shareMap.put("img", R.mipmap.share_icon);
            shareMap.put("content", R.string.tracking_bpm_history_share);
            data.add(shareMap);

        }

        if (!top ) {
            Map<String, Integer> deleteMap = new HashMap<>();
            deleteMap.put("img", R.mipmap.delete_icon);
            deleteMap.put("content", R.string.tracking_bpm_history_delete);
            data.add(deleteMap);
        }
        BaseRecyclerAdapter popuAdapter = new BaseRecyclerAdapter(getActivity(), data, R.layout.detailed_popu_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                // Each item map holds two resource ids: "img" for the icon and "content" for the
                // label string.
                Map<String, Integer> map = (Map<String, Integer>) item;
                Integer img = map.get("img");
                Integer content = map.get("content");
                holder.setImageResource(R.id.detailed_popu_img, img);
                holder.setText(R.id.detailed_popu_text, content.intValue());
            }
        };

        popuAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        // Opens the chart for shareDay and selectHour, which were set by the tap
                        // that opened the sheet.
                        activity.HideFragment(getParentFragment().getParentFragment());
                        BloodChartFragment bloodChartFragment = new BloodChartFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("SHAREDAY", shareDay);
                        bundle.putInt("index", selectHour);
                        bloodChartFragment.setArguments(bundle);
                        activity.goFragment(bloodChartFragment);
                        databottomSheetDialog.dismiss();
                        break;
                    case 1:

                        // A row index above 0 captures that row: its panels are made visible and
                        // the capture waits 500 ms so they are laid out first. Index 0 or a top
                        // card tap captures the top card instead; the first row is the same
                        // reading, since both come from the first element of page 0.
                        if(positionId>0&&!top){
                            if(recyclerAdapter!=null&&loadTensions!=null){
                                LinearLayout linearLayout = (LinearLayout) bloodHistoryList.getChildAt(positionId);
                                final LinearLayout shareLayout = (LinearLayout) linearLayout.findViewById(R.id.blood_history_share_layout);
                                LinearLayout linearLayout1 = (LinearLayout) linearLayout.findViewById(R.id.blood_history_detailed);
                                LinearLayout linearLayout2 = (LinearLayout) linearLayout.findViewById(R.id.blood_history_chart_layout);
                                linearLayout1.setVisibility(View.VISIBLE);
                                linearLayout2.setVisibility(View.VISIBLE);
                                bloodHistoryList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareData(shareLayout);
                                    }
                                },500);

                            }

                        }else{
                            shareData(bloodTopView);

                        }
                        databottomSheetDialog.dismiss();
                        break;
                    // The sheet stays open here; both buttons of the delete dialog dismiss it.
                    case 2:
                        showDeleteDialog();
                        break;
                }
            }
        });
        popuAdapter.openLoadAnimation(false);
        recyclerView.setAdapter(popuAdapter);
        databottomSheetDialog.setContentView(inflate);
        databottomSheetDialog.show();

    }

    /**
     * Asks for confirmation; cancel closes the dialog and the sheet, confirm closes both and then
     * starts the delete.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.delete_date_dialog, null);
        TextView cancle = (TextView) inflate.findViewById(R.id.delete_dialog_cancle);
        TextView confirm = (TextView) inflate.findViewById(R.id.delete_dialog_confirm);
        builder.setView(inflate);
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
                deleteBlood();
            }
        });
        // The dialog is built on first use and reused, and show is skipped if it is already
        // visible.
        if (deleteDialog == null) {
            deleteDialog = builder.create();
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Shares only when checkWritePermission returns true: the view is rendered to a bitmap and
     * handed to MTUtils.sendScreenshot with the user's e-mail, and the resulting intent goes
     * through a chooser.
     */
    private void shareData(View view) {
        if (checkWritePermission(activity)) {
            Bitmap sourceBitmap = createViewBitmap(view);
            Intent shareIntent = MTUtils.sendScreenshot(activity,null,null,activity.mtUser.getMail(),sourceBitmap);
            startActivity(Intent.createChooser(shareIntent, "share to"));
        }
    }

    /**
     * Sends the delete for deleteTension to the server with the user's token and id. Only a
     * response other than "Token expired" removes the reading locally; a failure just hides the
     * progress indicator and leaves local data unchanged.
     */
    private void deleteBlood() {
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("id", deleteTension.getIdTension());
        params.put("memberId", activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteTensiometer, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

              // An expired token sends the user to the login screen and skips the local delete.
              if(response.equals("Token expired")){
                  activity.hideProgress();
                  activity.goFragment(new LoginFragment());
                  activity.HideFragment(getParentFragment().getParentFragment());
                  return;
              }else{
                  MTTensionDAO.deleteTension(activity,deleteTension);
                  // After 100 ms the screen reloads from the database and the check-up screen's
                  // blood data is refreshed, but only when both it and the dashboard are attached.
                  bloodHistoryList.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          relodeView();
                          if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded() && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()) {
                              activity.dashboardFragment.checkUpFragment.setBloodData();
                          }
                      }
                  }, 100);
                  // The progress indicator is hidden on each path: expired token, success and
                  // failure.
                  activity.hideProgress();
              }

             }

            @Override
            public void onFailure(Exception e) {
                activity.hideProgress();
            }
        }, params);
    }

   /**
    * Rebuilds the screen from page 0 of the database: the first reading fills the top card and
    * topDay, topTension and selectHour, the page replaces the adapter rows, and dataCount is
    * reloaded. With no readings it shows the empty state, whose content depends on whether a
    * monitor is bound.
    */
   public synchronized void relodeView() {
        Date now = new Date();
        nowDay = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(now);
        // Re-read on every reload, so the empty state reflects a monitor paired since the last
        // reload.
        binded = MTDeviceDAO.getDeviceWithDeviceType(activity, "08");
        pageNo = 0;
        ArrayList<MTTension> loadTensions = MTTensionDAO.getTensionsForUserLimit(activity, activity.mtUser, pageNo);
        if (loadTensions != null && loadTensions.size() > 0) {
            bloodDataLayout.setVisibility(View.VISIBLE);
            final MTTension mtTension = loadTensions.get(0);
            bloodNodataLayout.setVisibility(View.GONE);
            bloodDataLayout.setAlpha(1.0f);
            int sysValue = (int) Math.round(MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", mtTension.getSystolic(),true));
            int disValue = (int) Math.round(MTUnitUtils.recoverValueByStandartUnit(activity,"Pressure" ,mtTension.getDiastolic(),true));
            if (sysValue > 0 || disValue > 0) {
                bloodValue.setText(sysValue + "/" + disValue);
            } else {
                bloodValue.setText("-");
            }

            bloodUnit.setText(MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Pressure", false));

            if (mtTension.getHearthbeat() > 0) {
                bloodBmpValue.setText(mtTension.getHearthbeat() + " bpm");
            } else {
                bloodBmpValue.setText("- bpm");
            }

            if (nowDay.equals(mtTension.getFormatDate())) {
                bloodDay.setText(R.string.tracking_bpm_today);
            } else if (MTUtils.getYesterday().equals(mtTension.getFormatDate())) {
                bloodDay.setText(R.string.tracking_bpm_yesterday);
            } else if (mtTension.getDate() != null && mtTension.getDate().length() >= 11) {
                String s = mtTension.getDate().substring(0, 11).trim();
                s = MTUtils.getDateByEnglishDate(s);
                bloodDay.setText(s.replace("-", " "));
            }

            if (mtTension.getSource() != null && !"".equals(mtTension.getSource())) {
                bloodSource.setVisibility(View.VISIBLE);
                if ("AppleHealth".equals(mtTension.getSource())) {
                    bloodSource.setImageResource(R.drawable.apple_health);
                } else if ("GoogleFit".equals(mtTension.getSource())) {
                    bloodSource.setImageResource(R.drawable.googlefit);
                } else if ("HealthConnet".equals(mtTension.getSource())) {
                    bloodSource.setImageResource(R.drawable.health_connect_icon);
                } else {
                    bloodSource.setVisibility(View.GONE);
                }
            } else {
                bloodSource.setVisibility(View.GONE);
            }
            topDay = mtTension.getDate();
            topTension = mtTension;

            if("HealthConnet".equals(mtTension.getSource())){
                // Health Connect readings get the last-sync prefix in front of the time.
                bloodTime.setText(getString(R.string.last_sync)+mtTension.getFormatDateHour().replace(mtTension.getFormatDate(), "").replace("-", "").trim());
            }else{
                bloodTime.setText(mtTension.getFormatDateHour().replace(mtTension.getFormatDate(), "").replace("-", "").trim());
            }


            // selectHour is parsed from the displayed time after stripping any last-sync prefix,
            // so "14:05" gives 14; an empty text leaves the previous selectHour.
            if (bloodTime.getText().toString() != null && !"".equals(bloodTime.getText().toString())) {
                if(bloodTime.getText().toString().contains(getString(R.string.last_sync))){
                    selectHour = Integer.valueOf(bloodTime.getText().toString().replace(getString(R.string.last_sync),"").substring(0, 2));
                }else{
                    selectHour = Integer.valueOf(bloodTime.getText().toString().substring(0, 2));
                }
            }

            if (loadTensions != null && loadTensions.size() > 0) {
                // Existing rows are cleared before adding so a reload after paging or deleting
                // restarts from page 0 without duplicates.
                if (recyclerAdapter.getData() != null) {
                    recyclerAdapter.reMoveAll();
                }
                recyclerAdapter.addData(loadTensions);
                recyclerAdapter.notifyDataSetChanged();
                // The total count, not the page size, is what stops paging in onLoadMoreRequested.
                dataCount = MTTensionDAO.getCount(activity,activity.mtUser);
            }
        } else {
            bloodNodataLayout.setVisibility(View.VISIBLE);
            bloodDataLayout.setVisibility(View.GONE);
            // A bound monitor with no readings shows the pairing empty-state texts and hides the
            // add button; INVISIBLE keeps the discover button's space in the layout.
            if (binded) {
                bloodAddMonitor.setVisibility(View.GONE);
                bloodDiscover.setTextColor(getResources().getColor(R.color.app_theme_red));
                bloodNodataTitle.setText(R.string.pairing_bpm_emptystate_title);
                bloodNodataText.setText(R.string.pairing_bpm_emptystate_subtitle);
                bloodDiscover.setText(R.string.add_bpm_text_ok);
                bloodDiscover.setVisibility(View.INVISIBLE);
            } else {
                // Without a monitor, the first "+" in the empty-state text is replaced by an 18 dp
                // add icon, drawn with an ImageSpan over that one character.
                String bloodString = getString(R.string.empty_state_bpm_text);
                int index = bloodString.indexOf("+");
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(bloodString);
                Drawable drawable = getResources().getDrawable(R.drawable.add_icon);
                drawable.setBounds(0, 0, DisplayUtil.dip2px(activity, 18), DisplayUtil.dip2px(activity, 18));
                ImageSpan imageSpan = new ImageSpan(drawable);
                spanBuilder.setSpan(imageSpan, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                bloodNodataText.setText(spanBuilder);

                bloodDiscover.setVisibility(View.VISIBLE);
                bloodAddMonitor.setVisibility(View.VISIBLE);
                bloodDiscover.setTextColor(getResources().getColor(R.color.text_gray));
            }
        }
    }

}
