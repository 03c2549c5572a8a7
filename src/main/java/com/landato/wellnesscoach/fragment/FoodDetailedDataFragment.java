/*
 * Shows a user's food records from the local database: the newest record fills a top card with
 * calories against a calorie target and five nutrient bars against per-nutrient goals, and the
 * remaining records become collapsible day rows in a RecyclerView. relodeView rebuilds both from
 * MTCookingDAO and MTTargetDAO and also refreshes the goal fields that the row binder reads. More
 * rows are paged in when the outer scroll view reaches its end, and pull-to-refresh reloads
 * through the parent fragment. Click handlers store the chosen day in shareDay, and the row in
 * positionId, before a bottom-sheet menu navigates, shares a bitmap or deletes that day on the
 * server and locally.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.landato.wellnesscoach.entity.MTCookingProduct;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.listener.RequestLoadMoreListener;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;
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
 * Sits inside a DetailedDataFragment, which itself sits inside a DashboardFragment. Many handlers
 * hide that grandparent before MainActivity.goFragment shows another screen, so they depend on
 * this two-level nesting.
 */
public class FoodDetailedDataFragment extends BaseFragment {

    /**
     * Pull-to-refresh container; its header is built by createHeaderView and its text view is kept
     * in freshText.
     */
    SuperSwipeRefreshLayout swipe_refresh;
    TextView freshText;
    MyScrollView myScrollView;
    LinearLayout foodNodataLayout;
    TextView foodNodataContent;
    TextView sleepAddItem;
    TextView sleepDiscover;
    LinearLayout foodDataLayout;
    LinearLayout foodTopView;
    TextView foodDay;
    TextView foodTime;
    ImageView foodImg;
    TextView foodValue;
    TextView foodUnit;
    LinearLayout foodTargetLayout;
    TextView foodGoal;
    TextView foodGoalVale;
    TextView foodGoalUnit;
    WeightControlView foodControl;
    TextView foodLostValue;
    TextView noTargetBtn;
    ImageView foodFilterImg;
    TextView foodProteinRatio;
    TextView foodProteinValue;
    WeightControlView foodProteinControl;
    TextView foodFatRatio;
    TextView foodFatValue;
    WeightControlView foodFatControl;
    TextView foodCarbsRatio;
    TextView foodCarbsValue;
    WeightControlView foodCarbsControl;
    TextView foodFiberRatio;
    TextView foodFiberValue;
    WeightControlView foodFiberControl;
    TextView foodSodiumRatio;
    TextView foodSodiumValue;
    WeightControlView foodSodiumControl;
    LinearLayout foodChartLayout;
    LinearLayout foodMealsLayout;
    RecyclerView foodHistoryList;
    /**
     * Parent fragment; pull-to-refresh reloads food data through its getFoods(false).
     */
    DetailedDataFragment detailedDataFragment;
    /**
     * Grandparent, taken from the parent's own parent; it stays null when there is no parent.
     */
    DashboardFragment dashboardFragment;

    BaseRecyclerAdapter recyclerAdapter;
    /**
     * List handed to recyclerAdapter. It holds the loaded records except the newest one, which the
     * top card shows instead.
     */
    List<MTCookingProduct> loadCookings;
    /**
     * Record picked from the top card or from a row when the action menu opens.
     */
    private MTCookingProduct deleteCooking;
    MainActivity activity;
    /**
     * Page index passed to MTCookingDAO.getCookingForUserLimit. relodeView resets it to 0, and
     * each load-more step increments it before fetching.
     */
    int pageNo = 0; //页数
    /**
     * Today in dd/MM/yyyy, set by relodeView. The row binder compares reshaped row dates against
     * it, so relodeView must run before any row is bound.
     */
    String nowDay; //今日
    /**
     * Date of the newest record converted by MTUtils.getEnglishDate with " 00:00:00" appended; the
     * top-card actions copy it into shareDay.
     */
    private String topDay;
    /**
     * Day the current action targets, in the same form as topDay. It is passed under "SHAREDAY" to
     * the meal and chart screens, and deleteFood cuts it at its first space.
     */
    private String shareDay;
    /**
     * Pause in milliseconds between starting a load-more step and fetching the next page.
     */
    final int DELAY_MILLIS = 500;
    /**
     * Stored record count from MTCookingDAO.getCount, set only when relodeView finds records. Most
     * click handlers do nothing while it is 0.
     */
    int dataCount = 0;
    /**
     * Nutrient goals in grams. relodeView replaces each one with a stored target greater than 0,
     * and both the top card and the rows divide by the current values.
     */
    private double fatsGoal = 70; //脂肪目标
    private double carbGoal = 270; //碳水目标
    private double protGoal = 50; //蛋白质目标
    private double fibGoal = 25; //纤维目标
    /**
     * Assigned from a float literal, so the double holds about 2.4000000953674316. relodeView's
     * one-decimal rounding turns it back into 2.4 before any text shows it.
     */
    private double sodGoal = 2.4f; //钠目标
    /**
     * Target object given the value 2100 in initAllMembersView and held by relodeView as a
     * fallback calorie target.
     */
    MTTarget fakeTarget;
    /**
     * Bottom-sheet action menu, rebuilt on every showShareDialog call. Every menu action except
     * delete dismisses it; for delete, the confirmation buttons close it.
     */
    BottomSheetDialog databottomSheetDialog;
    /**
     * Delete confirmation dialog, created on first use and reused afterwards.
     */
    AlertDialog deleteDialog;
    /**
     * Index in loadCookings of the row whose menu was opened, or -1 before any row menu. The share
     * action uses it as a child index of foodHistoryList.
     */
    private int positionId = -1;
    /**
     * Newest record, shown in the top card and picked when its menu opens.
     */
    private MTCookingProduct topCooking;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public FoodDetailedDataFragment() {
    }

