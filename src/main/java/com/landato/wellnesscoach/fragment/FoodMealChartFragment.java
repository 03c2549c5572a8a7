/*
 * Shows a per-meal nutrient bar chart and a list of logged food items for a chosen day, week,
 * month or year, read from the local MTCookingDAO store. initAllMembersView builds the meal slot
 * lists from the user's saved meal names, or from four defaults. It then restores the chosen
 * nutrient, sets the reference time and calls initAdapter, which wires the list and runs the first
 * getData load. getData reads recipes for the period: all at once for day and week, and in
 * backward pages through loadingMore for month and year. It orders them through sortQueryData and
 * getSortProduct into the shared products list and asks the DAO for one chart value per meal slot.
 * Tabs, arrows, the date picker and the nutrient filter change periodString, timestampNumber or
 * typedata and then reload; tapping an item opens a nutrient detail sheet from which it can be
 * deleted on the server and locally.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.CustomizMealsEntity;
import com.landato.wellnesscoach.entity.MTCookingProduct;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.RequestLoadMoreListener;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * State lives in fields shared by all handlers: periodString, timestampNumber and the selected
 * flags of the four period tabs decide what getData reads, so every handler sets them before it
 * calls getData.
 */
public class FoodMealChartFragment extends BaseFragment{

    LinearLayout foodChartLayout;

    com.landato.wellnesscoach.view.ArcHeaderView headerArcview;

    TextView chartCommonBack;

    TextView chartCommonTitle;

    com.landato.wellnesscoach.view.BadgeView chartCommonMenu;

    com.landato.wellnesscoach.view.MyScrollView foodChartMyScrollView;

    TextView foodChartSelector;

    TextView weightChartDate;

    TextView foodPoint;

    TextView foodText;

    ImageView foodChartLeft;

    ImageView foodChartRight;

    com.landato.wellnesscoach.view.HistogramView foodChart;

    TextView foodChartDay;

    TextView foodChartWeek;

    TextView foodChartMonth;

    TextView foodChartYear;

    RecyclerView foodChartList;

    LinearLayout srollviewFootview;

    ProgressBar footviewProgress;

    TextView footviewText;

    MainActivity activity;

    /**
     * Created on the first delete prompt and reused afterwards; its button listeners act on the
     * field mCookingProduct rather than on an item captured when the dialog was built.
     */
    private AlertDialog deleteDatadialog;

