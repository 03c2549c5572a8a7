/*
 * Shows one nutrient of the signed-in user's food log as a histogram over a day, week, month or
 * year, with that span's logged food items listed below it. Setup binds the views, wires the
 * listeners, restores the chosen nutrient from shared preferences and sets the header date, then
 * calls getData. Every navigation path (arrows, period buttons, date picker, nutrient filter,
 * deletion) first changes the shared state periodString, timestampNumber or typedata and then
 * calls getData. getData reloads both the list and the chart from MTCookingDAO. Tapping a food
 * opens a read-only detail sheet whose delete icon asks for confirmation and posts the deletion to
 * the server; only on success is the recipe removed locally and everything refreshed.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTCookingProduct;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.HistogramView;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * initAllMembersView needs mRootView to be inflated already, because initView looks up every field
 * view in it.
 */
public class FoodChartFragment extends BaseFragment {
    LinearLayout foodChartLayout;//layout
    ArcHeaderView headerArcview;//头部
    TextView chartCommonBack;//返回按钮
    TextView chartCommonTitle;//标题
    BadgeView chartCommonMenu;//右上角图标
    TextView foodChartSelector;//选择框
    TextView weightChartDate;//选择时间 周 月
    TextView foodPoint;//圆点颜色
    TextView foodText;//显示筛选标题
    ImageView foodChartLeft;//左边点击按钮
    ImageView foodChartRight;//右边点击按钮
    HistogramView foodChart;//直方图
    TextView foodChartDay;//天按钮
    TextView foodChartWeek;//周按钮
    TextView foodChartMonth;//月按钮
    TextView foodChartYear;//年按钮
    RecyclerView foodChartList;//食物列表
    private AlertDialog deleteDatadialog;//删除窗口
    /**
     * Bar index passed to foodChart.setSelectIndex after a date pick: a Monday-first weekday in
     * week mode, the day minus one in month mode, and the zero-based month in year mode.
     */
    int selectIndex;//选中天 周 月
    /**
     * Latest chart result. getData replaces it before passing it to foodChart.setResult, so the
     * bar index the select listener receives refers to entries of this same result.
     */
    MTDatasForGraphResult datasForGraphResult;
    BaseRecyclerAdapter adapter;
    /**
     * Food items for the current span. getData clears and refills this list and then notifies the
     * list adapter.
     */
    List<MTCookingProduct> products;
    /**
     * Today's date as dd-MMM-yyyy, computed once in setup; list rows whose date contains it are
     * labelled as today.
     */
    String nowDay;
    MainActivity activity;
    /**
     * Meal detail sheet that is open, kept so that its back button and a successful delete can
     * dismiss it.
     */
    MyBottomSheetDialog mPopWindow;
    /**
     * Product chosen for deletion. It is set when the sheet's delete icon is tapped and read by
     * deleteFood and by its success callback.
     */
    MTCookingProduct mCookingProduct;
    /*Day(按天) Week（按周）Month（按月） Year（按年）*/
    private String periodString="Day";
    /**
     * Reference moment for the shown span, in milliseconds. Zero means no date has been set yet,
     * and setup then replaces it with the current time.
     */
    private long timestampNumber=0;//当前时间戳
    /**
     * Display name of the chosen nutrient. The filter dialog compares it against the six curve
     * strings to choose typedata and the chart unit.
     */
    private String selectString;//选择内容
    /**
     * Color resource id of the checked row in the filter dialog; the dot and the bars take this
     * color when that dialog closes.
     */
    private int selectColor;//圆点颜色
    /*0.能量 1.蛋白质 2.碳水化合物（糖）3.脂肪 4.纤维 5.钠（数据类型）*/
    private int typedata=0;//筛选饮食项
    /**
     * Date the picker opens on. getData fills it from the chart's start date with a one-based
     * month, while onDateSet stores the picker's zero-based month and raises monthFromPicker.
     */
    int currentYears;
    int currentMonth;
    int currentDay;
    private boolean monthFromPicker;//currentMonth仍为0开始
    @Override
    public int getContentViewId() {
        return R.layout.fragment_food_chart;
    }
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views are looked up before listeners are attached. The listeners read activity only when
        // clicked, so activity may be assigned after initEvent.
        initView();
        initEvent();
        activity=(MainActivity)getActivity();
        setStatusBarHeight(true);
        chartCommonTitle.setText(R.string.tracking_nutrition_chart_title);
        chartCommonBack.setBackgroundResource(R.drawable.back_white_icon);
        chartCommonBack.setAlpha(1);
        chartCommonMenu.setIconSrc(R.drawable.calendar_icon);
        // Restores the nutrient last saved by the filter dialog, under a key made of the user's
        // mail plus SelectFood, so each account keeps its own choice. The switch below maps 0 to 5
        // onto the unit, bar color, dot color and label.
        typedata= MTUtils.getSharedPreferenceValueInt(activity,activity.mtUser.getMail()+"SelectFood");
        // The cast requires foodPoint's background to be a GradientDrawable; recoloring it changes
        // the dot shown beside the nutrient label.
        GradientDrawable foodPointDrawable = (GradientDrawable) foodPoint.getBackground();
        switch (typedata){
            case 0://能量
                foodChart.setUnit(getString(R.string.kcal));
                foodChart.setRecColor(getResources().getColor(R.color.text_black));
                foodPointDrawable.setColor(getResources().getColor(R.color.text_black));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_1);
                break;
            case 1://蛋白质
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.protein_color));
                foodPointDrawable.setColor(getResources().getColor(R.color.protein_color));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_2);
                break;
            case 2://碳水化合物（糖）
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.carbs_color));
                foodPointDrawable.setColor(getResources().getColor(R.color.carbs_color));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_3);
                break;
            case 3://脂肪
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.fat_color));
                foodPointDrawable.setColor(getResources().getColor(R.color.fat_color));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_4);
                break;
            case 4://纤维
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.fiber_color));
                foodPointDrawable.setColor(getResources().getColor(R.color.fiber_color));
                // Case 4 uses curve string 6 and case 5 uses curve string 5, which matches how the
                // filter dialog maps those strings back to typedata.
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_6);
                break;
            case 5://钠
                foodChart.setUnit(getString(R.string.g));
                foodChart.setRecColor(getResources().getColor(R.color.sodium_color));
                foodPointDrawable.setColor(getResources().getColor(R.color.sodium_color));
                selectString=getString(R.string.tracking_nutrition_chart_curve_data_5);
                break;
        }
        foodText.setText(selectString);
        //默认按天
        foodChartDay.setSelected(true);
        //获取传递过来的日期
        if (getArguments() != null){
            // SHAREDAY must begin with a dd-MMM-yyyy date. The full string gives the timestamp, and
            // the first 11 characters give the header text.
            String time2=getArguments().getString("SHAREDAY");
            timestampNumber=(long) MTUtils.getTimestamp(time2);
            time2=time2.substring(0, 11);
            time2=time2.trim();
            // The date part splits into dd, MMM and yyyy, so the header reads as the weekday from
            // MTUtils.getWeek, a comma, and then those three parts joined by spaces.
            String week= MTUtils.getWeek(time2,activity);
            String[] ymd = time2.split("-");
            weightChartDate.setText(week+","+ymd[0]+" "+ymd[1]+" "+ymd[2]);
        }
        //当前时间戳
        if (timestampNumber==0){
            timestampNumber=System.currentTimeMillis();
            Date today = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH); // 取得星期几
            SimpleDateFormat formatterDate = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH); // 取得当前日期
            weightChartDate.setText(formatter.format(today)+","+formatterDate.format(today));
        }
        foodChart.setFood(true);
        //饮食实体集合
        foodChartList.setLayoutManager(new LinearLayoutManager(getContext()));
        products=new ArrayList<>();
        Date today = new Date();
        // The English month abbreviation has to match the form used in product dates, because
        // convert finds today's items with a contains check against nowDay.
        SimpleDateFormat formatterDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH); // 取得当前日期
        nowDay=formatterDate.format(today);
        // Binds one MTCookingProduct per row: its name, a relative time label, a day separator or
        // spacer, and the grade badge.
        adapter= new BaseRecyclerAdapter<MTCookingProduct>(getActivity(), products, R.layout.meals_item) {
            @Override
            protected void convert(BaseViewHolder helper, final MTCookingProduct item) {
                helper.setText(R.id.meals_item_name, item.getName());
                // Keeps only the first 17 characters; for a dd-MMM-yyyy HH:mm:ss value this drops
                // the seconds. The product's own date is rewritten, so every later use sees the
                // short form.
                if (item.getDate()!=null&&item.getDate().length()>=17){
                    item.setDate(item.getDate().substring(0,17));
                }
                // Today example: dd-MMM-yyyy HH:mm becomes dd-MMM-yyyy,HH:mm, and the date part is
                // then replaced by the localized today label, giving <today label>,HH:mm.
                if (item.getDate().contains(nowDay)){
                    String replace = item.getDate().replace(" ", ",");
                    helper.setText(R.id.meals_item_time,replace.replace(nowDay,getResources().getString(R.string.tracking_nutrition_chart_meals_today)));
                }else if (MTUtils.getFormatDate(item.getDate()+":00").equals(MTUtils.getYesterday().trim())){
                    helper.setText(R.id.meals_item_time,getResources().getString(R.string.tracking_nutrition_chart_meals_yesterday)+","+item.getDate().substring(12).trim());
                }else{
                    // Older items show the full date and the time joined by a comma.
                    helper.setText(R.id.meals_item_time, item.getDate().replace(" ",","));
                }

                // getData sets hadOther on the last item of each day. Such rows show the empty
                // spacer instead of the separator line, which visually groups the list by day.
                helper.setVisible(R.id.meals_item_empty,item.isHadOther());
                helper.setVisible(R.id.meals_item_line,!item.isHadOther());
                final ImageView img = (ImageView) helper.getView(R.id.meals_item_level);
                // Reset on every bind because row views are recycled; a row reused from an
                // ungraded item would otherwise keep the unavailable note.
                helper.setVisible(R.id.meal_info_unavailable , false);
                // A null or empty grade shows the neutral badge plus the unavailable note; the
                // letters a to e each select their own badge.
                if (item.getGrades()==null||"".equals(item.getGrades())){
                    img.setImageResource(R.drawable.nutriscore);
                    helper.setVisible(R.id.meal_info_unavailable, true);
                }else if ("a".equals(item.getGrades())){
                    img.setImageResource(R.drawable.nutriscore_a);
                }else if ("b".equals(item.getGrades())){
                    img.setImageResource(R.drawable.nutriscore_b);
                }else if ("c".equals(item.getGrades())){
                    img.setImageResource(R.drawable.nutriscore_c);
                }else if ("d".equals(item.getGrades())){
                    img.setImageResource(R.drawable.nutriscore_d);
                }else if ("e".equals(item.getGrades())){
                    img.setImageResource(R.drawable.nutriscore_e);
                }
                // Tapping anywhere on the row opens the detail sheet for this product.
                helper.setOnClickListener(R.id.meals_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMealinfoPopupWindow(item);

                    }
                });
            }
        };
        adapter.openLoadAnimation(false);
        foodChartList.setAdapter(adapter);
        // The first load runs before the select listener is attached. That listener reads
        // datasForGraphResult, which this call has just filled.
        getData();
        // The histogram calls this with the tapped bar index. It moves the header to that bar's
        // date and shows the bar's value in the nutrient label.
        foodChart.setmOnSelectListener(new HistogramView.onSelectListener() {
            @Override
            public void onSelect(int selectDay) {
                MTDataForGraph mtDataForGraph = null;

                // The tapped index is used directly into datas, so it relies on the chart having
                // received this same result from getData.
                if (datasForGraphResult.getDatas().size()>0){
                    mtDataForGraph =datasForGraphResult.getDatas().get(selectDay);
                }
                if (mtDataForGraph!=null&&mtDataForGraph.getDate()!=null){
                    // Three date shapes are handled. With a space, the part before it is the day.
                    // A value longer than eight characters is a whole day string. Anything shorter
                    // is a year-month value, shown as the month name and the year.
                    if (mtDataForGraph.getDate().contains(" ")){
                        Integer.valueOf(mtDataForGraph.getDate().split(" ")[1]);
                        String date=mtDataForGraph.getDate().split(" ")[0];
                        String week= MTUtils.getWeek(MTUtils.getEnglishDate(date),activity);
                        String[] ymd = MTUtils.getDateByDay(date,activity).split("-");
                        // The French layout puts the second part from MTUtils.getDateByDay first
                        // and has no comma; other locales show weekday,first second third.
                        if (MTUtils.IsFrance(activity)){
                            weightChartDate.setText(week+" "+ymd[1]+" "+ymd[0]+" "+ymd[2]);

                        }else{
                            weightChartDate.setText(week+","+ymd[0]+" "+ymd[1]+" "+ymd[2]);
                        }
                    }else if (mtDataForGraph.getDate().length()>8){
                        String week= MTUtils.getWeek(MTUtils.getEnglishDate(mtDataForGraph.getDate()),activity);
                        String[] ymd = MTUtils.getDateByDay(mtDataForGraph.getDate(),activity).split("-");
                        if (MTUtils.IsFrance(activity)){
                            weightChartDate.setText(week+" "+ymd[1]+" "+ymd[0]+" "+ymd[2]);
                        }else{
                            weightChartDate.setText(week+","+ymd[0]+" "+ymd[1]+" "+ymd[2]);
                        }
                    }else{
                        // Short values are split on '-'. The last part is read as a month number
                        // and the first as the year; a number outside 1 to 12 leaves the header
                        // unchanged.
                        String[] ymd = mtDataForGraph.getDate().split("-");
                        if (ymd!=null){
                            switch (Integer.valueOf(ymd[ymd.length-1])){
                                case 1:
                                    weightChartDate.setText(getString(R.string.January)+" "+ymd[0]);
                                    break;
                                case 2:
                                    weightChartDate.setText(getString(R.string.February)+" "+ymd[0]);
                                    break;
                                case 3:
                                    weightChartDate.setText(getString(R.string.March)+" "+ymd[0]);
                                    break;
                                case 4:
                                    weightChartDate.setText(getString(R.string.April)+" "+ymd[0]);
                                    break;
                                case 5:
                                    weightChartDate.setText(getString(R.string.May)+" "+ymd[0]);
                                    break;
                                case 6:
                                    weightChartDate.setText(getString(R.string.June)+" "+ymd[0]);
                                    break;
                                case 7:
                                    weightChartDate.setText(getString(R.string.July)+" "+ymd[0]);
                                    break;
                                case 8:
                                    weightChartDate.setText(getString(R.string.August)+" "+ymd[0]);
                                    break;
                                case 9:
                                    weightChartDate.setText(getString(R.string.September)+" "+ymd[0]);
                                    break;
                                case 10:
                                    weightChartDate.setText(getString(R.string.October)+" "+ymd[0]);
                                    break;
                                case 11:
                                    weightChartDate.setText(getString(R.string.November)+" "+ymd[0]);
                                    break;
                                case 12:
                                    weightChartDate.setText(getString(R.string.December)+" "+ymd[0]);
                                    break;
                            }
                        }
                    }
                }
                // Energy is shown as a whole number by truncation (512.8 becomes 512), other
                // nutrients with one decimal. String.format here uses the default locale, so the
                // decimal separator follows the device.
                if (getString(R.string.tracking_nutrition_chart_curve_data_1).equals(selectString)){
                    foodText.setText(selectString+":"+(int)mtDataForGraph.getValue1()+foodChart.getUnit());
                }else{
                    foodText.setText(selectString+":"+String.format("%.1f",mtDataForGraph.getValue1())+foodChart.getUnit());
                }

            }
        });
    }

    /**
     * Each period button sets periodString, leaves exactly one of the four buttons selected and
     * reloads. The current timestampNumber is kept, so the new period is queried for the same
     * moment.
     */
    private void initEvent() {
        //返回按钮点击
        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一页
                activity.backFragment();

            }
        });
        //时间选择按钮点击
        chartCommonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示时间选择
                showDateDialog();
            }
        });
        //左按钮点击
        foodChartLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求数据
                timestampNumber=MTUtils.timestampForPeriod(timestampNumber,periodString,-1);
                getData();

            }
        });
        //右按钮点击
        foodChartRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求数据
                timestampNumber=MTUtils.timestampForPeriod(timestampNumber,periodString,1);
                getData();
            }
        });
        //筛选按钮点击
        foodChartSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //筛选项
                selectString=foodText.getText().toString().split(":")[0];
                showfilterDialog();
            }
        });
        /*按天*/
        foodChartDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求数据
                periodString="Day";
                foodChartDay.setSelected(true);
                foodChartWeek.setSelected(false);
                foodChartMonth.setSelected(false);
                foodChartYear.setSelected(false);
                getData();
            }
        });
        /*按周*/
        foodChartWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求数据
                periodString="Week";
                foodChartDay.setSelected(false);
                foodChartWeek.setSelected(true);
                foodChartMonth.setSelected(false);
                foodChartYear.setSelected(false);
                getData();

            }
        });
        /*按月*/
        foodChartMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求数据
                periodString="Month";
                foodChartDay.setSelected(false);
                foodChartWeek.setSelected(false);
                foodChartMonth.setSelected(true);
                foodChartYear.setSelected(false);
                getData();
            }
        });
        /*按年*/
        foodChartYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求数据
                periodString="Year";
                foodChartDay.setSelected(false);
                foodChartWeek.setSelected(false);
                foodChartMonth.setSelected(false);
                foodChartYear.setSelected(true);
                getData();
            }
        });
    }

    /**
     * The casts require the layout's views to have these types.
     */
    private void initView() {
        foodChartLayout = (LinearLayout) mRootView.findViewById(R.id.food_chart_layout);
        headerArcview = (ArcHeaderView) mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = (TextView) mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = (TextView) mRootView.findViewById(R.id.chart_common_title);
        chartCommonMenu = (BadgeView) mRootView.findViewById(R.id.chart_common_menu);
        foodChartSelector = (TextView) mRootView.findViewById(R.id.food_chart_selector);
        weightChartDate = (TextView) mRootView.findViewById(R.id.weight_chart_date);
        foodPoint = (TextView) mRootView.findViewById(R.id.food_point);
        foodText = (TextView) mRootView.findViewById(R.id.food_text);
        foodChartLeft = (ImageView) mRootView.findViewById(R.id.food_chart_left);
        foodChartRight = (ImageView) mRootView.findViewById(R.id.food_chart_right);
        foodChart = (HistogramView) mRootView.findViewById(R.id.food_chart);
        foodChartDay = (TextView) mRootView.findViewById(R.id.food_chart_day);
        foodChartWeek = (TextView) mRootView.findViewById(R.id.food_chart_week);
        foodChartMonth = (TextView) mRootView.findViewById(R.id.food_chart_month);
        foodChartYear = (TextView) mRootView.findViewById(R.id.food_chart_year);
        foodChartList = (RecyclerView) mRootView.findViewById(R.id.food_chart_list);
    }