    /**
     * Returns the layout whose views initView looks up through mRootView.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_food_detailed_data;
    }

    /**
     * Wires the screen in a fixed order. Views are bound first so initEvent can attach listeners.
     * Then the swipe header, bar colours, history adapter, paging and scroll listeners are set up.
     * relodeView fills the screen last, because it needs activity, recyclerAdapter and the bound
     * views.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run before initEvent and everything below, since all of them dereference
        // the view fields it assigns.
        initView();
        initEvent();
        // The listeners from initEvent read activity only when clicked, so assigning it after they
        // are attached is enough.
        activity = (MainActivity) getActivity();
        loadCookings = new ArrayList<>();
        detailedDataFragment = (DetailedDataFragment) getParentFragment();
        // Swipe-layout load-more is off; paging at the bottom goes through the adapter's load-more
        // listener instead.
        swipe_refresh.setLoadMore(false);
        // createHeaderView also assigns freshText, which the pull listener below updates.
        swipe_refresh.setHeaderView(createHeaderView());
        detailedDataFragment = (DetailedDataFragment) FoodDetailedDataFragment.this.getParentFragment();
        // Without a parent, dashboardFragment stays null.
        if (detailedDataFragment != null) {
            dashboardFragment = (DashboardFragment) detailedDataFragment.getParentFragment();
        }
        swipe_refresh.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            // Reloads through the parent fragment. It also schedules a message to foodHandlder
            // after 20 seconds, which stops the spinner if it is still showing.
            @Override
            public void onRefresh() {
                freshText.setText(getString(R.string.tracking_data_loading));
                detailedDataFragment.getFoods(false);
                foodHandlder.sendEmptyMessageDelayed(0, 20000);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            // Shows the release prompt when enable is true and the pull prompt otherwise.
            @Override
            public void onPullEnable(boolean enable) {
                freshText.setText(getString(enable ? R.string.tracking_data_release : R.string.tracking_data_pull));
            }
        });

        fakeTarget = new MTTarget();
        // The calorie bar and each nutrient bar get their fill colours next. relodeView later
        // switches the calorie bar between the food colour and red.
        fakeTarget.setValue(2100);
        ((GradientDrawable) foodControl.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.food_color));
        ((GradientDrawable) foodProteinControl.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.protein_color));
        ((GradientDrawable) foodFatControl.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.fat_color));
        ((GradientDrawable) foodFiberControl.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.fiber_color));
        ((GradientDrawable) foodCarbsControl.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.carbs_color));
        ((GradientDrawable) foodSodiumControl.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.sodium_color));

        // This list never scrolls by itself; paging is driven by MyScrollView's end callback
        // below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        foodHistoryList.setLayoutManager(layoutManager);
        foodHistoryList.setHasFixedSize(true);
        // Nested scrolling is off, so touch scrolling is left to the outer scroll view.
        foodHistoryList.setNestedScrollingEnabled(false);
        // The adapter is built only once, on the first call, and is bound to loadCookings.
        if (recyclerAdapter == null) {
            recyclerAdapter = new BaseRecyclerAdapter(getActivity(), loadCookings, R.layout.food_history_item) {
                @Override
                protected void convert(BaseViewHolder helper, final Object item) {
                    final MTCookingProduct mcp = (MTCookingProduct) item;
                    // A date in yyyy-MM-dd form is split on '-' and reordered into dd/MM/yyyy so
                    // it can be compared with nowDay and MTUtils.getYesterday(). A null date, or
                    // one without '-', becomes "-", which matches neither.
                    String day = mcp.getDate();
                    if (day != null && day.contains("-")) {
                        String[] dates = day.split("-");
                        if (dates != null && dates[0].length() > 2) {
                            day = dates[2] + "/" + dates[1] + "/" + dates[0];
                        }
                    } else {
                        day = "-";
                    }
                    // Today and yesterday get fixed labels. Other days use the date's first ten
                    // characters converted by MTUtils.getEnglishDate and getDateByEnglishDate,
                    // with dashes turned into spaces. A date shorter than ten characters leaves
                    // the label unchanged.
                    if (nowDay.equals(day)) {
                        helper.setText(R.id.food_history_day, R.string.tracking_nutrition_chart_meals_today);
                    } else if (MTUtils.getYesterday().equals(day)) {
                        helper.setText(R.id.food_history_day, R.string.tracking_nutrition_chart_meals_yesterday);
                    } else {
                        if (mcp.getDate() != null && mcp.getDate().length() >= 10) {
                            String date = mcp.getDate().substring(0, 10).trim();
                            date = MTUtils.getEnglishDate(date);
                            date = MTUtils.getDateByEnglishDate(date);
                            helper.setText(R.id.food_history_day, date.replace("-", " "));
                        }
                    }
                    // For a maxDate like yyyy-MM-dd HH:mm:ss (19 characters), the substring from
                    // index 11 to length minus 3 is HH:mm. Values of 16 characters or fewer leave
                    // the time text unchanged.
                    if (mcp.getMaxDate() != null && mcp.getMaxDate().length() > 16) {
                        String time = mcp.getMaxDate().substring(11, mcp.getMaxDate().length() - 3).trim();
                        helper.setText(R.id.food_history_time, time);
                    }
                    // Calories are truncated, not rounded: 812.9 shows as 812.
                    helper.setText(R.id.food_history_value, "" + (int) mcp.getCalories());
                    // Bar colours are set again on every bind of a row.
                    WeightControlView mProtein = (WeightControlView) helper.getView(R.id.food_history_protein_control);
                    ((GradientDrawable) mProtein.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.protein_color));
                    WeightControlView mFat = (WeightControlView) helper.getView(R.id.food_history_fat_control);
                    ((GradientDrawable) mFat.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.fat_color));
                    WeightControlView mFiber = (WeightControlView) helper.getView(R.id.food_history_fiber_control);
                    ((GradientDrawable) mFiber.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.fiber_color));
                    WeightControlView mCarbs = (WeightControlView) helper.getView(R.id.food_history_carbs_control);
                    ((GradientDrawable) mCarbs.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.carbs_color));
                    WeightControlView mSodium = (WeightControlView) helper.getView(R.id.food_history_sodium_control);
                    ((GradientDrawable) mSodium.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.sodium_color));
                    // A fractional amount is first rounded to one decimal with String.format and
                    // Locale.ENGLISH, which gives a '.' that Float.valueOf can parse. Example:
                    // 12.34 g of fibre against the 25 g goal gives 12.3 / 25 = 0.492, shown as
                    // 49%.
                    float fibreRatio = 0;
                    if (mcp.getFiber() % 1 != 0) {
                        fibreRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", mcp.getFiber()).replace(",", ".")) / fibGoal);
                    } else {
                        fibreRatio = (float) (mcp.getFiber() / fibGoal);
                    }
                    // Both branches show the ratio times 100, rounded to a whole percent.
                    if (fibreRatio % 1 != 0) {
                        helper.setText(R.id.food_history_fiber_ratio, Math.round(fibreRatio * 100f) + "%");
                    } else {
                        helper.setText(R.id.food_history_fiber_ratio, Math.round(fibreRatio * 100f) + "%");
                    }
                    // Whole amounts print without decimals and fractional ones with one decimal,
                    // while the goal prints truncated: for example "12.3g/25g".
                    if (mcp.getFiber() % 1 == 0) {
                        helper.setText(R.id.food_history_fiber_value, (int) mcp.getFiber() + "g/" + (int) fibGoal + "g");
                    } else {
                        helper.setText(R.id.food_history_fiber_value, (String.format(Locale.ENGLISH, "%.1f", mcp.getFiber())) + "g/" + (int) fibGoal + "g");
                    }
                    // Sodium uses the same rounding before dividing by sodGoal, and its goal keeps
                    // a decimal when fractional. With 3 g against 2.4 the ratio is 1.25, shown as
                    // 125% and "3g/2.4g", while the bar below is capped at full.
                    float sodiumRatio = 0;
                    if (mcp.getSodium() % 1 != 0) {
                        sodiumRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", mcp.getSodium()).replace(",", ".")) / sodGoal);
                        helper.setText(R.id.food_history_sodium_ratio, Math.round(sodiumRatio * 100f) + "%");
                    } else {
                        sodiumRatio = (float) (mcp.getSodium() / sodGoal);
                        helper.setText(R.id.food_history_sodium_ratio, Math.round(sodiumRatio * 100f) + "%");
                    }
                    if (mcp.getSodium() % 1 == 0) {
                        if (sodGoal % 1 == 0) {
                            helper.setText(R.id.food_history_sodium_value, (int) mcp.getSodium() + "g/" + (int) sodGoal + "g");
                        } else {
                            helper.setText(R.id.food_history_sodium_value, ((int) mcp.getSodium()) + "g/" + sodGoal + "g");
                        }
                    } else {
                        if (sodGoal % 1 == 0) {
                            helper.setText(R.id.food_history_sodium_value, (String.format(Locale.ENGLISH, "%.1f", mcp.getSodium())) + "g/" + (int) sodGoal + "g");
                        } else {
                            helper.setText(R.id.food_history_sodium_value, (String.format(Locale.ENGLISH, "%.1f", mcp.getSodium())) + "g/" + sodGoal + "g");
                        }
                    }
                    // Carbohydrate follows the fibre pattern against carbGoal: 135 g against 270 g
                    // shows 50% and "135g/270g".
                    float carbsRatio = 0;
                    if (mcp.getCarbohydrate() % 1 != 0) {
                        carbsRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", mcp.getCarbohydrate()).replace(",", ".")) / carbGoal);
                    } else {
                        carbsRatio = (float) (mcp.getCarbohydrate() / carbGoal);
                    }
                    if (carbsRatio % 1 != 0) {
                        helper.setText(R.id.food_history_carbs_ratio, Math.round(carbsRatio * 100f) + "%");
                    } else {
                        helper.setText(R.id.food_history_carbs_ratio, Math.round(carbsRatio * 100f) + "%");
                    }
                    if (mcp.getCarbohydrate() % 1 == 0) {
                        helper.setText(R.id.food_history_carbs_value, (int) mcp.getCarbohydrate() + "g/" + (int) carbGoal + "g");
                    } else {
                        helper.setText(R.id.food_history_carbs_value, (String.format(Locale.ENGLISH, "%.1f", mcp.getCarbohydrate())) + "g/" + (int) carbGoal + "g");
                    }
                    // Protein follows the same pattern against protGoal: 62.5 g against 50 g gives
                    // 1.25, shown as 125% and "62.5g/50g".
                    float protRatio = 0;
                    if (mcp.getProtein() % 1 != 0) {
                        protRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", mcp.getProtein()).replace(",", ".")) / protGoal);
                    } else {
                        protRatio = (float) (mcp.getProtein() / protGoal);
                    }
                    if (protRatio % 1 != 0) {
                        helper.setText(R.id.food_history_protein_ratio, Math.round(protRatio * 100f) + "%");
                    } else {
                        helper.setText(R.id.food_history_protein_ratio, Math.round(protRatio * 100f) + "%");
                    }
                    if (mcp.getProtein() % 1 == 0) {
                        helper.setText(R.id.food_history_protein_value, (int) mcp.getProtein() + "g/" + (int) protGoal + "g");
                    } else {
                        helper.setText(R.id.food_history_protein_value, (String.format(Locale.ENGLISH, "%.1f", mcp.getProtein())) + "g/" + (int) protGoal + "g");
                    }
                    // Fat follows the same pattern against fatsGoal.
                    float lipidRatio = 0;
                    if (mcp.getLipid() % 1 != 0) {
                        lipidRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", mcp.getLipid()).replace(",", ".")) / fatsGoal);
                    } else {
                        lipidRatio = (float) (mcp.getLipid() / fatsGoal);
                    }
                    if (lipidRatio % 1 != 0) {
                        helper.setText(R.id.food_history_fat_ratio, Math.round(lipidRatio * 100f) + "%");
                    } else {
                        helper.setText(R.id.food_history_fat_ratio, Math.round(lipidRatio * 100f) + "%");
                    }
                    if (mcp.getLipid() % 1 == 0) {
                        helper.setText(R.id.food_history_fat_value, (int) mcp.getLipid() + "g/" + (int) fatsGoal + "g");
                    } else {
                        helper.setText(R.id.food_history_fat_value, (String.format(Locale.ENGLISH, "%.1f", mcp.getLipid())) + "g/" + (int) fatsGoal + "g");
                    }
                    // The percentage texts may exceed 100%, but each bar receives at most 1.0.
                    mFiber.percent((fibreRatio > 1.0f) ? 1.0f : fibreRatio);
                    mSodium.percent((sodiumRatio > 1.0f) ? 1.0f : sodiumRatio);
                    mCarbs.percent((carbsRatio > 1.0f) ? 1.0f : carbsRatio);
                    mProtein.percent((protRatio > 1.0f) ? 1.0f : protRatio);
                    mFat.percent((lipidRatio > 1.0f) ? 1.0f : lipidRatio);
                    // These views are captured for this row so the header click below can toggle
                    // them.
                    final LinearLayout detailedLayout = (LinearLayout) helper.getView(R.id.blood_history_detailed);
                    final LinearLayout chartLayout = (LinearLayout) helper.getView(R.id.food_history_chart_layout);
                    // Tapping the time header shows or hides the detail and chart sections
                    // together, but only while records exist.
                    helper.setOnClickListener(R.id.food_history_time_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataCount > 0) {
                                if (detailedLayout.getVisibility() == View.GONE) {
                                    detailedLayout.setVisibility(View.VISIBLE);
                                    chartLayout.setVisibility(View.VISIBLE);
                                } else {
                                    detailedLayout.setVisibility(View.GONE);
                                    chartLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    // Opens the meals screen for this row's day. The date's first ten characters
                    // go through MTUtils.getEnglishDate with " 00:00:00" appended, the dashboard
                    // grandparent is hidden, and the new fragment gets the day under "SHAREDAY".
                    helper.setOnClickListener(R.id.food_history_meals_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDay = MTUtils.getEnglishDate(mcp.getDate().substring(0, 10).trim()) + " 00:00:00";
                            activity.HideFragment(FoodDetailedDataFragment.this.getParentFragment().getParentFragment());
                            FoodMealsFragment foodMealsFragment = new FoodMealsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("SHAREDAY", shareDay);
                            foodMealsFragment.setArguments(bundle);
                            activity.goFragment(foodMealsFragment);
                        }
                    });
                    // Same flow as the meals section, opening the chart screen instead.
                    helper.setOnClickListener(R.id.food_history_chart_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDay = MTUtils.getEnglishDate(mcp.getDate().substring(0, 10).trim()) + " 00:00:00";
                            activity.HideFragment(FoodDetailedDataFragment.this.getParentFragment().getParentFragment());
                            FoodMealChartFragment foodMealChartFragment = new FoodMealChartFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("SHAREDAY", shareDay);
                            foodMealChartFragment.setArguments(bundle);
                            activity.goFragment(foodMealChartFragment);
                        }
                    });
                    // The row's menu button records this record, its index in loadCookings and its
                    // day, then opens the menu with the delete entry included.
                    helper.setOnClickListener(R.id.food_history_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataCount > 0) {
                                deleteCooking = mcp;
                                // Gives -1 when this record is not in loadCookings; a later share
                                // then falls back to the top card.
                                positionId = loadCookings.indexOf(mcp);
                                shareDay = MTUtils.getEnglishDate(mcp.getDate().substring(0, 10).trim()) + " 00:00:00";
                                showShareDialog(false);
                            }
                        }
                    });
                }
            };
        }

        // The row entry animation is switched off.
        recyclerAdapter.openLoadAnimation(false);
        recyclerAdapter.setLoadMoreType(LoadType.CUSTOM);

        // Attaching the adapter is posted to the current thread's looper. It therefore runs after
        // this method returns, which is after relodeView has set nowDay and filled loadCookings.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                foodHistoryList.setAdapter(recyclerAdapter);
            }
        });

        // Called when the adapter asks for more. The newest record sits in the card, not the list,
        // so the list is complete at dataCount - 1 rows. With dataCount 25 and 24 loaded rows the
        // no-more view is shown; otherwise pageNo is incremented and the next page is appended
        // after DELAY_MILLIS.
        recyclerAdapter.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Runs on the list's message queue, after the current callback has returned.
                foodHistoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerAdapter.getData().size() >= (dataCount - 1)) {
                            //数据全部加载完毕
                            recyclerAdapter.notifyDataChangeAfterLoadMore(false);
                            recyclerAdapter.addNoMoreView();
                        } else {
                            //加载下一页数据
                            pageNo++;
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

        // Since the list does not scroll itself, reaching the end of the outer scroll view is what
        // starts the adapter's load-more. Nothing happens when there are no records.
        myScrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollToStart() {

            }

            @Override
            public void onScrollToEnd() {
                if (dataCount > 0)
                    recyclerAdapter.openLoadingMore(true);
            }
        });
        // Fills the top card and the first page; it needs activity, recyclerAdapter and the
        // listeners set up above.
        relodeView();
    }

    /**
     * Click handlers for the top card and the empty state. Most of them do nothing until
     * relodeView has found records (dataCount > 0).
     */
    private void initEvent() {
        // The top-card menu targets the newest record and topDay, and passes top as true, which
        // leaves out the delete entry.
        foodImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataCount > 0) {
                    deleteCooking = topCooking;
                    shareDay = topDay;
                    showShareDialog(true);
                }
            }
        });
        // Opens the nutrient goal editor and hides the dashboard grandparent.
        foodFilterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataCount > 0) {
                    activity.goFragment(new ChangeNutrientGoalFragment());
                    activity.HideFragment(FoodDetailedDataFragment.this.getParentFragment().getParentFragment());
                }
            }
        });
        // The chart and meals links pass topDay as "SHAREDAY" and scroll the outer view back to
        // the top before leaving.
        foodChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataCount > 0) {
                    shareDay = topDay;
                    activity.HideFragment(FoodDetailedDataFragment.this.getParentFragment().getParentFragment());
                    FoodMealChartFragment foodMealChartFragment = new FoodMealChartFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("SHAREDAY", shareDay);
                    foodMealChartFragment.setArguments(bundle);
                    activity.goFragment(foodMealChartFragment);
                    myScrollView.scrollTo(0, 0);
                }
            }
        });
        foodMealsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataCount > 0) {
                    shareDay = topDay;
                    activity.HideFragment(FoodDetailedDataFragment.this.getParentFragment().getParentFragment());
                    FoodMealsFragment foodMealsFragment = new FoodMealsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("SHAREDAY", shareDay);
                    foodMealsFragment.setArguments(bundle);
                    activity.goFragment(foodMealsFragment);
                    myScrollView.scrollTo(0, 0);
                }
            }
        });
        // The empty-state add button forwards a click to the grandparent DashboardFragment's
        // dashboardAddLayout, so it needs this fragment to sit two levels under a
        // DashboardFragment.
        sleepAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment fragment = (DashboardFragment) FoodDetailedDataFragment.this.getParentFragment().getParentFragment();
                fragment.dashboardAddLayout.performClick();
            }
        });
        // Opens WebViewActivity with the text of R.string.produits_connecte_food under the extra
        // "content".
        sleepDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                webIntent.putExtra("content", getString(R.string.produits_connecte_food));
                startActivity(webIntent);
            }
        });
        // Shown only when no calorie target is stored; it opens the calorie goal editor.
        noTargetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataCount > 0) {
                    activity.goFragment(new ChangeCaloryGoalFragment());
                    activity.HideFragment(FoodDetailedDataFragment.this.getParentFragment().getParentFragment());
                }
            }
        });
    }

    /**
     * Looks up every view from mRootView. An id missing from the layout leaves its field null, and
     * the first later use then throws NullPointerException.
     */
    private void initView() {
        swipe_refresh = (SuperSwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        myScrollView = (MyScrollView) mRootView.findViewById(R.id.myScrollView);
        foodNodataLayout = (LinearLayout) mRootView.findViewById(R.id.food_nodata_layout);
        foodNodataContent = (TextView) mRootView.findViewById(R.id.food_nodata_content);
        sleepAddItem = (TextView) mRootView.findViewById(R.id.sleep_add_item);
        sleepDiscover = (TextView) mRootView.findViewById(R.id.sleep_discover);
        foodDataLayout = (LinearLayout) mRootView.findViewById(R.id.food_data_layout);
        foodTopView = (LinearLayout) mRootView.findViewById(R.id.food_top_view);
        foodDay = (TextView) mRootView.findViewById(R.id.food_day);
        foodTime = (TextView) mRootView.findViewById(R.id.food_time);
        foodImg = (ImageView) mRootView.findViewById(R.id.food_img);
        foodValue = (TextView) mRootView.findViewById(R.id.food_value);
        foodUnit = (TextView) mRootView.findViewById(R.id.food_unit);
        foodTargetLayout = (LinearLayout) mRootView.findViewById(R.id.food_target_layout);
        foodGoal = (TextView) mRootView.findViewById(R.id.food_goal);
        foodGoalVale = (TextView) mRootView.findViewById(R.id.food_goal_vale);
        foodGoalUnit = (TextView) mRootView.findViewById(R.id.food_goal_unit);
        foodControl = (WeightControlView) mRootView.findViewById(R.id.food_control);
        foodLostValue = (TextView) mRootView.findViewById(R.id.food_lost_value);
        noTargetBtn = (TextView) mRootView.findViewById(R.id.no_target_btn);
        foodFilterImg = (ImageView) mRootView.findViewById(R.id.food_filter_img);
        foodProteinRatio = (TextView) mRootView.findViewById(R.id.food_protein_ratio);
        foodProteinValue = (TextView) mRootView.findViewById(R.id.food_protein_value);
        foodProteinControl = (WeightControlView) mRootView.findViewById(R.id.food_protein_control);
        foodFatRatio = (TextView) mRootView.findViewById(R.id.food_fat_ratio);
        foodFatValue = (TextView) mRootView.findViewById(R.id.food_fat_value);
        foodFatControl = (WeightControlView) mRootView.findViewById(R.id.food_fat_control);
        foodCarbsRatio = (TextView) mRootView.findViewById(R.id.food_carbs_ratio);
        foodCarbsValue = (TextView) mRootView.findViewById(R.id.food_carbs_value);
        foodCarbsControl = (WeightControlView) mRootView.findViewById(R.id.food_carbs_control);
        foodFiberRatio = (TextView) mRootView.findViewById(R.id.food_fiber_ratio);
        foodFiberValue = (TextView) mRootView.findViewById(R.id.food_fiber_value);
        foodFiberControl = (WeightControlView) mRootView.findViewById(R.id.food_fiber_control);
        foodSodiumRatio = (TextView) mRootView.findViewById(R.id.food_sodium_ratio);
        foodSodiumValue = (TextView) mRootView.findViewById(R.id.food_sodium_value);
        foodSodiumControl = (WeightControlView) mRootView.findViewById(R.id.food_sodium_control);
        foodChartLayout = (LinearLayout) mRootView.findViewById(R.id.food_chart_layout);
        foodMealsLayout = (LinearLayout) mRootView.findViewById(R.id.food_meals_layout);
        foodHistoryList = (RecyclerView) mRootView.findViewById(R.id.food_history_list);
    }

    /**
     * Inflates the pull header with the swipe layout's context, keeps its text view in freshText,
     * and starts it on the pull prompt.
     */
    private View createHeaderView() {
        View head = LayoutInflater.from(swipe_refresh.getContext()).inflate(R.layout.fresh_head, null);
        freshText = (TextView) head.findViewById(R.id.fresh_text);
        freshText.setText(R.string.tracking_data_pull);
        return head;
    }

    /**
     * Any message ends a running refresh; onRefresh sends one after 20 seconds. The handler uses
     * the looper of the thread that constructs this fragment, and the null check covers a message
     * arriving before views are bound.
     */
    public Handler foodHandlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (swipe_refresh != null)
                if (swipe_refresh.isRefreshing()) {
                    swipe_refresh.setRefreshing(false);
                }
            super.handleMessage(msg);
        }
    };


    //加载更多
    private void loadMoreDate() {
        // Fetches page pageNo for the current user and appends it to the adapter. A null or empty
        // page adds nothing, but the caller still calls notifyDataChangeAfterLoadMore afterwards.
        ArrayList<MTCookingProduct> mtCookings = MTCookingDAO.getCookingForUserLimit(activity, activity.mtUser, pageNo);
        if (mtCookings != null && mtCookings.size() > 0)
            recyclerAdapter.addData(mtCookings);
    }

    //删除当天的饮食记录
    private void deleteFood() {
        // Shows progress, then posts the token, the day and the member id to the delete service.
        // shareDay must contain a space, since both deletes use the text before its first space.
        // The server gets that text converted by MTUtils.geDayByEnglishDay, while the local DAO
        // gets it unchanged.
        activity.showProgress();
        Map params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("date", MTUtils.geDayByEnglishDay(shareDay.substring(0, shareDay.indexOf(" "))));
        params.put("memberId", activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteRecipe + "s", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A literal "Token expired" reply sends the user to LoginFragment and hides the
                // dashboard without touching local data. Any other reply counts as success.
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(FoodDetailedDataFragment.this.getParentFragment().getParentFragment());
                } else {
                    // Local rows for the day are removed first. relodeView then runs 100 ms later
                    // on the list's queue, followed by a refresh of the check-up fragment's food
                    // data when both it and the dashboard are attached.
                    MTCookingDAO.deleteRecipeByDay(activity, shareDay.substring(0, shareDay.indexOf(" ")));
                    foodHistoryList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relodeView();
                            if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()) {
                                if (activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()) {
                                    activity.dashboardFragment.checkUpFragment.setFoodData();
                                }
                            }
                        }
                    }, 100);
                    // Progress is hidden at once, before the delayed rebuild runs.
                    activity.hideProgress();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On a network failure only the progress is hidden, and nothing is deleted
                // locally.
                activity.hideProgress();
            }
        }, params);
    }

    //刷新页面
    public synchronized void relodeView() {
        // Rebuilds the screen from page 0 of the local records. With records, the newest fills the
        // top card, the calorie target and five nutrient goals are reloaded, and the rest of the
        // page replaces the list; without records, the empty state is shown. Being synchronized,
        // two callers cannot run the rebuild on this fragment at once.
        Date date = new Date();
        // The dd/MM/yyyy pattern matches the form the top and row dates are reshaped into, so
        // equals can compare them.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        nowDay = df.format(date);
        // Paging restarts from the first page on every rebuild.
        pageNo = 0;
        ArrayList<MTCookingProduct> mtCookings = MTCookingDAO.getCookingForUserLimit(activity, activity.mtUser, pageNo);
        if (mtCookings != null && mtCookings.size() > 0) {
            foodDataLayout.setVisibility(View.VISIBLE);
            // dataCount is set only in this branch.
            dataCount = MTCookingDAO.getCount(activity, activity.mtUser);
            MTCookingProduct topMcp = mtCookings.get(0);
            foodNodataLayout.setVisibility(View.GONE);
            foodDataLayout.setAlpha(1f);
            String day = null;
            // Uses the same yyyy-MM-dd to dd/MM/yyyy reshaping as the row binder; day stays null
            // for a date without '-'.
            if (topMcp.getDate() != null && topMcp.getDate().contains("-")) {
                String[] dates = topMcp.getDate().split("-");
                day = dates[2] + "/" + dates[1] + "/" + dates[0];
            }
            foodValue.setText("" + (int) topMcp.getCalories());
            if (nowDay.equals(day)) {
                foodDay.setText(R.string.tracking_nutrition_today);
            } else if (MTUtils.getYesterday().equals(day)) {
                foodDay.setText(R.string.tracking_nutrition_yesterday);
            } else {
                // For other days the whole date string is converted here, whereas rows convert
                // only its first ten characters.
                String date1 = MTUtils.getEnglishDate(topMcp.getDate());
                date1 = MTUtils.getDateByEnglishDate(date1);
                foodDay.setText(date1.replace("-", " "));
            }
            // Extracts HH:mm the same way as the rows.
            if (topMcp.getMaxDate() != null && topMcp.getMaxDate().length() > 16) {
                String time = topMcp.getMaxDate().substring(11, topMcp.getMaxDate().length() - 3).trim();
                foodTime.setText(time);
            }
            // topDay changes only when the date has at least ten characters; otherwise it keeps
            // its earlier value.
            if (topMcp.getDate() != null && topMcp.getDate().length() > 9) {
                String topDate = topMcp.getDate().substring(0, 10).trim();
                topDay = MTUtils.getEnglishDate(topDate) + " 00:00:00";
            }
            topCooking = topMcp;
            MTTarget mtTarget = null;
            if (mtCookings != null && mtCookings.size() > 0) {
                // The category 4 target is the one compared against the record's calories below.
                mtTarget = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 4);
            } else {
                mtTarget = fakeTarget;
            }
            // Without a calorie target, the progress text and goal row are hidden and the button
            // to set one is shown.
            if (mtTarget == null) {
                foodLostValue.setVisibility(View.GONE);
                foodTargetLayout.setVisibility(View.GONE);
                noTargetBtn.setVisibility(View.VISIBLE);
            } else {
                foodLostValue.setVisibility(View.VISIBLE);
                foodTargetLayout.setVisibility(View.VISIBLE);
                noTargetBtn.setVisibility(View.GONE);
                double target = mtTarget.getValue();
                // Example: a 2100 target with 1500.7 kcal gives needCalorie 2100 - 1500 = 600 and
                // a fill of about 0.715, so the bar uses the food colour and the template shows
                // 600. At 2500 kcal the fill is capped at 1.0 and the bar and text turn red. With
                // 0 kcal the first title is shown.
                int needCalorie = (int) (target - (int) topMcp.getCalories());
                float lostValue = (float) (topMcp.getCalories() / target);
                if (lostValue > 1.0f) lostValue = 1.0f;
                foodControl.percent(lostValue);
                if (lostValue == 0.0f) {
                    foodLostValue.setText(R.string.tracking_nutrition_target_title_1);
                } else if (lostValue == 1.0f) {
                    ((GradientDrawable) foodControl.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.app_theme_red));
                    foodLostValue.setText(R.string.tracking_nutrition_target_title_3);
                    foodLostValue.setTextColor(getResources().getColor(R.color.app_theme_red));
                } else if (lostValue >= 0.0f) {
                    ((GradientDrawable) foodControl.getWeightLine1().getBackground()).setColor(getResources().getColor(R.color.food_color));
                    String mealsString = String.format(getString(R.string.tracking_nutrition_target_title_2), needCalorie);
                    foodLostValue.setText(mealsString);
                    foodLostValue.setTextColor(getResources().getColor(R.color.food_color));
                }
                // The goal text shows the target truncated to an integer.
                foodGoalVale.setText("" + (int) target);
            }
            MTTarget mtProteinGoal = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 5);
            // Protein, carbohydrate, fat, fibre and sodium goals are read with categories 5 to 9.
            // Each one replaces its field only when stored above 0; otherwise the field keeps its
            // current value, which may come from an earlier reload.
            if (mtProteinGoal != null && mtProteinGoal.getValue() > 0)
                protGoal = mtProteinGoal.getValue();
            MTTarget mtCarbGoal = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 6);
            if (mtCarbGoal != null && mtCarbGoal.getValue() > 0)
                carbGoal = mtCarbGoal.getValue();
            MTTarget mtFatsGoal = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 7);
            if (mtFatsGoal != null && mtFatsGoal.getValue() > 0)
                fatsGoal = mtFatsGoal.getValue();
            MTTarget mtFibreGoal = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 8);
            if (mtFibreGoal != null && mtFibreGoal.getValue() > 0)
                fibGoal = mtFibreGoal.getValue();
            MTTarget mtSodiumGoal = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 9);
            if (mtSodiumGoal != null && mtSodiumGoal.getValue() > 0)
                sodGoal = mtSodiumGoal.getValue();
            // Fractional sodium goals are rounded to one decimal, so 2.45 becomes 2.5, and whole
            // ones lose their fraction. The goal text then prints as 2.5 or 3 rather than a long
            // double.
            if (sodGoal % 1 > 0) {
                sodGoal = Math.round(sodGoal * 10.0) / 10.0;
            } else {
                sodGoal = (int) sodGoal;
            }
            // The top card's nutrients follow the same rounding, percentage and amount/goal rules
            // as the row binder.
            float fibreRatio = 0;
            if (topMcp.getFiber() % 1 != 0) {
                fibreRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", topMcp.getFiber()).replace(",", ".")) / fibGoal);
            } else {
                fibreRatio = (float) (topMcp.getFiber() / fibGoal);
            }
            if (fibreRatio % 1 != 0) {
                foodFiberRatio.setText(Math.round(fibreRatio * 100f) + "%");
            } else {
                foodFiberRatio.setText(Math.round(fibreRatio * 100f) + "%");
            }
            if (topMcp.getFiber() % 1 == 0) {
                foodFiberValue.setText((int) topMcp.getFiber() + "g/" + (int) fibGoal + "g");
            } else {
                foodFiberValue.setText(String.format(Locale.ENGLISH, "%.1f", topMcp.getFiber()) + "g/" + (int) fibGoal + "g");
            }
            float sodiumRatio = 0;
            if (topMcp.getSodium() % 1 != 0) {
                sodiumRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", topMcp.getSodium()).replace(",", ".")) / sodGoal);
            } else {
                sodiumRatio = (float) (topMcp.getSodium() / sodGoal);
            }
            if (sodiumRatio % 1 != 0) {
                foodSodiumRatio.setText(Math.round(sodiumRatio * 100f) + "%");
            } else {
                foodSodiumRatio.setText(Math.round(sodiumRatio * 100f) + "%");
            }
            if (topMcp.getSodium() % 1 == 0) {
                if (sodGoal % 1 == 0) {
                    foodSodiumValue.setText((int) topMcp.getSodium() + "g/" + (int) sodGoal + "g");
                } else {
                    foodSodiumValue.setText((int) topMcp.getSodium() + "g/" + sodGoal + "g");
                }
            } else {
                if (sodGoal % 1 == 0) {
                    foodSodiumValue.setText(String.format(Locale.ENGLISH, "%.1f", topMcp.getSodium()) + "g/" + (int) sodGoal + "g");
                } else {
                    foodSodiumValue.setText(String.format(Locale.ENGLISH, "%.1f", topMcp.getSodium()) + "g/" + sodGoal + "g");
                }
            }
            float carbsRatio = 0;
            if (topMcp.getCarbohydrate() % 1 != 0) {
                carbsRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", topMcp.getCarbohydrate()).replace(",", ".")) / carbGoal);
            } else {
                carbsRatio = (float) (topMcp.getCarbohydrate() / carbGoal);
            }
            if (carbsRatio % 1 != 0) {
                foodCarbsRatio.setText(Math.round(carbsRatio * 100f) + "%");
            } else {
                foodCarbsRatio.setText(Math.round(carbsRatio * 100f) + "%");
            }
            if (topMcp.getCarbohydrate() % 1 == 0) {
                foodCarbsValue.setText((int) topMcp.getCarbohydrate() + "g/" + (int) carbGoal + "g");
            } else {
                foodCarbsValue.setText(String.format(Locale.ENGLISH, "%.1f", topMcp.getCarbohydrate()) + "g/" + (int) carbGoal + "g");
            }
            float protRatio = 0;
            if (topMcp.getProtein() % 1 != 0) {
                protRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", topMcp.getProtein()).replace(",", ".")) / protGoal);
            } else {
                protRatio = (float) (topMcp.getProtein() / protGoal);
            }
            if (protRatio % 1 != 0) {
                foodProteinRatio.setText(Math.round(protRatio * 100f) + "%");
            } else {
                foodProteinRatio.setText(Math.round(protRatio * 100f) + "%");
            }
            if (topMcp.getProtein() % 1 == 0) {
                foodProteinValue.setText((int) topMcp.getProtein() + "g/" + (int) protGoal + "g");
            } else {
                foodProteinValue.setText(String.format(Locale.ENGLISH, "%.1f", topMcp.getProtein()) + "g/" + (int) protGoal + "g");
            }
            float lipidRatio = 0;
            if (topMcp.getLipid() % 1 != 0) {
                lipidRatio = (float) (Float.valueOf(String.format(Locale.ENGLISH, "%.1f", topMcp.getLipid()).replace(",", ".")) / fatsGoal);
            } else {
                lipidRatio = (float) (topMcp.getLipid() / fatsGoal);
            }
            if (lipidRatio % 1 != 0) {
                foodFatRatio.setText(Math.round(lipidRatio * 100f) + "%");
            } else {
                foodFatRatio.setText(Math.round(lipidRatio * 100f) + "%");
            }
            if (topMcp.getLipid() % 1 == 0) {
                foodFatValue.setText((int) topMcp.getLipid() + "g/" + (int) fatsGoal + "g");
            } else {
                foodFatValue.setText(String.format(Locale.ENGLISH, "%.1f", topMcp.getLipid()) + "g/" + (int) fatsGoal + "g");
            }
            // Ratios are capped at 1.0 only after their texts are written, so the percentages can
            // exceed 100% while the bars stop at full.
            lipidRatio = (lipidRatio > 1.0f) ? 1.0f : lipidRatio;
            protRatio = (protRatio > 1.0f) ? 1.0f : protRatio;
            carbsRatio = (carbsRatio > 1.0f) ? 1.0f : carbsRatio;
            sodiumRatio = (sodiumRatio > 1.0f) ? 1.0f : sodiumRatio;
            fibreRatio = (fibreRatio > 1.0f) ? 1.0f : fibreRatio;
            foodFiberControl.percent(fibreRatio);
            foodSodiumControl.percent(sodiumRatio);
            foodCarbsControl.percent(carbsRatio);
            foodProteinControl.percent(protRatio);
            foodFatControl.percent(lipidRatio);

            // Clears the adapter's data, adds the whole page to loadCookings and removes the top
            // record again. The list ends up holding page 0 without its first record.
            if (mtCookings != null && mtCookings.size() > 0) {
                if (recyclerAdapter.getData() != null) {
                    recyclerAdapter.reMoveAll();
                }
                loadCookings.addAll(mtCookings);
                loadCookings.remove(topMcp);
                recyclerAdapter.notifyDataSetChanged();
            }
        } else {
            // The first '+' in the empty-state text is replaced by the add icon, 18 dp square,
            // through an ImageSpan over that one character. The text needs a '+': with none, place
            // is -1 and setSpan throws on the range.
            String content = getString(R.string.empty_state_nutrition_text);
            int place = content.indexOf("+");
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            Drawable image = getResources().getDrawable(R.drawable.add_icon);
            image.setBounds(0, 0, DisplayUtil.dip2px(activity, 18), DisplayUtil.dip2px(activity, 18));
            ImageSpan imageSpan = new ImageSpan(image);
            SpannableString spannableString = new SpannableString(content);
            builder.setSpan(imageSpan, place, place + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            foodNodataContent.setText(builder);
            foodNodataLayout.setVisibility(View.VISIBLE);
            foodDataLayout.setVisibility(View.GONE);
        }
    }

    //弹出操作菜单，top 为 true 时不显示删除项
    private void showShareDialog(final boolean top) {
        // Builds a new bottom-sheet menu with three entries, or four when top is false: set
        // target, chart, share and delete. Switch positions follow the order the entries are
        // added, so case 3 can only be reached from a row.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        databottomSheetDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not converted with DisplayUtil.
        params.rightMargin = 32;
        params.leftMargin = 32;
        params.bottomMargin = 8;
        params.topMargin = 8;
        RecyclerView alarmListView = (RecyclerView) view.findViewById(R.id.alarm_popu_list);
        alarmListView.setLayoutParams(params);
        alarmListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Map<String, Integer>> shareLists = new ArrayList<>();
        Map<String, Integer> objs0 = new HashMap<>();
        objs0.put("img", R.drawable.target);
        objs0.put("content", R.string.tracking_nutrition_target_set);
        shareLists.add(objs0);
        Map<String, Integer> objs1 = new HashMap<>();
        objs1.put("img", R.mipmap.chart_gray_icon);
        objs1.put("content", R.string.tracking_nutrition_display);
        shareLists.add(objs1);
        Map<String, Integer> objs2 = new HashMap<>();
        objs2.put("img", R.mipmap.share_icon);
        objs2.put("content", R.string.tracking_nutrition_history_share);
        shareLists.add(objs2);
        if (!top) {
            Map<String, Integer> objs3 = new HashMap<>();
            objs3.put("img", R.mipmap.delete_icon);
            objs3.put("content", R.string.tracking_nutrition_history_delete);
            shareLists.add(objs3);
        }
        // Each entry map holds a drawable id under "img" and a string id under "content".
        BaseRecyclerAdapter shareAdapter = new BaseRecyclerAdapter(getActivity(), shareLists, R.layout.detailed_popu_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                Map<String, Integer> o = (Map<String, Integer>) item;
                helper.setImageResource(R.id.detailed_popu_img, o.get("img"));
                helper.setText(R.id.detailed_popu_text, o.get("content").intValue());
            }
        };
        shareAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        // Opens the calorie goal editor and hides the dashboard grandparent.
                        activity.goFragment(new ChangeCaloryGoalFragment());
                        activity.HideFragment(FoodDetailedDataFragment.this.getParentFragment().getParentFragment());
                        databottomSheetDialog.dismiss();
                        break;
                    // Opens the chart screen for the shareDay set by whichever handler opened the
                    // menu.
                    case 1:
                        activity.HideFragment(FoodDetailedDataFragment.this.getParentFragment().getParentFragment());
                        FoodMealChartFragment foodMealChartFragment = new FoodMealChartFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("SHAREDAY", shareDay);
                        foodMealChartFragment.setArguments(bundle);
                        activity.goFragment(foodMealChartFragment);
                        databottomSheetDialog.dismiss();
                        break;
                    case 2:
                        // For a row, its detail, chart and meals sections are made visible and the
                        // bitmap is taken 500 ms later, after layout. positionId serves as the
                        // child index in foodHistoryList. The top card, or a row not found in
                        // loadCookings, shares foodTopView immediately.
                        if (positionId != -1 && !top) {
                            if (recyclerAdapter != null && loadCookings != null) {
                                LinearLayout layout = (LinearLayout) foodHistoryList.getChildAt(positionId);
                                final LinearLayout itemsharelayout = (LinearLayout) layout.findViewById(R.id.food_history_share_layout);
                                LinearLayout detailedLayout = (LinearLayout) layout.findViewById(R.id.blood_history_detailed);
                                LinearLayout chartLayout = (LinearLayout) layout.findViewById(R.id.food_history_chart_layout);
                                LinearLayout mealsLayout = (LinearLayout) layout.findViewById(R.id.food_history_meals_layout);
                                detailedLayout.setVisibility(View.VISIBLE);
                                chartLayout.setVisibility(View.VISIBLE);
                                mealsLayout.setVisibility(View.VISIBLE);
                                foodHistoryList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareData(itemsharelayout);
                                    }
                                }, 500);
                            }
                        } else {
                            shareData(foodTopView);
                        }
                        databottomSheetDialog.dismiss();
                        break;
                    // Delete leaves the menu open; the confirmation dialog's buttons dismiss it.
                    case 3:
                        showDeleteDialog();
                        break;
                }
            }
        });
        shareAdapter.openLoadAnimation(false);
        alarmListView.setAdapter(shareAdapter);
        databottomSheetDialog.setContentView(view);
        databottomSheetDialog.show();
    }

    /**
     * Confirm closes both dialogs and calls deleteFood; cancel only closes them. The dialog is
     * created on the first call and shown only when it is not already showing.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View deleteView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_date_dialog, null);
        TextView deleteCancle = (TextView) deleteView.findViewById(R.id.delete_dialog_cancle);
        TextView deleteConfirm = (TextView) deleteView.findViewById(R.id.delete_dialog_confirm);
        builder.setView(deleteView);
        deleteCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                databottomSheetDialog.dismiss();
            }
        });
        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                databottomSheetDialog.dismiss();
                deleteFood();
            }
        });

        if (deleteDialog == null)
            deleteDialog = builder.create();
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Proceeds only when checkWritePermission(activity) returns true. createViewBitmap renders the
     * view, MTUtils.sendScreenshot builds the intent with the user's mail, and a chooser titled
     * "share to" offers it.
     */
    private void shareData(View view) {
        if (checkWritePermission(activity)) {
            Bitmap bitmap = createViewBitmap(view);
            startActivity(Intent.createChooser(MTUtils.sendScreenshot(activity, null, null, activity.mtUser.getMail(), bitmap), "share to"));
        }
    }

    /**
     * Sets the whole window's alpha, from 0 for transparent to 1 for opaque.
     */
    private void bgAlpha(float f) {
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.alpha = f;
        getActivity().getWindow().setAttributes(attributes);
    }

}
