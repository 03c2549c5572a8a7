/*
 * Shows the cooked products logged for one period (by default a day) as a list, lets the user step
 * back or forward or pick a date, and opens a bottom sheet with one product's nutrition figures.
 * The shown period is held in timestampNumber. Every navigation path updates it and calls getData,
 * which reloads rows from MTCookingDAO into the products list the adapter renders. getData also
 * refreshes the date label and the year, month and day fields the date picker opens on.
 * initAllMembersView must run first, because it binds the views, wires the listeners, builds the
 * adapter and stores the activity the other methods use. From the info sheet, the delete icon
 * records the product in mCookingProduct and opens a confirm dialog; deleteFood posts a delete
 * request and, on success, removes the local row and reloads.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTCookingProduct;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodMealsFragment extends BaseFragment {

    ArcHeaderView headerArcview;
    TextView chartCommonBack;
    TextView chartCommonTitle;
    BadgeView chartCommonMenu;
    ImageView foodMealsLeft;
    TextView foodMealsDay;
    ImageView foodMealsRight;
    LinearLayout foodMealLayout;
    RecyclerView foodMealsList;

    MainActivity activity;
    /**
     * Period passed to both the DAO and MTUtils.timestampForPeriod; nothing in this class changes
     * it from "Day", so the arrows move by one such period.
     */
    private String periodString = "Day";
    /**
     * Timestamp in milliseconds of the shown period; 0 means unset and is replaced by the current
     * time in initAllMembersView.
     */
    private long timestampNumber = 0;
    BaseRecyclerAdapter adapter;
    /**
     * Backing list shared with the adapter; getData clears and refills this same instance, so the
     * adapter never needs a new list.
     */
    List<MTCookingProduct> products;
    MTDatasForGraphResult datasForGraphResult;
    /**
     * Year, zero-based month and day of the shown period's start, used as the initial date of the
     * DatePickerDialog.
     */
    int currentYears;
    int currentMonth;
    int currentDay;
    PopupWindow deletePopupWindow;
    /**
     * Product picked for deletion in the info sheet; deleteFood reads it for both the request and
     * the local delete.
     */
    MTCookingProduct mCookingProduct;
    /**
     * Confirmation dialog, created on first use and reused afterwards.
     */
    private AlertDialog deleteDatadialog;
    /**
     * Info sheet currently open; kept as a field so its back button and a successful delete can
     * dismiss it.
     */
    MyBottomSheetDialog mPopWindow;
    private int screenHeight;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_food_meals;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must come before initEvent, since the listeners are attached to the views it
        // binds; activity is assigned after, which is fine because the listeners only read it when
        // clicked.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        chartCommonTitle.setText(R.string.tracking_nutrition_chart_meals);
        chartCommonBack.setBackgroundResource(R.drawable.back_white);
        chartCommonBack.setAlpha(1.0f);
        chartCommonMenu.setIconSrc(R.drawable.calendar_icon);

        foodMealsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The SHAREDAY argument string is converted by MTUtils.getTimestamp; if it is absent or
        // the conversion yields 0, the current time is used instead.
        if (getArguments() != null) {
            timestampNumber = (long) MTUtils.getTimestamp(getArguments().getString("SHAREDAY"));
        }
        if (timestampNumber == 0) {
            timestampNumber = System.currentTimeMillis();
        }
        products = new ArrayList<>();
        // Each row shows the product name and a grade image. Grades "a" to "e" each pick their own
        // drawable, while a null or empty grade shows the generic image and reveals the
        // unavailable label. Any other grade value sets no image in this code.
        adapter = new BaseRecyclerAdapter(getActivity(), products, R.layout.meals_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object obj) {
                final MTCookingProduct mtCookingProduct = (MTCookingProduct) obj;
                holder.setText(R.id.meals_item_name, mtCookingProduct.getName());
                ImageView level = (ImageView) holder.getView(R.id.meals_item_level);
                if (mtCookingProduct.getGrades() == null || "".equals(mtCookingProduct.getGrades())) {
                    level.setImageResource(R.drawable.nutriscore);
                    holder.setVisible(R.id.meal_info_unavailable, true);
                } else {
                    if ("a".equals(mtCookingProduct.getGrades())) {
                        level.setImageResource(R.drawable.nutriscore_a);
                    } else if ("b".equals(mtCookingProduct.getGrades())) {
                        level.setImageResource(R.drawable.nutriscore_b);
                    } else if ("c".equals(mtCookingProduct.getGrades())) {
                        level.setImageResource(R.drawable.nutriscore_c);
                    } else if ("d".equals(mtCookingProduct.getGrades())) {
                        level.setImageResource(R.drawable.nutriscore_d);
                    } else if ("e".equals(mtCookingProduct.getGrades())) {
                        level.setImageResource(R.drawable.nutriscore_e);
                    }
                }
                // The final local captures this row's product, so a tap opens the info sheet for
                // the product that was bound to the row.
                holder.setOnClickListener(R.id.meals_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMealinfoPopupWindow(mtCookingProduct);
                    }
                });
            }
        };
        adapter.openLoadAnimation(false);
        foodMealsList.setAdapter(adapter);

        // Screen height in pixels, read from the default display metrics of the activity's window
        // manager.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        // First load, done only after the adapter is attached so notifyDataSetChanged in getData
        // has a list to refresh.
        getData();
    }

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

        foodMealsLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one period back from the current timestamp and reloads. The arrows and the
                // date picker share timestampNumber, so mixing them always continues from the last
                // shown period.
                timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, -1);
                getData();
            }
        });
        foodMealsRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow but one period forward.
                timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, 1);
                getData();
            }
        });
    }

    private void initView() {
        foodMealLayout = (LinearLayout) mRootView.findViewById(R.id.food_meal_layout);
        headerArcview = (ArcHeaderView) mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = (TextView) mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = (TextView) mRootView.findViewById(R.id.chart_common_title);
        chartCommonMenu = (BadgeView) mRootView.findViewById(R.id.chart_common_menu);
        foodMealsLeft = (ImageView) mRootView.findViewById(R.id.food_meals_left);
        foodMealsDay = (TextView) mRootView.findViewById(R.id.food_meals_day);
        foodMealsRight = (ImageView) mRootView.findViewById(R.id.food_meals_right);
        foodMealsList = (RecyclerView) mRootView.findViewById(R.id.food_meals_list);
    }

    /**
     * Builds a new bottom sheet on each call and stores it in mPopWindow, replacing any earlier
     * reference. The weight field is made read-only here, so the quantity is shown exactly as
     * stored.
     */
    private void showMealinfoPopupWindow(MTCookingProduct product) {
        final MTCookingProduct mtCookingProduct = product;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.meal_info_popupwindow, null);
        mPopWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);

        TextView tag = (TextView) view.findViewById(R.id.meal_info_tag);
        FrameLayout foodWeightFrame = (FrameLayout) view.findViewById(R.id.foodWeight_framelayout);
        // The weight frame is hidden in this view of a logged product.
        foodWeightFrame.setVisibility(View.GONE);
        ImageView back = (ImageView) view.findViewById(R.id.meal_info_back);
        TextView name = (TextView) view.findViewById(R.id.meal_info_name);
        ImageView img = (ImageView) view.findViewById(R.id.meal_info_img);
        img.setBackgroundResource(R.drawable.delete_black);
        ImageView level = (ImageView) view.findViewById(R.id.meal_info_level);
        TextView unavailable = (TextView) view.findViewById(R.id.meal_info_unavailable);
        final EditText weight = (EditText) view.findViewById(R.id.meal_info_edit);
        TextView add = (TextView) view.findViewById(R.id.meal_info_add_buttton);
        final TextView tips = (TextView) view.findViewById(R.id.meal_info_value);
        TextView caloriesValue = (TextView) view.findViewById(R.id.mealinfo_calories_value);
        TextView caloriesValuePercentage = (TextView) view.findViewById(R.id.mealinfo_calories_ratio);
        TextView proteinsValue = (TextView) view.findViewById(R.id.mealinfo_proteins_value);
        TextView proteinsValuePercentage = (TextView) view.findViewById(R.id.mealinfo_proteins_ratio);
        TextView carbValue = (TextView) view.findViewById(R.id.mealinfo_carb_value);
        TextView carbValuePercentage = (TextView) view.findViewById(R.id.mealinfo_carb_ratio);
        TextView fatsValue = (TextView) view.findViewById(R.id.mealinfo_fats_value);
        TextView fatsValuePercentage = (TextView) view.findViewById(R.id.mealinfo_fats_ratio);
        TextView fiberValue = (TextView) view.findViewById(R.id.mealinfo_fiber_value);
        TextView fiberValuePercentage = (TextView) view.findViewById(R.id.mealinfo_fiber_ratio);
        TextView sodiumValue = (TextView) view.findViewById(R.id.mealinfo_sodium_value);
        TextView sodiumValuePercentage = (TextView) view.findViewById(R.id.mealinfo_sodium_ratio);

        weight.setEnabled(false);
        weight.setClickable(false);
        weight.setFocusable(false);
        back.setVisibility(View.VISIBLE);
        name.setText(mtCookingProduct.getName());
        if (mtCookingProduct.getGrades() == null || "".equals(mtCookingProduct.getGrades())) {
            level.setImageResource(R.drawable.nutriscore);
            unavailable.setVisibility(View.VISIBLE);
        } else {
            if ("a".equals(mtCookingProduct.getGrades())) {
                level.setImageResource(R.drawable.nutriscore_a);
            } else if ("b".equals(mtCookingProduct.getGrades())) {
                level.setImageResource(R.drawable.nutriscore_b);
            } else if ("c".equals(mtCookingProduct.getGrades())) {
                level.setImageResource(R.drawable.nutriscore_c);
            } else if ("d".equals(mtCookingProduct.getGrades())) {
                level.setImageResource(R.drawable.nutriscore_d);
            } else if ("e".equals(mtCookingProduct.getGrades())) {
                level.setImageResource(R.drawable.nutriscore_e);
            }
        }
        // Quantity is shown both in the edit field and in the "For N g" caption.
        weight.setText(mtCookingProduct.getQuantity()+"");
        tips.setText("For " + mtCookingProduct.getQuantity() + " g");


        // Each nutrient shows its value with one decimal, plus a percentage equal to the value
        // divided by a fixed divisor times 100, truncated to an int. For example, 500 calories
        // gives 500/2000.0*100 = 25%. Zero or negative values show 0. String.format uses the
        // default locale, so the decimal separator may be a comma.
        if (mtCookingProduct.getCalories() > 0) {
            caloriesValuePercentage.setText((int)(mtCookingProduct.getCalories()/2000.0*100) + "%");
            caloriesValue.setText(String.format("%.1f", mtCookingProduct.getCalories()) + getString(R.string.onboarding_profile_nutrition_target_unit));
        } else {
            caloriesValuePercentage.setText("0" + "%");
            caloriesValue.setText("0" + getString(R.string.onboarding_profile_nutrition_target_unit));
        }
        if (mtCookingProduct.getProtein() > 0) {
            proteinsValuePercentage.setText((int)(mtCookingProduct.getProtein()/50.0*100) + "%");
            proteinsValue.setText(String.format("%.1f", mtCookingProduct.getProtein()) + "g");
        } else {
            proteinsValuePercentage.setText("0" + "%");
            proteinsValue.setText("0" + "g");
        }
        if (mtCookingProduct.getCarbohydrate() > 0) {
            carbValuePercentage.setText((int)(mtCookingProduct.getCarbohydrate()/270.0*100) + "%");
            carbValue.setText(String.format("%.1f", mtCookingProduct.getCarbohydrate()) + "g");
        } else {
            carbValuePercentage.setText("0" + "%");
            carbValue.setText("0" + "g");
        }
        if (mtCookingProduct.getLipid() > 0) {
            fatsValuePercentage.setText((int)(mtCookingProduct.getLipid()/70.0*100) + "%");
            fatsValue.setText(String.format("%.1f", mtCookingProduct.getLipid()) + "g");
        } else {
            fatsValuePercentage.setText("0" + "%");
            fatsValue.setText("0" + "g");
        }
        if (mtCookingProduct.getFiber() > 0) {
            fiberValuePercentage.setText((int)(mtCookingProduct.getFiber()/25.0*100) + "%");
            fiberValue.setText(String.format("%.1f", mtCookingProduct.getFiber()) + "g");
        } else {
            fiberValuePercentage.setText("0" + "%");
            fiberValue.setText("0" + "g");
        }
        if (mtCookingProduct.getSodium() > 0) {
            // Sodium uses 2.4 as its divisor, so 1.2 g shows as 1.2/2.4*100 = 50%.
            sodiumValuePercentage.setText((int)(mtCookingProduct.getSodium()/2.4*100) + "%");
            sodiumValue.setText(String.format("%.1f", mtCookingProduct.getSodium()) + "g");
        } else {
            sodiumValuePercentage.setText("0" + "%");
            sodiumValue.setText("0" + "g");
        }

        // Keeps the caption in step with the weight text, and an empty field shows "For 0 g". The
        // watcher is added after setText, so the initial value does not pass through it; the
        // caption was already set above.
        weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tips.setText("For " + s.toString() + " g");
                } else {
                    tips.setText("For " + 0 + " g");
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Dismisses through the field, guarded by isShowing so a repeated tap does nothing.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        // The product is stored in mCookingProduct before the dialog opens, because the dialog
        // callbacks and deleteFood read that field rather than taking a parameter.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCookingProduct = mtCookingProduct;
                showDelectDialog();
            }
        });

        // The inflated view becomes the sheet's content only after all its listeners and texts are
        // set.
        mPopWindow.setContentView(view);
        mPopWindow.show();
    }

    /**
     * Builds a menu sheet with evolution, share and delete entries; it uses a local sheet
     * variable, so the mPopWindow field is left untouched.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.meun_popuwindow, null);
        MyBottomSheetDialog mPopWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);

        TextView evolution = (TextView) view.findViewById(R.id.menu_evolution);
        TextView share = (TextView) view.findViewById(R.id.menu_share);
        TextView delete = (TextView) view.findViewById(R.id.menu_delete);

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
        mPopWindow.show();
    }

    /**
     * 弹出删除洗信息窗口
     */
    private void showDelectDialog() {
        // Both button listeners refer to the deleteDatadialog field, which is assigned below
        // before the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you really want to delete the meal?");
        builder.setPositiveButton(getString(R.string.header_pending_delete_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDatadialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.header_pending_delete_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDatadialog.dismiss();
            }
        });
        // The dialog is created only once. Later calls build a new builder, but they show the
        // first dialog, so its buttons keep the listeners from the first build.
        if (deleteDatadialog == null) {
            deleteDatadialog = builder.create();
        }
        deleteDatadialog.show();
        // After this, the back key and outside taps do not close the dialog; only its buttons do.
        deleteDatadialog.setCancelable(false);
    }

    private void getData() {
        // Loads from the local DAO the period containing timestampNumber for the current user. The
        // result's start date string is split on slashes into day, month and year, in that order.
        datasForGraphResult = MTCookingDAO.getRecipesForChartWithIdUser(activity, 0, activity.mtUser, periodString, timestampNumber);
        // The list is cleared before refilling, so a period with no data shows an empty list; if
        // the result is null, the list empties and the label keeps its previous text.
        if (products != null) {
            products.clear();
        }
        if (datasForGraphResult != null) {
            String dateStr = datasForGraphResult.getStartDateString();
            String[] dateArr = dateStr.split("/");
            // The picker fields are updated only when the date has exactly three parts; otherwise
            // the previous values are kept.
            if (dateArr != null && dateArr.length == 3) {
                currentYears = Integer.valueOf(dateArr[2]);
                // DatePickerDialog expects a zero-based month
                currentMonth = Integer.valueOf(dateArr[1]) - 1;
                currentDay = Integer.valueOf(dateArr[0]);
            }
            // The product-list strings of all graph entries are joined with "|". For example,
            // entries "[A]" and "[B]" become "[A]|[B]".
            if (datasForGraphResult.getDatas() != null && datasForGraphResult.getDatas().size() > 0) {
                String productList = null;
                for (MTDataForGraph graph : datasForGraphResult.getDatas()) {
                    if (productList == null || "".equals(productList)) {
                        productList = graph.getProductList();
                    } else {
                        productList = productList + "|" + graph.getProductList();
                    }
                }
                if (productList != null && !"".equals(productList)) {
                    // Strips every occurrence of the text null, which string concatenation
                    // produces for an entry whose product list is null. It then drops anything
                    // after the last "]" and splits on "|"; the pipe is escaped because split
                    // takes a regex.
                    productList = productList.replace("null", "");
                    int end = productList.lastIndexOf("]");
                    productList = productList.substring(0, end + 1);
                    String[] productListArr = productList.split("\\|");
                    for (int i = 0; i < productListArr.length; i++) {
                        if (productListArr[i] != null && !"".equals(productListArr[i])) {
                            JSONArray array = null;
                            try {
                                // adjacent JSON arrays are merged into one
                                array = new JSONArray(productListArr[i].replace("][", ","));
                                // Each JSON object becomes a product appended to the list. A
                                // malformed piece is logged and skipped, and products from the
                                // other pieces stay.
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject o = array.getJSONObject(j);
                                    MTCookingProduct mtCookingProduct = new MTCookingProduct(o, false);
                                    products.add(mtCookingProduct);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Rebuilds the start date as year-month-day for MTUtils.getEnglishDate. Its result is
            // split on "-", and parts 1 and 0 follow the weekday from MTUtils.getWeek in the
            // label.
            String currentDate = MTUtils.getEnglishDate(datasForGraphResult.getStartDateString().split("/")[2] + "-"
                    + datasForGraphResult.getStartDateString().split("/")[1] + "-"
                    + datasForGraphResult.getStartDateString().split("/")[0]);
            String week = MTUtils.getWeek(currentDate, activity);
            String[] arr = currentDate.split("-");
            foodMealsDay.setText(week + "," + arr[1] + " " + arr[0]);
        }
        // The whole list is refreshed, since rows may have been removed as well as added.
        if (products != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The picker opens on the fields set by getData; its month is zero-based, as DatePickerDialog
     * expects.
     */
    private void showDateDialog() {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                currentYears = year;
                currentMonth = month;
                currentDay = day;
                String mouthDay = "";
                String dayDay = "";
                // Pads the one-based month and the day to two digits, so month 2 and day 5 become
                // "03" and "05" for the yyyyMMdd parse below.
                String mounthStr = String.valueOf(month + 1);
                if (month + 1 < 10) {
                    mouthDay = "0" + mounthStr;
                } else {
                    mouthDay = mounthStr;
                }
                if (day < 10) {
                    dayDay = "0" + String.valueOf(day);
                } else {
                    dayDay = String.valueOf(day);
                }

                Date date;
                // The date is parsed only to get its English three-letter month name; if parsing
                // fails, today's date is used, so the name becomes today's month.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                try {
                    date = formatter.parse(String.valueOf(year) + mouthDay + dayDay);
                } catch (Exception e) {
                    date = new Date();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.ENGLISH);
                String mouth = sdf.format(date);

                // Builds "dd-MMM-yyyy 00:00:00", i.e. midnight of the chosen day, which
                // MTUtils.getTimestamp turns into the new timestampNumber before reloading.
                StringBuffer sb = new StringBuffer();
                sb.append(dayDay).append("-")
                        .append(mouth).append("-")
                        .append(year)
                        .append(" ").append("00:00:00");
                timestampNumber = (long) MTUtils.getTimestamp(sb.toString());
                getData();
            }
        }, currentYears, currentMonth, currentDay);

        // Adds one day of milliseconds (86,400,000) minus one to MTUtils.getTodayTimestamp, which
        // sets the latest date the picker allows.
        final long endDay = MTUtils.getTodayTimestamp() + 24 * 60 * 60 * 1000 - 1;
        dialog.getDatePicker().setMaxDate(endDay);
        dialog.show();
    }

    private void deleteFood() {
        // Without network the method returns at once, before any progress indicator is shown.
        if (!activity.getNetWork()) {
            return;
        }
        activity.showProgress();
        // The request carries the user's token, the selected product's id and the member id.
        Map params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("id", mCookingProduct.getId());
        params.put("memberId", activity.mtUser.getIdUser());

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteProduct, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A "Token expired" reply sends the user to login and hides this fragment without
                // deleting the local row.
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(FoodMealsFragment.this);
                    return;
                }
                // The local row is removed only after the server succeeds; then the sheet is
                // dismissed and getData reloads, so the list no longer shows the product.
                MTCookingDAO.deleteProduct(activity, mCookingProduct);
                activity.hideProgress();
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                getData();
            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the progress indicator is hidden; the local row and the open
                // sheet stay as they were.
                activity.hideProgress();
            }
        }, params);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void bgAlpha(float bgAlpha) {
        // Changes the alpha in the activity window's attributes and reapplies them, which affects
        // the whole activity window rather than only a popup.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

}