/*获取数据*/
    private void getData(){
        //饮食数据
        ArrayList<MTCookingRecipe> recipes=MTCookingDAO.getRecipesForUserByTime(activity,activity.mtUser,periodString,timestampNumber);
        // getData reloads the list and the chart for the current periodString, timestampNumber and
        // typedata. Clearing first means an empty or null recipe query leaves the list empty
        // instead of showing the previous span.
        if (products!=null)products.clear();
        if (recipes != null && recipes.size() > 0) {
            if (recipes != null && recipes.size() > 0) {
                // Each product takes the recipe's date, and also the recipe's id when it has none
                // of its own. Row labels and deletion, which sends the product id, therefore still
                // work for products stored without an id.
                for (MTCookingRecipe mtCookingRecipe: recipes) {
                    ArrayList<MTCookingProduct> CookingProduct=mtCookingRecipe.getProducts();
                    for (MTCookingProduct product:CookingProduct){
                        if (product.getId()==null||"".equals(product.getId())) product.setId(mtCookingRecipe.getId());
                        product.setDate(mtCookingRecipe.getDate());
                    }
                    products.addAll(CookingProduct);
                }
            }
        }
        //图表数据
        datasForGraphResult=MTCookingDAO.getRecipesForChartWithIdUser(activity,typedata,activity.mtUser,periodString,timestampNumber);
        // A null result skips the header and axis updates, but it is still passed to
        // foodChart.setResult below.
        if (datasForGraphResult!=null) {
            // The start date string is split as day/month/year. When data is present, it becomes
            // the picker's default date with a one-based month.
            String[] strings = datasForGraphResult.getStartDateString().split("/");
            if (strings != null && strings.length == 3 && datasForGraphResult.getDatas() != null && datasForGraphResult.getDatas().size() > 0) {
                currentYears = Integer.valueOf(strings[2]);
                currentMonth = Integer.valueOf(strings[1]);
                currentDay = Integer.valueOf(strings[0]);
            } else {
                // With no data the start date is not copied, so a month left zero-based by
                // onDateSet is raised by one here. Picking March stores 2, this makes it 3, and
                // the next picker opens at 3 - 1 = 2, which is March again.
                if (monthFromPicker) currentMonth = currentMonth + 1;
            }
            // Cleared on every non-null result, so the +1 above is applied at most once per pick.
            monthFromPicker = false;
            if (datasForGraphResult.getDatas() != null && datasForGraphResult.getDatas().size() > 0) {
                for (MTDataForGraph m : datasForGraphResult.getDatas()) {
                }
                //设置Y显示
                int max = 0;
                // Y-axis scale: the top label is the largest value divided by 0.67, so that value
                // lands near two thirds of the top. The result is rounded to hundreds, with a
                // floor of 100.
                for (MTDataForGraph mtDataForGraph : datasForGraphResult.getDatas()) {
                    if (mtDataForGraph.getValue1() > max) {
                        // Values are truncated to int, so a largest value below 1 leaves max at 0
                        // and the scale at 100.
                        max = (int) mtDataForGraph.getValue1();
                    }
                }
                int tmpMax = (int) (max / 0.67);

                // Rounding goes up only when the remainder is above 33. For example, max 150 gives
                // 223, remainder 23, top 200; max 170 gives 253, remainder 53, top 300; max 50
                // gives 74, which is below 100, so the top is 100.
                if (tmpMax >= 100) {
                    if (tmpMax % 100 > 33) {
                        tmpMax = 100 * (tmpMax / 100 + 1);
                    } else {
                        tmpMax = 100 * (tmpMax / 100);
                    }
                } else {
                    tmpMax = 100;
                }

                // 总共显示11条Y坐标
                String[] yText = new String[11];
                // Eleven labels in ten equal steps from the top down to zero. A top of 300 gives a
                // step of 30 and the labels 300, 270, … 0; the step divides exactly because the
                // top is always a multiple of 100.
                int difference = tmpMax / 10;
                for (int i = 0; i <= 10; i++) {
                    yText[i] = (tmpMax - (difference * i)) + "";
                }
                this.foodChart.setmText_Y(yText);
            } else {
                // With no bars the header shows the span's start instead. In year mode that is the
                // month name and year; otherwise the start day is rebuilt and shown with its
                // weekday.
                String[] strings1 = datasForGraphResult.getStartDateString().split("/");
                if (foodChartYear.isSelected()) {
                    switch (Integer.valueOf(strings1[1])) {
                        case 1:
                            weightChartDate.setText(getString(R.string.January) + " " + strings1[2]);
                            break;
                        case 2:
                            weightChartDate.setText(getString(R.string.February) + " " + strings1[2]);
                            break;
                        case 3:
                            weightChartDate.setText(getString(R.string.March) + " " + strings1[2]);
                            break;
                        case 4:
                            weightChartDate.setText(getString(R.string.April) + " " + strings1[2]);
                            break;
                        case 5:
                            weightChartDate.setText(getString(R.string.May) + " " + strings1[2]);
                            break;
                        case 6:
                            weightChartDate.setText(getString(R.string.June) + " " + strings1[2]);
                            break;
                        case 7:
                            weightChartDate.setText(getString(R.string.July) + " " + strings1[2]);
                            break;
                        case 8:
                            weightChartDate.setText(getString(R.string.August) + " " + strings1[2]);
                            break;
                        case 9:
                            weightChartDate.setText(getString(R.string.September) + " " + strings1[2]);
                            break;
                        case 10:
                            weightChartDate.setText(getString(R.string.October) + " " + strings1[2]);
                            break;
                        case 11:
                            weightChartDate.setText(getString(R.string.November) + " " + strings1[2]);
                            break;
                        case 12:
                            weightChartDate.setText(getString(R.string.December) + " " + strings1[2]);
                            break;
                    }
                } else {
                    // Reorders the day/month/year parts into year-month-day order for
                    // MTUtils.getEnglishDate and MTUtils.getDateByDay.
                    String date = strings1[2] + "-" + strings1[1] + "-" + strings1[0];
                    String week = MTUtils.getWeek(MTUtils.getEnglishDate(date), activity);
                    String[] ymd = MTUtils.getDateByDay(date, activity).split("-");
                    if (MTUtils.IsFrance(activity)) {
                        weightChartDate.setText(week + " " + ymd[1] + " " + ymd[0] + " " + ymd[2]);
                    } else {
                        weightChartDate.setText(week + "," + ymd[0] + " " + ymd[1] + " " + ymd[2]);
                    }
                }
                // There is no value to show, so the label keeps the nutrient name with '-' and the
                // unit.
                foodText.setText(selectString + ":" + "-" + foodChart.getUnit());
            }
        }
        // The chart receives the result even when it is null or has no data.
        foodChart.setResult(datasForGraphResult);

        // Item i is flagged when its date does not start with the next item's first 11 characters,
        // its dd-MMM-yyyy part. Each flagged row is then the last of its day, and the final item
        // is never flagged.
        if (products!=null){
            if (products.size()>1){
                for (int i = 0; i < products.size()-1; i++) {
                    String substring = products.get(i + 1).getDate().substring(0, 11);
                    if (!products.get(i).getDate().startsWith(substring)){
                        products.get(i).setHadOther(true);
                    }

                }
            }
            // The adapter is notified only after the flags are set, so rows bind with the final
            // grouping.
            adapter.notifyDataSetChanged();
        }
    }
    /*显示筛选弹窗*/
    private void showfilterDialog() {
        // Builds a bottom sheet that lists the six nutrients with colored dots and puts a check
        // mark on the one matching selectString. The choice is applied only when the sheet is
        // dismissed.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        BottomSheetDialog dialog = new MyBottomSheetDialog(activity,R.style.BottomSheetDialog);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are raw pixel values, not dp.
        lp.rightMargin = 46;
        lp.leftMargin = 17;
        lp.bottomMargin = 50;
        lp.topMargin = 16;
        RecyclerView alarm_popu_list = (RecyclerView) dialogView.findViewById(R.id.alarm_popu_list);
        alarm_popu_list.setLayoutParams(lp);
        alarm_popu_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        TextView alarm_popu_title = (TextView) dialogView.findViewById(R.id.alarm_popu_title);
        alarm_popu_title.setVisibility(View.VISIBLE);
        alarm_popu_title.setText(R.string.tracking_nutrition_chart_curve_title);
        // Each row map holds a color resource id under color and a string resource id under
        // content. Sodium is listed before fiber here, while typedata numbers fiber 4 and sodium
        // 5.
        List<Map<String,Object>> data = new ArrayList<>();
        Map<String,Object> map =new HashMap<>();
        map.put("color",R.color.text_black);
        map.put("content",R.string.tracking_nutrition_chart_curve_data_1);
        data.add(map);
        Map<String,Object> map2 =new HashMap<>();
        map2.put("color",R.color.protein_color);
        map2.put("content",R.string.tracking_nutrition_chart_curve_data_2);
        data.add(map2);
        Map<String,Object> map3 =new HashMap<>();
        map3.put("color",R.color.carbs_color);
        map3.put("content",R.string.tracking_nutrition_chart_curve_data_3);
        data.add(map3);
        Map<String,Object> map4 =new HashMap<>();
        map4.put("color",R.color.fat_color);
        map4.put("content",R.string.tracking_nutrition_chart_curve_data_4);
        data.add(map4);
        Map<String,Object> map5 =new HashMap<>();
        map5.put("color",R.color.sodium_color);//5.钠1.蛋白质2.碳水化合物（糖）3.脂肪4纤维
        map5.put("content",R.string.tracking_nutrition_chart_curve_data_5);
        data.add(map5);
        Map<String,Object> map6 =new HashMap<>();
        map6.put("color",R.color.fiber_color);//5.钠1.蛋白质2.碳水化合物（糖）3.脂肪4纤维
        map6.put("content",R.string.tracking_nutrition_chart_curve_data_6);
        data.add(map6);
        BaseRecyclerAdapter alarm_list_adapter = new BaseRecyclerAdapter<Map<String,Object>>(getActivity(),data,R.layout.blood_curves_item){
            @Override
            protected void convert(BaseViewHolder helper, final Map<String,Object> item) {
                TextView point = (TextView) helper.getView(R.id.curves_point);
                GradientDrawable drawable = (GradientDrawable) point.getBackground();
                drawable.setColor(getResources().getColor((Integer) item.get("color")));
                ((TextView) helper.getView(R.id.curves_content)).setText((int)item.get("content"));
                ((CheckBox) helper.getView(R.id.curves_check)).setVisibility(View.GONE);
                ImageView img  = (ImageView) helper.getView(R.id.curves_check_img);
                img.setVisibility(View.VISIBLE);
                // Binding the checked row also records its color in selectColor, so after a rebind
                // the field holds the color of the row that was bound as checked.
                if (selectString.equals(getString((int)item.get("content")))){
                    img.setImageResource(R.drawable.checked);
                    selectColor=(int) item.get("color");
                }else{
                    img.setImageResource(R.drawable.uncheck);
                }
                helper.setOnClickListener(R.id.curves_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping another row only changes selectString and rebinds the rows,
                        // which moves the check mark and updates selectColor; nothing reloads
                        // until the sheet closes.
                        if (!selectString.equals(getString((int)item.get("content")))){
                            selectString=getString((int)item.get("content"));
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        alarm_list_adapter.openLoadAnimation(false);
        alarm_popu_list.setAdapter(alarm_list_adapter);
        dialog.setContentView(dialogView);
        dialog.show();
        // On dismiss the chosen name is mapped back to typedata, with string 5 giving 5 and string
        // 6 giving 4. The unit and colors are applied, the choice is saved, and getData reloads,
        // even when nothing changed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // getColor needs selectColor to hold a resource id, which requires some row to
                // have been bound as checked while this sheet was open.
                GradientDrawable foodPointDrawable = (GradientDrawable) foodPoint.getBackground();
                foodPointDrawable.setColor(getResources().getColor(selectColor));
                foodText.setText(selectString);
                //0.能量 1.蛋白质 2.碳水化合物（糖）3.脂肪4纤维5.钠
                if (selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_1))){
                    typedata=0;
                    foodChart.setUnit(getString(R.string.kcal));
                }
                if (selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_2))){
                    typedata=1;
                    foodChart.setUnit(getString(R.string.g));
                }
                if (selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_3))){
                    typedata=2;
                    foodChart.setUnit(getString(R.string.g));
                }
                if (selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_4))){
                    typedata=3;
                    foodChart.setUnit(getString(R.string.g));
                }
                if (selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_5))){
                    typedata=5;
                    foodChart.setUnit(getString(R.string.g));
                }
                if (selectString.equals(getString(R.string.tracking_nutrition_chart_curve_data_6))){
                    typedata=4;
                    foodChart.setUnit(getString(R.string.g));
                }

                foodChart.setRecColor(getResources().getColor(selectColor));
                // Saved under the same per-user key that setup reads, so the choice persists
                // across visits.
                MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"SelectFood",typedata);
                getData();
            }
        });
    }

    /*显示分享菜单*/
    private void showShareDialog() {
        // Opens a three-entry popup anchored under the title. The window is dimmed to alpha 0.618
        // while the popup shows and set back to 1 on dismiss.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.meun_popuwindow, null);
        PopupWindow popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView menu_evolution = (TextView) dialogView.findViewById(R.id.menu_evolution);
        TextView menu_share = (TextView) dialogView.findViewById(R.id.menu_share);
        TextView menu_delete = (TextView) dialogView.findViewById(R.id.menu_delete);
        menu_evolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        menu_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        menu_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        popupWindow.setContentView(dialogView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景后，点击窗口外部窗口可以消失
        popupWindow.showAsDropDown(chartCommonTitle, 0, 0);//在标题下面弹出
        //设置透明度
        bgAlpha(0.618f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f);
            }
        });
    }

    /*显示日期弹窗*/
    private void showDateDialog() {
        // Until getData has read a start date, the picker defaults to today. The month is stored
        // one-based so that the currentMonth-1 argument below gives the picker its zero-based
        // month.
        if (currentYears == 0) {
            Calendar today = Calendar.getInstance();
            currentYears = today.get(Calendar.YEAR);
            currentMonth = today.get(Calendar.MONTH) + 1;
            currentDay = today.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog showDateDialog = new DatePickerDialog(getContext(),R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            //monthOfYear是从0开始的
            public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
                // currentMonth stays zero-based here. monthFromPicker tells getData to raise it by
                // one if no start date replaces it.
                currentYears=years;
                currentMonth=monthOfYear;
                monthFromPicker=true;
                currentDay=dayOfMonth;
                String year = String.valueOf(years);
                // Month and day are zero-padded: monthOfYear 2 gives "03" and dayOfMonth 5 gives
                // "05".
                String month = (monthOfYear + 1)<10? "0"+String.valueOf(monthOfYear + 1):String.valueOf(monthOfYear + 1);
                String day = dayOfMonth<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                // The yyyyMMdd parse only serves to get the English month abbreviation; if parsing
                // fails, the current date's month is used instead.
                SimpleDateFormat formatDate1 = new SimpleDateFormat("yyyyMMdd");
                Date date;
                try {
                    date = formatDate1.parse(year + month + day);
                } catch (Exception e) {
                    date = new Date();
                }
                SimpleDateFormat formatterDate = new SimpleDateFormat("MMM", Locale.ENGLISH); // 取得所选月份
                String month2 =formatterDate.format(date);
                // The new reference moment is midnight of the picked day, built as dd-MMM-yyyy
                // 00:00:00 for MTUtils.getTimestamp.
                timestampNumber= (long) MTUtils.getTimestamp(day+"-"+month2+"-"+year+" 00:00:00");

                // Exactly one period button is selected at a time, so at most one of these three
                // blocks runs; in day mode none of them runs.
                if(foodChartWeek.isSelected()) {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Calendar calendar = Calendar.getInstance();
                    String str = day + "-" + month2 + "-" + year;
                    try {
                        calendar.setTime(formatter.parse(str));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Maps Calendar's Sunday-first numbering to a Monday-first bar index: Monday
                    // (2) gives 0, Saturday (7) gives 5 and Sunday (1) gives 6.
                    int week = calendar.get(Calendar.DAY_OF_WEEK);//1-7，1为周日
                    if (week == 1) {
                        selectIndex = 6;
                    } else {
                        selectIndex = week - 2;
                    }
                    foodChart.setSelectIndex(selectIndex);
                    // The month is padded but the day is not, so the fifth of March is built as
                    // year-03-5.
                    String dateStr=currentYears+"-"+month+"-"+currentDay;
                    String week2= MTUtils.getWeek(MTUtils.getEnglishDate(dateStr),activity);
                    String[] ymd = MTUtils.getDateByDay(dateStr,activity).split("-");
                    if (MTUtils.IsFrance(activity)){
                        weightChartDate.setText(week2+" "+ymd[1]+" "+ymd[0]+" "+ymd[2]);
                    }else{
                        weightChartDate.setText(week2+","+ymd[0]+" "+ymd[1]+" "+ymd[2]);
                    }
                }
                if(foodChartMonth.isSelected()) {
                    // In month mode the bar index is the day of the month minus one, so the fifth
                    // selects bar 4.
                    selectIndex = currentDay - 1;
                    foodChart.setSelectIndex(selectIndex);
                    String dateStr=currentYears+"-"+month+"-"+currentDay;
                    String week3= MTUtils.getWeek(MTUtils.getEnglishDate(dateStr),activity);
                    String[] ymd = MTUtils.getDateByDay(dateStr,activity).split("-");
                    if (MTUtils.IsFrance(activity)){
                        weightChartDate.setText(week3+" "+ymd[1]+" "+ymd[0]+" "+ymd[2]);
                    }else{
                        weightChartDate.setText(week3+","+ymd[0]+" "+ymd[1]+" "+ymd[2]);
                    }
                }
                if(foodChartYear.isSelected()) {
                    // currentMonth is still zero-based at this point, so it serves directly as the
                    // bar index, and adding 1 gives the month number used to pick the name.
                    selectIndex = currentMonth;
                    foodChart.setSelectIndex(selectIndex);
                    switch (selectIndex+1){
                        case 1:
                            weightChartDate.setText(getString(R.string.January)+" "+year);
                            break;
                        case 2:
                            weightChartDate.setText(getString(R.string.February)+" "+year);
                            break;
                        case 3:
                            weightChartDate.setText(getString(R.string.March)+" "+year);
                            break;
                        case 4:
                            weightChartDate.setText(getString(R.string.April)+" "+year);
                            break;
                        case 5:
                            weightChartDate.setText(getString(R.string.May)+" "+year);
                            break;
                        case 6:
                            weightChartDate.setText(getString(R.string.June)+" "+year);
                            break;
                        case 7:
                            weightChartDate.setText(getString(R.string.July)+" "+year);
                            break;
                        case 8:
                            weightChartDate.setText(getString(R.string.August)+" "+year);
                            break;
                        case 9:
                            weightChartDate.setText(getString(R.string.September)+" "+year);
                            break;
                        case 10:
                            weightChartDate.setText(getString(R.string.October)+" "+year);
                            break;
                        case 11:
                            weightChartDate.setText(getString(R.string.November)+" "+year);
                            break;
                        case 12:
                            weightChartDate.setText(getString(R.string.December)+" "+year);
                            break;
                    }
                }
                // After a jump no bar value is known yet, so the label shows '-' with the current
                // unit.
                if (getString(R.string.tracking_nutrition_chart_curve_data_1).equals(selectString)){
                    foodText.setText(selectString+":"+"-"+foodChart.getUnit());
                }else{
                    foodText.setText(selectString+":"+"-"+foodChart.getUnit());
                }
                // Reloads last, after timestampNumber and the preset bar index are set. getData
                // may then overwrite currentYears, currentMonth and currentDay from the chart's
                // start date.
                getData();
            }
        }, currentYears, currentMonth-1, currentDay);
         // The latest selectable moment is one day minus a millisecond after
         // MTUtils.getTodayTimestamp(). The product 24 * 60 * 60 * 1000 is 86,400,000 ms, which
         // fits in an int before it is added to the long.
         showDateDialog.getDatePicker().setMaxDate(MTUtils.getTodayTimestamp()+24 * 60 * 60 * 1000-1);//设置最大日期
         showDateDialog.show();

    }
    //设置添加屏幕的背景透明度
    private void bgAlpha(float bgAlpha)
    {
        // Changes the alpha of the whole host activity window, so any caller that dims it has to
        // set 1 again when its popup closes.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 点击弹窗
     */

    private void showMealinfoPopupWindow(final MTCookingProduct mtCookingProduct) {
        // Fills a bottom sheet with the product's name, grade badge, quantity, and six nutrient
        // values with percentages. The quantity field is disabled, so only the back and delete
        // controls act.
        View dialogView  = LayoutInflater.from(getActivity()).inflate(R.layout.meal_info_popupwindow, null);
        mPopWindow = new MyBottomSheetDialog(activity,R.style.BottomSheetDialog);
        // 获取各个控件
        TextView tag = (TextView) dialogView.findViewById(R.id.meal_info_tag);
        final FrameLayout foodWeight = (FrameLayout) dialogView.findViewById(R.id.foodWeight_framelayout);
        // Weight controls, description and weight layout are hidden, and the image slot becomes
        // the delete icon.
        foodWeight.setVisibility(View.GONE);
        ImageView meal_info_back = (ImageView) dialogView.findViewById(R.id.meal_info_back);
        TextView meal_info_name = (TextView) dialogView.findViewById(R.id.meal_info_name);
        TextView meal_info_content = (TextView) dialogView.findViewById(R.id.meal_info_content);
        meal_info_content.setVisibility(View.GONE);
        LinearLayout meal_weight_layout = (LinearLayout) dialogView.findViewById(R.id.meal_weight_layout);
        meal_weight_layout.setVisibility(View.GONE);
        ImageView meal_info_img = (ImageView) dialogView.findViewById(R.id.meal_info_img);
        meal_info_img.setBackgroundResource(R.drawable.delete_black);
        ImageView meal_info_level = (ImageView) dialogView.findViewById(R.id.meal_info_level);
        TextView meal_info_unavailable = (TextView) dialogView.findViewById(R.id.meal_info_unavailable);
        final EditText metual_info_edit = (EditText) dialogView.findViewById(R.id.meal_info_edit);
        TextView meal_info_add_buttton = (TextView) dialogView.findViewById(R.id.meal_info_add_buttton);
        final TextView meal_info_value = (TextView) dialogView.findViewById(R.id.meal_info_value);
        //Calories
        TextView mealinfo_calories_value = (TextView) dialogView.findViewById(R.id.mealinfo_calories_value);
        TextView mealinfo_calories_ratio = (TextView) dialogView.findViewById(R.id.mealinfo_calories_ratio);
        //Protein
        TextView mealinfo_proteins_value = (TextView) dialogView.findViewById(R.id.mealinfo_proteins_value);
        TextView mealinfo_proteins_ratio = (TextView) dialogView.findViewById(R.id.mealinfo_proteins_ratio);
        //Carb
        TextView mealinfo_carb_value = (TextView) dialogView.findViewById(R.id.mealinfo_carb_value);
        TextView mealinfo_carb_ratio = (TextView) dialogView.findViewById(R.id.mealinfo_carb_ratio);
        //fats
        TextView mealinfo_fats_value = (TextView) dialogView.findViewById(R.id.mealinfo_fats_value);
        TextView mealinfo_fats_ratio = (TextView) dialogView.findViewById(R.id.mealinfo_fats_ratio);
        //Fiber
        TextView mealinfo_fiber_value = (TextView) dialogView.findViewById(R.id.mealinfo_fiber_value);
        TextView mealinfo_fiber_ratio = (TextView) dialogView.findViewById(R.id.mealinfo_fiber_ratio);
        //Sodium
        TextView mealinfo_sodium_value = (TextView) dialogView.findViewById(R.id.mealinfo_sodium_value);
        TextView mealinfo_sodium_ratio = (TextView) dialogView.findViewById(R.id.mealinfo_sodium_ratio);
        metual_info_edit.setEnabled(false);
        metual_info_edit.setClickable(false);
        metual_info_edit.setFocusable(false);
        meal_info_back.setVisibility(View.VISIBLE);
        meal_info_name.setText(mtCookingProduct.getName());
        if (mtCookingProduct.getGrades()==null||"".equals(mtCookingProduct.getGrades())){
            meal_info_level.setImageResource(R.drawable.nutriscore);
            meal_info_unavailable.setVisibility(View.VISIBLE);
        }else if ("a".equals(mtCookingProduct.getGrades())){
            meal_info_level.setImageResource(R.drawable.nutriscore_a);
        }else if ("b".equals(mtCookingProduct.getGrades())){
            meal_info_level.setImageResource(R.drawable.nutriscore_b);
        }else if ("c".equals(mtCookingProduct.getGrades())){
            meal_info_level.setImageResource(R.drawable.nutriscore_c);
        }else if ("d".equals(mtCookingProduct.getGrades())){
            meal_info_level.setImageResource(R.drawable.nutriscore_d);
        }else if ("e".equals(mtCookingProduct.getGrades())){
            meal_info_level.setImageResource(R.drawable.nutriscore_e);
        }
        // The quantity appears as-is in the disabled field and truncated to whole grams in the
        // caption, so 150.7 is shown as 150 g.
        metual_info_edit.setText(mtCookingProduct.getQuantity()+"");
        meal_info_value.setText(getString(R.string.add_nutrition_food_subtitle_refval)+" "+(int)mtCookingProduct.getQuantity()+" g");
        // Each percentage is the value divided by a fixed divisor, times 100, truncated and with
        // no upper cap. For example, 500 kcal over 2000 gives 25%, and zero or negative values
        // show 0%.
        if (mtCookingProduct.getCalories()>0){
            mealinfo_calories_ratio.setText((int) ((mtCookingProduct.getCalories()/2000)*100) + "%");
            mealinfo_calories_value.setText(String.format("%.1f", mtCookingProduct.getCalories())+getString(R.string.onboarding_profile_nutrition_target_unit));
        }else{
            mealinfo_calories_ratio.setText("0%");
            mealinfo_calories_value.setText("0"+getString(R.string.onboarding_profile_nutrition_target_unit));
        }
        //蛋白质
        if (mtCookingProduct.getProtein()>0){
            // Protein is divided by 50, so 30 g gives 60%.
            mealinfo_proteins_ratio.setText((int) ((mtCookingProduct.getProtein()/50)*100) + "%");
            mealinfo_proteins_value.setText(String.format("%.1f", mtCookingProduct.getProtein())+"g");
        }else{
            mealinfo_proteins_ratio.setText("0%");
            mealinfo_proteins_value.setText("0g");
        }

        //碳水化合物（糖）
        if (mtCookingProduct.getCarbohydrate()>0){
            // Carbohydrate is divided by 270, so 135 g gives 50%.
            mealinfo_carb_ratio.setText((int) ((mtCookingProduct.getCarbohydrate()/270)*100) + "%");
            mealinfo_carb_value.setText(String.format("%.1f", mtCookingProduct.getCarbohydrate())+"g");
        }else{
            mealinfo_carb_ratio.setText("0%");
            mealinfo_carb_value.setText("0g");
        }

        //脂肪
        if (mtCookingProduct.getLipid()>0){
            // Lipid is divided by 70, so 35 g gives 50%.
            mealinfo_fats_ratio.setText((int) ((mtCookingProduct.getLipid()/70)*100) + "%");
            mealinfo_fats_value.setText(String.format("%.1f", mtCookingProduct.getLipid())+"g");
        }else{
            mealinfo_fats_ratio.setText("0%");
            mealinfo_fats_value.setText("0g");
        }

        //纤维
        if (mtCookingProduct.getFiber()>0){
            // Fiber is divided by 25, so 5 g gives 20%.
            mealinfo_fiber_ratio.setText((int) ((mtCookingProduct.getFiber()/25)*100) + "%");
            mealinfo_fiber_value.setText(String.format("%.1f", mtCookingProduct.getFiber())+"g");
        }else{
            mealinfo_fiber_ratio.setText("0%");
            mealinfo_fiber_value.setText("0g");
        }

        //钠
        if (mtCookingProduct.getSodium()>0){
            // Sodium is divided by 2.4, so 0.6 g gives 25% and 4.8 g gives 200%.
            mealinfo_sodium_ratio.setText((int) ((mtCookingProduct.getSodium()/2.4)*100) + "%");
            mealinfo_sodium_value.setText(String.format("%.1f", mtCookingProduct.getSodium())+"g");
        }else{
            mealinfo_sodium_ratio.setText("0%");
            mealinfo_sodium_value.setText("0g");
        }
        // The watcher is attached after setText, so it reacts only to later changes of the field's
        // text.
        metual_info_edit.addTextChangedListener(new TextWatcher() {//给命名Edit 添加监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {//文字改变后接触发事件
                if (s.length()>0){
                    meal_info_value.setText(getString(R.string.add_nutrition_food_subtitle_refval)+s.toString()+" g");
                }else{
                    meal_info_value.setText(getString(R.string.add_nutrition_food_subtitle_refval)+" 0"+" g");
                }
            }
        });
        meal_info_add_buttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Closes the sheet only if it is still showing.
        meal_info_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }

            }
        });
        // Storing the product in mCookingProduct lets the reused confirm dialog act on the product
        // tapped last, because its callbacks read the field at click time.
        meal_info_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCookingProduct = mtCookingProduct;
                showDelectDialog();
            }
        });
        mPopWindow.setContentView(dialogView);
        mPopWindow.show();
    }
    /**
     * The dialog is created on first use only, and later calls show the same instance, whose OK
     * handler deletes whatever mCookingProduct holds at that moment. Being non-cancelable, it
     * closes only through its two buttons.
     */
    private void showDelectDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(R.string.tracking_nutrition_chart_meal_delete);
        alertDialogBuilder.setPositiveButton(R.string.header_pending_delete_ok,new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                deleteFood();
                deleteDatadialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.header_pending_delete_cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDatadialog.dismiss();
            }
        });
        if (deleteDatadialog == null) deleteDatadialog = alertDialogBuilder.create();
        deleteDatadialog.show(); deleteDatadialog.setCancelable(false);
    }

    /**
     * Deletion requires a network connection; without one the method returns before the progress
     * indicator appears, and nothing changes. The server receives the user's token, the product id
     * and the member id.
     */
    private void deleteFood() {
        if (!activity.getNetWork()) return;
        activity.showProgress();
        Map<String,String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("id",mCookingProduct.getId());
        params.put("memberId",activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost+ApiConstants.kServiceDeleteRecipe,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // A Token expired reply sends the user to login and hides this fragment,
                        // leaving local data untouched.
                        if(response.equals("Token expired")){
                            activity.hideProgress();
                            activity.goFragment(new LoginFragment());
                            activity.HideFragment(FoodChartFragment.this);
                            return;
                        }
                        activity.hideProgress();
                        if (mPopWindow != null && mPopWindow.isShowing()) {
                            mPopWindow.dismiss();
                        }
                        // The recipe is removed locally only after the server accepts. It is
                        // removed by the product's id, which getData set to the recipe id when the
                        // product had none, and then the list and chart reload.
                        MTCookingRecipe mtCookingRecipe= new MTCookingRecipe();
                        mtCookingRecipe.setId(mCookingProduct.getId());
                        MTCookingDAO.deleteRecipe(activity,mtCookingRecipe);
                        getData();
                        // Other dashboard fragments are refreshed 100 ms later, and each only if
                        // it is added.
                        foodChartList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()) {
                                    if (activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment != null && activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment.isAdded()) {
                                        activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment.relodeView();
                                    }
                                    if (activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()) {
                                        activity.dashboardFragment.checkUpFragment.setFoodData();
                                    }
                                }
                            }
                        }, 100);
                    }
                    @Override
                    public void onFailure(Exception e) {
                        // On failure only the progress indicator is hidden; the sheet stays open
                        // and local data is unchanged.
                        activity.hideProgress();
                    }
                }, params);
    }

}
