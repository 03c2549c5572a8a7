/*
 * Shows one person's weight records inside the dashboard, two fragment levels down. The page has a
 * top card for the first record in the list, a paged history list, target progress, metabolic
 * estimates, BMI, visceral fat, body composition and a comparison with an earlier fat reading.
 * relodeView is the central step: it reads the records, the target, the bound devices and the user
 * profile from the local DAOs and fills these sections. It runs again when a family member is
 * picked or a record is deleted, and it may run when the tab becomes visible without loaded data.
 * The history list grows page by page through loadMoreDate, using the shared pageNo and familyID,
 * when the outer scroll view reaches its end. Taps open an action sheet, chart and goal pages
 * through MainActivity, share a view as a bitmap, delete a record on the server and then locally,
 * or start a chain of guide popups that store a shown-flag and highlight a measured view over a
 * full-window layer.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.LoadType;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.listener.RequestLoadMoreListener;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.AndroidInfo;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.CustomTypefaceSpan;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.MyScrollView;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import com.landato.wellnesscoach.view.TransparentCricleView;
import com.landato.wellnesscoach.view.WeightControlView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The host must be a MainActivity, and this fragment must sit in a DetailedDataFragment whose own
 * parent is a DashboardFragment. initAllMembersView casts all three without checks, so any other
 * host throws ClassCastException. Most fields are views that initView looks up. The others are
 * screen state that relodeView, the adapters and the click handlers share.
 */
public class WeightDetailedDataFragment extends BaseFragment {