    /**
     * Item chosen for deletion in the detail sheet; deleteFood reads its id once the user
     * confirms.
     */
    MTCookingProduct mCookingProduct;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_food_chart;
    }

    /**
     * Label of the chosen nutrient. foodText shows it alone or as label:value plus unit, and the
     * filter dialog compares it with each row's string to find the checked row.
     */
    private String selectString;

    /**
     * One value per entry of mealIds, in the same order, from MTCookingDAO.getRecipesForMealChart;
     * it is null when no item is listed, and a bar tap then shows a dash.
     */
    int[] chartData;

    /**
     * Nutrient index: 0 energy, 1 protein, 2 carbs, 3 fat, 4 fiber, 5 sodium. It is saved per user
     * under the mail address plus "SelectFood" and passed to the DAO for the chart values.
     */
    private int typedata = 0;

    /**
     * One of "Day", "Week", "Month" or "Year"; passed to MTUtils and MTCookingDAO and kept in step
     * with whichever period tab is selected.
     */
    private String periodString = "Day";

    /**
     * Reference time in ms inside the shown period; 0 until it is set from the SHAREDAY argument
     * or, failing that, from the current time. The arrows move it by whole periods.
     */
    private long timestampNumber = 0;

    /**
     * Yesterday in dd-MMM-yyyy form, matched against item dates to give rows the yesterday label.
     */
    private String yesterday;

    /**
     * Bottom sheet of the item currently shown; deleteFood closes it after a successful delete.
     */
    com.landato.wellnesscoach.view.MyBottomSheetDialog mPopWindow;

    private String CustomizeMeals;

    /**
     * Parsed saved meal configuration, read only while the meal lists are built in
     * initAllMembersView.
     */
    List<CustomizMealsEntity> MealsEntities;

    /**
     * Display names of meal slots 1 to 6, from the saved configuration or the defaults;
     * sortQueryData copies them onto items as meal type labels. With the default meals, slots 5
     * and 6 stay null.
     */
    String Meal1Name,Meal2Name,Meal3Name,Meal4Name,Meal5Name,Meal6Name;

    /**
     * Rebuilt on every initAdapter call over the same products list, so products must keep the
     * same list object and may only be changed in place.
     */
    BaseRecyclerAdapter adapter;

    /**
     * Colour resource of the checked filter row. It is recorded while the filter rows bind and
     * applied when the filter sheet closes.
     */
    private int selectColor;

    /**
     * Items shown in the list, in display order. The adapter is built over this list; getData
     * clears it on a full reload and load-more appends to it.
     */
    List<MTCookingProduct> products;

    /**
     * Scratch list holding the flattened items of one batch of recipes before they are grouped by
     * day into products.
     */
    List<MTCookingProduct> product2s;

    /**
     * Start of the month or year being paged, from getTimestampsWithPeriod. It stays 0 until the
     * first month or year load, and onScrollToEnd refuses to page while it is 0.
     */
    long minTimestamp;

    /**
     * Today in dd-MMM-yyyy form, fixed when the fragment is set up and matched against item dates.
     */
    String nowDay;

    /**
     * Paging cursor for month and year. The next page ends 1 ms before it and loadingMore moves it
     * back; paging stops once it is no longer above minTimestamp.
     */
    long endTimestamp;

    /**
     * Year, 1-based month and day of the period's first day after each getData(true); they seed
     * the date picker. onDateSet briefly stores the picker's 0-based month here.
     */
    int currentYears,currentMonth,currentDay;

    /**
     * Weekday of the picked date with Monday as 0 and Sunday as 6, passed to the chart as its
     * selected bar.
     */
    int selectIndex;

    /**
     * Meal slot ids (1 to 6) that get a bar, in bar order. It is built from the slots that have a
     * name and extended by sortQueryData when a named slot has records but no bar yet.
     */
    List<Integer> mealIds=new ArrayList<>();

    /**
     * Every configured slot id, named or not, in the order of the saved configuration;
     * sortQueryData uses a slot's position here as its insertion index in mealIds.
     */
    List<Integer> mealids=new ArrayList<>();

    /**
     * X-axis labels, kept at the same length and order as mealIds; a blank " " is inserted
     * wherever sortQueryData adds a slot.
     */
    List<String> mealtypes=new ArrayList<>();

    /**
     * Sets the screen up in a fixed order: views and listeners first, then meal slots and the
     * saved nutrient, then the date line. It ends with initAdapter, which needs products,
     * product2s and nowDay in place and performs the first load.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // initView must come first because initEvent attaches listeners to the bound views; those
        // listeners use activity only when clicked, by which time it has been set below.
        initView();
        initEvent();
        activity= (MainActivity) getActivity();

        setStatusBarHeight(true);
        chartCommonTitle.setText(R.string.tracking_nutrition_chart_title);
        chartCommonBack.setBackgroundResource(R.drawable.back_white_icon);
        chartCommonBack.setAlpha(1.0f);
        chartCommonMenu.setIconSrc(R.drawable.calendar_icon);
        // MTUtils.getYesterday gives dd/MM/yyyy; it is reformatted to dd-MMM-yyyy so it can be
        // found inside item date strings.
        yesterday= MTUtils.geFormatDateByFormat(MTUtils.getYesterday().trim(),"dd/MM/yyyy","dd-MMM-yyyy",null);

        // The meal configuration is stored per user, under the mail address followed by
        // "Customize_Meals".
        CustomizeMeals = MTUtils.getSharedPreferenceValue(getActivity(), activity.mtUser.getMail() + "Customize_Meals");

        // Only a non-empty stored value is parsed with Gson into a list of CustomizMealsEntity;
        // null entries in that list are skipped.
        if (null != CustomizeMeals && !"".equals(CustomizeMeals) && !TextUtils.isEmpty(CustomizeMeals)) {
            Gson gson = new Gson();
            MealsEntities = gson.fromJson(CustomizeMeals, new TypeToken<List<CustomizMealsEntity>>() {}.getType());
            // Each entry's mealContent is compared case-insensitively with the six slot strings to
            // find its slot id. mealids always receives the id, while mealIds and mealtypes
            // receive it only when the entry has a non-empty meal name, so a slot without a name
            // gets no bar.
            for (CustomizMealsEntity entity : MealsEntities) {
                if (null != entity) {
                    if (!TextUtils.isEmpty(entity.getMeal())){
                        mealtypes.add(entity.getMeal());
                    }
                    if (getString(R.string.account_member_meal_1).equalsIgnoreCase(entity.getMealContent())) {
                        if (!TextUtils.isEmpty(entity.getMeal())){
                            mealIds.add(1);
                        }
                        Meal1Name=entity.getMeal();
                        mealids.add(1);
                    } else if (getString(R.string.account_member_meal_2).equalsIgnoreCase(entity.getMealContent())) {
                        if (!TextUtils.isEmpty(entity.getMeal())){
                            mealIds.add(2);
                        }
                        Meal2Name=entity.getMeal();
                        mealids.add(2);
                    } else if (getString(R.string.account_member_meal_3).equalsIgnoreCase(entity.getMealContent())) {
                        if (!TextUtils.isEmpty(entity.getMeal())){
                            mealIds.add(3);
                        }
                        Meal3Name=entity.getMeal();
                        mealids.add(3);
                    } else if (getString(R.string.account_member_meal_4).equalsIgnoreCase(entity.getMealContent())) {
                        if (!TextUtils.isEmpty(entity.getMeal())){
                            mealIds.add(4);
                        }
                        Meal4Name=entity.getMeal();
                        mealids.add(4);
                    }else if (getString(R.string.account_member_meal_5).equalsIgnoreCase(entity.getMealContent())) {
                        if (!TextUtils.isEmpty(entity.getMeal())){
                            mealIds.add(5);
                        }
                        Meal5Name=entity.getMeal();
                        mealids.add(5);
                    }else if (getString(R.string.account_member_meal_6).equalsIgnoreCase(entity.getMealContent())) {
                        if (!TextUtils.isEmpty(entity.getMeal())){
                            mealIds.add(6);
                        }
                        Meal6Name=entity.getMeal();
                        mealids.add(6);
                    }
                }
            }
        }else{
            // No saved configuration: four default slots with ids 1 to 4 and the breakfast, lunch,
            // diner and snacks strings, added in the same order to all three lists.
            mealtypes.add(getString(R.string.account_member_meal_breakfast));
            mealIds.add(1);
            Meal1Name=getString(R.string.account_member_meal_breakfast);
            mealids.add(1);
            mealtypes.add(getString(R.string.account_member_meal_lunch));
            mealIds.add(2);
            Meal2Name=getString(R.string.account_member_meal_lunch);
            mealids.add(2);
            mealtypes.add(getString(R.string.account_member_meal_diner));
            mealIds.add(3);
            Meal3Name=getString(R.string.account_member_meal_diner);
            mealids.add(3);
            mealtypes.add(getString(R.string.account_member_meal_snacks));
            mealIds.add(4);
            Meal4Name=getString(R.string.account_member_meal_snacks);
            mealids.add(4);
        }

        // Restores the nutrient index and applies its unit, bar colour, legend dot colour and
        // label. Fiber is 4 and sodium 5 although their labels are data_6 and data_5; the filter
        // dialog maps them back the same way.
        typedata= MTUtils.getSharedPreferenceValueInt(activity,activity.mtUser.getMail()+"SelectFood");
        // The legend dot's background is cast to GradientDrawable so its fill colour can be
        // changed, so the layout must give that view a shape drawable.
        GradientDrawable monthDrawable = (GradientDrawable) foodPoint.getBackground();
        switch (typedata){
            case 0:
                foodChart.setUnit(getString(R.string.kcal));
                foodChart.setRecColor(getResources().getColor(R.color.text_black));
                monthDrawable.setColor(getResources().getColor(R.color.text_black));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_1);
                break;

            case 1:
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.protein_color));
                monthDrawable.setColor(getResources().getColor(R.color.protein_color));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_2);
                break;

            case 2:
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.carbs_color));
                monthDrawable.setColor(getResources().getColor(R.color.carbs_color));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_3);
                break;

            case 3:
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.fat_color));
                monthDrawable.setColor(getResources().getColor(R.color.fat_color));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_4);
                break;
            case 4:
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.fiber_color));
                monthDrawable.setColor(getResources().getColor(R.color.fiber_color));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_6);
                break;
            case 5:
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.sodium_color));
                monthDrawable.setColor(getResources().getColor(R.color.sodium_color));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_5);
                break;

            // An index outside 0 to 5 sets nothing here, and selectString stays null.
            default:
                break;
        }
        foodText.setText(selectString);
        // The Day tab starts selected, matching the initial "Day" in periodString.
        foodChartDay.setSelected(true);

        // A SHAREDAY argument fixes both the reference time and the date line. The string must be
        // one MTUtils.getTimestamp accepts, and its first 10 characters are split on '-' into
        // three parts shown with spaces between them.
        if (getArguments() != null){
            String shareDay = getArguments().getString("SHAREDAY");

            timestampNumber = (long) MTUtils.getTimestamp(shareDay);
            String ces = shareDay.substring(0, 10).trim();

            String week = MTUtils.getWeek(ces, activity);
            String[] split = ces.split("-");
            weightChartDate.setText(week+","+(split[0] + " " + split[1] + " " + split[2]));


        }
        // Without a usable argument, the reference time and the date line fall back to now.
        if(timestampNumber==0) {
            timestampNumber = System.currentTimeMillis();
            Date data = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            SimpleDateFormat simpleDateForma = new SimpleDateFormat("ddd MMM yyyy", Locale.ENGLISH);
            weightChartDate.setText(simpleDateFormat.format(data) + "," + simpleDateForma.format(data));
        }
        foodChartList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both lists must exist before initAdapter, because the adapter is built over products and
        // the first load fills both.
        products =new ArrayList<MTCookingProduct>();
        product2s =new ArrayList<MTCookingProduct>();
        Date nowDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // Formatted with Locale.ENGLISH in the same dd-MMM-yyyy form as yesterday, so both are
        // compared with item dates in the same way.
        nowDay = simpleDateFormat.format(nowDate);
        // Builds the list adapter and runs the first getData(true).
        initAdapter();

    }

    /**
     * Attaches the header, arrow, nutrient and period tab handlers. Each reload handler rebuilds
     * the adapter, updates the period state and then calls getData(true).
     */
    private void initEvent() {
        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        chartCommonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();

            }
        });
        foodChartLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initAdapter already loads once with the old timestamp. The getData(true) below
                // reloads after the step, so the shift has to stay between the two calls.
                initAdapter();
                if (foodChartMonth.isSelected() || foodChartYear.isSelected()) {
                    footviewProgress.setVisibility(View.VISIBLE);
                }

                // Steps back one whole period from the current reference time; the new value
                // drives both the list read and the chart totals.
                timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, -1);
                getData(true);
            }
        });
        foodChartRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAdapter();
                if (foodChartMonth.isSelected() || foodChartYear.isSelected()) {
                    footviewProgress.setVisibility(View.VISIBLE);
                }
                // Same as the left arrow, but with a step of +1 period.
                timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, 1);
                getData(true);
            }
        });
        // The selector handler first drops any ':value' that a bar tap appended to foodText, so
        // selectString is the bare label the filter rows compare against.
        foodChartSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //饮食营养图折线查看
                selectString=foodText.getText().toString().split(":")[0];
                showfilterDialog();
            }
        });
        foodChartDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAdapter();
                // periodString and the tab flags must be set before the final getData(true), which
                // reads both; initAdapter above has already loaded once with the previous period.
                periodString = "Day";
                // Day and Week load everything in one read, so the footer's spinner is hidden and
                // it shows the no-more text straight away.
                footviewProgress.setVisibility(View.GONE);
                footviewText.setText(R.string.no_more);
                foodChartDay.setSelected(true);
                foodChartWeek.setSelected(false);
                foodChartMonth.setSelected(false);
                foodChartYear.setSelected(false);
                getData(true);
            }
        });
        foodChartWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAdapter();
                periodString = "Week";
                footviewProgress.setVisibility(View.GONE);
                footviewText.setText(R.string.no_more);
                foodChartDay.setSelected(false);
                foodChartWeek.setSelected(true);
                foodChartMonth.setSelected(false);
                foodChartYear.setSelected(false);
                getData(true);
            }
        });
        foodChartMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAdapter();
                // Month and Year load in pages, so the footer shows its loading state until paging
                // runs out.
                footviewProgress.setVisibility(View.VISIBLE);
                footviewText.setText(R.string.loading);
                periodString = "Month";
                foodChartDay.setSelected(false);
                foodChartWeek.setSelected(false);
                foodChartMonth.setSelected(true);
                foodChartYear.setSelected(false);
                getData(true);
            }
        });
        // Same as Month with "Year" as the period; getData then shows the year alone in the date
        // line.
        foodChartYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAdapter();
                footviewProgress.setVisibility(View.VISIBLE);
                footviewText.setText(R.string.loading);
                periodString = "Year";
                foodChartDay.setSelected(false);
                foodChartWeek.setSelected(false);
                foodChartMonth.setSelected(false);
                foodChartYear.setSelected(true);
                getData(true);
            }
        });

    }

    /**
     * Binds every view field from mRootView; it must run before any other setup touches a view.
     */
    private void initView() {
        foodChartLayout = (LinearLayout) mRootView.findViewById(R.id.food_chart_layout);
        headerArcview = (com.landato.wellnesscoach.view.ArcHeaderView) mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = (TextView) mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = (TextView) mRootView.findViewById(R.id.chart_common_title);
        chartCommonMenu = (com.landato.wellnesscoach.view.BadgeView) mRootView.findViewById(R.id.chart_common_menu);
        foodChartMyScrollView = (com.landato.wellnesscoach.view.MyScrollView) mRootView.findViewById(R.id.food_chart_myScrollView);
        foodChartSelector = (TextView) mRootView.findViewById(R.id.food_chart_selector);
        weightChartDate = (TextView) mRootView.findViewById(R.id.weight_chart_date);
        foodPoint = (TextView) mRootView.findViewById(R.id.food_point);
        foodText = (TextView) mRootView.findViewById(R.id.food_text);
        foodChartLeft = (ImageView) mRootView.findViewById(R.id.food_chart_left);
        foodChartRight = (ImageView) mRootView.findViewById(R.id.food_chart_right);
        foodChart = (com.landato.wellnesscoach.view.HistogramView) mRootView.findViewById(R.id.food_chart);
        foodChartDay = (TextView) mRootView.findViewById(R.id.food_chart_day);
        foodChartWeek = (TextView) mRootView.findViewById(R.id.food_chart_week);
        foodChartMonth = (TextView) mRootView.findViewById(R.id.food_chart_month);
        foodChartYear = (TextView) mRootView.findViewById(R.id.food_chart_year);
        foodChartList = (RecyclerView) mRootView.findViewById(R.id.food_chart_list);
        srollviewFootview = (LinearLayout) mRootView.findViewById(R.id.srollview_footview);
        footviewProgress = (ProgressBar) mRootView.findViewById(R.id.footview_progress);
        footviewText = (TextView) mRootView.findViewById(R.id.footview_text);
    }
    /**
     * Creates a fresh adapter over products and attaches it, then registers the load-more,
     * scroll-end and chart selection listeners. It finishes by calling getData(true) with the
     * period state as it stands at that moment.
     */
    private void initAdapter() {
        adapter = new BaseRecyclerAdapter(getActivity(), products, R.layout.meals_item) {
            @Override
            protected void convert(final BaseViewHolder holder, Object item) {
                final MTCookingProduct mtCookingProduct=(MTCookingProduct)item;
                // An item with an empty date stays in the list, but its row is hidden.
                if (TextUtils.isEmpty(mtCookingProduct.getDate())){
                    holder.setVisible(R.id.meals_item_layout,false);
                }else {
                    // Each branch sets visibility both ways because row holders are reused for
                    // other items.
                    holder.setVisible(R.id.meals_item_layout,true);
                    holder.setText(R.id.meals_item_name,mtCookingProduct.getName());
                    // getSortProduct leaves a meal type only on the first item of each run of one
                    // meal, so the type label appears once per group.
                    if (!TextUtils.isEmpty(mtCookingProduct.getMealType())) {
                        holder.setText(R.id.meals_item_type, mtCookingProduct.getMealType());
                        holder.setVisible(R.id.meals_item_type, true);
                    } else {
                        holder.setVisible(R.id.meals_item_type, false);
                    }
                    // Dates longer than 17 characters keep the 11-character day, a space and 5
                    // more characters. The shortened text is written back into the item.
                    if (mtCookingProduct.getDate() != null && mtCookingProduct.getDate().length() >= 17) {
                        mtCookingProduct.setDate(mtCookingProduct.getDate().substring(0, 17));
                    }
                    // Spaces become commas before nowDay is replaced by the today label; nowDay
                    // contains no space, so the replacement still matches. For yesterday, the
                    // label is joined to the text after position 12, which is the part after the
                    // day and its space.
                    if (mtCookingProduct.getDate().contains(nowDay)) {
                        holder.setText(R.id.meals_item_time, (mtCookingProduct.getDate().replace(" ", ",")).replace(nowDay, getResources().getString(R.string.tracking_nutrition_chart_meals_today)));
                    } else if (mtCookingProduct.getDate().contains(yesterday)) {
                        holder.setText(R.id.meals_item_time, getResources().getString(R.string.tracking_nutrition_chart_meals_yesterday) + "," + mtCookingProduct.getDate().substring(12).trim());
                    } else {
                        holder.setText(R.id.meals_item_time, mtCookingProduct.getDate().replace(" ", ","));
                    }

                    // isHadOther decides whether the row shows the empty spacer or the divider
                    // line.
                    holder.setVisible(R.id.meals_item_empty, mtCookingProduct.isHadOther());
                    holder.setVisible(R.id.meals_item_line, !mtCookingProduct.isHadOther());
                    ImageView imageView = (ImageView) holder.getView(R.id.meals_item_level);

                    // The unavailable label is hidden first and shown only for an item without a
                    // grade. A grade other than a to e leaves whatever image the reused row had.
                    holder.setVisible(R.id.meal_info_unavailable, false);
                    if (mtCookingProduct.getGrades() == null || "".equals(mtCookingProduct.getGrades())) {
                        imageView.setImageResource(R.drawable.nutriscore);
                        holder.setVisible(R.id.meal_info_unavailable, true);
                    } else if ("a".equals(mtCookingProduct.getGrades())) {
                        imageView.setImageResource(R.drawable.nutriscore_a);
                    } else if ("b".equals(mtCookingProduct.getGrades())) {
                        imageView.setImageResource(R.drawable.nutriscore_b);
                    } else if ("c".equals(mtCookingProduct.getGrades())) {
                        imageView.setImageResource(R.drawable.nutriscore_c);
                    } else if ("d".equals(mtCookingProduct.getGrades())) {
                        imageView.setImageResource(R.drawable.nutriscore_d);
                    } else if ("e".equals(mtCookingProduct.getGrades())) {
                        imageView.setImageResource(R.drawable.nutriscore_e);
                    }

                    // Tapping the row opens the detail sheet for this exact item.
                    holder.setOnClickListener(R.id.meals_item_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMealinfoPopupWindow(mtCookingProduct);
                        }
                    });
                }
            }
        };
        adapter.openLoadAnimation(false);
        foodChartList.setAdapter(adapter);
        // The page reads run inside runOnUiThread, so they query the database synchronously on the
        // UI thread. Only month and year page, and reads continue until at least 5 recipes are
        // collected or the cursor reaches minTimestamp.
        adapter.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(foodChartMonth.isSelected() || foodChartYear.isSelected()) {
                            ArrayList<MTCookingRecipe> recipes2 = new ArrayList<>();
                            while (recipes2.size() < 5) {
                                if (minTimestamp < endTimestamp) {
                                    ArrayList<MTCookingRecipe> list = loadingMore();
                                    if (list != null) {
                                        recipes2.addAll(list);
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (recipes2.size() > 0) {
                                // The data size is read before and after sortQueryData appends,
                                // and the difference is the inserted range. For example, 12 items
                                // before and 19 after announce 7 rows starting at position 12.
                                int curremtIndex = adapter.getData().size();
                                sortQueryData(recipes2);
                                int nextLimit = adapter.getData().size() - curremtIndex;
                                adapter.notifyItemRangeInserted(curremtIndex,nextLimit);
                                // Clears the loading flag that onScrollToEnd set with
                                // NextLoading(true).
                                adapter.NextLoading(false);

                            }else {
                                footviewProgress.setVisibility(View.GONE);
                                footviewText.setText(R.string.no_more);
                            }
                        }
                    }
                });
            }
        });

        
        foodChartMyScrollView.setOnScrollChangeListener(new com.landato.wellnesscoach.view.MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollToStart() {

            }

            @Override
            public void onScrollToEnd() {
                // Scroll-end pages only for month and year. minTimestamp > 0 shows that a month or
                // year load has set the range; once the cursor is at or below minTimestamp, the
                // footer switches to its end state instead of paging.
                if (foodChartMonth.isSelected() || foodChartYear.isSelected()) {
                    if(minTimestamp<endTimestamp && minTimestamp>0){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                footviewProgress.setVisibility(View.VISIBLE);
                                footviewText.setText(R.string.loading);
                            }
                        });
                        adapter.NextLoading(true);
                        adapter.addLoadMore();
                    }else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                footviewProgress.setVisibility(View.GONE);
                                footviewText.setText(R.string.no_more);
                            }
                        });
                    }
                }
            }
        });

        // The first load happens here, so every initAdapter call also reloads with the period
        // state current at that moment.
        getData(true);
        // index is the tapped bar's position in chartData and mealIds; the value is shown with the
        // chart's unit, or a dash when there is no chart data.
        foodChart.setmOnSelectListener(new com.landato.wellnesscoach.view.HistogramView.onSelectListener() {
            @Override
            public void onSelect(int index) {
                if(chartData !=null) {
                    int i = chartData[index];
                    foodText.setText(selectString + ":" + i + foodChart.getUnit());
                }else{
                    foodText.setText(selectString +":-"+foodChart.getUnit());
                }
            }
        });
    }
    /**
     * 折线筛选
     */
    private void showfilterDialog() {
        // Lists the six nutrients in a bottom sheet. Tapping a row only changes selectString and
        // rebinds the rows; the choice takes effect when the sheet is dismissed.
        View popuView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        BottomSheetDialog dialog = new com.landato.wellnesscoach.view.MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, which is what LayoutParams takes.
        params.rightMargin=46;
        params.leftMargin=17;
        params.bottomMargin=50;
        params.topMargin=16;
        RecyclerView alarmPopuList= popuView.findViewById(R.id.alarm_popu_list);
        alarmPopuList.setLayoutParams(params);
        alarmPopuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        TextView alarmPopuTitle= popuView.findViewById(R.id.alarm_popu_title);
        alarmPopuTitle.setVisibility(View.VISIBLE);
        alarmPopuTitle.setText(R.string.tracking_nutrition_chart_curve_title);
        // Each row maps "color" to a colour resource and "content" to a string resource. The order
        // is energy, protein, carbs, fat, sodium, fiber, which differs from the typedata
        // numbering.
        List<Map<String,Integer>> listData=new ArrayList<>();
        Map<String,Integer> item1=new HashMap<>();
        item1.put("color",R.color.text_black);
        item1.put("content",R.string.tracking_nutrition_chart_curve_data_1);
        listData.add(item1);
        Map<String,Integer> item2=new HashMap<>();
        item2.put("color",R.color.protein_color);
        item2.put("content",R.string.tracking_nutrition_chart_curve_data_2);
        listData.add(item2);
        Map<String,Integer> item3=new HashMap<>();
        item3.put("color",R.color.carbs_color);
        item3.put("content",R.string.tracking_nutrition_chart_curve_data_3);
        listData.add(item3);
        Map<String,Integer> item4=new HashMap<>();
        item4.put("color",R.color.fat_color);
        item4.put("content",R.string.tracking_nutrition_chart_curve_data_4);
        listData.add(item4);
        Map<String,Integer> item5=new HashMap<>();
        item5.put("color",R.color.sodium_color);
        item5.put("content",R.string.tracking_nutrition_chart_curve_data_5);
        listData.add(item5);
        Map<String,Integer> item6=new HashMap<>();
        item6.put("color",R.color.fiber_color);
        item6.put("content",R.string.tracking_nutrition_chart_curve_data_6);
        listData.add(item6);
        final BaseRecyclerAdapter adapter=new BaseRecyclerAdapter(getActivity(), listData, R.layout.blood_curves_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                Map<String, Integer> map=(Map<String, Integer>) item;
                TextView point= (TextView) holder.getView(R.id.curves_point);
                GradientDrawable myGrad = (GradientDrawable)(point).getBackground();
                myGrad.setColor(getResources().getColor(map.get("color")));
                TextView text= (TextView) holder.getView(R.id.curves_content);
                text.setText(map.get("content"));
                CheckBox checkBox= (CheckBox) holder.getView(R.id.curves_check);
                checkBox.setVisibility(View.GONE);
                ImageView imageView=(ImageView)holder.getView(R.id.curves_check_img);
                imageView.setVisibility(View.VISIBLE);
                // The row whose text equals selectString shows the check mark and records its
                // colour in selectColor, so rebinding after a tap moves both to the new row.
                if(selectString.equals(getString(map.get("content")))){
                    imageView.setImageResource(R.drawable.checked);
                    selectColor=map.get("color");
                }else{
                    imageView.setImageResource(R.drawable.uncheck);
                }

                holder.setOnClickListener(R.id.curves_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already checked changes nothing.
                        if(!selectString.equals(getString(map.get("content")))) {
                            selectString = getString(map.get("content"));
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        adapter.openLoadAnimation(false);
        alarmPopuList.setAdapter(adapter);
        dialog.setContentView(popuView);
        dialog.show();
        // On dismiss the chosen label is mapped back to typedata (data_5 to 5, data_6 to 4), saved
        // per user, and the chart is redrawn with getData(false). That keeps the loaded list and
        // only recomputes the bar values. All of this runs even when the selection did not change.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GradientDrawable monthDrawable = (GradientDrawable) foodPoint.getBackground();
                monthDrawable.setColor(getResources().getColor(selectColor));
                foodText.setText(selectString);
                if(selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_1))) {
                    typedata=0;
                    foodChart.setUnit(getString(R.string.kcal));
                }
                if(selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_2))) {
                    typedata=1;
                    foodChart.setUnit(getString(R.string.g));
                }
                if(selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_3))) {
                    typedata=2;
                    foodChart.setUnit(getString(R.string.g));
                }
                if(selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_4))) {
                    typedata=3;
                    foodChart.setUnit(getString(R.string.g));
                }
                if(selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_5))) {
                    typedata=5;
                    foodChart.setUnit(getString(R.string.g));
                }
                if(selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_6))) {
                    typedata=4;
                    foodChart.setUnit(getString(R.string.g));
                }
                foodChart.setRecColor(getResources().getColor(selectColor));
                MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"SelectFood",typedata);
                getData(false);
            }
        });
    }

    /**
     * Returns the start of the current period as yyyy-MM-dd, using the first timestamp
     * getTimestampsWithPeriod gives for periodString and timestampNumber. getData parses it into
     * currentYears, currentMonth and currentDay.
     */
    private String getFirstDay() {
        ArrayList<Long> timestampsWithPeriod = MTUtils.getTimestampsWithPeriod(periodString,0, timestampNumber);
        Date date1=new Date(timestampsWithPeriod.get(0));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
        String day = ""+formatter.format(date1);
        return day;
    }
    /**
     * Reads one older page for month or year. The window is at most 3 days (259200000 ms), ends 1
     * ms before endTimestamp and is cut at minTimestamp. endTimestamp then moves back 4 days
     * (DAY_MILLIS * 4 = 345600000 ms). The DAO widens both ends to whole days, so each read covers
     * 4 calendar days and the reads join without a gap. Once the cursor has reached minTimestamp,
     * it reads nothing, returns an empty list and switches the footer to the end-of-list text.
     */
    private ArrayList<MTCookingRecipe> loadingMore(){
        ArrayList<MTCookingRecipe> list=new ArrayList<>();
        if(minTimestamp < endTimestamp){
            // The window starts 3 days before the cursor unless that would go below minTimestamp,
            // in which case it starts at minTimestamp. For example, a cursor 2 days above
            // minTimestamp reads from minTimestamp to 1 ms before the cursor.
            if(endTimestamp-259200000 > minTimestamp) {
                list=MTCookingDAO.getRecipesForUserBytimestamp(activity, activity.mtUser, endTimestamp - 259200000, endTimestamp - 1);
            }else{
                list=MTCookingDAO.getRecipesForUserBytimestamp(activity, activity.mtUser, minTimestamp, endTimestamp - 1);
            }
            endTimestamp = endTimestamp-MTUtils.DAY_MILLIS*4;
        }else{
            footviewProgress.setVisibility(View.GONE);
            footviewText.setText(R.string.no_more);
        }
        return list;
    }
    /**
     * Flattens a batch of recipes into product2s and stamps each item with its recipe's date,
     * point id and meal name. It then splits the batch into runs of one day and passes each run to
     * getSortProduct, which appends it to products. products is not cleared here, so the caller
     * decides whether the batch replaces or extends the list.
     */
    private void sortQueryData(ArrayList<MTCookingRecipe> recipes){
        if (recipes != null && recipes.size()>0) {
            // product2s is cleared only for a non-empty batch; getData clears it itself before a
            // full reload.
            product2s.clear();
            for (MTCookingRecipe recipe2 : recipes) {
                ArrayList<MTCookingProduct> products2 = recipe2.getProducts();
                for(MTCookingProduct mmp:products2){
                    // Items without an id take their recipe's id, and deleteFood later sends and
                    // deletes by this id.
                    if(null==mmp.getId()||"".equals(mmp.getId())){
                        mmp.setId(recipe2.getId());
                    }
                    mmp.setDate(recipe2.getDate());
                    mmp.setPointId(recipe2.getPointId());

                    // pointId 1 to 6 is the meal slot; any other value leaves the item's meal type
                    // as it was.
                    switch (recipe2.getPointId()) {
                        case 1:
                            // When a named slot has records but no bar yet, it is inserted into
                            // mealIds at its position in mealids. A blank label goes into
                            // mealtypes at the same index, so both lists keep the same length and
                            // order.
                            if (!TextUtils.isEmpty(Meal1Name)&& !"null".equals(Meal1Name)) {
                                if (!mealIds.contains(1)){
                                    mealIds.add(mealids.indexOf(1),1);
                                }
                                if (mealtypes.size()<mealIds.size()){
                                    mealtypes.add(mealIds.indexOf(1)," ");
                                }
                            }
                            mmp.setMealType(Meal1Name);
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(Meal2Name)&& !"null".equals(Meal2Name)) {
                                if (!mealIds.contains(2)){
                                    mealIds.add(mealids.indexOf(2),2);
                                }
                                if (mealtypes.size()<mealIds.size()) {
                                    mealtypes.add(mealIds.indexOf(2), " ");
                                }
                            }
                            mmp.setMealType(Meal2Name);
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(Meal3Name)&& !"null".equals(Meal3Name)) {
                                if (!mealIds.contains(3)){
                                    mealIds.add(mealids.indexOf(3),3);
                                }
                                if (mealtypes.size()<mealIds.size()) {
                                    mealtypes.add(mealIds.indexOf(3), " ");
                                }
                            }
                            mmp.setMealType(Meal3Name);
                            break;
                        case 4:
                            if (!TextUtils.isEmpty(Meal4Name)&& !"null".equals(Meal4Name)) {
                                if (!mealIds.contains(4)){
                                    mealIds.add(mealids.indexOf(4),4);
                                }
                                if (mealtypes.size()<mealIds.size()) {
                                    mealtypes.add(mealIds.indexOf(4), " ");
                                }
                            }
                            mmp.setMealType(Meal4Name);
                            break;
                        case 5:
                            if (!TextUtils.isEmpty(Meal5Name)&& !"null".equals(Meal5Name)) {
                                if (!mealIds.contains(5)){
                                    mealIds.add(mealids.indexOf(5),5);
                                }
                                if (mealtypes.size()<mealIds.size()) {
                                    mealtypes.add(mealIds.indexOf(5), " ");
                                }
                            }
                            mmp.setMealType(Meal5Name);
                            break;
                        case 6:
                            if (!TextUtils.isEmpty(Meal6Name)) {
                                if (!mealIds.contains(6)){
                                    mealIds.add(mealids.indexOf(6),6);
                                }
                                if (mealtypes.size()<mealIds.size()) {
                                    mealtypes.add(mealIds.indexOf(6), " ");
                                }
                            }
                            mmp.setMealType(Meal6Name);
                            break;
                    }
                }
                product2s.addAll(products2);
            }
        }
        // Items are grouped into runs whose dates share the first 11 characters, the day part. A
        // run ends where the next item's date starts differently; for dates on days A, A, B, the
        // first two form one run and B is flushed alone at the end. With 0 or 1 items the batch is
        // appended unchanged.
        if (null != product2s) {
            if (product2s.size() > 1) {
                List<MTCookingProduct> listsort = new ArrayList<>();
                for (int m = 0; m < product2s.size(); m++) {
                    if (m < product2s.size() - 1) {
                        // Every item reaching this point needs a date of at least 11 characters,
                        // because substring(0, 11) throws on a shorter one.
                        String date = product2s.get(m + 1).getDate().substring(0, 11);
                        if (!product2s.get(m).getDate().startsWith(date)) {
                            if (!listsort.contains(product2s.get(m))) {
                                listsort.add(product2s.get(m));
                            }
                            // getSortProduct does the appending to products for the run.
                            List<MTCookingProduct> products1 = getSortProduct(listsort);
                            products.addAll(products1);
                            listsort.clear();
                        } else {
                            if (!listsort.contains(product2s.get(m))) {
                                listsort.add(product2s.get(m));
                            }
                        }
                    } else {
                        if (!listsort.contains(product2s.get(m))) {
                            listsort.add(product2s.get(m));
                        }
                        List<MTCookingProduct> products1 = getSortProduct(listsort);
                        products.addAll(products1);
                        listsort.clear();
                    }
                }
            } else {
                products.addAll(product2s);
            }
        }
    }
    /**
     * iswadding true reloads the list for the current period. false keeps the loaded items and
     * only recomputes the chart values and axis labels, which is how the nutrient filter redraws.
     */
    private void getData(boolean iswadding){
        if(iswadding) {
            ArrayList<MTCookingRecipe> recipes = new ArrayList<>();
            // For month and year, the period's start and end are taken, the last few days are read
            // first, and loadingMore pages backwards until at least 5 recipes are collected or the
            // start is reached. The rest arrives through scroll-end paging.
            if(foodChartMonth.isSelected() || foodChartYear.isSelected()){
                ArrayList<Long> data = MTUtils.getTimestampsWithPeriod(periodString, 0, timestampNumber);
                if(data!=null && data.size()==2){
                    minTimestamp=data.get(0);
                    long maxTimestamp=data.get(1);
                    // A span under 5 ms leaves recipes empty.
                    if(maxTimestamp-minTimestamp>=5){
                        // i is 3, 4 or 5: the span in whole 3-day blocks, modulo 3, plus 3. A
                        // 31-day span of 2678400000 ms gives 10 % 3 = 1, so i = 4 and the first
                        // read covers the last 4 days.
                        int i = Math.round((maxTimestamp - minTimestamp) / 259200000 % 3) + 3;
                        endTimestamp=maxTimestamp-MTUtils.DAY_MILLIS*i;
                        ArrayList<MTCookingRecipe> list=MTCookingDAO.getRecipesForUserBytimestamp(activity, activity.mtUser, endTimestamp, maxTimestamp);
                        // The cursor moves one more day back, so the first loadingMore window ends
                        // 1 ms before max minus i + 1 days.
                        endTimestamp = endTimestamp - MTUtils.DAY_MILLIS;
                        if(list!=null) {
                            recipes.addAll(list);
                        }
                        while(true){
                            if(recipes.size()<5) {
                                if (minTimestamp < endTimestamp) {
                                    ArrayList<MTCookingRecipe> list2 = loadingMore();
                                    if (list2 != null) {
                                        recipes.addAll(list2);
                                    }
                                } else {
                                    break;
                                }
                            }else{
                                break;
                            }
                        }


                    }
                }
            }else {
                // Day and week are read whole in a single DAO call.
                recipes = MTCookingDAO.getRecipesForUserByTime(activity, activity.mtUser, periodString, timestampNumber);
            }
            // A full reload empties the lists in place, keeping the list object the adapter was
            // built over.
            if (products != null) {
                products.clear();
            }
            if (product2s != null) {
                product2s.clear();
            }
            // The date line is rebuilt from the period's first day: month name and year for Month,
            // the year alone for Year, and weekday plus date for Day and Week, with the first two
            // date parts swapped when MTUtils.IsFrance is true.
            String day = getFirstDay();
            String[] split = day.split("-");
            if (split != null && split.length == 3) {
                currentYears = Integer.valueOf(split[0]);
                currentMonth = Integer.valueOf(split[1]);
                currentDay = Integer.valueOf(split[2]);
            } else {
                currentMonth++;
            }
            if (foodChartMonth.isSelected()) {
                switch (currentMonth) {
                    case 1:
                        weightChartDate.setText(getString(R.string.January) + " " + currentYears);
                        break;
                    case 2:
                        weightChartDate.setText(getString(R.string.February) + " " + currentYears);
                        break;
                    case 3:
                        weightChartDate.setText(getString(R.string.March) + " " + currentYears);
                        break;
                    case 4:
                        weightChartDate.setText(getString(R.string.April) + " " + currentYears);
                        break;
                    case 5:
                        weightChartDate.setText(getString(R.string.May) + " " + currentYears);
                        break;
                    case 6:
                        weightChartDate.setText(getString(R.string.June) + " " + currentYears);
                        break;
                    case 7:
                        weightChartDate.setText(getString(R.string.July) + " " + currentYears);
                        break;
                    case 8:
                        weightChartDate.setText(getString(R.string.August) + " " + currentYears);
                        break;
                    case 9:
                        weightChartDate.setText(getString(R.string.September) + " " + currentYears);
                        break;
                    case 10:
                        weightChartDate.setText(getString(R.string.October) + " " + currentYears);
                        break;
                    case 11:
                        weightChartDate.setText(getString(R.string.November) + " " + currentYears);
                        break;
                    case 12:
                        weightChartDate.setText(getString(R.string.December) + " " + currentYears);
                        break;
                }
            } else if (foodChartYear.isSelected()) {
                weightChartDate.setText(currentYears + "");
            } else {
                String week = MTUtils.getWeek(MTUtils.getEnglishDate(day), activity);
                String[] split1 = (MTUtils.getDateByDay(day, activity)).split("-");
                if (MTUtils.IsFrance(activity)) {
                    weightChartDate.setText(week + " " + split1[1] + " " + split1[0] + " " + split1[2]);
                } else {
                    weightChartDate.setText(week + "," + split1[0] + " " + split1[1] + " " + split1[2]);
                }
            }

            // The batch is grouped into products, and then the whole list is redrawn.
            sortQueryData(recipes);
            adapter.notifyDataSetChanged();
        }

        // Chart values are asked from the DAO for the whole period and for every slot in mealIds,
        // however many list pages are loaded; they are asked only when at least one item is
        // listed.
        if (products.size() > 0) {

            chartData = new int[mealIds.size()];
            for(int i=0;i<mealIds.size();i++){
                chartData[i]= MTCookingDAO.getRecipesForMealChart(activity, typedata, activity.mtUser, periodString, timestampNumber, mealIds.get(i));
            }

        } else {
            chartData = null;
            foodChart.upData(null);
            foodText.setText(selectString + ":-" + foodChart.getUnit());
        }
        if(typedata==0){
            foodChart.setRecColor(R.color.text_black);
        }else{
            foodChart.setRecColor(getCurveColor());
        }
        foodChart.setFoodMeal(true);
        foodChart.upData(chartData);
        // Axis labels are copied from mealtypes in order, so label i belongs to chartData[i] and
        // to mealIds index i.
        String[] mtMealTypes=new String[mealtypes.size()];
        for(int i=0;i<mealtypes.size();i++){
            mtMealTypes[i]=mealtypes.get(i);
        }
        foodChart.upDateTextForX(mtMealTypes);

    }

    /**
     * Orders one day's run: sorts it by point id, splits it into consecutive runs of the same meal
     * type (compared case-insensitively), sorts each run by date text and appends it to products.
     * Only the first item of each run keeps its meal type; the others are set to null, so the list
     * prints one heading per meal.
     */
    private List<MTCookingProduct> getSortProduct(final List<MTCookingProduct> listsort) {
        List<MTCookingProduct> listMeal = new ArrayList<>();
        // data is the caller's own list, so this sort reorders the caller's list as well.
        List<MTCookingProduct> data = listsort;
         Collections.sort(data, new Comparator<MTCookingProduct>() {
            @Override
            public int compare(MTCookingProduct o1, MTCookingProduct o2) {
                return o1.getPointId() - o2.getPointId();
            }
        });

        if (data.size() > 1) {
            String mMealType = null;
            for (int m = 0; m < data.size(); m++) {
                listMeal.add(data.get(m));
                if (m < data.size() - 1) {
                    String nextMealType = data.get(m + 1).getMealType();
                    if (!TextUtils.isEmpty(data.get(m).getMealType())) {
                        mMealType = data.get(m).getMealType();
                    }
                    // A run ends when the next item has no meal type, when no type has been seen
                    // yet, or when the next type differs. With point ids 1, 1, 2 and types A, A,
                    // B, the runs are the two 1s and then the 2, and the second 1 loses its label.
                    if (TextUtils.isEmpty(nextMealType) || TextUtils.isEmpty(mMealType) || (!nextMealType.equalsIgnoreCase(mMealType))) {
                        // The label is taken off the first item before the date sort and put on
                        // whichever item comes first afterwards, so the heading stays on the top
                        // row. Dates in one run share the day prefix, so the string comparison
                        // orders them by their time text.
                        String mType = listMeal.get(0).getMealType();
                        listMeal.get(0).setMealType(null);
                        Collections.sort(listMeal, new Comparator<MTCookingProduct>() {
                            @Override
                            public int compare(MTCookingProduct o1, MTCookingProduct o2) {
                                return o1.getDate().compareTo(o2.getDate());
                            }
                        });
                        listMeal.get(0).setMealType(mType);
                        products.addAll(listMeal);
                        listMeal.clear();
                    } else {
                        data.get(m + 1).setMealType(null);
                    }

                } else {
                    String mType = listMeal.get(0).getMealType();
                    listMeal.get(0).setMealType(null);
                    Collections.sort(listMeal, new Comparator<MTCookingProduct>() {
                        @Override
                        public int compare(MTCookingProduct o1, MTCookingProduct o2) {
                            return o1.getDate().compareTo(o2.getDate());
                        }
                    });
                    listMeal.get(0).setMealType(mType);
                    products.addAll(listMeal);
                    listMeal.clear();
                }

            }
        } else {
            products.addAll(data);
        }
        return listMeal;
    }

    /**
     * Bar colour resource for the current nutrient, using the same typedata numbering. The chart
     * resolves it as a colour resource. Returns 0 (drawn black) for an unknown type.
     */
    private int getCurveColor() {
        switch (typedata){
            case 0:
                return R.color.text_black;
            case 1:
                return R.color.protein_color;
            case 2:
                return R.color.carbs_color;
            case 3:
                return R.color.fat_color;
            case 4:
                return R.color.fiber_color;
            case 5:
                return R.color.sodium_color;
            default:
                return 0;
        }
    }

    private int getDataWithCurveType(ArrayList<MTCookingRecipe> recipes) {
        int date=0;
        switch (typedata){
            case 0:
                date=MTCookingRecipe.getEnergy(recipes);
                break;
            case 1:
                date=MTCookingRecipe.getProteins(recipes);
                break;
            case 2:
                date=MTCookingRecipe.getGlucids(recipes);
                break;
            case 3:
                date=MTCookingRecipe.getLipids(recipes);
                break;
            case 4:
                date=MTCookingRecipe.getFibers(recipes);
                break;
            case 5:
                date=MTCookingRecipe.getSodium(recipes);
                break;
            default:
                break;
        }
        return date;
    }

    private void showShareDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.meun_popuwindow, null);
        final PopupWindow mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView evolution = view.findViewById(R.id.menu_evolution);
        TextView share = view.findViewById(R.id.menu_share);
        TextView delete = view.findViewById(R.id.menu_delete);
        evolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mPopWindow.setContentView(view);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());


        mPopWindow.showAsDropDown(chartCommonTitle, 0, 0);
        // The window is dimmed while the popup shows and set back to fully opaque when it is
        // dismissed.
        bgAlpha(0.618f);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f);
            }
        });

    }

    /**
     * Lets the user pick a day no later than today. The choice becomes the reference timestamp at
     * the start of that day, and the current period is reloaded around it.
     */
    private void showDateDialog() {
        // The picker opens on currentYears, currentMonth - 1 and currentDay; currentMonth is
        // 1-based after getData, while the picker counts months from 0.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.MyDatePickerDialogTheme,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based; currentMonth keeps that value only until getData(true)
                // at the end of this listener sets the 1-based month again from getFirstDay.
                currentYears = year;
                currentMonth = monthOfYear;
                currentDay = dayOfMonth;
                String mmm = "";
                String ddd = "";
                // Month and day are zero-padded to two digits so the yyyyMMdd text parses; month
                // index 2 and day 5, for example, give "03" and "05".
                if(monthOfYear+1<10){
                    mmm="0"+String.valueOf(monthOfYear+1);
                }else{
                    mmm=String.valueOf(monthOfYear+1);
                }
                if(dayOfMonth<10){
                    ddd="0"+String.valueOf(dayOfMonth);
                }else{
                    ddd=String.valueOf(dayOfMonth);
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                Date da = null;
                try {
                    da = dateFormat.parse(year+mmm+ddd);
                } catch (Exception e) {
                    // If the text does not parse, the current date is used instead.
                    da = new Date();
                }

                // The English month abbreviation builds a dd-MMM-yyyy 00:00:00 string for
                // MTUtils.getTimestamp, which places the reference time at the start of the picked
                // day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
                String mon = simpleDateFormat.format(da);

                timestampNumber=(long) MTUtils.getTimestamp(ddd+"-"+mon+"-"+String.valueOf(year)+" 00:00:00");


                if (foodChartWeek.isSelected()) {
                    SimpleDateFormat sf = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
                    Calendar c = Calendar.getInstance();
                    try {
                        c.setTime(sf.parse(ddd+"-"+mon+"-"+String.valueOf(year)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Calendar counts Sunday as 1 and Saturday as 7. The mapping gives Monday 0
                    // through Saturday 5 and Sunday 6, so Wednesday (4) becomes 2.
                    int weekday= c.get(Calendar.DAY_OF_WEEK);
                    if(weekday == 1){
                        selectIndex = 6;
                    }else {
                        selectIndex = weekday - 2;
                    }
                    foodChart.setSelectIndex(selectIndex);
                    String week = MTUtils.getWeek(MTUtils.getEnglishDate(currentYears+"-"+mmm+"-"+currentDay), activity);
                    String day = MTUtils.getDateByDay(currentYears+"-"+mmm+"-"+currentDay, activity);
                    String[] split = day.split("-");
                    if (MTUtils.IsFrance(activity)) {
                        weightChartDate.setText(week + " " + split[1] + " " + split[0] + " " + split[2]);
                    }else {
                        weightChartDate.setText(week + "," + split[0] + " " + split[1] + " " + split[2]);
                    }
                }

                if (foodChartMonth.isSelected()) {
                    switch (currentMonth) {
                        case 1:
                            weightChartDate.setText(getString(R.string.January) + " " + currentYears);
                            break;
                        case 2:
                            weightChartDate.setText(getString(R.string.February) + " " + currentYears);
                            break;
                        case 3:
                            weightChartDate.setText(getString(R.string.March) + " " + currentYears);
                            break;
                        case 4:
                            weightChartDate.setText(getString(R.string.April) + " " + currentYears);
                            break;
                        case 5:
                            weightChartDate.setText(getString(R.string.May) + " " + currentYears);
                            break;
                        case 6:
                            weightChartDate.setText(getString(R.string.June) + " " + currentYears);
                            break;
                        case 7:
                            weightChartDate.setText(getString(R.string.July) + " " + currentYears);
                            break;
                        case 8:
                            weightChartDate.setText(getString(R.string.August) + " " + currentYears);
                            break;
                        case 9:
                            weightChartDate.setText(getString(R.string.September) + " " + currentYears);
                            break;
                        case 10:
                            weightChartDate.setText(getString(R.string.October) + " " + currentYears);
                            break;
                        case 11:
                            weightChartDate.setText(getString(R.string.November) + " " + currentYears);
                            break;
                        case 12:
                            weightChartDate.setText(getString(R.string.December) + " " + currentYears);
                            break;
                    }
                }
                if (foodChartYear.isSelected()) {
                    weightChartDate.setText(currentYears + "");
                }
                if(getString(R.string.tracking_nutrition_chart_curve_data_1).equals(selectString)){
                    foodText.setText(selectString+":-"+foodChart.getUnit());
                }else{
                    foodText.setText(selectString+":-"+foodChart.getUnit());
                }
                // Month and year need a fresh adapter and a visible footer spinner before paging
                // starts again.
                if (foodChartMonth.isSelected() || foodChartYear.isSelected()) {
                    initAdapter();
                    footviewProgress.setVisibility(View.VISIBLE);
                }
                getData(true);
            }
        }, currentYears, currentMonth - 1, currentDay);
        // The latest selectable moment is 86399999 ms after getTodayTimestamp, one millisecond
        // short of a day, which keeps later days out of reach.
        datePickerDialog.getDatePicker().setMaxDate(MTUtils.getTodayTimestamp() + 86399999L);
        datePickerDialog.show();
    }

    /**
     * Changes the alpha of the host activity's window; 1f is fully opaque.
     */
    private void bgAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }
    /**
     * Fills a bottom sheet with one item's name, grade, quantity and six nutrient values, each
     * with a percentage of a fixed reference amount. The sheet is kept in mPopWindow so deleteFood
     * can close it, and its delete icon leads to the confirm dialog.
     */
    private void showMealinfoPopupWindow(final MTCookingProduct mtCookingProduct) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.meal_info_popupwindow, null);
        mPopWindow=new  com.landato.wellnesscoach.view.MyBottomSheetDialog(activity,R.style.BottomSheetDialog);
        TextView mealinfo_tag= (TextView) inflate.findViewById(R.id.meal_info_tag);
        FrameLayout framelayout= (FrameLayout) inflate.findViewById(R.id.foodWeight_framelayout);
        // The weight frame, the content text and the weight row of the shared layout are hidden in
        // this sheet.
        framelayout.setVisibility(View.GONE);
        ImageView mealinfo_back= (ImageView) inflate.findViewById(R.id.meal_info_back);
        TextView mealinfo_name= (TextView) inflate.findViewById(R.id.meal_info_name);
        TextView mealinfo_content= (TextView) inflate.findViewById(R.id.meal_info_content);
        mealinfo_content.setVisibility(View.GONE);
        LinearLayout mealweight_linearlayout= (LinearLayout) inflate.findViewById(R.id.meal_weight_layout);
        mealweight_linearlayout.setVisibility(View.GONE);
        ImageView mealinfo_img= (ImageView) inflate.findViewById(R.id.meal_info_img);
        mealinfo_img.setBackgroundResource(R.drawable.delete_black);
        final ImageView mealinfo_level= (ImageView) inflate.findViewById(R.id.meal_info_level);
        final TextView mealinfo_unavailable= (TextView) inflate.findViewById(R.id.meal_info_unavailable);
        final EditText mealinfo_edit= (EditText) inflate.findViewById(R.id.meal_info_edit);
        TextView mealinfo_add_button= (TextView) inflate.findViewById(R.id.meal_info_add_buttton);
        final TextView mealinfo_value= (TextView) inflate.findViewById(R.id.meal_info_value);
        TextView mealinfo_calories_value= (TextView) inflate.findViewById(R.id.mealinfo_calories_value);
        TextView mealinfo_calories_ratio= (TextView) inflate.findViewById(R.id.mealinfo_calories_ratio);
        TextView mealinfo_proteins_value= (TextView) inflate.findViewById(R.id.mealinfo_proteins_value);
        TextView mealinfo_proteins_ratio= (TextView) inflate.findViewById(R.id.mealinfo_proteins_ratio);
        TextView mealinfo_carb_value= (TextView) inflate.findViewById(R.id.mealinfo_carb_value);
        TextView mealinfo_carb_ratio= (TextView) inflate.findViewById(R.id.mealinfo_carb_ratio);
        TextView mealinfo_fats_value= (TextView) inflate.findViewById(R.id.mealinfo_fats_value);
        TextView mealinfo_fats_ratio= (TextView) inflate.findViewById(R.id.mealinfo_fats_ratio);
        TextView mealinfo_fiber_value= (TextView) inflate.findViewById(R.id.mealinfo_fiber_value);
        TextView mealinfo_fiber_ratio= (TextView) inflate.findViewById(R.id.mealinfo_fiber_ratio);
        TextView mealinfo_sodium_value= (TextView) inflate.findViewById(R.id.mealinfo_sodium_value);
        TextView mealinfo_sodium_ratio= (TextView) inflate.findViewById(R.id.mealinfo_sodium_ratio);
        // The quantity field is disabled, so the watcher below only reacts to text set from code.
        mealinfo_edit.setEnabled(false);
        mealinfo_edit.setClickable(false);
        mealinfo_edit.setFocusable(false);
        mealinfo_back.setVisibility(View.VISIBLE);

        mealinfo_name.setText(mtCookingProduct.getName());
        if (mtCookingProduct.getGrades() == null || "".equals(mtCookingProduct.getGrades())) {
            mealinfo_level.setImageResource(R.drawable.nutriscore);
            mealinfo_unavailable.setVisibility(View.VISIBLE);
        } else if ("a".equals(mtCookingProduct.getGrades())) {
            ((ImageView) mealinfo_level).setImageResource(R.drawable.nutriscore_a);
        } else if ("b".equals(mtCookingProduct.getGrades())) {
            ((ImageView) mealinfo_level).setImageResource(R.drawable.nutriscore_b);
        } else if ("c".equals(mtCookingProduct.getGrades())) {
            ((ImageView) mealinfo_level).setImageResource(R.drawable.nutriscore_c);
        } else if ("d".equals(mtCookingProduct.getGrades())) {
            ((ImageView) mealinfo_level).setImageResource(R.drawable.nutriscore_d);
        } else if ("e".equals(mtCookingProduct.getGrades())) {
            ((ImageView) mealinfo_level).setImageResource(R.drawable.nutriscore_e);
        }
        mealinfo_edit.setText(mtCookingProduct.getQuantity()+"");
        mealinfo_value.setText(getString(R.string.add_nutrition_food_subtitle_refval)+" " + (int)mtCookingProduct.getQuantity()+ " g");
        // Each percentage divides by a fixed reference (2000 energy, 50 protein, 270 carbs, 70
        // fat, 25 fiber, 2.4 sodium), multiplies by 100 and truncates. 500 calories give 500 /
        // 2000 * 100 = 25%, and a value of 0 or less shows 0%. Values are formatted with one
        // decimal in the default locale.
        if(mtCookingProduct.getCalories()>0) {
            mealinfo_calories_ratio.setText((int) (mtCookingProduct.getCalories() / 2000d * 100) + "%");
            mealinfo_calories_value.setText(String.format("%.1f", mtCookingProduct.getCalories()) + getString(R.string.onboarding_profile_nutrition_target_unit));
        }else{
            mealinfo_calories_ratio.setText("0%");
            mealinfo_calories_value.setText("0"+getString(R.string.onboarding_profile_nutrition_target_unit));
        }
        if(mtCookingProduct.getProtein()>0) {
            mealinfo_proteins_ratio.setText((int) (mtCookingProduct.getProtein() / 50d * 100) + "%");
            mealinfo_proteins_value.setText(String.format("%.1f", mtCookingProduct.getProtein()) + "g");
        }else{
            mealinfo_proteins_ratio.setText("0%");
            mealinfo_proteins_value.setText("0g");
        }
        if(mtCookingProduct.getCarbohydrate()>0) {
            mealinfo_carb_ratio.setText((int) (mtCookingProduct.getCarbohydrate() / 270d * 100) + "%");
            mealinfo_carb_value.setText(String.format("%.1f", mtCookingProduct.getCarbohydrate()) + "g");
        }else{
            mealinfo_carb_ratio.setText("0%");
            mealinfo_carb_value.setText("0g");
        }
        if(mtCookingProduct.getLipid()>0) {
            mealinfo_fats_ratio.setText((int) (mtCookingProduct.getLipid() / 70d * 100) + "%");
            mealinfo_fats_value.setText(String.format("%.1f", mtCookingProduct.getLipid()) + "g");
        }else{
            mealinfo_fats_ratio.setText("0%");
            mealinfo_fats_value.setText("0g");
        }
        if(mtCookingProduct.getFiber()>0) {
            mealinfo_fiber_ratio.setText((int) (mtCookingProduct.getFiber() / 25d * 100) + "%");
            mealinfo_fiber_value.setText(String.format("%.1f", mtCookingProduct.getFiber()) + "g");
        }else{
            mealinfo_fiber_ratio.setText("0%");
            mealinfo_fiber_value.setText("0g");
        }
        if(mtCookingProduct.getSodium()>0) {
            // Sodium is shown in g against 2.4, so 1.2 g gives 1.2 / 2.4 * 100 = 50%.
            mealinfo_sodium_ratio.setText((int) (mtCookingProduct.getSodium() / 2.4d * 100) + "%");
            mealinfo_sodium_value.setText(String.format("%.1f", mtCookingProduct.getSodium()) + "g");
        }else{
            mealinfo_sodium_ratio.setText("0%");
            mealinfo_sodium_value.setText("0g");
        }
        mealinfo_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the reference line in step with the quantity text, showing 0 g when the text
            // is empty.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0) {
                    mealinfo_value.setText(getString(R.string.add_nutrition_food_subtitle_refval)+s.toString() + " g");
                }else {
                    mealinfo_value.setText(getString(R.string.add_nutrition_food_subtitle_refval)+" 0 g");
                }
            }
        });
        mealinfo_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mealinfo_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPopWindow!=null && mPopWindow.isShowing()){
                    mPopWindow.dismiss();
                }
            }
        });
        // The item is stored in mCookingProduct because the reused confirm dialog's listeners read
        // it from that field.
        mealinfo_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCookingProduct=mtCookingProduct;
                showDelectDialog();

            }
        });
        mPopWindow.setContentView(inflate);
        mPopWindow.show();
    }
    //delete  food
    private void showDelectDialog(){
        // A new Builder is made on each call, but only the first one becomes the dialog; later
        // calls reuse that dialog with its first listeners, which act on mCookingProduct.
        // setCancelable(false) leaves the two buttons as the only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.tracking_nutrition_chart_meal_delete);
        builder.setPositiveButton(R.string.header_pending_delete_ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFood();
                deleteDatadialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.header_pending_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDatadialog.dismiss();
            }
        });
        if(deleteDatadialog==null) {
            deleteDatadialog = builder.create();
        }
        deleteDatadialog.show();
        deleteDatadialog.setCancelable(false);
    }
    /**
     * Returns at once without network. It sends the token, the item id and the member id; on a
     * "Token expired" reply it opens login and hides this fragment. On any other reply it closes
     * the sheet, deletes the record locally, reloads and then refreshes the dashboard's food
     * views; a failure only hides the progress indicator.
     */
    private void deleteFood() {
        if (!activity.getNetWork()) {
            return;
        }
        activity.showProgress();
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", activity.mtUser.getToken());
        param.put("id", mCookingProduct.getId());
        param.put("memberId", activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteRecipe, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onFailure(Exception e) {
                activity.hideProgress();
            }


            @Override
            public void onSuccess(String data) {
                // Any reply other than the exact text "Token expired" is handled as a successful
                // delete.
                if (data.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(FoodMealChartFragment.this);
                } else {
                    activity.hideProgress();
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    }
                    MTCookingRecipe deleteRecipe=new MTCookingRecipe();
                    // The local delete uses the item's id as the recipe id; items without an id of
                    // their own were given the recipe's id in sortQueryData.
                    deleteRecipe.setId(mCookingProduct.getId());
                    MTCookingDAO.deleteRecipe(activity,deleteRecipe);
                    getData(true);

                    // The dashboard refresh is posted on the list view to run after 100 ms, and
                    // each dashboard part is refreshed only when it is non-null and attached.
                    foodChartList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.dashboardFragment!=null&&activity.dashboardFragment.isAdded()) {
                                if (activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment!=null&&activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment.isAdded()) {
                                    activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment.relodeView();
                                }
                                if (activity.dashboardFragment.checkUpFragment!=null && activity.dashboardFragment.checkUpFragment.isAdded()) {
                                    activity.dashboardFragment.checkUpFragment.setFoodData();
                                }
                            }
                        }
                    }, 100);
                }
            }
        }, param);
    }
}