    SuperSwipeRefreshLayout swipe_refresh;
    MyScrollView myScrollView;
    LinearLayout weightNodataLayout, BoneLayout,VisceralFatLayout;
    RecyclerView weightHistoryList,weightFamilyList;
    RelativeLayout weightFamilyLayout;
    MainActivity activity;
    BaseRecyclerAdapter recyclerAdapter,familyAdapter;
    /**
     * allWeights holds every record that relodeView read for the selected person, and most click
     * handlers and the paging check test it before acting. loadweights is the list given to the
     * history adapter's constructor; the adapter's data is later emptied and refilled page by
     * page.
     */
    ArrayList<MTWeight> allWeights,loadweights;
    ArrayList<MemberResponse.MembersEntity> familys;
    /**
     * pageNo is the page index passed to MTWeightDAO.getWeightsForUserLimit. relodeView resets it
     * to 0 and each load-more step adds one. familyID is 0 for the signed-in user and otherwise
     * the picked member's id. It scopes the weight reads, the last-weight lookup after a delete
     * and the FamilyId argument of the chart page.
     */
    int pageNo = 0,familyID=0;
    //加载信息
    TextView freshText;
    ImageView weightSource, weightImg;
    /**
     * Delay in milliseconds between a load-more request and asking for the next page.
     */
    final int DELAY_MILLIS = 500;
    DetailedDataFragment detailedDataFragment;
    /**
     * True when any scale counts as bound. relodeView sets it from the device table or the
     * BINDWIFI preference. It selects the empty-state wording, what the discover button does, and
     * whether the BMI banner may stay.
     */
    boolean binded;
    /**
     * Index of the tapped history row in the adapter's list. -1 means none.
     */
    private int positionId = -1;
    /**
     * Record the action sheet acts on. A history row tap sets it to that row's record and the top
     * card sets it to topWeight; deleteWeight() then sends its id to the server and removes it
     * locally.
     */
    private MTWeight deleteWeight;
    DashboardFragment dashboardFragment;
    /**
     * Today's date as dd/MM/yyyy, assigned only in relodeView. Row binding, the compare dialog and
     * setCompareValue compare record dates with it, so relodeView has to run before any of them.
     */
    String nowDay;
    TextView weightDay, weightTime, weightValue, weightUnit;
    LinearLayout weightDataLayout, weightTargetLayout, thanBmiLayout,topWeightLayout,weightChartLayout;
    TextView initialText, targetText, initialTime, targetLostValue, noTargetBtn,weightAddScale,weightDiscover;
    WeightControlView weightControl;
    LinearLayout fatMuscleLayout;
    TextView weightFatValue, weightMuscleValue, weightWaterValue, weightBoneValue,BoneValue,visceralFatValue, thanBmiText, thanBmiKnow, thanBmiMore,muscleMassContent;
    LinearLayout skeletalMuscleLayout,bmiLayout,noBmiLayout,bmrLayout,dailyCaloricLayout,vfCompareLayout;
    View bmiPoint,fatMuscleLine,visceralFatPoint;
    TextView weightBmiValue, noBmiBtn,skeletalMuscleValue,bmrValue,dailyCaloricValue,noDailyCaloricBtn,vfCompareDate,compareFatValue,compareMuscleValue,compareWaterValue;
    AlertDialog deleteDialog;
    /**
     * topWeight is the record shown on the top card, the first of allWeights. tWeight2 is the
     * record picked in the compare dialog; it is reset to an empty MTWeight each time the dialog
     * opens.
     */
    private MTWeight topWeight,tWeight2;
    SystemBarTintManager systemBarTintManager;
    TextView weightNodataTitle,weightNodataText;
    BottomSheetDialog databottomSheetDialog;
    /**
     * shareDay is the raw date of the record a chart or share action was started for. topDay is
     * the top card's raw date, which the top-card actions copy into shareDay.
     */
    private String shareDay,topDay;
    TextPaint textPaint;
    ImageView weightChartImg;
    /**
     * Request code of the feedback mail chooser. onActivityResult matches it and shows the
     * thank-you dialog.
     */
    private int SendEmail = 1061;
    /**
     * Thank-you dialog, built on its first use and shown again on later calls.
     */
    AlertDialog alertDialog = null;
    private PopupWindow fatValuepopupWindow,dailyCaloricpopupWindow,chartpopupWindow;
    /**
     * Text width and window position of the two values the guides highlight. Each pair is measured
     * once, on the first popup that needs it, and reused afterwards. A zero width together with a
     * null location means not measured yet.
     */
    int fatValuewidth, dailyCaloricwidth;
    int[] fatValuelocation, dailyCaloriclocation;
    /**
     * Preference names. The first two are appended to the user's mail, so each guide is marked as
     * shown per account. BIND_SCALE is one global flag that hides the empty-state panel.
     */
    private String firstWeight5 = "firstWeigth", firstChart = "firstChart" , BIND_SCALE = "BIND SCALE";
    /**
     * hadSacle copies the BIND_SCALE flag during setup. WillShowPopuWindow is raised by a delayed
     * check in relodeView once a guide is due; after that, a what-2 message no longer stops the
     * refresh spinner while the fragment is shown.
     */
    boolean hadSacle, WillShowPopuWindow;
    /**
     * compareId is the id of the record the fat comparison uses; it is loaded from and saved to
     * the compareId preference. oldCompareId holds the default that the dialog picked, so the
     * dialog does not write that same default back.
     */
    private String compareId = null,oldCompareId = null;
    /**
     * Records with a positive fat mass, kept in the order of allWeights. Index 0 is the top record
     * and serves as the current reading; the other entries are the choices offered in the compare
     * dialog.
     */
    List<MTWeight> vfWeights;
    private boolean isDataLoaded = false; // 标志位，记录数据是否已加载

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. Only real messages reach handleMessage; Runnables posted through it, as in
     * loadMoreDate, run without reaching it and leave the spinner alone.
     */
    public Handler weightHandlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 有待显示的引导气泡时保持刷新状态
            if (!(msg.what == 2 && WillShowPopuWindow && isVisible())
                    && swipe_refresh != null && swipe_refresh.isRefreshing()) {
                // Every message except a what-2 message, sent while a guide is pending and the
                // fragment is shown, stops a running spinner. For example, the what-0 timeout that
                // a pull schedules 20 s later stops it if it is still spinning.
                swipe_refresh.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public int getContentViewId() {
        // Layout resource of this page; initView looks up all its views in mRootView.
        return R.layout.fragment_weight_detailed_data;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView has to come first, because initEvent and the rest of this setup use the view
        // fields it fills. activity is assigned after initEvent, which works because the listeners
        // read activity only when they are tapped.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        // Starting fill of the target bar; when a target exists, relodeView replaces it with the
        // real progress.
        weightControl.percent(0.7f);
        weightControl.setLineBg(R.drawable.red_left_arc_shape);
        systemBarTintManager = new SystemBarTintManager(activity);
        // The first segment of the bar has a GradientDrawable background. Its color is set here
        // and again in the target branches of relodeView.
        GradientDrawable line1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
        line1.setColor(getResources().getColor(R.color.food_color));
        // These two casts bind this page to its place in the hierarchy: a DetailedDataFragment
        // parent that sits inside a DashboardFragment.
        detailedDataFragment = (DetailedDataFragment) getParentFragment();
        dashboardFragment = (DashboardFragment) detailedDataFragment.getParentFragment();
        // Only pull-to-refresh is used here; paging comes from the history adapter's load-more.
        swipe_refresh.setLoadMore(false);
        swipe_refresh.setHeaderView(createHeaderView());// add headerView
        swipe_refresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks the parent fragment to fetch weights and calls initFit (Android 9
                // and later only) and initSearch on the dashboard. It then schedules the what-0
                // message 20 s later, which stops the spinner if nothing stopped it earlier.
                freshText.setText(getString(R.string.tracking_data_loading));
                detailedDataFragment.getWeights();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    dashboardFragment.initFit();
                }
                dashboardFragment.initSearch();
                weightHandlder.sendEmptyMessageDelayed(0, 20 * 1000);
            }

            @Override
            public void onPullDistance(int distance) {


            }

            @Override
            public void onPullEnable(boolean enable) {

                // The header text follows the pull: the release text once the pull is far enough
                // to trigger a refresh, the pull text otherwise.
                freshText.setText(enable ? getString(R.string.tracking_data_release) : getString(R.string.tracking_data_pull));
            }
        });
        // A true value already held is kept; only a false flag is refreshed from the BINDWIFI
        // preference.
        if (!binded) {
            binded = MTUtils.getSharedPreferenceValueBoolean(activity, MyApplication.BINDWIFI);
        }
        // Saved comparison id, if there is one. relodeView clears it when it matches no record
        // with a fat mass.
        compareId = MTUtils.getSharedPreferenceValue(activity, "compareId");
        loadweights = new ArrayList<>();
        // Vertical scrolling of the list is turned off, and nested scrolling is turned off further
        // down, so the outer MyScrollView moves the page. Paging starts from that view's
        // end-of-scroll event, not from the list.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // The family strip scrolls sideways.
        weightFamilyList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        weightHistoryList.setLayoutManager(manager);
        weightHistoryList.setHasFixedSize(true);
        weightHistoryList.setNestedScrollingEnabled(false);
        // Built only when no adapter exists yet. relodeView later empties its data and
        // loadMoreDate adds pages to it.
        if (recyclerAdapter == null) {
            recyclerAdapter = new BaseRecyclerAdapter<MTWeight>(getActivity(), loadweights, R.layout.weight_history_item) {
                @Override
                protected void convert(BaseViewHolder holder, final MTWeight weight) {
                    // Day label: today or yesterday when getFormatDate equals nowDay or
                    // MTUtils.getYesterday(). Otherwise it is the first 11 characters of the raw
                    // date, trimmed, passed through MTUtils.getDateByEnglishDate, with dashes
                    // turned into spaces. A raw date shorter than 11 characters leaves the label
                    // as it was.
                    String day = "";
                    if (nowDay.equals(weight.getFormatDate())) {
                        holder.setText(R.id.weight_history_day, R.string.tracking_weight_history_today);
                    } else if (MTUtils.getYesterday().equals(weight.getFormatDate())) {
                        holder.setText(R.id.weight_history_day, R.string.tracking_weight_history_yesterday);
                    } else {
                        if (weight.getDate() != null && weight.getDate().length() >= 11) {
                            day = weight.getDate().substring(0, 11).trim();
                            //转换时间格式
                            day = MTUtils.getDateByEnglishDate(day);
                            day = day.replace("-", " ");
                            holder.setText(R.id.weight_history_day, day);
                        }
                    }
                    // Records whose source is "HealthConnet" show a fixed label instead of a time.
                    // Other records show getFormatDateHour with the getFormatDate part and all
                    // dashes removed, which leaves the time.
                    if ("HealthConnet".equals(weight.getSource())) {
                        holder.setText(R.id.weight_history_time, R.string.google_data_tracking1);
                    } else {
                        holder.setText(R.id.weight_history_time, weight.getFormatDateHour().replace(weight.getFormatDate(), "").replace("-", "").trim());
                    }
                    // Custom rounding in the unit conversion is turned off for the two named scale
                    // sources and whenever the display unit is kg. It applies only to other
                    // sources shown in a unit other than kg.
                    String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
                    boolean useCustomRounding = true;
                    if ("PhoneValley".equalsIgnoreCase(weight.getSource()) || "Welland".equalsIgnoreCase(weight.getSource()) || unit.equalsIgnoreCase(getString(R.string.kg))) {
                        useCustomRounding = false;
                    }
                    double value;
                    // Two decimals are kept only for readings under 100 from the single scale
                    // source tested here when the unit is kg; every other case rounds half-up to
                    // one decimal. For example, a converted 72.456 shows as 72.46 in that case and
                    // as 72.5 otherwise.
                    if ("Welland".equalsIgnoreCase(weight.getSource()) && unit.equalsIgnoreCase(getString(R.string.kg)) && weight.getWeight() < 100) {
                        BigDecimal b = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getWeight(), useCustomRounding));
                        value = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    } else {
                        BigDecimal b = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getWeight(), useCustomRounding));
                        value = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

                    }
                    String weightStr;
                    // Whole numbers lose their decimals: 70.0 shows as "70". Otherwise the
                    // two-decimal case prints two places in English format, and every other case
                    // goes through String.valueOf.
                    if ((Math.round(value) - value) == 0.0) {
                        weightStr = String.valueOf((int) value);
                    } else if ("Welland".equalsIgnoreCase(weight.getSource()) && unit.equalsIgnoreCase(getString(R.string.kg)) && weight.getWeight() < 100) {
                        weightStr = String.format(Locale.ENGLISH, "%.2f", value);
                    } else {
                        weightStr = String.valueOf(value);
                    }
                    // Stone display splits pounds into stones and the rest. For 165.4: 165 / 14 =
                    // 11 stones and 165.4 - 154 = 11.4, shown as "11:11.4" with the st-lb unit.
                    // The pound part is formatted in the default locale, so it may show a decimal
                    // comma.
                    if (unit.contains(getString(R.string.st))) {
                        int _st = ((int) value / 14);
                        String _lb = String.format("%.1f", value - (_st * 14));
                        weightStr = _st + ":" + _lb;
                        unit = getString(R.string.stlb);
                    }
                    holder.setText(R.id.weight_history_value, weightStr);
                    holder.setText(R.id.weight_history_unit, unit);

                    // The row menu first records its row and record, then opens the sheet in row
                    // mode. The share and delete actions act on these values. positionId is the
                    // index of the record in the adapter's data.
                    holder.setOnClickListener(R.id.weight_history_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (allWeights != null) {
                                positionId = recyclerAdapter.getData().indexOf(weight);
                                shareDay = weight.getDate();
                                deleteWeight = weight;
                                showShareDialog(false);
                            }
                        }
                    });
                    // These views belong to the row being bound, so the toggles below expand and
                    // collapse this same row.
                    LinearLayout detailedLayout = (LinearLayout) holder.getView(R.id.weight_history_detailed);
                    LinearLayout weight_history_chart_layout = (LinearLayout) holder.getView(R.id.weight_history_chart_layout);
                    LinearLayout history_bmi_layout = (LinearLayout) holder.getView(R.id.history_bmi_layout);
                    // The named scale source also changes the muscle title. Both branches print
                    // muscle and fat with one decimal and "%", or "- %" when the value is zero or
                    // below; water follows the same rule.
                    if ("Welland".equalsIgnoreCase(weight.getSource())) {
                        holder.setText(R.id.weight_history_muscle_content, R.string.total_muscle_mass);
                        if (weight.getMuscle() > 0) {
                            holder.setText(R.id.weight_history_muscle_value, String.format(Locale.ENGLISH, "%.1f", weight.getMuscle()) + "%");
                        } else {
                            holder.setText(R.id.weight_history_muscle_value, "- %");
                        }
                        if (weight.getFatMass() > 0) {
                            holder.setText(R.id.weight_history_fat_value, String.format(Locale.ENGLISH, "%.1f", weight.getFatMass()) + "%");
                        } else {
                            holder.setText(R.id.weight_history_fat_value, "- %");
                        }
                    } else {
                        if (weight.getMuscle() > 0) {
                            holder.setText(R.id.weight_history_muscle_value, String.format(Locale.ENGLISH, "%.1f", weight.getMuscle()) + "%");
                        } else {
                            holder.setText(R.id.weight_history_muscle_value, "- %");
                        }
                        if (weight.getFatMass() > 0) {
                            holder.setText(R.id.weight_history_fat_value, String.format(Locale.ENGLISH, "%.1f", weight.getFatMass()) + "%");
                        } else {
                            holder.setText(R.id.weight_history_fat_value, "- %");
                        }
                    }
                    if (weight.getBodyWater() > 0) {
                        holder.setText(R.id.weight_history_water_value, String.format(Locale.ENGLISH, "%.1f", weight.getBodyWater()) + "%");
                    } else {
                        holder.setText(R.id.weight_history_water_value, "- %");
                    }

                    // Only the three sync sources tested here get an icon. An empty, null or other
                    // source hides the icon view, which also hides an icon left on a reused row.
                    if (weight.getSource() != null && !"".equals(weight.getSource())) {
                        holder.setVisible(R.id.weight_history_source, true);
                        if ("AppleHealth".equals(weight.getSource())) {
                            holder.setImageResource(R.id.weight_history_source, R.drawable.apple_health);

                        } else if ("GoogleFit".equals(weight.getSource())) {
                            holder.setImageResource(R.id.weight_history_source, R.drawable.googlefit);

                        } else if ("HealthConnet".equals(weight.getSource())) {
                            holder.setImageResource(R.id.weight_history_source, R.drawable.health_connect_icon);
                        } else {
                            holder.setVisible(R.id.weight_history_source, false);
                        }
                    } else {
                        holder.setVisible(R.id.weight_history_source, false);
                    }
                    // Opens the chart page for this row's date and the selected person. The
                    // dashboard fragment two levels up is hidden first.
                    holder.setOnClickListener(R.id.weight_history_chart_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDay = weight.getDate();
                            activity.HideFragment(getParentFragment().getParentFragment());
                            WeightChartFragment2 weChartFragment = new WeightChartFragment2();
                            Bundle args = new Bundle();
                            args.putString("SHAREDAY", shareDay);
                            args.putInt("FamilyId", familyID);
                            weChartFragment.setArguments(args);
                            activity.goFragment(weChartFragment);
                        }
                    });

                    // BMI is computed from the record's weight and the size stored on the
                    // MainActivity user.
                    float imc = MTUtils.imcWithWeightAndSize(weight.getWeight(), activity.mtUser.getSize());
                    // Rounded to one decimal, then a comma from the default locale becomes a dot.
                    // Example: 22.46 gives round(224.6) = 225, so 22.5, shown as "22.5".
                    String imcStr = String.format("%.1f", Math.round(imc * 10) / 10.0f).replace(",", ".");

                    int bgColor;
                    // Color bands: below 18.5 blue, below 24.9 green, below 30 orange, otherwise
                    // red. So 24.95 is orange and 30.0 is red.
                    if (imc < 18.5f) {
                        bgColor = R.color.app_theme_blue;

                    } else if (imc < 24.9f) {
                        bgColor = R.color.colorGreen;

                    } else if (imc < 30f) {
                        bgColor = R.color.orage_color;

                    } else {
                        bgColor = R.color.app_theme_red;

                    }
                    GradientDrawable bmiPoint = (GradientDrawable) holder.getView(R.id.history_bmi_point).getBackground();
                    bmiPoint.setColor(getResources().getColor(bgColor));
                    holder.setText(R.id.history_bmi_value, imcStr);

                    // Tapping the time toggles the row's detail area and chart link. The BMI line
                    // opens with them only when the BMI is non-zero and the user's size is
                    // positive; collapsing hides all three. Nothing happens while allWeights is
                    // null.
                    holder.setOnClickListener(R.id.weight_history_time_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (allWeights != null) {
                                if (detailedLayout.getVisibility() == View.GONE) {
                                    if ((imc != 0) && activity.mtUser.getSize() > 0) {
                                        history_bmi_layout.setVisibility(View.VISIBLE);
                                    }

                                    detailedLayout.setVisibility(View.VISIBLE);
                                    weight_history_chart_layout.setVisibility(View.VISIBLE);
                                } else {
                                    history_bmi_layout.setVisibility(View.GONE);
                                    detailedLayout.setVisibility(View.GONE);
                                    weight_history_chart_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    // Tapping the muscle value toggles the same detail area and chart link but
                    // leaves the BMI line as it is.
                    holder.setOnClickListener(R.id.weight_history_muscle_value, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (allWeights != null) {
                                if (detailedLayout.getVisibility() == View.GONE) {
                                    detailedLayout.setVisibility(View.VISIBLE);
                                    weight_history_chart_layout.setVisibility(View.VISIBLE);
                                } else {
                                    detailedLayout.setVisibility(View.GONE);
                                    weight_history_chart_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            };
        }
        recyclerAdapter.openLoadAnimation(false);
        recyclerAdapter.setLoadMoreType(LoadType.CUSTOM);
        // Attaching the adapter is posted to this thread's looper, so it happens after this setup
        // method has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                weightHistoryList.setAdapter(recyclerAdapter);
            }
        });

        // When the adapter holds fewer rows than allWeights, pageNo goes up, load-more is switched
        // off, and after DELAY_MILLIS the next page is requested and the load-more state closed.
        // loadMoreDate posts its read, so the new rows are added after that notify call. Once the
        // counts match, a no-more footer is added.
        recyclerAdapter.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                weightHistoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (allWeights != null && recyclerAdapter.getData().size() < allWeights.size()) {
                            pageNo = pageNo + 1;
                            recyclerAdapter.openLoadingMore(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreDate();
                                    recyclerAdapter.notifyDataChangeAfterLoadMore(false);
                                }
                            }, DELAY_MILLIS);
                        } else {
                            recyclerAdapter.notifyDataChangeAfterLoadMore(false);
                            recyclerAdapter.addNoMoreView();
                        }
                    }
                });

            }
        });

        // Reaching the bottom of the outer scroll view switches load-more on again; the callback
        // above then decides whether a page is left. Nothing happens before allWeights has been
        // loaded.
        myScrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollToStart() {

            }

            @Override
            public void onScrollToEnd() {
                if (allWeights != null) {
                    recyclerAdapter.openLoadingMore(true);
                }
            }
        });
        // A bound-scale flag saved earlier by the discover button hides the empty-state panel from
        // the start.
        hadSacle = MTUtils.getSharedPreferenceValueBoolean(activity, BIND_SCALE);
        if (hadSacle) {
            weightNodataLayout.setVisibility(View.GONE);
        }
        // Family strip; picking a member reloads the page for that member.
        reloadFamilys();
    }


    /**
     * Only click wiring. Every handler reads fragment state when tapped, and most check allWeights
     * first, so they do nothing before relodeView has loaded records.
     */
    private void initEvent() {
        weightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top card's menu acts on the top record: it copies topWeight and topDay into
                // deleteWeight and shareDay and opens the sheet in top mode, which has no delete
                // entry.
                if (allWeights != null) {
                    deleteWeight = topWeight;
                    shareDay = topDay;
                    showShareDialog(true);
                }

            }
        });
        weightChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chart page at the top record's date for the selected person, then
                // scrolls the page back to its top.
                if (allWeights != null) {
                    shareDay = topDay;
                    activity.HideFragment(getParentFragment().getParentFragment());
                    WeightChartFragment2 weChartFragment = new WeightChartFragment2();
                    Bundle args = new Bundle();
                    args.putString("SHAREDAY", shareDay);
                    args.putInt("FamilyId", familyID);
                    weChartFragment.setArguments(args);
                    activity.goFragment(weChartFragment);
                    myScrollView.scrollTo(0,0);

                }
            }
        });
        weightAddScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coarse location permission is checked before scale selection. Whether the
                // user refused once or chose don't-ask, the permission explanation page opens
                // instead, and in that case the dashboard is not hidden.
                PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {

                    @Override
                    public void onHasPermission() {

                        activity.HideFragment(getParentFragment().getParentFragment());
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
        });
        weightDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a bound scale this opens a web view with the product text. With one, it
                // stores BIND_SCALE and hides the empty state; initAllMembersView reads that flag
                // again on later setups.
                if (!binded) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("content", getString(R.string.produits_connecte_scale));
                    startActivity(intent);
                } else {
                    MTUtils.setSharedPreferenceValue(activity, BIND_SCALE, true);
                    weightNodataLayout.setVisibility(View.GONE);

                }
            }
        });
        // Opens BMI entry only once records have loaded, then hides the dashboard fragment two
        // levels up.
        noBmiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allWeights != null) {
                    CalculateBMIFragment addBMIFragment = new CalculateBMIFragment();
                    activity.goFragment(addBMIFragment);
                    activity.HideFragment(getParentFragment().getParentFragment());
                }
            }
        });
        noDailyCaloricBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before opening the activity-level page, MainActivity is told through
                // setAddUserActivityLevel(true) that the page is opened to fill in the user's
                // level.
                if (allWeights != null) {
                    ChangePracticeFragment client_athleteFragment = new ChangePracticeFragment();
                    activity.setAddUserActivityLevel(true);
                    activity.goFragment(client_athleteFragment);
                    activity.HideFragment(getParentFragment().getParentFragment());
                }
            }
        });
        noTargetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the goal page with the noWeightTarget argument set to true. The same
                // argument is used by the target entries of the action sheet.
                WeightGoalFragment weightGoalFragment = new WeightGoalFragment();
                Bundle args = new Bundle();
                args.putBoolean("noWeightTarget", true);
                weightGoalFragment.setArguments(args);//bundle设置给fragment
                activity.goFragment(weightGoalFragment);
                activity.HideFragment(getParentFragment().getParentFragment());
            }
        });

        thanBmiKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the banner stores a per-account flag, the mail followed by THAN_BMI.
                // relodeView checks that flag, so the banner stays hidden on later loads.
                thanBmiLayout.setVisibility(View.GONE);
                MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "THAN_BMI", true);
            }
        });
        thanBmiMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //edit generate email content
                String content = getString(R.string.push_nutrimis_mail_content);
                // The subject combines a fixed label with the maker, model and Android version
                // from AndroidInfo, then the app name and MainActivity's version string.
                String subject = "WellnessApp \u2013" + AndroidInfo.getPhoneProducer() + " " + AndroidInfo.getPhoneModel() +
                        ",Android " + AndroidInfo.getSystemVersion() + " - " + getString(R.string.app_name) + activity.version;
                // ACTION_SEND carries the recipient, subject and body, and the mailto
                // ACTION_SENDTO selector limits the chooser to apps that handle mail links. The
                // result comes back under the SendEmail request code.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                Intent data = new Intent(Intent.ACTION_SEND);
                data.putExtra(Intent.EXTRA_EMAIL, new String[]{"community@scalemaker.example"});
                data.putExtra(Intent.EXTRA_SUBJECT, subject);
                data.putExtra(Intent.EXTRA_TEXT, content);
                data.setSelector(intent);
                startActivityForResult(Intent.createChooser(data, "Envoyer un mail"), SendEmail);
            }
        });
        vfCompareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A comparison needs the current reading plus at least one earlier record with a
                // fat mass.
                if (vfWeights != null && vfWeights.size() > 1) {
                    showCompareDialog();
                }
            }
        });
    }

    /**
     * Looks up every view field in mRootView. A layout that lacks one of these ids leaves that
     * field null, and later calls on it throw.
     */
    private void initView() {
        swipe_refresh = mRootView.findViewById(R.id.swipe_refresh);
        myScrollView = mRootView.findViewById(R.id.myScrollView);
        weightNodataLayout = mRootView.findViewById(R.id.weight_nodata_layout);
        weightNodataTitle = mRootView.findViewById(R.id.weight_nodata_title);
        weightNodataText = mRootView.findViewById(R.id.weight_nodata_text);
        weightAddScale = mRootView.findViewById(R.id.weight_add_scale);
        weightDiscover = mRootView.findViewById(R.id.weight_discover);
        weightDataLayout = mRootView.findViewById(R.id.weight_data_layout);
        thanBmiLayout = mRootView.findViewById(R.id.than_bmi_layout);
        thanBmiText = mRootView.findViewById(R.id.than_bmi_text);
        thanBmiKnow = mRootView.findViewById(R.id.than_bmi_know);
        thanBmiMore = mRootView.findViewById(R.id.than_bmi_more);
        topWeightLayout= mRootView.findViewById(R.id.top_weight_layout);
        weightDay = mRootView.findViewById(R.id.weight_day);
        weightFamilyLayout = mRootView.findViewById(R.id.weight_family_layout);
        weightFamilyList = mRootView.findViewById(R.id.weight_family_list);
        weightSource = mRootView.findViewById(R.id.weight_source);
        weightTime = mRootView.findViewById(R.id.weight_time);
        weightImg = mRootView.findViewById(R.id.weight_img);
        weightValue = mRootView.findViewById(R.id.weight_value);
        weightUnit = mRootView.findViewById(R.id.weight_unit);
        weightTargetLayout = mRootView.findViewById(R.id.weight_target_layout);
        initialText = mRootView.findViewById(R.id.initial_text);
        targetText = mRootView.findViewById(R.id.target_text);
        initialTime = mRootView.findViewById(R.id.initial_time);
        weightControl = mRootView.findViewById(R.id.weight_control);
        targetLostValue = mRootView.findViewById(R.id.target_lost_value);
        noTargetBtn = mRootView.findViewById(R.id.no_target_btn);
        fatMuscleLayout = mRootView.findViewById(R.id.fat_muscle_layout);
        weightFatValue = mRootView.findViewById(R.id.weight_fat_value);
        weightMuscleValue = mRootView.findViewById(R.id.weight_muscle_value);
        weightWaterValue = mRootView.findViewById(R.id.weight_water_value);
        weightBoneValue = mRootView.findViewById(R.id.weight_bone_value);
        muscleMassContent = mRootView.findViewById(R.id.muscle_mass_content);
        skeletalMuscleLayout = mRootView.findViewById(R.id.skeletal_muscle_layout);
        skeletalMuscleValue = mRootView.findViewById(R.id.skeletal_muscle_value);
        fatMuscleLine = mRootView.findViewById(R.id.fat_muscle_line);
        BoneLayout = mRootView.findViewById(R.id.bone_layout);
        BoneValue = mRootView.findViewById(R.id.bone_value);
        VisceralFatLayout = mRootView.findViewById(R.id.visceral_fat_layout);
        visceralFatPoint = mRootView.findViewById(R.id.visceral_fat_point);
        visceralFatValue = mRootView.findViewById(R.id.visceral_fat_value);
        bmiLayout = mRootView.findViewById(R.id.bmi_layout);
        bmiPoint = mRootView.findViewById(R.id.bmi_point);
        weightBmiValue = mRootView.findViewById(R.id.weight_bmi_value);
        noBmiLayout = mRootView.findViewById(R.id.no_bmi_layout);
        noBmiBtn = mRootView.findViewById(R.id.no_bmi_btn);
        bmrLayout = mRootView.findViewById(R.id.bmr_layout);
        bmrValue = mRootView.findViewById(R.id.bmr_value);
        dailyCaloricLayout = mRootView.findViewById(R.id.daily_caloric_layout);
        dailyCaloricValue = mRootView.findViewById(R.id.daily_caloric_value);
        noDailyCaloricBtn = mRootView.findViewById(R.id.no_daily_caloric_btn);
        weightChartLayout=mRootView.findViewById(R.id.weight_chart_layout);
        weightChartImg = mRootView.findViewById(R.id.weight_chart_img);
        vfCompareLayout= mRootView.findViewById(R.id.vf_compare_layout);
        vfCompareDate = mRootView.findViewById(R.id.vf_compare_date);
        compareFatValue = mRootView.findViewById(R.id.compare_fat_value);
        compareMuscleValue = mRootView.findViewById(R.id.compare_muscle_value);
        compareWaterValue = mRootView.findViewById(R.id.compare_water_value);
        weightHistoryList = mRootView.findViewById(R.id.weight_history_list);
    }

    /**
     * <p>显示图表页面</p>
     */
    public void showChartPopupwindow() {
        // Guide for the chart link. It returns at once unless this fragment and the dashboard are
        // both shown and the chart link is visible.
        if (!isVisible() || !dashboardFragment.isVisible()) {
            return;
        }
        if (weightChartLayout == null || weightChartLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        // The width and window position of the chart icon place the highlight; the position is
        // read before any scroll below.
        int layoutwidth = weightChartImg.getMeasuredWidth();
        int[] chartlayoutlocation = new int[2];
        weightChartImg.getLocationInWindow(chartlayoutlocation);
        int layouttop = chartlayoutlocation[1];
        // When the dashboard's chart view top lies above the icon's y plus 24dp, the page scrolls
        // by the difference and scollupValue keeps that offset to lift the circle and text by the
        // same amount. Example at 3 px per dp: top 1500 and y 1600 give 1600 - 1500 + 72 = 172 px.
        // With no scroll, scollupValue keeps its previous value.
        if (activity.dashboardFragment.getChartViewTop()<chartlayoutlocation[1]+DisplayUtil.dip2px(activity,24)) {
            myScrollView.scrollTo(0, (chartlayoutlocation[1] -activity.dashboardFragment.getChartViewTop()+DisplayUtil.dip2px(activity,24)));
            scollupValue=(chartlayoutlocation[1] -activity.dashboardFragment.getChartViewTop()+DisplayUtil.dip2px(activity,24));
        }
        //设置记录图表页面显示过
        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + firstChart, true);
        // The per-account chart flag has been stored just before this. The popup is built in a
        // post, so it runs after the scroll above has been applied.
        myScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (chartpopupWindow == null) {
                    // Sized to the screen height plus the navigation bar so that the dim layer
                    // covers the whole window; clipping is turned off further down so the window
                    // can extend past the usual bounds.
                    chartpopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, activity.screenHeight + systemBarTintManager.getConfig().getNavigationBarHeight());
                }

                RelativeLayout guideLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.weight_guide_popuwindow, null);

                // The circle is centred on the icon: x is its left edge plus half its width, and y
                // is its top plus half its width minus the scroll offset. The width is used for
                // both axes.
                TransparentCricleView rect_view = new TransparentCricleView(activity);
                rect_view.setCircle(chartlayoutlocation[0] + layoutwidth / 2, chartlayoutlocation[1] + layoutwidth / 2 - scollupValue);
                rect_view.setCircleRadius(36);
                guideLayout.addView(rect_view);

                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView guide_title = new TextView(activity);
                guide_title.setWidth(-1);
                guide_title.setGravity(Gravity.CENTER);
                guide_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                guide_title.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface type = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_bold);
                guide_title.setText(R.string.popup_v5_5_1_chart_new);
                guide_title.setTypeface(type);

                TextView guide_content = new TextView(activity);
                guide_content.setWidth(-1);
                guide_content.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                para.leftMargin = DisplayUtil.dip2px(activity, 48f);
                para.rightMargin = DisplayUtil.dip2px(activity, 48f);
                guide_content.setLayoutParams(para);
                guide_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                guide_content.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface type1 = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_regular);
                guide_content.setText(R.string.popup_v5_5_1_chart);
                guide_content.setTypeface(type1);


                TextView tv_ok = new TextView(activity);
                tv_ok.setWidth(-1);
                tv_ok.setGravity(Gravity.CENTER);
                tv_ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv_ok.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface type2 = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_bold);
                tv_ok.setText(R.string.popup_v5_5_1_chart_ok);
                TextPaint textPaint = tv_ok.getPaint();
                Rect bound = new Rect();
                textPaint.getTextBounds(tv_ok.getText().toString(), 0, tv_ok.getText().toString().length(), bound);
                tv_ok.setTypeface(type2);
                // The button is as wide as the measured text plus 20dp and has a fixed height of
                // 36dp.
                int btnWidth = bound.width() + DisplayUtil.dip2px(activity, 20);
                tv_ok.setPadding(DisplayUtil.dip2px(activity, 6), DisplayUtil.dip2px(activity, 8), DisplayUtil.dip2px(activity, 6), DisplayUtil.dip2px(activity, 8));
                tv_ok.setBackgroundResource(R.drawable.red_rectangle_shape);
                LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(btnWidth, DisplayUtil.dip2px(activity, 36));
                para1.topMargin = DisplayUtil.dip2px(activity, 12);
                tv_ok.setLayoutParams(para1);
                tv_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing scrolls the page back to the top and passes on to the
                        // dashboard's report guide.
                        if (chartpopupWindow != null && chartpopupWindow.isShowing()) {
                            chartpopupWindow.dismiss();
                            myScrollView.scrollTo(0, 0);
                            //显示报告页面气泡
                            if (dashboardFragment != null) {
                                dashboardFragment.showReportPopupWindow();
                            }
                        }
                    }

                });

                linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                // The text block reaches from the top of the window to 6dp above the icon, less
                // the scroll offset. Bottom gravity with 18dp padding keeps the text just above
                // the highlight.
                RelativeLayout.LayoutParams linearpara1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layouttop - DisplayUtil.dip2px(activity, 6)-scollupValue);
                linearpara1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                linearLayout.setPadding(0, 0, 0, DisplayUtil.dip2px(activity, 18));
                linearLayout.setLayoutParams(linearpara1);
                guideLayout.addView(linearLayout);
                linearLayout.addView(guide_title);
                linearLayout.addView(guide_content);
                linearLayout.addView(tv_ok);
                //显示气泡引导页面
                chartpopupWindow.setContentView(guideLayout);
                chartpopupWindow.setBackgroundDrawable(new BitmapDrawable());
                chartpopupWindow.setClippingEnabled(false);
                if (chartpopupWindow != null) {
                    if (!chartpopupWindow.isShowing()) {
                        // Shown over the whole window from the dashboard's status bar view at 0,0,
                        // and only when it is not already showing.
                        chartpopupWindow.showAtLocation(dashboardFragment.statusBarView, Gravity.NO_GRAVITY, 0, 0);
                    }
                }

            }
        });

    }


    /**
     * Guide for the visceral-fat value. Its OK button opens the metabolic-rate guide, and that
     * guide's OK button opens the chart page.
     */
    public void showFatValuePopupwindow() {
        if (!isVisible() || !dashboardFragment.isVisible()) {
            return;
        }
        textPaint = visceralFatValue.getPaint();
        // The value's text width and window position are measured only on the first call and kept
        // in fatValuewidth and fatValuelocation.
        if (fatValuewidth == 0 && fatValuelocation == null) {


            textPaint = visceralFatValue.getPaint();
            Rect bound = new Rect();
            textPaint.getTextBounds(visceralFatValue.getText().toString(), 0, visceralFatValue.getText().toString().length(), bound);
            fatValuewidth = bound.width();
            fatValuelocation = new int[2];
            visceralFatValue.getLocationInWindow(fatValuelocation);
        }
        //设置记录体脂信息页面显示过
        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + firstWeight5, true);
        // Built in a post after the per-account flag, shared with showKcalPopupwindow, has been
        // stored.
        myScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (fatValuepopupWindow == null) {
                    fatValuepopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, activity.screenHeight + systemBarTintManager.getConfig().getNavigationBarHeight());
                }

                RelativeLayout guideLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.weight_guide_popuwindow, null);

                TransparentCricleView rect_view = new TransparentCricleView(activity);
                // The circle's x is measured from the right edge: screen width minus 38dp minus
                // half the text width, not the measured x. Its y is the measured top plus 6dp.
                rect_view.setCircle(activity.screenWidth - DisplayUtil.dip2px(activity, 38f) - fatValuewidth / 2, fatValuelocation[1] + DisplayUtil.dip2px(activity, 6));
                rect_view.setCircleRadius(30);
                guideLayout.addView(rect_view);

                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView guide_title = new TextView(activity);
                guide_title.setWidth(-1);
                guide_title.setGravity(Gravity.CENTER);
                guide_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                guide_title.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface type = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_bold);
                guide_title.setText(R.string.popup_v5_4_visceralfat_new);
                guide_title.setTypeface(type);

                TextView guide_content = new TextView(activity);
                guide_content.setWidth(-1);
                guide_content.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                para.leftMargin = DisplayUtil.dip2px(activity, 48f);
                para.rightMargin = DisplayUtil.dip2px(activity, 48f);
                guide_content.setLayoutParams(para);
                guide_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                guide_content.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface type1 = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_regular);
                guide_content.setText(R.string.popup_v5_4_visceralfat);
                guide_content.setTypeface(type1);


                TextView tv_ok = new TextView(activity);
                tv_ok.setWidth(-1);
                tv_ok.setGravity(Gravity.CENTER);
                tv_ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv_ok.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface type2 = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_bold);
                tv_ok.setText(R.string.popup_v5_4_visceralfat_ok);
                TextPaint textPaint = tv_ok.getPaint();
                Rect bound = new Rect();
                textPaint.getTextBounds(tv_ok.getText().toString(), 0, tv_ok.getText().toString().length(), bound);
                tv_ok.setTypeface(type2);
                int btnWidth = bound.width() + DisplayUtil.dip2px(activity, 20);
                tv_ok.setPadding(DisplayUtil.dip2px(activity, 6), DisplayUtil.dip2px(activity, 8), DisplayUtil.dip2px(activity, 6), DisplayUtil.dip2px(activity, 8));
                tv_ok.setBackgroundResource(R.drawable.red_rectangle_shape);
                LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(btnWidth, DisplayUtil.dip2px(activity, 36));
                para1.topMargin = DisplayUtil.dip2px(activity, 12);
                tv_ok.setLayoutParams(para1);
                tv_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing leads straight to showKcalPopupwindow.
                        if (fatValuepopupWindow != null && fatValuepopupWindow.isShowing()) {
                            fatValuepopupWindow.dismiss();
                            showKcalPopupwindow();
                        }
                    }

                });
                RelativeLayout.LayoutParams linearpara1;
                // The text goes above the value when the value sits in the lower half of the
                // screen, otherwise below it. On a 2000 px screen, y 1200 is at least 1000, so the
                // block spans from the top to 6dp above the value; y 600 gives a bottom block 2000
                // - 600 - 36dp tall.
                if (fatValuelocation[1] >= activity.screenHeight / 2) {
                    linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                    linearpara1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fatValuelocation[1] - DisplayUtil.dip2px(activity, 6));

                    linearpara1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    linearLayout.setPadding(0, 0, 0, DisplayUtil.dip2px(activity, 18));
                    linearLayout.setLayoutParams(linearpara1);
                    guideLayout.addView(linearLayout);
                    linearLayout.addView(guide_title);
                    linearLayout.addView(guide_content);
                    linearLayout.addView(tv_ok);
                } else {
                    linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    linearpara1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.screenHeight - fatValuelocation[1] - DisplayUtil.dip2px(activity, 36));
                    linearpara1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    linearLayout.setPadding(0, DisplayUtil.dip2px(activity, 18), 0, 0);
                    linearLayout.setLayoutParams(linearpara1);
                    guideLayout.addView(linearLayout);
                    linearLayout.addView(guide_title);
                    linearLayout.addView(guide_content);
                    linearLayout.addView(tv_ok);
                }

                //显示气泡引导页面
                fatValuepopupWindow.setContentView(guideLayout);
                fatValuepopupWindow.setBackgroundDrawable(new BitmapDrawable());
                fatValuepopupWindow.setClippingEnabled(false);
                if (fatValuepopupWindow != null) {
                    if (!fatValuepopupWindow.isShowing()) {
                        fatValuepopupWindow.showAtLocation(dashboardFragment.statusBarView, Gravity.NO_GRAVITY, 0, 0);
                    }
                }

            }
        });

    }

    /**
     * Scroll offset in pixels that the chart guide and the metabolic-rate guide applied before
     * showing. It is subtracted from their circle and text positions, and it is shared between the
     * two.
     */
    int scollupValue=0;
    /**
     * Guide for the metabolic-rate value, reached after the visceral-fat guide. Returns at once
     * unless this fragment and the dashboard are shown.
     */
    public void showKcalPopupwindow() {
        if (!isVisible() || !dashboardFragment.isVisible()) {
            return;
        }

        // Measures bmrValue once and keeps its text width and position in the dailyCaloric fields.
        if (dailyCaloricwidth == 0 && dailyCaloriclocation == null) {
            textPaint = bmrValue.getPaint();
            Rect bound = new Rect();
            textPaint.getTextBounds(bmrValue.getText().toString(), 0, bmrValue.getText().toString().length(), bound);
            dailyCaloricwidth = bound.width();
            dailyCaloriclocation = new int[2];
            bmrValue.getLocationInWindow(dailyCaloriclocation);
        }
        // When the dashboard's chart view top lies above the value plus 24dp, the page scrolls to
        // a fixed 30dp and scollupValue records that offset. Otherwise any earlier offset is kept.
        if (activity.dashboardFragment.getChartViewTop()<dailyCaloriclocation[1]+DisplayUtil.dip2px(activity,24)) {
            myScrollView.scrollTo(0, DisplayUtil.dip2px(activity, 30));
            scollupValue=DisplayUtil.dip2px(activity,30);
        }
        //设置记录体脂信息页面显示过
        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + firstWeight5, true);
        myScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (dailyCaloricpopupWindow == null) {
                    dailyCaloricpopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, activity.screenHeight + systemBarTintManager.getConfig().getNavigationBarHeight());
                }

                RelativeLayout guideLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.weight_guide_popuwindow, null);

                TransparentCricleView rect_view = new TransparentCricleView(activity);
                // The circle sits 24dp below the measured top, lifted by the scroll offset; x
                // follows the same right-edge rule as the fat guide.
                rect_view.setCircle(activity.screenWidth - DisplayUtil.dip2px(activity, 38f) - dailyCaloricwidth / 2, dailyCaloriclocation[1] + DisplayUtil.dip2px(activity, 24)-scollupValue);
                rect_view.setCircleRadius(48);
                guideLayout.addView(rect_view);

                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView guide_title = new TextView(activity);
                guide_title.setWidth(-1);
                guide_title.setGravity(Gravity.CENTER);
                guide_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                guide_title.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface type = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_bold);
                guide_title.setText(R.string.popup_v5_4_BMR_new);
                guide_title.setTypeface(type);

                TextView guide_content = new TextView(activity);
                guide_content.setWidth(-1);
                guide_content.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                para.leftMargin = DisplayUtil.dip2px(activity, 48f);
                para.rightMargin = DisplayUtil.dip2px(activity, 48f);
                guide_content.setLayoutParams(para);
                guide_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                guide_content.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface type1 = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_regular);
                guide_content.setText(R.string.popup_v5_4_BMR);
                guide_content.setTypeface(type1);


                TextView tv_ok = new TextView(activity);
                tv_ok.setWidth(-1);
                tv_ok.setGravity(Gravity.CENTER);
                tv_ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv_ok.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface type2 = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_bold);
                tv_ok.setText(R.string.popup_v5_4_BMR_ok);
                TextPaint textPaint = tv_ok.getPaint();
                Rect bound = new Rect();
                textPaint.getTextBounds(tv_ok.getText().toString(), 0, tv_ok.getText().toString().length(), bound);
                tv_ok.setTypeface(type2);
                int btnWidth = bound.width() + DisplayUtil.dip2px(activity, 20);
                tv_ok.setPadding(DisplayUtil.dip2px(activity, 6), DisplayUtil.dip2px(activity, 8), DisplayUtil.dip2px(activity, 6), DisplayUtil.dip2px(activity, 8));
                tv_ok.setBackgroundResource(R.drawable.red_rectangle_shape);
                LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(btnWidth, DisplayUtil.dip2px(activity, 36));
                para1.topMargin = DisplayUtil.dip2px(activity, 12);
                tv_ok.setLayoutParams(para1);
                tv_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // OK opens the chart page through the chart link's own click handler,
                        // which does nothing while allWeights is null, and then closes this guide.
                        if (dailyCaloricpopupWindow != null && dailyCaloricpopupWindow.isShowing()) {
                            weightChartLayout.performClick();
                            dailyCaloricpopupWindow.dismiss();
                        }
                    }

                });
                RelativeLayout.LayoutParams linearpara1;
                // Same lower-half split as the fat guide, but the upper block loses the scroll
                // offset and the lower block keeps a 60dp gap.
                if (dailyCaloriclocation[1] >= activity.screenHeight / 2) {
                    linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                    linearpara1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dailyCaloriclocation[1] - DisplayUtil.dip2px(activity, 6)-scollupValue);

                    linearpara1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    linearLayout.setPadding(0, 0, 0, DisplayUtil.dip2px(activity, 18));
                    linearLayout.setLayoutParams(linearpara1);
                    guideLayout.addView(linearLayout);
                    linearLayout.addView(guide_title);
                    linearLayout.addView(guide_content);
                    linearLayout.addView(tv_ok);
                } else {
                    linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    linearpara1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.screenHeight - dailyCaloriclocation[1] - DisplayUtil.dip2px(activity, 60));
                    linearpara1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    linearLayout.setPadding(0, DisplayUtil.dip2px(activity, 18), 0, 0);
                    linearLayout.setLayoutParams(linearpara1);
                    guideLayout.addView(linearLayout);
                    linearLayout.addView(guide_title);
                    linearLayout.addView(guide_content);
                    linearLayout.addView(tv_ok);
                }

                //显示气泡引导页面
                dailyCaloricpopupWindow.setContentView(guideLayout);
                dailyCaloricpopupWindow.setBackgroundDrawable(new BitmapDrawable());
                dailyCaloricpopupWindow.setClippingEnabled(false);
                // Once this guide is shown, it stores WeightDetailedPopwindows as a global flag
                // that is not tied to the account mail.
                dailyCaloricpopupWindow.showAtLocation(dashboardFragment.statusBarView, Gravity.NO_GRAVITY, 0, 0);
                MTUtils.setSharedPreferenceValue(activity, "WeightDetailedPopwindows", true);

            }
        });
    }


    /**
     * Builds the pull header and keeps its text view in freshText, which the pull listener
     * updates; it must be set as the header before the first pull.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(swipe_refresh.getContext()).inflate(R.layout
                .fresh_head, null);
        freshText = headerView.findViewById(R.id.fresh_text);
        freshText.setText(R.string.tracking_data_pull);
        return headerView;
    }

    /**
     * Deletes deleteWeight on the server for the signed-in user, and then locally. onFailure
     * only hides the progress indicator.
     */
    private void deleteWeight() {
        //加载progressbar
        activity.showProgress();
        // The server receives the session token, the record id and the user id under memberId.
        // deleteWeight must already be set by an action sheet opened in row mode.
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("id", deleteWeight.getIdWeight());
        params.put("memberId", activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteWeight, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // A reply reading exactly "Token expired" opens the login page and skips the local
                // delete; the progress indicator is hidden first.
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(getParentFragment().getParentFragment());
                    return;
                }
                // The local delete happens only after a server reply. The page reload and profile
                // update follow 100 ms later, while the progress indicator is hidden at once.
                MTWeightDAO.deleteWeight(activity, deleteWeight);
                weightHistoryList.postDelayed(new Runnable() {
                    public void run() {

                        relodeView();
                        // The check-up tab is refreshed only when the dashboard and that tab are
                        // both added.
                        if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded() && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()) {
                            activity.dashboardFragment.checkUpFragment.setWeightData();
                        }
                        // The profile weight becomes the weight of the record that
                        // MTWeightDAO.getLastWeightForUser returns for the selected person. When
                        // none is left, the old value stays and no update is sent.
                        MTWeight mtWeight = MTWeightDAO.getLastWeightForUser(activity, activity.mtUser, familyID);
                        if (mtWeight != null) {
                            activity.mtUser.setWeight(mtWeight.getWeight());
                            activity.upDateUser(activity.mtUser, false, null);
                        }
                    }
                }, 100);
                activity.hideProgress();

            }

            @Override
            public void onFailure(Exception e) {
                activity.hideProgress();
            }
        }, params);
    }

    /**
     * Bottom sheet for picking the earlier record to compare against. vfWeights needs at least two
     * entries, which the caller checks. Index 0 is the fixed current reading and the others are
     * listed.
     */
    private void showCompareDialog() {
        View alarmLayout = LayoutInflater.from(getActivity()).inflate(R.layout.compare_weight_popuwindow, null);
        BottomSheetDialog mPopWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        RecyclerView compareList = alarmLayout.findViewById(R.id.compare_popu_list);
        TextView compareCurrentDay = alarmLayout.findViewById(R.id.compare_current_day);
        TextView compareCurrentTime = alarmLayout.findViewById(R.id.compare_current_time);
        TextView compareCurrentValue = alarmLayout.findViewById(R.id.compare_current_value);
        TextView compareCurrentUnit = alarmLayout.findViewById(R.id.compare_current_unit);
        TextView compareWeightBtn = alarmLayout.findViewById(R.id.compar_weight_btn);

        compareList.setLayoutManager(new LinearLayoutManager(getActivity()));
        boolean useCustomRounding = true;

        // The current reading gets the same today, yesterday or converted-date label as the rows.
        final MTWeight newWeight = vfWeights.get(0);
        if (nowDay.equals(newWeight.getFormatDate())) {
            compareCurrentDay.setText(R.string.tracking_weight_history_today);
        } else if (MTUtils.getYesterday().equals(newWeight.getFormatDate())) {
            compareCurrentDay.setText(R.string.tracking_weight_history_yesterday);
        } else if (newWeight.getDate() != null && newWeight.getDate().length() >= 11) {
            String day = newWeight.getDate().substring(0, 11).trim();
            day = MTUtils.getDateByEnglishDate(day);
            day = day.replace("-", " ");
            compareCurrentDay.setText(day);
        }
        // Only the time is shown here, without the label that the history rows use for
        // "HealthConnet".
        compareCurrentTime.setText(newWeight.getFormatDateHour().replace(newWeight.getFormatDate(), "").replace("-", "").trim());

        String str = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
        // Same rounding rule as the history rows, but always one decimal and no whole-number
        // trimming, so 70.0 stays "70.0".
        if ("PhoneValley".equalsIgnoreCase(newWeight.getSource()) || "Welland".equalsIgnoreCase(newWeight.getSource()) || str.equalsIgnoreCase(getString(R.string.kg))) {
            useCustomRounding = false;
        }
        BigDecimal b = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", newWeight.getWeight(), useCustomRounding));
        double value = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        String weightStr = String.valueOf(value);
        if (str.contains(getString(R.string.st))) {
            int _st = ((int) value / 14);
            String _lb = String.format("%.1f", value - (_st * 14));
            weightStr = _st + ":" + _lb;
            str = getString(R.string.stlb);
        }
        compareCurrentValue.setText(weightStr);
        compareCurrentUnit.setText(str);
        // Reset before binding. A row sets tWeight2 when it is bound with an id equal to
        // compareId, so only a matching row that has been bound fills it.
        tWeight2 = new MTWeight();
        // With no saved choice, the second record with a fat mass becomes the default and is also
        // kept in oldCompareId.
        if(TextUtils.isEmpty(compareId)){
            compareId = vfWeights.get(1).getIdWeight();
            oldCompareId = vfWeights.get(1).getIdWeight();
        }
        // 列表只显示除当前体重外的记录，不修改vfWeights本身
        List<MTWeight> compareWeights = new ArrayList<>(vfWeights);
        compareWeights.remove(0);
        // Rows use the same date, time and weight formatting as the current line. The check mark
        // follows compareId.
        BaseRecyclerAdapter compareAdapter = new BaseRecyclerAdapter<MTWeight>(activity, compareWeights, R.layout.compare_weight_item) {
            @Override
            protected void convert(BaseViewHolder holder, final MTWeight weight) {
                String day = "";
                if (nowDay.equals(weight.getFormatDate())) {
                    holder.setText(R.id.weight_history_day, R.string.tracking_weight_history_today);
                } else if (MTUtils.getYesterday().equals(weight.getFormatDate())) {
                    holder.setText(R.id.weight_history_day, R.string.tracking_weight_history_yesterday);
                } else {
                    if (weight.getDate() != null && weight.getDate().length() >= 11) {
                        day = weight.getDate().substring(0, 11).trim();
                        //转换时间格式
                        day = MTUtils.getDateByEnglishDate(day);
                        day = day.replace("-", " ");
                        holder.setText(R.id.weight_history_day, day);
                    }
                }
                holder.setText(R.id.weight_history_time, weight.getFormatDateHour().replace(weight.getFormatDate(), "").replace("-", "").trim());
                String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
                boolean useCustomRounding = true;
                if ("PhoneValley".equalsIgnoreCase(weight.getSource()) || "Welland".equalsIgnoreCase(weight.getSource()) || unit.equalsIgnoreCase(getString(R.string.kg))) {
                    useCustomRounding = false;
                }
                BigDecimal b = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getWeight(), useCustomRounding));
                double value = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                String weightStr = String.valueOf(value);
                if (unit.contains(getString(R.string.st))) {
                    int _st = ((int) value / 14);
                    String _lb = String.format("%.1f", value - (_st * 14));
                    weightStr = _st + ":" + _lb;
                    unit = getString(R.string.stlb);
                }
                holder.setText(R.id.weight_history_value, weightStr);
                holder.setText(R.id.weight_history_unit, unit);
                // The checked row is the one whose id equals compareId; binding it also stores it
                // as tWeight2.
                if (weight.getIdWeight().equals(compareId)) {
                    holder.setBackgroundRes(R.id.compare_weight_check, R.drawable.checked);
                    tWeight2 = weight;
                } else {
                    holder.setBackgroundRes(R.id.compare_weight_check, R.drawable.uncheck);
                }
                holder.setOnClickListener(R.id.compare_weight_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a row moves compareId and rebinds every row, which moves the
                        // check mark and tWeight2 together.
                        compareId = weight.getIdWeight();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        compareWeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is applied first. compareId is saved only when it differs from
                // oldCompareId; while oldCompareId has never been set, the choice is saved every
                // time.
                setCompareValue(newWeight, tWeight2);
                //保存compareId
                if (oldCompareId != null) {
                    if (!oldCompareId.equals(compareId)) {//如果选择的Id和缓存中的Id不一样才保存
                        MTUtils.setSharedPreferenceValue(activity, "compareId", compareId);
                    }
                } else {
                    MTUtils.setSharedPreferenceValue(activity, "compareId", compareId);
                }
                mPopWindow.dismiss();
            }
        });
        compareAdapter.openLoadAnimation(false);
        compareList.setAdapter(compareAdapter);
        mPopWindow.setContentView(alarmLayout);
        mPopWindow.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The thank-you dialog shows whatever result code comes back for this request, including a
        // cancelled chooser.
        if (requestCode == SendEmail) {
            showSendedEmailDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Thank-you dialog after the feedback mail. Its close button hides the BMI banner and stores
     * the same per-account flag as the banner's own close button.
     */
    private void showSendedEmailDialog() {
        View sendEdialog = LayoutInflater.from(activity).inflate(R.layout.sended_email_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView sendedClose = sendEdialog.findViewById(R.id.sended_close);
        builder.setView(sendEdialog);
        sendedClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thanBmiLayout.setVisibility(View.GONE);
                MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "THAN_BMI", true);
                alertDialog.dismiss();
            }
        });
        // Created on the first call and reused after that. setCancelable(false), applied after
        // show, leaves the close button as the only way to dismiss it.
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
        alertDialog.setCancelable(false);

    }

    /**
     * <p>获取家庭成员数据</p>
     */
    public void reloadFamilys() {
        // Family members come from the local table. When there are any, an entry built from the
        // signed-in user's profile is put first and marked selected.
        familys = MTFamilyDao.getFamilysForUser(activity, activity.mtUser);
        if (familys != null && familys.size() > 0) {
            weightFamilyLayout.setVisibility(View.VISIBLE);
            MemberResponse.MembersEntity memberOwn = new MemberResponse.MembersEntity(0, 0
                    , activity.mtUser.getInscriptionDate(), activity.mtUser.getFirstname(), activity.mtUser.getAge(), (int) (activity.mtUser.getSize())
                    , activity.mtUser.getWeight(), activity.mtUser.getAthleteActivityLevel(),"",activity.mtUser.getBirthday()
                    , getResources().getString(R.string.account_member_you));
            memberOwn.setSelector(true);
            familys.add(0, memberOwn);

            // The adapter is built once; later calls give it the new list and rebind.
            if (familyAdapter == null) {
                familyAdapter = new BaseRecyclerAdapter<MemberResponse.MembersEntity>(getActivity(), familys, R.layout.temperature_family_item) {
                    @Override
                    protected void convert(BaseViewHolder holder, MemberResponse.MembersEntity members) {
                        if (members.isSelector()) {
                            holder.getView(R.id.temperature_family_avatar).setSelected(true);
                        } else {
                            holder.getView(R.id.temperature_family_avatar).setSelected(false);
                        }
                        // The avatar shows the first two characters of the name, or the whole name
                        // when it has two characters or fewer.
                        if (members.getFamilyUserName().length() > 2)
                            holder.setText(R.id.temperature_family_avatar, members.getFamilyUserName().substring(0, 2));
                        else
                            holder.setText(R.id.temperature_family_avatar, members.getFamilyUserName());
                        holder.setText(R.id.temperature_family_name, members.getFamilyUserName());
                    }

                };
            } else {
                familyAdapter.setData(familys);
                familyAdapter.notifyDataSetChanged();
            }
            // The list's adapter and the click listener are attached again on every call.
            if (familyAdapter != null) {
                weightFamilyList.setAdapter(familyAdapter);
                familyAdapter.openLoadAnimation(false);
                familyAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Single selection: every entry is cleared and the tapped one is set. An
                        // entry whose relation is "you" maps to familyID 0, any other to its
                        // family id, and relodeView then reloads the page for that person.
                        for (int i = 0; i < familys.size(); i++) {
                            familys.get(i).setSelector(false);
                        }
                        familys.get(position).setSelector(true);
                        if(familys.get(position).getRelation()!=null&&familys.get(position).getRelation().equals("you")){
                            familyID=0;
                        }else {
                            familyID = familys.get(position).getFamilyId();
                        }
                        relodeView();
                        familyAdapter.notifyDataSetChanged();
                    }
                });
            }

        } else {
            // Without family members the strip is hidden and familyID keeps its current value.
            weightFamilyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新执行reload操作
     */
    public void reLoadTarget() {
        // Reloads the whole page through relodeView.
        relodeView();
    }

    /**
     * Main refresh. It rebuilds nowDay and the bound flag, then reads the selected person's
     * records. It then fills the top card, target progress, the BMR and daily need, BMI, visceral
     * fat, body composition, the comparison and the history list, or shows the empty state when
     * there are no records. isDataLoaded is false while it runs and true at the end.
     */
    public synchronized void relodeView() {
        Log.d("WeightDetailedFragment", "relodeView开始加载数据");
        
        isDataLoaded = false; // 重置标志位
        Date date = new Date();
        // A French-locale dd/MM/yyyy string; every today check compares a record's getFormatDate
        // with it.
        nowDay = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date);


        // Bound when any of these holds, tested in order and stopping at the first true one: a
        // device of type "02", the BINDWIFI preference, then device types "R-Link", "Rlink" and
        // "01".
        binded = MTDeviceDAO.getDeviceWithDeviceType(activity, "02");
        if (!binded) {
            binded = MTUtils.getSharedPreferenceValueBoolean(activity, MyApplication.BINDWIFI);
        }
        if (!binded) {
            binded = MTDeviceDAO.getDeviceWithDeviceType(activity, "R-Link");
        }
        if (!binded) {
            binded = MTDeviceDAO.getDeviceWithDeviceType(activity, "Rlink");
        }
        if (!binded) {
            binded = MTDeviceDAO.getDeviceWithDeviceType(activity, "01");
        }

        allWeights = new ArrayList<>();
        // Records for the signed-in user when familyID is 0, or for the picked member. The DAO
        // result replaces the empty list created just before.
        allWeights = MTWeightDAO.getWeightForUser(activity, activity.mtUser,familyID);
        if (allWeights != null && allWeights.size() > 0) {
            weightDataLayout.setVisibility(View.VISIBLE);
            // The first record fills the top card and feeds every calculation below that uses a
            // record's values.
            MTWeight weight = allWeights.get(0);
            weightNodataLayout.setVisibility(View.GONE);
            weightDataLayout.setAlpha(1);
            // Same unit and rounding rules as the history rows: two decimals only for readings
            // under 100 from the one named source in kg, and whole numbers without decimals.
            String unit = MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Weight", false);
            boolean useCustomRounding = true;
            if ("PhoneValley".equalsIgnoreCase(weight.getSource()) || "Welland".equalsIgnoreCase(weight.getSource()) || unit.equalsIgnoreCase(getString(R.string.kg))) {
                useCustomRounding = false;
            }
            double value;
            if("Welland".equalsIgnoreCase(weight.getSource()) && unit.equalsIgnoreCase(getString(R.string.kg))&& weight.getWeight()<100){
                BigDecimal b = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getWeight(), useCustomRounding));
                value= b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }else{
                BigDecimal b = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getWeight(), useCustomRounding));
                value= b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

            }
            String weightStr;
            if ((Math.round(value) - value) == 0.0) {
                weightStr = String.valueOf((int) value);
            } else if("Welland".equalsIgnoreCase(weight.getSource()) && unit.equalsIgnoreCase(getString(R.string.kg))&& weight.getWeight()<100){
                weightStr = String.format(Locale.ENGLISH, "%.2f", value);
            } else {
                weightStr = String.valueOf(value);
            }
            // The stone split happens only when the unit equals the st string, ignoring case;
            // 165.4 becomes "11:11.4" with the st-lb unit.
            if (unit.equalsIgnoreCase(getString(R.string.st))) {
                int _st = ((int) value / 14);
                String _lb = String.format("%.1f", value - (_st * 14));
                weightStr = _st + ":" + _lb;
                unit = getString(R.string.stlb);
            }
            if (weightStr != null) {
                weightValue.setText(weightStr);
            }
            if (unit != null) {
                weightUnit.setText(unit);
            }


            // Top card day: today or yesterday labels, otherwise the converted first 11 characters
            // of the raw date with spaces for dashes.
            if (nowDay.equals(weight.getFormatDate())) {
                weightDay.setText(R.string.tracking_weight_today);
            } else if (MTUtils.getYesterday().equals(weight.getFormatDate())) {
                weightDay.setText(R.string.tracking_weight_yesterday);
            } else {
                String day = "";
                if (weight.getDate() != null && weight.getDate().length() >= 11) {
                    day = weight.getDate().substring(0, 11).trim();
                    //转换时间格式
                    day = MTUtils.getDateByEnglishDate(day);
                    day = day.replace("-", " ");
                    weightDay.setText(day);
                }
            }
            // Kept for the top card's chart and share actions.
            topDay = weight.getDate();
            if (weight.getSource() != null && !"".equals(weight.getSource())) {
                weightSource.setVisibility(View.VISIBLE);
                if ("AppleHealth".equals(weight.getSource())) {
                    weightSource.setImageResource(R.drawable.apple_health);

                } else if ("GoogleFit".equals(weight.getSource())) {
                    weightSource.setImageResource(R.drawable.googlefit);

                } else if ("HealthConnet".equals(weight.getSource())) {
                    weightSource.setImageResource(R.drawable.health_connect_icon);
                } else {
                    weightSource.setVisibility(View.GONE);
                }
            } else {
                weightSource.setVisibility(View.GONE);
            }
            topWeight = weight;
            // For the "HealthConnet" source the time gets the last-sync label in front of it.
            if ("HealthConnet".equals(weight.getSource())) {

                weightTime.setText(getString(R.string.last_sync) + weight.getFormatDateHour().replace(weight.getFormatDate(), "").replace("-", "").trim());
            } else {

                weightTime.setText(weight.getFormatDateHour().replace(weight.getFormatDate(), "").replace("-", "").trim());
            }

            // The weight target is read for the user with category 1. When none is found, the
            // set-target button replaces the bar and the message.
            MTTarget target = null;
            if (allWeights != null && allWeights.size() > 0) {
                target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1);
            }

            if (target == null) {
                targetLostValue.setVisibility(View.GONE);
                weightTargetLayout.setVisibility(View.GONE);
                noTargetBtn.setVisibility(View.VISIBLE);
            }
            //计算bmr
            if (dailyCaloricLayout.getVisibility() == View.VISIBLE && activity.mtUser.getSize() > 0.0d && activity.mtUser.getAgeByBirth() > 0) {
                // Runs only when the daily-need block is visible and the user's size and age from
                // birth are positive. It uses the weight stored on the profile. Example for gender
                // M, weight 80, size 180, age 30: 1096.56 + 886.14 - 200.19 + 77.607 = 1860.117,
                // shown as 1860 kcal.
                double bmr;
                if (activity.mtUser.getGender().contentEquals("M")) {
                    bmr = 13.707 * activity.mtUser.getWeight() + activity.mtUser.getSize() * 492.3 / 100.0 - 6.673 * activity.mtUser.getAgeByBirth() + 77.607;
                } else {
                    // Any other gender, for example weight 60, size 165, age 30: 667.051 + 584.4 +
                    // 285.285 - 142.11 = 1394.626, shown as 1395 kcal.
                    bmr = 667.051 + (9.740 * activity.mtUser.getWeight() + activity.mtUser.getSize() * 172.9 / 100.0 - 4.737 * activity.mtUser.getAgeByBirth());
                }
                // A negative estimate leaves both values and the button as they were.
                if (bmr >= 0) {
                    bmrValue.setText(Math.round(bmr) + " " + getString(R.string.kcal));
                    // Activity levels 1 to 5 choose a multiplier; level 0 or below shows the
                    // button to set one. With 1860.117 and level 3: 1860.117 × 1.55 = 2883.18,
                    // shown as 2883 kcal.
                    if (activity.mtUser.getAthleteActivityLevel() > 0) {
                        float daily_Caloric = 1f;


                        switch (activity.mtUser.getAthleteActivityLevel()) {
                            case 1:
                                daily_Caloric = 1.2f;
                                break;
                            case 2:
                                daily_Caloric = 1.375f;
                                break;
                            case 3:
                                daily_Caloric = 1.55f;
                                break;
                            case 4:
                                daily_Caloric = 1.725f;
                                break;
                            case 5:
                                daily_Caloric = 1.9f;
                                break;
                            // Any level above 5 throws IllegalStateException, so the profile level
                            // has to stay between 0 and 5 when this block runs.
                            default:
                                throw new IllegalStateException("Unexpected value: " + activity.mtUser.getAthleteActivityLevel());
                        }
                        dailyCaloricValue.setText(Math.round(bmr * daily_Caloric) + " " + getString(R.string.kcal));
                        dailyCaloricValue.setVisibility(View.VISIBLE);
                        noDailyCaloricBtn.setVisibility(View.GONE);
                    } else {
                        dailyCaloricValue.setVisibility(View.GONE);
                        noDailyCaloricBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
            // 判断是否有目标
            if (target != null) {
                // With a target, the bar and the two labels are shown and the button hidden. The
                // message starts gray and turns to the food color for the reached states below.
                targetLostValue.setVisibility(View.VISIBLE);
                weightTargetLayout.setVisibility(View.VISIBLE);
                noTargetBtn.setVisibility(View.GONE);
                targetLostValue.setTextColor(getResources().getColor(R.color.text_gray));
                // 设置初始体重
                if (allWeights != null && allWeights.size() > 0) {
                    // The initial weight is stored per account as "weight,date" under the mail
                    // followed by InitialWeight. When present, it is written into the target
                    // object's reference. When missing, it is taken from the last record of
                    // allWeights and saved. The date part is the first 11 characters, converted
                    // like the day labels.
                    String initialSP =  MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail() + "InitialWeight");
                    if(!TextUtils.isEmpty(initialSP)&&!"".equals(initialSP)&&initialSP.contains(",")){
                        String[] initialStrs=initialSP.split(",");
                        target.setReference(Double.parseDouble(initialStrs[0]));
                        String day = initialStrs[1].substring(0, 11).trim();
                        //转换时间格式
                        day = MTUtils.getDateByEnglishDate(day);
                        day = day.replace("-", " ");
                        initialTime.setText(day);

                    }else {
                        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "InitialWeight", allWeights.get(allWeights.size() - 1).getWeight() + "," + allWeights.get(allWeights.size() - 1).getDate());
                        target.setReference(allWeights.get(allWeights.size() - 1).getWeight());
                        String day = allWeights.get(allWeights.size() - 1).getDate().substring(0, 11).trim();
                        //转换时间格式
                        day = MTUtils.getDateByEnglishDate(day);
                        day = day.replace("-", " ");
                        initialTime.setText(day);

                    }
                }
                // lost is how far the weight is above the target; allLost is the span from the
                // initial weight to the target. A loss goal gives allLost > 0 and a gain goal
                // allLost < 0. The checks below run in order, and a later match overwrites lostStr
                // and perLost.
                double lost = weight.getWeight() - target.getValue();
                double allLost = target.getReference() - target.getValue();
                // Same source and kg rule, now for converting the reference, target and difference
                // values below.
                useCustomRounding = true;
                if ("PhoneValley".equalsIgnoreCase(weight.getSource()) || "Welland".equalsIgnoreCase(weight.getSource()) || unit.equalsIgnoreCase(getString(R.string.kg))) {
                    useCustomRounding = false;
                }
                // Stone units show the reference and target as st:lb on a second line. The part
                // after the label, from the label's length + 1 to the end, is colored black and
                // set in bold extra-bold.
                if (unit.contains(getString(R.string.st))) {
                    String initialText = getString(R.string.tracking_weight_target_initial) + " \n";

                    double v = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", target.getReference(), useCustomRounding)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    int _st = ((int) v / 14);
                    String _lb = String.format("%.1f", v - (_st * 14));
                    initialText = initialText + _st + ":" + _lb + unit;
                    SpannableStringBuilder ssbInitial = new SpannableStringBuilder(initialText);
                    ForegroundColorSpan fcsInitialBlack = new ForegroundColorSpan(getResources().getColor(R.color.text_black));
                    ssbInitial.setSpan(fcsInitialBlack, getString(R.string.tracking_weight_target_initial).length() + 1, initialText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Typeface tfInitialExtraBold = ResourcesCompat.getFont(activity, R.font.nunitosans_extrabold);
                    Typeface tfInitialExtraBoldBold = Typeface.create(tfInitialExtraBold, Typeface.BOLD);
                    ssbInitial.setSpan(new CustomTypefaceSpan(tfInitialExtraBoldBold), getString(R.string.tracking_weight_target_initial).length() + 1, initialText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.initialText.setText(ssbInitial);

                    String targetText = getString(R.string.tracking_weight_target_target) + " \n";
                    double v1 = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", target.getValue(), useCustomRounding)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    int _st1 = ((int) v1 / 14);
                    String _lb1 = String.format("%.1f", v1 - (_st1 * 14));
                    targetText = targetText + _st1 + ":" + _lb1 + unit;
                    SpannableStringBuilder ssbTarget = new SpannableStringBuilder(targetText);
                    ForegroundColorSpan fcsTargetBlack = new ForegroundColorSpan(getResources().getColor(R.color.text_black));
                    ssbTarget.setSpan(fcsTargetBlack, getString(R.string.tracking_weight_target_target).length() + 1, targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Typeface tfTargetExtraBold = ResourcesCompat.getFont(activity, R.font.nunitosans_extrabold);
                    Typeface tfTargetExtraBoldBold = Typeface.create(tfTargetExtraBold, Typeface.BOLD);
                    ssbTarget.setSpan(new CustomTypefaceSpan(tfTargetExtraBoldBold), getString(R.string.tracking_weight_target_target).length() + 1, targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.targetText.setText(ssbTarget);
                } else {
                    // Other units show one-decimal values on the same line. The styling starts
                    // right after the label's space: for a 7-character label it starts at index 8,
                    // the first digit.
                    String initialText = getString(R.string.tracking_weight_target_initial) + " " + new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", target.getReference(), useCustomRounding)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + unit;
                    SpannableStringBuilder ssbInitial = new SpannableStringBuilder(initialText);
                    ForegroundColorSpan fcsInitialBlack = new ForegroundColorSpan(getResources().getColor(R.color.text_black));
                    ssbInitial.setSpan(fcsInitialBlack, getString(R.string.tracking_weight_target_initial).length() + 1, initialText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Typeface tfInitialExtraBold = ResourcesCompat.getFont(activity, R.font.nunitosans_extrabold);
                    Typeface tfInitialExtraBoldBold = Typeface.create(tfInitialExtraBold, Typeface.BOLD);
                    ssbInitial.setSpan(new CustomTypefaceSpan(tfInitialExtraBoldBold), getString(R.string.tracking_weight_target_initial).length() + 1, initialText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.initialText.setText(ssbInitial);

                    String targetText = getString(R.string.tracking_weight_target_target) + " " + new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", target.getValue(), useCustomRounding)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + unit;
                    SpannableStringBuilder ssbTarget = new SpannableStringBuilder(targetText);
                    ForegroundColorSpan fcsTargetBlack = new ForegroundColorSpan(getResources().getColor(R.color.text_black));
                    ssbTarget.setSpan(fcsTargetBlack, getString(R.string.tracking_weight_target_target).length() + 1, targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Typeface tfTargetExtraBold = ResourcesCompat.getFont(activity, R.font.nunitosans_extrabold);
                    Typeface tfTargetExtraBoldBold = Typeface.create(tfTargetExtraBold, Typeface.BOLD);
                    ssbTarget.setSpan(new CustomTypefaceSpan(tfTargetExtraBoldBold), getString(R.string.tracking_weight_target_target).length() + 1, targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.targetText.setText(ssbTarget);
                }


                String lostStr = null;
                float perLost = 0;
                // No span between initial weight and target counts as reached: the food color and
                // a full bar.
                if (allLost == 0) {
                    lostStr = getString(R.string.tracking_weight_target_title_8);
                    targetLostValue.setTextColor(getResources().getColor(R.color.food_color));
                    GradientDrawable drawable1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
                    drawable1.setColor(getResources().getColor(R.color.food_color));
                    perLost = 1;
                }

                // Loss goal while still at the initial weight: message 1 with an amount of
                // |reference - weight| = 0 and perLost 0.
                if (allLost > 0) {
                    if (weight.getWeight() == target.getReference()) {

                        String lostValue = null;
                        if (unit.contains(getString(R.string.st))) {
                            double v = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(target.getReference() - weight.getWeight()), useCustomRounding);
                            int _st = ((int) (v / 14.0));
                            lostValue = _st + ":" + String.format("%.1f", v - (_st * 14));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_1), lostValue + unit);

                        } else {
                            lostValue = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(target.getReference() - weight.getWeight()), useCustomRounding));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_1), lostValue + unit);

                        }
                        GradientDrawable drawable1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
                        drawable1.setColor(getResources().getColor(R.color.food_color));
                        perLost = (float) (target.getReference() - weight.getWeight()) / (float) allLost;
                    }
                }

                // Gain goal while still at the initial weight: message 5 with a zero amount and a
                // fill of 0. A later gain check can still replace this.
                if (allLost < 0) {
                    if (weight.getWeight() == target.getReference()) {

                        String lostValue = null;
                        if (unit.contains(getString(R.string.st))) {
                            double v = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(weight.getWeight() - target.getReference()), useCustomRounding);
                            int _st = ((int) (v / 14.0));
                            lostValue = _st + ":" + String.format("%.1f", v - (_st * 14));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_5), lostValue + unit);

                        } else {
                            lostValue = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(weight.getWeight() - target.getReference()), useCustomRounding));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_5), lostValue + unit);

                        }
                        GradientDrawable drawable1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
                        drawable1.setColor(getResources().getColor(R.color.food_color));
                        perLost = (float) (weight.getWeight() - target.getReference()) / (float) (target.getValue() - target.getReference());
                    }

                }

                // Gain goal but now below the initial weight: a fixed message and a negative fill.
                // For reference 60, target 70, weight 58: (60 - 58) / -10 = -0.2, which the clamp
                // turns into 0.
                if (weight.getWeight() < target.getReference()) {
                    if (allLost < 0) {
                        lostStr = getString(R.string.tracking_weight_target_title_7);
                        perLost = (float) (target.getReference() - weight.getWeight()) / (float) allLost;

                    }
                }

                // Loss goal but now above the initial weight: a fixed message and a negative fill.
                // For reference 90, target 80, weight 92: (92 - 90) / (80 - 90) = -0.2, later
                // clamped to 0.
                if (weight.getWeight() > target.getReference()) {
                    if (allLost > 0) {
                        lostStr = getString(R.string.tracking_weight_target_title_3);
                        perLost = (float) (weight.getWeight() - target.getReference()) / (float) (target.getValue() - target.getReference());
                    }
                }


                // Loss goal with half or more still to go (lost ≥ allLost / 2): message 1 with
                // |reference - weight|. For reference 90, target 80, weight 88: lost 8 ≥ 5, amount
                // 2, perLost 2 / 10 = 0.2.
                if (lost >= allLost / 2 && allLost > 0) {
                    if (weight.getWeight() < target.getReference()) {

                        String lostValue = null;
                        if (unit.contains(getString(R.string.st))) {
                            double v = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(target.getReference() - weight.getWeight()), useCustomRounding);
                            int _st = ((int) (v / 14.0));
                            lostValue = _st + ":" + String.format("%.1f", v - (_st * 14));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_1), lostValue + unit);

                        } else {
                            lostValue = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(target.getReference() - weight.getWeight()), useCustomRounding));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_1), lostValue + unit);

                        }
                        GradientDrawable drawable1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
                        drawable1.setColor(getResources().getColor(R.color.food_color));
                        perLost = (float) (target.getReference() - weight.getWeight()) / (float) allLost;
                    }

                }
                // Loss goal with less than half to go: message 2 with |lost|. For weight 83: lost
                // 3 < 5, amount 3, perLost (90 - 83) / 10 = 0.7.
                if (lost < allLost / 2) {

                    if (allLost > 0 && weight.getWeight() < target.getReference()) {

                        String lostValue = null;
                        if (unit.contains(getString(R.string.st))) {
                            double v = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(lost), useCustomRounding);
                            int _st = ((int) (v / 14.0));
                            lostValue = _st + ":" + String.format("%.1f", v - (_st * 14));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_2), lostValue + unit);

                        } else {
                            lostValue = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(lost), useCustomRounding));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_2), lostValue + unit);

                        }

                        GradientDrawable drawable1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
                        drawable1.setColor(getResources().getColor(R.color.food_color));
                        perLost = (float) (target.getReference() - weight.getWeight()) / (float) allLost;
                    }
                }

                // Reaching or passing a loss target overrides the earlier result. At weight 79,
                // message 2 first gives perLost 1.1, then this sets the reached message and a fill
                // of 1.
                if (weight.getWeight() <= target.getValue()) {
                    if (allLost > 0) {
                        lostStr = getString(R.string.tracking_weight_target_title_4);
                        targetLostValue.setTextColor(getResources().getColor(R.color.food_color));
                        GradientDrawable drawable1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
                        drawable1.setColor(getResources().getColor(R.color.food_color));
                        perLost = 1;
                    }
                }

                // Gain goal with less than half to go (weight - target > allLost / 2): message 5
                // with |weight - reference|. For reference 60, target 70, weight 67: -3 > -5,
                // amount 7, perLost (67 - 60) / 10 = 0.7.
                if ((weight.getWeight() - target.getValue()) > allLost / 2 && allLost < 0) {
                    String lostValue = null;
                    if (unit.contains(getString(R.string.st))) {
                        double v = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(weight.getWeight() - target.getReference()), useCustomRounding);
                        int _st = ((int) (v / 14.0));
                        lostValue = _st + ":" + String.format("%.1f", v - (_st * 14));
                        lostStr = String.format(getString(R.string.tracking_weight_target_title_5), lostValue + unit);

                    } else {
                        lostValue = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(weight.getWeight() - target.getReference()), useCustomRounding));
                        lostStr = String.format(getString(R.string.tracking_weight_target_title_5), lostValue + unit);

                    }
                    GradientDrawable drawable1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
                    drawable1.setColor(getResources().getColor(R.color.food_color));
                    perLost = (float) (weight.getWeight() - target.getReference()) / (float) (target.getValue() - target.getReference());
                }

                // Gain goal with half or more to go, at or above the initial weight: message 6
                // with |target - weight|. For weight 63: -7 ≤ -5, amount 7, perLost 3 / 10 = 0.3.
                // At exactly the initial weight this replaces the equal-weight result set earlier.
                if ((weight.getWeight() - target.getValue()) <= allLost / 2 && allLost < 0) {
                    if (lost < 0 && weight.getWeight() >= target.getReference()) {


                        String lostValue = null;
                        if (unit.contains(getString(R.string.st))) {
                            double v = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(target.getValue() - weight.getWeight()), useCustomRounding);
                            int _st = ((int) (v / 14.0));
                            lostValue = _st + ":" + String.format("%.1f", v - (_st * 14));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_6), lostValue + unit);

                        } else {
                            lostValue = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", Math.abs(target.getValue() - weight.getWeight()), useCustomRounding));
                            lostStr = String.format(getString(R.string.tracking_weight_target_title_6), lostValue + unit);

                        }
                        GradientDrawable drawable1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
                        drawable1.setColor(getResources().getColor(R.color.food_color));
                        perLost = (float) (weight.getWeight() - target.getReference()) / (float) (target.getValue() - target.getReference());
                    }
                }


                // Reaching or passing a gain target: the reached message, the food color and a
                // full bar.
                if (weight.getWeight() >= target.getValue() && allLost < 0) {
                    lostStr = getString(R.string.tracking_weight_target_title_8);
                    targetLostValue.setTextColor(getResources().getColor(R.color.food_color));

                    GradientDrawable drawable1 = (GradientDrawable) weightControl.getWeightLine1().getBackground();
                    drawable1.setColor(getResources().getColor(R.color.food_color));
                    perLost = 1;
                }
                // Clamped to 0..1 before drawing, so overshoots fill the bar and moves the wrong
                // way leave it empty.
                if (perLost > 1) {
                    perLost = 1;
                }
                if (perLost < 0) {
                    perLost = 0;
                }
                weightControl.percent(perLost);
                targetLostValue.setText(lostStr);
            }

            // BMI needs a positive size on the profile. Without one, the prompt to enter it
            // replaces both the BMI block and the visceral-fat block.
            if (activity.mtUser.getSize() > 0.0) {
                bmiLayout.setVisibility(View.VISIBLE);
                noBmiLayout.setVisibility(View.GONE);
                // Same BMI value, rounding and color bands as the history rows.
                float imc = MTUtils.imcWithWeightAndSize(weight.getWeight(), activity.mtUser.getSize());
                String imcStr = String.format("%.1f", Math.round(imc * 10) / 10.0f).replace(",", ".");

                int bgColor;
                if (imc < 18.5f) {
                    bgColor = R.color.app_theme_blue;

                } else if (imc < 24.9f) {
                    bgColor = R.color.colorGreen;

                } else if (imc < 30f) {
                    bgColor = R.color.orage_color;

                } else {
                    bgColor = R.color.app_theme_red;

                }
                GradientDrawable bmiPoint = (GradientDrawable) this.bmiPoint.getBackground();
                bmiPoint.setColor(getResources().getColor(bgColor));
                weightBmiValue.setText(imcStr);
                // The banner is only ever hidden here. It is hidden unless all of these hold:
                // MTUtils.IsFrance is true, BMI is 30 or more, a scale is bound, the source is
                // non-empty and not one of the three listed, and the account has not closed it.
                if (!MTUtils.IsFrance(activity) || !(imc >= 30) || !binded
                        || TextUtils.isEmpty(weight.getSource()) || "AppleHealth".equals(weight.getSource()) || "GoogleFit".equals(weight.getSource())
                        || "PhoneValley".equals(weight.getSource())
                        || MTUtils.getSharedPreferenceValueBoolean(activity, activity.mtUser.getMail() + "THAN_BMI")) {
                    thanBmiLayout.setVisibility(View.GONE);

                }

                // A positive fat mass makes a hidden visceral block visible; the body-composition
                // checks further down can hide it again.
                if(VisceralFatLayout.getVisibility()==View.GONE&&weight.getFatMass()>0){
                    VisceralFatLayout.setVisibility(View.VISIBLE);
                }
                if(VisceralFatLayout.getVisibility()==View.VISIBLE){
                    // Estimate from BMI by gender and age from birth, clamped to 10..600, green
                    // from 10 to 120, shown divided by 10 and rounded. For gender M, age 30, BMI
                    // 27: (27 - 15) × 7.1 = 85.2, green, shown as 9. A BMI of 14 gives a negative
                    // value, which is clamped to 10 and shown as 1.
                    double visceralFatValue = 0;
                    if (activity.mtUser.getGender().contentEquals("M")) {
                        if (activity.mtUser.getAgeByBirth() <= 39) {
                            visceralFatValue = (float) ((imc - 15) * 7.1);
                        } else {
                            visceralFatValue = (float) ((imc - 10) * 7.7);
                        }
                    } else {
                        if (activity.mtUser.getAgeByBirth() <= 39) {
                            visceralFatValue = (float) ((imc - 15) * 6.2);
                        } else {
                            visceralFatValue = (float) ((imc - 10) * 6.4);
                        }
                    }
                    if (visceralFatValue < 10) {
                        visceralFatValue = 10f;
                    }
                    if (visceralFatValue > 600) {
                        visceralFatValue = 600f;
                    }
                    int bgColorfat;
                    if (visceralFatValue >= 10 && visceralFatValue <= 120) {
                        bgColorfat = R.color.colorGreen;
                    } else {
                        bgColorfat = R.color.app_theme_red;

                    }
                    int fatValue = (int) Math.round(visceralFatValue / 10);

                    GradientDrawable fatPoint = (GradientDrawable) visceralFatPoint.getBackground();
                    fatPoint.setColor(getResources().getColor(bgColorfat));
                    this.visceralFatValue.setText(fatValue + "");
                    //标记需要显示图表页面气泡引导
                    if (!MTUtils.getSharedPreferenceValueBoolean(activity, "WeightChartPopwindows")) {
                        // After 500 ms, and only while this fragment is shown, the dashboard's
                        // showQuick raises WillShowPopuWindow, as long as the chart guide flag is
                        // not set. The same check runs again at 550 ms further down, whatever this
                        // block does.
                        myScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isVisible()) {
                                    DashboardFragment fragment = (DashboardFragment) getParentFragment().getParentFragment();
                                    if (fragment.showQuick) {
                                        WillShowPopuWindow=true;
                                    }

                                }

                            }
                        }, 500);

                    }
                }
            } else {
                bmiLayout.setVisibility(View.GONE);
                VisceralFatLayout.setVisibility(View.GONE);
                noBmiLayout.setVisibility(View.VISIBLE);
            }

            //标记需要显示图表页面气泡引导
            if (!MTUtils.getSharedPreferenceValueBoolean(activity, "WeightChartPopwindows")) {
                // The same deferred guide check, for every page that has records.
                myScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) {
                            DashboardFragment fragment = (DashboardFragment) getParentFragment().getParentFragment();
                            if (fragment.showQuick) {
                                WillShowPopuWindow=true;
                            }

                        }

                    }
                }, 550);

            }
            // When all four composition values are zero, the composition, visceral and
            // skeletal-muscle blocks are hidden. When any value is non-zero, the block is shown
            // with "-" for each missing value.
            if (weight.getMuscle() == 0
                    && weight.getFatMass() == 0
                    && weight.getBodyWater() == 0
                    && weight.getBoneMass() == 0
            ) {
                fatMuscleLayout.setVisibility(View.GONE);
                fatMuscleLine.setVisibility(View.GONE);
                VisceralFatLayout.setVisibility(View.GONE);
                skeletalMuscleLayout.setVisibility(View.GONE);
            } else {
                fatMuscleLayout.setVisibility(View.VISIBLE);
                fatMuscleLine.setVisibility(View.VISIBLE);
                String fatStr = "-";
                String muscleStr = "-";
                String skeletalMuscleStr="-";
                String waterStr = "-";
                String boneStr = "-";
                if ("Welland".equalsIgnoreCase(weight.getSource())) {
                    //Welland
                    muscleMassContent.setText(R.string.total_muscle_mass);
                    // For the named scale source, the skeletal-muscle row needs both a total
                    // muscle mass and a muscle percentage. In kg the mass is printed as stored;
                    // other units are converted, and the exact st-lb label splits it, so a
                    // converted 67.2 gives 67 / 14 = 4 and "4:11.2".
                    if(weight.getTotalMuscleMass()>0&&weight.getMuscle()>0){
                        skeletalMuscleLayout.setVisibility(View.VISIBLE);
                    }else{
                        skeletalMuscleLayout.setVisibility(View.GONE);

                    }
                    if (weight.getTotalMuscleMass() > 0) {
                        double skeletalMuscleValue = weight.getTotalMuscleMass();
                        if (unit.equalsIgnoreCase(getString(R.string.kg))) {
                            skeletalMuscleStr = String.format(Locale.ENGLISH,"%.1f", skeletalMuscleValue) + unit;
                        } else {
                            skeletalMuscleValue = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", skeletalMuscleValue, useCustomRounding);
                            if (unit.equalsIgnoreCase(getString(R.string.stlb))) {
                                int mst = (int) skeletalMuscleValue / 14;
                                skeletalMuscleStr = mst + ":" + String.format(Locale.ENGLISH,"%.1f", skeletalMuscleValue - mst * 14) + unit;
                            } else {
                                skeletalMuscleStr = String.format(Locale.ENGLISH,"%.1f", skeletalMuscleValue) + unit;
                            }

                        }

                    }
                    if (weight.getMuscle() > 0) {
                        muscleStr = String.format(Locale.ENGLISH,"%.1f", weight.getMuscle()) + "%";
                    }
                    if (weight.getFatMass() > 0) {
                        fatStr = String.format(Locale.ENGLISH,"%.1f", weight.getFatMass()) + "%";
                    }
                } else {
                    // Other sources never show skeletal muscle, and they hide the visceral block
                    // when the fat mass is zero or below.
                    skeletalMuscleLayout.setVisibility(View.GONE);
                    if (weight.getMuscle() > 0) {
                        muscleStr = String.format(Locale.ENGLISH,"%.1f", weight.getMuscle()) + "%";
                    }
                    if (weight.getFatMass() > 0) {
                        fatStr = String.format(Locale.ENGLISH,"%.1f", weight.getFatMass()) + "%";
                    }else {
                        VisceralFatLayout.setVisibility(View.GONE);
                    }
                }
                if (weight.getBodyWater() > 0) {
                    waterStr = String.format(Locale.ENGLISH,"%.1f", weight.getBodyWater()) + "%";
                }

                // Bone mass uses the same custom-rounding rule as the weight.
                if (weight.getBoneMass() > 0) {
                    boolean boneCustomRounding = true;
                    if ("PhoneValley".equalsIgnoreCase(weight.getSource()) || "Welland".equalsIgnoreCase(weight.getSource()) || unit.equalsIgnoreCase(getString(R.string.kg))) {
                        boneCustomRounding = false;
                    }
                    if (unit.contains(getString(R.string.st))) {
                        BigDecimal b = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getBoneMass(), boneCustomRounding));
                        double bone = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        int _st = ((int) bone / 14);
                        // The pound part is the raw difference after one-decimal rounding, joined
                        // without formatting: a converted 6.6 gives "0:6.6" followed by a space
                        // and the unit.
                        boneStr = _st + ":" + (bone - (_st * 14)) + " " + unit;
                    } else {
                        // Other units print the one-decimal value, a space and the weight unit in
                        // lower case.
                        boneStr = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weight.getBoneMass(), boneCustomRounding)).
                                setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
                    }
                }

                weightFatValue.setText(fatStr);
                weightMuscleValue.setText(muscleStr);
                weightWaterValue.setText(waterStr);
                weightBoneValue.setText(boneStr);
                skeletalMuscleValue.setText(skeletalMuscleStr);

            }
            // The comparison runs only when the top record has a fat mass; vfWeights is rebuilt
            // from allWeights in the same order.
            if (weight != null && weight.getFatMass() > 0) {
                vfWeights=new ArrayList<>();
                MTWeight compareWeight = new MTWeight();
                boolean compareFound = false;
                // A saved compareId is kept only when it names a record with a fat mass in this
                // list; otherwise it is cleared and the loop below picks a default.
                for (MTWeight weight1 : allWeights) {
                    if (weight1.getFatMass() > 0 && compareId != null && compareId.equals(weight1.getIdWeight())) {
                        compareFound = true;
                    }
                }
                if (!compareFound) {
                    compareId = null;
                }
                // Example with no saved id: A and B are from today and C from yesterday, all with
                // a fat mass, and A is on top. A and B are skipped as same-day, and C becomes both
                // compareId and compareWeight. When every fat record shares the top day, compareId
                // stays null and compareWeight stays an empty record.
                for (MTWeight weight1 : allWeights) {
                    if (weight1.getFatMass() > 0) {
                        vfWeights.add(weight1);
                        // With no saved compareId, or one matching no fat record here, the first
                        // fat record from a different day than the latest one is chosen. The
                        // latest record shares its own day and is always skipped. The choice is
                        // then kept in compareId.
                        if(compareId==null){
                            if(weight.getDate().substring(0,11).trim().equals(weight1.getDate().substring(0,11).trim())){
                                continue;
                            }
                            compareId=weight1.getIdWeight();
                        }else if(!compareId.equals(weight1.getIdWeight())){
                            continue;
                        }
                        compareWeight = weight1;
                    }
                }
                // Fills the comparison row from the top record and the chosen one. A default
                // chosen here is not saved to preferences; only the dialog's button saves a
                // choice.
                setCompareValue(weight,compareWeight);
            }
            if (allWeights != null && allWeights.size() > 0) {

                // After 500 ms the adapter is emptied, pageNo is reset to 0 and page 0 is
                // requested. loadMoreDate posts its read, so the rows arrive after this notify
                // call.
                weightHistoryList.postDelayed(new Runnable() {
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
            // No records: the empty state replaces the data layout, and its wording depends on
            // whether a scale is bound.
            weightNodataLayout.setVisibility(View.VISIBLE);
            weightDataLayout.setVisibility(View.GONE);
            // Bound scale: the add button is hidden, the pairing texts are shown, and the discover
            // button is given its new text and color but left invisible.
            if(binded){
                weightAddScale.setVisibility(View.GONE);
                weightDiscover.setTextColor(getResources().getColor(R.color.app_theme_red));
                weightNodataTitle.setText(R.string.pairing_weight_emptystate_title);
                weightNodataText.setText(R.string.pairing_weight_emptystate_subtitle);
                weightDiscover.setText(R.string.add_pending_text_ok);
                weightDiscover.setVisibility(View.INVISIBLE);

            }else {
                // Unbound: the "+" in the empty-state text is replaced by an 18dp add icon. The
                // string must contain a "+", because indexOf returns -1 otherwise and setSpan
                // rejects that range.
                String text = getString(R.string.empty_state_weight_text);
                int textStartIndex = text.indexOf("+");
                SpannableStringBuilder ssbtext = new SpannableStringBuilder(text);
                Drawable drawable = getResources().getDrawable(R.drawable.add_icon);
                drawable.setBounds(0, 0, DisplayUtil.dip2px(activity, 18), DisplayUtil.dip2px(activity, 18));
                ssbtext.setSpan(new ImageSpan(drawable), textStartIndex, (textStartIndex + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                weightNodataText.setText(ssbtext);
                weightAddScale.setVisibility(View.VISIBLE);
                weightDiscover.setVisibility(View.VISIBLE);
                weightDiscover.setTextColor(getResources().getColor(R.color.text_gray));
            }
        }
        
        isDataLoaded = true; // 标记数据已加载
        Log.d("WeightDetailedFragment", "relodeView数据加载完成");
    }

    /**
     * <p>设置比较值</p>
     * @param newWeight
     * @param tWeight2
     */
    private void setCompareValue(MTWeight newWeight, MTWeight tWeight2) {
        // Fills the comparison row. The date of tWeight2 is labelled today, yesterday, or the
        // converted date with slashes. Muscle, fat and water show newest minus compared, with one
        // decimal and "%". A difference of 0.1 or more is red and anything less green: fat 24.3
        // against 25.0 gives "-0.7%" in green, and 0.08 prints "0.1%" but stays green.
        if (nowDay.equals(tWeight2.getFormatDate())) {
            vfCompareDate.setText(R.string.tracking_weight_today);
        } else if (MTUtils.getYesterday().equals(tWeight2.getFormatDate())) {
            vfCompareDate.setText(R.string.tracking_weight_yesterday);
        } else {
            String day = "";
            if (tWeight2.getDate() != null && tWeight2.getDate().length() >= 11) {
                day = tWeight2.getDate().substring(0, 11).trim();
                day = MTUtils.getDateByEnglishDate(day);
                day = day.replace("-", "/");
                vfCompareDate.setText(day);
            }
        }
        double muscleValue = newWeight.getMuscle() - tWeight2.getMuscle();
        compareMuscleValue.setText(String.format("%.1f", muscleValue) + "%");
        if (muscleValue >= 0.1) {
            compareMuscleValue.setTextColor(getResources().getColor(R.color.app_theme_red));
        } else {
            compareMuscleValue.setTextColor(getResources().getColor(R.color.colorGreen));
        }

        double fatValue = newWeight.getFatMass() - tWeight2.getFatMass();
        compareFatValue.setText(String.format("%.1f", fatValue) + "%");
        if (fatValue >= 0.1) {
            compareFatValue.setTextColor(getResources().getColor(R.color.app_theme_red));
        } else {
            compareFatValue.setTextColor(getResources().getColor(R.color.colorGreen));
        }

        double waterValue = newWeight.getBodyWater() - tWeight2.getBodyWater();
        compareWaterValue.setText(String.format("%.1f", waterValue) + "%");
        if (waterValue >= 0.1) {
            compareWaterValue.setTextColor(getResources().getColor(R.color.app_theme_red));
        } else {
            compareWaterValue.setTextColor(getResources().getColor(R.color.colorGreen));
        }
    }

    //加载更多数据源
    private void loadMoreDate() {
        // The DAO read and addData run in a Runnable posted to weightHandlder, so the page is
        // added after the current call returns, and the spinner is left alone. A null or empty
        // page adds nothing.
        weightHandlder.post(new Runnable() {
            @Override
            public void run() {
                List<MTWeight> oldWeights = MTWeightDAO.getWeightsForUserLimit(activity, activity.mtUser, familyID,pageNo, 0);
                if (oldWeights != null && oldWeights.size() > 0) {
                    recyclerAdapter.addData(oldWeights);
                }
            }
        });
    }

    /**
     * <p>显示分享Dialog<p/>
     */
    private void showShareDialog(final boolean top) {
        // Action sheet for one record. Top mode, used by the top card, lists initial weight,
        // target, chart and share. Row mode lists target, chart, share and delete, so the same
        // action has a different position in each switch below.
        View alarmLayout = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        databottomSheetDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        paras.rightMargin = 32;
        paras.leftMargin = 32;
        paras.bottomMargin = 8;
        paras.topMargin = 8;
        RecyclerView shareList = alarmLayout.findViewById(R.id.alarm_popu_list);
        shareList.setLayoutParams(paras);
        shareList.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Map<String, Object>> datas = new ArrayList<>();

        if(top){
            //初始体重
            Map<String, Object> editItem = new HashMap<>();
            editItem.put("img", R.drawable.initial_weight);
            editItem.put("content", R.string.tracking_weight_initial_set);
            datas.add(editItem);
        }
        //设置目标体重
        Map<String, Object> shareItem = new HashMap<>();
        shareItem.put("img", R.drawable.target);
        shareItem.put("content", R.string.tracking_weight_history_target_set);
        datas.add(shareItem);

        //视图
        Map<String, Object> viewItem = new HashMap<>();
        viewItem.put("img", R.mipmap.chart_gray_icon);
        viewItem.put("content", R.string.tracking_weight_history_display);
        datas.add(viewItem);
        //分享
        Map<String, Object> sendItem = new HashMap<>();
        sendItem.put("img", R.mipmap.share_icon);
        sendItem.put("content", R.string.tracking_weight_history_share);
        datas.add(sendItem);
        if (!top) {
            Map<String, Object> deleteItem = new HashMap<>();
            deleteItem.put("img", R.mipmap.delete_icon);
            deleteItem.put("content", R.string.tracking_weight_history_delete);
            datas.add(deleteItem);
        }
        BaseRecyclerAdapter shareAdapter = new BaseRecyclerAdapter<Map>(getActivity(), datas, R.layout.detailed_popu_item) {
            @Override
            protected void convert(BaseViewHolder holder, final Map value) {
                // Each item map holds an icon resource under "img" and a string resource under
                // "content".
                holder.setImageResource(R.id.detailed_popu_img, (Integer) value.get("img"));
                holder.setText(R.id.detailed_popu_text, (int) value.get("content"));
            }
        };
        shareAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (top) {
                    switch (position) {
                        case 0:
                            activity.goFragment(new ChangeInitialWeightFragment());
                            activity.HideFragment(getParentFragment().getParentFragment());
                            databottomSheetDialog.dismiss();

                            break;
                        case 1:
                            WeightGoalFragment weightGoalFragment = new WeightGoalFragment();
                            Bundle args1 = new Bundle();
                            args1.putBoolean("noWeightTarget", true);
                            weightGoalFragment.setArguments(args1);//bundle设置给fragment
                            activity.goFragment(weightGoalFragment);
                            activity.HideFragment(getParentFragment().getParentFragment());
                            databottomSheetDialog.dismiss();
                            break;
                        case 2:
                            activity.HideFragment(getParentFragment().getParentFragment());

                            WeightChartFragment2 weChartFragment = new WeightChartFragment2();
                            Bundle args = new Bundle();
                            args.putString("SHAREDAY", shareDay);
                            args.putInt("FamilyId", familyID);
                            weChartFragment.setArguments(args);
                            activity.goFragment(weChartFragment);
                            databottomSheetDialog.dismiss();

                            break;
                        case 3:
                            // In top mode !top is false, so share captures the top card. In row
                            // mode a positive positionId makes that list child's detail and chart
                            // parts visible and shares its share area 500 ms later. An index of 0
                            // or -1 uses the top card instead.
                            if (positionId > 0 && !top) {
                                if (recyclerAdapter != null && loadweights != null) {
                                    LinearLayout linshareLayout = ((LinearLayout) weightHistoryList.getChildAt(positionId).findViewById(R.id.weight_history_share_layout));
                                    final LinearLayout linLayout = ((LinearLayout) weightHistoryList.getChildAt(positionId).findViewById(R.id.weight_history_detailed));
                                    linLayout.setVisibility(View.VISIBLE);
                                    ((LinearLayout) weightHistoryList.getChildAt(positionId).findViewById(R.id.weight_history_chart_layout)).setVisibility(View.VISIBLE);
                                    weightHistoryList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            shareData(linshareLayout);

                                        }
                                    },500);
                                }
                            } else {
                                shareData(topWeightLayout);

                            }
                            databottomSheetDialog.dismiss();


                            break;

                    }
                } else {
                    switch (position) {
                        case 0:
                            WeightGoalFragment weightGoalFragment = new WeightGoalFragment();
                            Bundle args1 = new Bundle();
                            args1.putBoolean("noWeightTarget", true);
                            weightGoalFragment.setArguments(args1);//bundle设置给fragment
                            activity.goFragment(weightGoalFragment);
                            activity.HideFragment(getParentFragment().getParentFragment());
                            databottomSheetDialog.dismiss();
                            break;
                        case 1:
                            activity.HideFragment(getParentFragment().getParentFragment());
                            WeightChartFragment2 weChartFragment = new WeightChartFragment2();
                            Bundle args = new Bundle();
                            args.putString("SHAREDAY", shareDay);
                            args.putInt("FamilyId", familyID);
                            weChartFragment.setArguments(args);
                            activity.goFragment(weChartFragment);
                            databottomSheetDialog.dismiss();
                            break;
                        case 2:
                            // Same share rule as in the top-mode switch; here top is false, so
                            // only positionId decides.
                            if (positionId > 0 && !top) {
                                if (recyclerAdapter != null && loadweights != null) {
                                    LinearLayout linshareLayout = ((LinearLayout) weightHistoryList.getChildAt(positionId).findViewById(R.id.weight_history_share_layout));
                                    final LinearLayout linLayout = ((LinearLayout) weightHistoryList.getChildAt(positionId).findViewById(R.id.weight_history_detailed));
                                    linLayout.setVisibility(View.VISIBLE);
                                    ((LinearLayout) weightHistoryList.getChildAt(positionId).findViewById(R.id.weight_history_chart_layout)).setVisibility(View.VISIBLE);
                                    weightHistoryList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            shareData(linshareLayout);

                                        }
                                    },500);
                                }
                            } else {
                                shareData(topWeightLayout);

                            }
                            databottomSheetDialog.dismiss();


                            break;
                        case 3:
                            // Delete first asks for confirmation; the sheet stays open until a
                            // dialog button closes both.
                            showDeleteDialog();
                            break;

                    }
                }

            }
        });
        shareAdapter.openLoadAnimation(false);
        shareList.setAdapter(shareAdapter);
        databottomSheetDialog.setContentView(alarmLayout);
        databottomSheetDialog.show();

    }

    /**
     * <p>显示删除Dialog</p>
     */
    private void showDeleteDialog() {
        // Confirmation dialog, created once and reused. Either button closes it together with the
        // action sheet, and confirm sends deleteWeight to the server.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.delete_date_dialog, null);
        TextView cancleTv = v.findViewById(R.id.delete_dialog_cancle);
        TextView confirmTv = v.findViewById(R.id.delete_dialog_confirm);
        builder.setView(v);
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                databottomSheetDialog.dismiss();

            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                databottomSheetDialog.dismiss();

                deleteWeight();
            }
        });
        if (deleteDialog == null) {
            deleteDialog = builder.create();
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * <p>分享view/p>
     *
     * @param view
     */
    private void shareData(View view) {
        // Shares only when checkWritePermission passes. The view is drawn into a bitmap,
        // MTUtils.sendScreenshot builds the share intent with the user's mail, and a chooser opens
        // it.
        if (checkWritePermission(activity)) {
            //1.获取bitMap
            Bitmap shareBitmap = createViewBitmap(view);
            Intent intent = MTUtils.sendScreenshot(activity, null, null, activity.mtUser.getMail(), shareBitmap);
            startActivity(Intent.createChooser(intent, "share to"));
        }
    }


    /**
     * Sets the window's alpha, 1 opaque and 0 fully transparent, by changing and re-applying its
     * layout attributes.
     */
    private void bgAlpha(float f) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = f;
        activity.getWindow().setAttributes(lp);
    }
    
    /**
     * 当Fragment对用户可见性发生改变时调用
     * 仅在ViewPager中使用此方法才有效
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible while added and before a completed load schedules the data check.
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("WeightDetailedFragment", "setUserVisibleHint: " + isVisibleToUser + ", isAdded: " + isAdded() + ", isDataLoaded: " + isDataLoaded);
        if (isVisibleToUser && isAdded() && !isDataLoaded) {
            Log.d("WeightDetailedFragment", "通过setUserVisibleHint触发数据检查");
            // Fragment变为可见且已添加到Activity且数据未加载，执行数据检查
            checkAndReloadData();
        }
    }
    
    /**
     * 当Fragment可见时调用
     */
    @Override
    public void onResume() {
        // On resume, while the visibility hint is already true and no load has completed, the same
        // check is scheduled. Both entry points stop once isDataLoaded is set.
        super.onResume();
        Log.d("WeightDetailedFragment", "onResume called, isDataLoaded: " + isDataLoaded + ", getUserVisibleHint: " + getUserVisibleHint());
        if (getUserVisibleHint() && !isDataLoaded) {
            Log.d("WeightDetailedFragment", "通过onResume触发数据检查");
            checkAndReloadData();
        }
    }

    
    /**
     * 检查数据状态并在需要时重新加载
     */
    private void checkAndReloadData() {
        // Needs activity, which initAllMembersView sets, and a signed-in user; without them
        // nothing is scheduled. The check runs 100 ms later on this thread's looper.
        if (activity != null && activity.mtUser != null) {
            Log.d("WeightDetailedFragment", "开始检查数据状态...");
            
            // 延迟100ms后执行检查
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    performDataCheck();
                }
            }, 100);
        }
    }
    
    /**
     * 执行实际的数据检查和恢复逻辑
     */
    private void performDataCheck() {
        // The parent fragment's weights list is the backup; hasBackupData is true when it is
        // non-empty.
        boolean hasBackupData = false;
        
        // 首先检查父Fragment是否有备用数据
        if (detailedDataFragment != null && detailedDataFragment.weights != null && !detailedDataFragment.weights.isEmpty()) {
            hasBackupData = true;
            Log.d("WeightDetailedFragment", "父Fragment中有备用数据，大小: " + detailedDataFragment.weights.size());
        }
        
        // 检查本地数据
        boolean needLoadData = false;
        // An empty local list needs a load, and the backup is copied into allWeights first. A
        // non-empty list needs a load only when validateUIState fails; when it passes, the check
        // ends as loaded.
        if (allWeights == null || allWeights.isEmpty()) {
            needLoadData = true;
            Log.d("WeightDetailedFragment", "本地数据为空");
            
            // 如果有备用数据，直接使用
            if (hasBackupData) {
                allWeights = new ArrayList<>(detailedDataFragment.weights);
                Log.d("WeightDetailedFragment", "使用父Fragment数据作为备用");
            }
        } else {
            // 数据存在，验证UI是否显示正常
            if (!validateUIState()) {
                needLoadData = true;
                Log.d("WeightDetailedFragment", "UI状态异常，需要刷新");
            } else {
                Log.d("WeightDetailedFragment", "数据和UI状态正常");
                isDataLoaded = true; // 标记数据已加载
                return;
            }
        }
        
        // Either path ends with isDataLoaded set, so no further check runs until relodeView resets
        // it.
        if (needLoadData) {
            Log.d("WeightDetailedFragment", "正在恢复数据和UI...");
            
            // 有备用数据且本地数据为空时直接用备用数据更新UI，否则执行完整的数据重新加载
            if (hasBackupData && (allWeights == null || allWeights.isEmpty())) {
                updateUIWithData(detailedDataFragment.weights);
            } else {
                relodeView();
            }
        }
        
        isDataLoaded = true; // 标记数据已加载
    }
    
    /**
     * 直接使用数据更新UI，避免完整的数据重新加载
     * @param weights 备用权重数据
     */
    private void updateUIWithData(ArrayList<MTWeight> weights) {
        // Fills only the top card's value, unit, day and the data layout's visibility from the
        // first given record. Target, BMI, composition and history stay as they are. Values use
        // one decimal with no stone split, and any exception falls back to relodeView.
        if (weights == null || weights.isEmpty()) {
            Log.d("WeightDetailedFragment", "传入数据为空，无法更新UI");
            return;
        }
        
        try {
            // 设置基础数据
            allWeights = new ArrayList<>(weights);
            
            // 获取最新权重数据
            MTWeight latestWeight = weights.get(0);
            
            // 更新权重值显示
            if (weightValue != null && weightUnit != null && weightDay != null) {
                // Same source and kg rounding rule as relodeView.
                String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
                
                boolean useCustomRounding = true;
                if ("PhoneValley".equalsIgnoreCase(latestWeight.getSource()) || "Welland".equalsIgnoreCase(latestWeight.getSource()) || unit.equalsIgnoreCase(getString(R.string.kg))) {
                    useCustomRounding = false;
                }
                
                double value = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", latestWeight.getWeight(), useCustomRounding)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                String weightStr = String.valueOf(value);
                
                weightValue.setText(weightStr);
                weightUnit.setText(unit);
                
                // 设置日期显示
                String nowDay = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date());
                // This nowDay is a local value; the field keeps its old value.
                if (nowDay.equals(latestWeight.getFormatDate())) {
                    weightDay.setText(R.string.tracking_weight_today);
                } else if (MTUtils.getYesterday().equals(latestWeight.getFormatDate())) {
                    weightDay.setText(R.string.tracking_weight_yesterday);
                } else if (latestWeight.getDate() != null && latestWeight.getDate().length() >= 11) {
                    String day = MTUtils.getDateByEnglishDate(latestWeight.getDate().substring(0, 11).trim()).replace("-", " ");
                    weightDay.setText(day);
                }
                
                // 确保UI显示正确
                if (weightDataLayout != null) {
                    weightDataLayout.setVisibility(View.VISIBLE);
                }
                
                Log.d("WeightDetailedFragment", "直接UI更新完成，权重: " + weightStr + unit);
            }
            
        } catch (Exception e) {
            Log.e("WeightDetailedFragment", "直接更新UI时发生错误", e);
            // 如果直接更新UI失败，回退到完整的数据重新加载
            relodeView();
        }
    }
    
    /**
     * 验证UI状态是否正常
     * @return true表示UI状态正常，false表示需要重新加载
     */
    private boolean validateUIState() {
        // Checks that the top card looks filled: the views exist, the value text is not empty, "-"
        // or "0", the data layout is visible, and the text contains the first record's stored
        // weight at one decimal. For example, stored 72.4 shown as "72.4" passes. Any exception
        // counts as not valid.
        try {
            // 检查关键UI组件是否有数据
            if (weightValue == null || weightDay == null) {
                Log.d("WeightDetailedFragment", "关键UI组件未初始化");
                return false;
            }
            
            String valueText = weightValue.getText().toString().trim();
            if (valueText.isEmpty() || "-".equals(valueText) || "0".equals(valueText)) {
                Log.d("WeightDetailedFragment", "weightValue显示异常: " + valueText);
                return false;
            }
            
            // 检查数据布局是否可见
            if (weightDataLayout != null && weightDataLayout.getVisibility() != View.VISIBLE) {
                Log.d("WeightDetailedFragment", "weightDataLayout不可见");
                return false;
            }
            
            // 检查数据与UI是否匹配
            if (allWeights != null && !allWeights.isEmpty()) {
                MTWeight latestWeight = allWeights.get(0);
                // Formatted in the default locale from the stored weight, then any comma becomes a
                // dot before the contains test.
                String expectedStr = String.format("%.1f", latestWeight.getWeight());
                if (!valueText.contains(expectedStr.replace(",", "."))) {
                    Log.d("WeightDetailedFragment", "UI显示的权重与数据不匹配: UI=" + valueText + ", Data=" + expectedStr);
                    return false;
                }
            }
            
            Log.d("WeightDetailedFragment", "UI状态验证通过");
            return true;
            
        } catch (Exception e) {
            Log.e("WeightDetailedFragment", "UI状态验证时发生异常", e);
            return false;
        }
    }

}
