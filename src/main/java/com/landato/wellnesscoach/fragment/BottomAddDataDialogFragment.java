/*
 * Runs a bottom sheet for entering health data: a title bar with back and help icons sits over a
 * frame that hosts child screens, and food screens are inflated as overlay views into the main
 * layout. showFragmemt pushes child screens and back pops them, keeping currentFragmet,
 * lastFragment and addfragments in step with the child back stack. Food entry goes from a list
 * into showFoodInfo, scales nutrients by a typed or scale weight, builds an MTCookingRecipe,
 * passes the meal type screen and ends in activity.addFoodToService. Open it through showDialog,
 * and call the setters before the view is created.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.constant.KitchenScaleMeasureStatus;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseMultiItemAdapter;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.CustomizMealsEntity;
import com.landato.wellnesscoach.entity.HistoryRecipeEntity;
import com.landato.wellnesscoach.entity.MTCookingCategory;
import com.landato.wellnesscoach.entity.MTCookingProduct;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.utils.PointLengthFilter;
import com.landato.wellnesscoach.view.PickerView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Expects a MainActivity host: initView casts getActivity() to it, and many handlers read its
 * user, BLE manager, thermometer helper and dashboard fragment.
 */
public class BottomAddDataDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = "BottomAddDataDialogFragment";

    /**
     * Screen height in pixels, shared by all instances; showDialog writes it before adding the
     * fragment. It stays 0 until showDialog has run once. onStart and the two food list overlays
     * size themselves from it.
     */
    private static int SCREEN_HEIGHT;

    LinearLayout addDataMainlayout;
    LinearLayout addDataPopuplayout;
    ImageView addDataBack;
    TextView addDataTitle;
    ImageView addDataImg;
    FrameLayout addDataFramelayout;
    MTCookingProduct mCookingProduct;
    /**
     * Child screen most recently pushed by showFragmemt. The cast there means every fragment
     * passed in must extend BaseFragment. back replaces it with the new top of addfragments, or
     * null when the list is empty.
     */
    private BaseFragment currentFragmet;
    /**
     * Mirrors the child back stack: showFragmemt appends each pushed fragment and back removes the
     * current one, so the last element is the screen on top.
     */
    List<Fragment> addfragments;
    /**
     * Gram amount that setNutritionValue scales by. The weight text watcher sets it from typed
     * text, and setweightValue sets it from kitchen scale readings converted to grams.
     */
    double currentWeight;
    EditText editTextvalue;
    private int day;
    private int year;
    private int month;
    TextView timeDate;
    TextView proteinsValue;
    TextView proteinsRatio;
    TextView carbValue;
    TextView carbRatio;
    TextView fatsValue;
    TextView fatsRatio;
    TextView fiberValue;
    TextView fiberRatio;
    TextView sodiumValue;
    TextView sodiumRatio;
    TextView foodValue;
    TextView caloriesValue;
    TextView caloriesRatio;
    View foodWeightView;
    View foodCategoryView;
    TextView value;
    TextView unit;
    TextView postive_error;
    TextView Valueconfirm;
    /**
     * Set true each time a details view opens, so the first focus on the prefilled "100" clears
     * the field once; the focus listener then flips it to false.
     */
    boolean firstEdit;
    MTCookingProduct currentCookingProduct;
    MainActivity activity;
    View contentView;
    int typeId;
    /**
     * View type keys for the recent foods list: topType rows are date headers and contentType rows
     * are products. They only need to differ from each other.
     */
    final int topType = 2097;
    final int contentType = 2096;
    List<MTCookingProduct> products;
    AlertDialog noticDialog;
    AlertDialog alertDialog;
    private MTSportsEntity sportsEntity;
    private double met;
    /**
     * Text of the last search that reached the database; repeating the same query reuses the
     * current results instead of querying again.
     */
    private String oldSearch = "";
    private TemperatureEntity temperature;
    /**
     * Instant stamped on the recipe. The meal type and time screens reset it to now, and the date
     * picker replaces its calendar day while keeping its clock time.
     */
    Date currentDate;
    /**
     * Time picker selection, used only by showFoodTimeDialog, which overwrites the 8:00 default
     * with the current clock time when it opens.
     */
    int hour = 8;
    int min = 0;
    boolean foodScale = false;
    /**
     * Label of the meal chosen on the type screen. It is not reset when that screen reopens, so a
     * label equal to the previous choice is drawn selected again, while the confirm button still
     * starts disabled.
     */
    String mealtype = "";
    List<MTCookingProduct> cookingProducts;
    ArrayList<MTCookingRecipe> recipes;
    View SearchFoodLayout;
    BaseRecyclerAdapter baseRecyclerAdapter;
    public AddTemperatureValueFragment temperatureValueFragment;
    private MTTension mtTension;
    private String temperaturevalue;
    private int AddTemperatureType;
    private BottomSheetBehavior<FrameLayout> behavior;
    /**
     * When set before the view is created, initView opens directly on AddTemperatureValueFragment,
     * and the back icon on that screen also dismisses the whole dialog.
     */
    private boolean goTemperatureValue;

    public BottomAddDataDialogFragment() {
        // Required empty public constructor
    }

    public static BottomAddDataDialogFragment newInstance() {
        Bundle args = new Bundle();
        BottomAddDataDialogFragment fragment = new BottomAddDataDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and theme must be set before the dialog is built, which happens after onCreate, so
        // this call cannot move to onStart or later.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.CustomBottomSheetDialogTheme);
    }

    public int getAddTemperatureType() {
        return AddTemperatureType;
    }

    public void setAddTemperatureType(int addTemperatureType) {
        AddTemperatureType = addTemperatureType;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: full width, bottom gravity, slide animation, and a height of
        // SCREEN_HEIGHT minus DisplayUtil.dip2px of 140, leaving a strip of the host visible above
        // the sheet.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = SCREEN_HEIGHT - DisplayUtil.dip2px(getActivity(), 140);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(layoutParams);
        // A ColorDrawable with no color is transparent, so only the themed sheet layout shows
        // instead of the default window background.
        window.setBackgroundDrawable(new ColorDrawable());
        // Looks up the Material sheet container and forces it to the expanded state, so the sheet
        // opens at the full height set above instead of a peek height.
        FrameLayout bottomSheet = ((BottomSheetDialog) getDialog()).getDelegate()
                .findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_data_popupwindow, container);
    }

    /**
     * Only read by initView, so call it before the view is created; onDestroyView clears it again,
     * so a reused instance opens on the default screen unless it is set once more.
     */
    public void setmCookingProduct(MTCookingProduct mCookingProduct) {
        this.mCookingProduct = mCookingProduct;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView must run first: it finds the views that initEvent attaches listeners to, and it
        // may push the first child screen.
        initView(view);
        initEvent();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initEvent() {
        // Back icon: undoes temperature-specific state and titles, then always calls back to pop
        // the child stack, even after dismiss has been requested.
        addDataBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the temperature value screen disconnects the thermometer and drops the
                // saved reference to that screen. If the dialog was opened straight onto it, the
                // whole sheet is dismissed.
                if (currentFragmet instanceof AddTemperatureValueFragment) {
                    if (activity.thermometerHelper != null)
                        activity.thermometerHelper.disconnect();
                    temperatureValueFragment = null;
                    if (goTemperatureValue) {
                        dismiss();
                    }
                    if (lastFragment instanceof AddTempertureGuideFragment) {
                        addDataTitle.setText(R.string.add_selection_temperature_title);
                        addDataBack.setVisibility(View.VISIBLE);
                    }
                } else if (lastFragment instanceof AddTemperatureValueFragment) {
                    addDataTitle.setText(R.string.add_temperature_take_title);
                    addDataBack.setVisibility(View.VISIBLE);
                }
                back();
            }
        });
        // Help icon: reveals the current screen's guide overlay, stores false under that screen's
        // shared preference key, and hides the icon. For the temperature screen this happens only
        // while its nested data fragment is visible, and two layouts and two keys are updated.
        addDataImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentFragmet instanceof AddWeightDataFragemt) {
                    ((AddWeightDataFragemt) currentFragmet).addWeightLayout.setVisibility(View.VISIBLE);
                    MTUtils.setSharedPreferenceValue(activity, "weightImg", false);
                    addDataImg.setVisibility(View.GONE);
                }
                if (currentFragmet instanceof AddBloodDataFragemt) {
                    ((AddBloodDataFragemt) currentFragmet).addBloodLayout.setVisibility(View.VISIBLE);
                    MTUtils.setSharedPreferenceValue(activity, "bloodImg", false);
                    addDataImg.setVisibility(View.GONE);
                }
                if (currentFragmet instanceof AddTemperatureFragment) {
                    for (Fragment fragment : getChildFragmentManager().getFragments()) {
                        if (((AddTemperatureFragment) currentFragmet).addTemperatureDataFragment.isVisible()) {
                            ((AddTemperatureFragment) currentFragmet).addTemperatureDataFragment.addTemperatureLayout.setVisibility(View.VISIBLE);
                            ((AddTemperatureFragment) currentFragmet).addTemperatureDataFragment.addTemperatureFamilyLayout.setVisibility(View.VISIBLE);
                            MTUtils.setSharedPreferenceValue(activity, "temperature_family_know", false);
                            MTUtils.setSharedPreferenceValue(activity, "temperature_know", false);
                            addDataImg.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }



    /**
     * Fragment that was on top before currentFragmet. The back handler reads it to pick the title
     * of the screen being returned to.
     */
    public BaseFragment lastFragment;

    public void goTemperatureValue() {
        goTemperatureValue = true;
    }

    public String getTemperaturevalue() {
        return temperaturevalue;
    }

    public void setTemperaturevalue(String temperaturevalue) {
        this.temperaturevalue = temperaturevalue;
    }

    public TemperatureEntity getTemperature() {
        return temperature;
    }

    public MTSportsEntity getSportsEntity() {
        return sportsEntity;
    }

    public void setSportsEntity(MTSportsEntity sportsEntity) {
        this.sportsEntity = sportsEntity;
    }

    public double getMet() {
        return met;
    }

    public void setMet(double met) {
        this.met = met;
    }

    public MTTension getMtTension() {
        return mtTension;
    }

    public void setMtTension(MTTension mtTension) {
        this.mtTension = mtTension;
    }

    public void setTemperature(TemperatureEntity temperature) {
        this.temperature = temperature;
    }

    /**
     * Reuses the fragment registered under the tag if there is one, records the display height in
     * SCREEN_HEIGHT, and adds the fragment only when the activity is not finishing and the
     * fragment is not already added. commitAllowingStateLoss avoids an exception after state has
     * been saved. The commit runs later, so setters called on the returned instance right away are
     * still seen by initView.
     */
    public static BottomAddDataDialogFragment showDialog(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        BottomAddDataDialogFragment editDialogFragment = (BottomAddDataDialogFragment) fm.findFragmentByTag("BottomAddDataDialogFragment");
        if (editDialogFragment == null) {
            editDialogFragment = newInstance();
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_HEIGHT = dm.heightPixels;
        if (!activity.isFinishing() && editDialogFragment != null && !editDialogFragment.isAdded()) {
            fm.beginTransaction().add(editDialogFragment, "BottomAddDataDialogFragment").commitAllowingStateLoss();
        }
        return editDialogFragment;
    }

    /**
     * Pushes a child screen: records the previous top as lastFragment, appends to addfragments,
     * sets the title and back icon for the screen type, then replaces the frame's content. Titles
     * are set here and undone in back, so a new screen type needs entries in both places.
     */
    public void showFragmemt(Fragment fragment) {
        if (currentFragmet != null) {
            lastFragment = currentFragmet;
        }
        if (addfragments == null)
            addfragments = new ArrayList<>();
        addfragments.add(fragment);
        currentFragmet = (BaseFragment) fragment;
        // The instanceof checks run in order and the first match wins, so a fragment class
        // extending one of these types takes the earlier branch.
        if (fragment instanceof AddTemperatureValueFragment) {
            temperatureValueFragment = (AddTemperatureValueFragment) fragment;
            addDataTitle.setText(R.string.add_temperature_take_title);
            addDataBack.setVisibility(View.VISIBLE);
        } else if (fragment instanceof AddTemperatureFamilysFragment) {
            addDataTitle.setText(R.string.add_temperature_assign_title);
            addDataBack.setVisibility(View.VISIBLE);
        } else if (fragment instanceof AddTemperatureFragment) {
            addDataTitle.setText(R.string.add_temperature_title);
            addDataBack.setVisibility(View.VISIBLE);
        } else if (fragment instanceof AddTemperatureDataTimeFragment) {
            addDataTitle.setText(R.string.add_temperature_measure_edit);
            addDataBack.setVisibility(View.VISIBLE);
        } else if (fragment instanceof AddTemperatureMececineTimeFragment) {
            addDataTitle.setText(R.string.add_temperature_time_edit_title);
            addDataBack.setVisibility(View.VISIBLE);
        } else if (fragment instanceof AddBloodDataTimeFragment) {
            addDataTitle.setText(R.string.add_bpm_change_title);
            addDataBack.setVisibility(View.VISIBLE);
        } else if (fragment instanceof AddTempertureGuideFragment) {
            addDataTitle.setText(R.string.add_selection_temperature_title);
            addDataBack.setVisibility(View.VISIBLE);
        } else if (fragment instanceof AddSportFragment) {
            addDataTitle.setText(R.string.add_activty_text);
            addDataBack.setVisibility(View.GONE);
        } else if (fragment instanceof AddSportListFragment) {
            addDataTitle.setText("");
            addDataBack.setVisibility(View.GONE);
        } else if (fragment instanceof AddSportDataTimeFragment) {
            addDataTitle.setText(R.string.add_temperature_measure_edit);
            addDataBack.setVisibility(View.VISIBLE);
        } else {
            addDataTitle.setText(R.string.add_title);
            addDataBack.setVisibility(View.VISIBLE);
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.add_data_framelayout, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Each push adds one back stack entry, so each call to back pops exactly one screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showDataImg(int visible) {
        addDataImg.setVisibility(visible);
    }

    /**
     * Shows the add_title_2 text filled with the user's first name and hides the back icon, as
     * used for the top level screen.
     */
    public void setMainTtitle() {
        String title = String.format(getString(R.string.add_title_2), activity.mtUser.getFirstname());
        addDataTitle.setText(title);
        addDataBack.setVisibility(View.GONE);
    }

    /**
     * Binds the bar views, caches the host activity, stamps currentDate with now, and picks the
     * first content: a preset product opens its details overlay with the popup area hidden;
     * otherwise the temperature value screen if requested; otherwise the main add data screen.
     */
    private void initView(View view) {
        addDataMainlayout = (LinearLayout) view.findViewById(R.id.add_data_mainlayout);
        addDataPopuplayout = (LinearLayout) view.findViewById(R.id.add_data_popuplayout);
        addDataBack = (ImageView) view.findViewById(R.id.add_data_back);
        addDataTitle = (TextView) view.findViewById(R.id.add_data_title);
        addDataImg = (ImageView) view.findViewById(R.id.add_data_img);
        addDataFramelayout = (FrameLayout) view.findViewById(R.id.add_data_framelayout);
        activity = (MainActivity) getActivity();
        currentDate = new Date();
        if (mCookingProduct != null) {
            // Passing null as the source view means the details back icon opens ScanFoodFragment
            // in the activity and dismisses the sheet, since there is no overlay underneath to
            // return to.
            showFoodInfo(mCookingProduct, null, 0);
            addDataPopuplayout.setVisibility(View.GONE);
        } else if (goTemperatureValue) {
            showFragmemt(new AddTemperatureValueFragment());
            addDataImg.setVisibility(View.GONE);
        } else {
            showFragmemt(new AddDataMainFragment());
            addDataImg.setVisibility(View.GONE);
        }

    }

    /**
     * Toggles the help icon between VISIBLE and GONE; an INVISIBLE icon becomes VISIBLE.
     */
    public void showHelpImg() {
        if (addDataImg.getVisibility() == View.VISIBLE) {
            addDataImg.setVisibility(View.GONE);
        } else {
            addDataImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the preset product so that the next view creation on this instance does not
        // reopen it.
        mCookingProduct = null;
        super.onDestroyView();
    }

    /**
     * Pops one child screen. It first sets the title for the screen being returned to, based on
     * the type being left, then updates the list: for example, with [Main, Temp, DataTime] leaving
     * DataTime sets the temperature title and leaves [Main, Temp] with current Temp and last Main.
     * When one entry remains, lastFragment keeps its earlier value.
     */
    public void back() {
        if (currentFragmet instanceof AddTemperatureDataTimeFragment) {
            addDataTitle.setText(R.string.add_temperature_title);
            addDataBack.setVisibility(View.VISIBLE);
        }
        if (currentFragmet instanceof AddSportListFragment) {
            addDataTitle.setText(R.string.add_activty_text);
            addDataBack.setVisibility(View.GONE);
        }
        if (currentFragmet instanceof AddSportDataTimeFragment) {
            addDataTitle.setText(R.string.add_activty_text);
            addDataBack.setVisibility(View.GONE);
        }
        if (currentFragmet instanceof AddTemperatureMececineTimeFragment) {
            addDataTitle.setText(R.string.add_temperature_title);
            addDataBack.setVisibility(View.VISIBLE);
        }
        if (currentFragmet instanceof AddBloodDataTimeFragment) {
            addDataTitle.setText(R.string.add_title);
            addDataBack.setVisibility(View.VISIBLE);
        }
        if (addfragments != null) {
            if (addfragments.size() > 0 && addfragments.contains(currentFragmet))
                addfragments.remove(currentFragmet);
            currentFragmet = null;
            if (addfragments.size() > 0) {
                currentFragmet = ((BaseFragment) addfragments.get(addfragments.size() - 1));
            }
            if (addfragments.size() > 1) {
                lastFragment = ((BaseFragment) addfragments.get(addfragments.size() - 2));
            }
        }
        // popBackStack runs asynchronously, so the fields above change before the frame shows the
        // previous screen.
        getChildFragmentManager().popBackStack();
    }

    /**
     * Inflates the food search overlay into the main layout and hides the popup area. Searching
     * runs on the keyboard search action, and tapping a result opens its details over this
     * overlay.
     */
    public void showSearchFoodLayout() {
        SearchFoodLayout = getLayoutInflater().inflate(R.layout.search_food_dialog, null);
        final ImageView searchFoodBack = (ImageView) SearchFoodLayout.findViewById(R.id.search_food_back);
        final TextView searchFoodTitle = (TextView) SearchFoodLayout.findViewById(R.id.search_food_title);
        final TextView searchFoodNoimg = (TextView) SearchFoodLayout.findViewById(R.id.srearch_food_source);
        final ImageView searchFoodImg = (ImageView) SearchFoodLayout.findViewById(R.id.search_food_img);
        final EditText searchFoodEdit = (EditText) SearchFoodLayout.findViewById(R.id.srearch_food_edit);
        final TextView searchFoodText = (TextView) SearchFoodLayout.findViewById(R.id.srearch_food_text);
        searchFoodText.setVisibility(View.GONE);
        final RecyclerView searchFoodList = (RecyclerView) SearchFoodLayout.findViewById(R.id.srearch_food_list);
        searchFoodList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        searchFoodList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh result list and an empty oldSearch make each opening start blank and make the
        // first search always hit the database.
        products = new ArrayList<>();
        oldSearch = "";
        searchFoodBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MTUtils.hideKeyboard(activity, searchFoodEdit);
                // Removes the overlay and shows the popup area again; the result list is discarded
                // with the view.
                addDataMainlayout.removeView(SearchFoodLayout);
                addDataPopuplayout.setVisibility(View.VISIBLE);
            }
        });
        searchFoodImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFoodinDialog();
            }
        });
        baseRecyclerAdapter = new BaseRecyclerAdapter(getActivity(), products, R.layout.search_food_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                MTCookingProduct cookingProduct = (MTCookingProduct) item;
                holder.setText(R.id.search_food_name, cookingProduct.getName());
            }
        };
        searchFoodEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MTUtils.hideKeyboard(activity, searchFoodEdit);
                    searchFoodNoimg.setVisibility(View.GONE);
                    searchFoodText.setVisibility(View.VISIBLE);
                    // The database is queried only when the text differs from the last search;
                    // otherwise the same results are shown again with a refreshed label.
                    if (!oldSearch.equals(v.getText().toString())) {
                        products.clear();
                        String searchEditDo = v.getText().toString();
                        // Commas and spaces act as wildcards in the name lookup
                        searchEditDo = searchEditDo.replace(",", "%").replace(" ", "%");
                        // For example "ham, cheese" becomes "ham%%cheese" before the lookup. A
                        // null or empty result leaves the list empty.
                        ArrayList<MTCookingProduct> nprod = MTCookingDAO.getCiqualProductsWithName(activity, searchEditDo);
                        if (nprod != null && nprod.size() > 0)
                            products.addAll(nprod);
                        oldSearch = v.getText().toString();
                    }
                    // The label tells results from no results by the list size, and the adapter is
                    // refreshed in both cases so a cleared list is drawn empty.
                    if (products != null && products.size() > 0) {
                        searchFoodText.setText(R.string.add_nutrition_search_result);
                        baseRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        searchFoodText.setText(R.string.add_nutrition_search_no);
                        baseRecyclerAdapter.notifyDataSetChanged();
                    }
                }
                // Returning false lets the editor continue its default handling of the action
                // after the search has run.
                return false;
            }
        });
        baseRecyclerAdapter.openLoadAnimation(false);
        searchFoodList.setAdapter(baseRecyclerAdapter);
        addDataMainlayout.addView(SearchFoodLayout);
        addDataPopuplayout.setVisibility(View.GONE);
        baseRecyclerAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passing the search overlay makes the details back icon restore the overlay
                // instead of leaving the sheet.
                showFoodInfo(products.get(position), SearchFoodLayout, 0);
            }
        });
        MTUtils.showKeyboard(activity, searchFoodEdit);
    }

    /**
     * Builds the food details overlay for one product: it shows nutrients per 100 g beside
     * percentages, rescales them as the weight field changes, and offers two exits. The add button
     * builds a one-product recipe; the scale button opens the kitchen scale weight overlay after
     * Bluetooth checks. Mutable state lives in fields (currentCookingProduct, currentWeight,
     * foodScale, firstEdit), so only the most recent details overlay drives them.
     */
    private void showFoodInfo(MTCookingProduct cookingProduct, View view, final int type) {
        firstEdit = true;
        foodScale = false;
        currentCookingProduct = cookingProduct;
        contentView = LayoutInflater.from(activity).inflate(R.layout.meal_info_popupwindow, null);
        final FrameLayout foodweightFrameLayout = contentView.findViewById(R.id.foodWeight_framelayout);
        foodweightFrameLayout.setVisibility(View.GONE);
        final TextView mealInfoTag = (TextView) contentView.findViewById(R.id.meal_info_tag);
        final ImageView mealInfoBack = (ImageView) contentView.findViewById(R.id.meal_info_back);
        final TextView mealInfoName = (TextView) contentView.findViewById(R.id.meal_info_name);
        final ImageView mealInfoImg = (ImageView) contentView.findViewById(R.id.meal_info_img);
        final ImageView mealInfoLevel = (ImageView) contentView.findViewById(R.id.meal_info_level);
        final TextView mealInfoUnavailable = (TextView) contentView.findViewById(R.id.meal_info_unavailable);
        editTextvalue = (EditText) contentView.findViewById(R.id.meal_info_edit);
        // Forces a numeric keyboard that accepts a decimal point.
        if (editTextvalue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL)
            editTextvalue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Input is capped at six characters and also passes through PointLengthFilter with
        // argument 1.
        editTextvalue.setFilters(new InputFilter[]{new PointLengthFilter(1), new InputFilter.LengthFilter(6)});
        final TextView mealInfoAddButtton = (TextView) contentView.findViewById(R.id.meal_info_add_buttton);
        foodValue = (TextView) contentView.findViewById(R.id.meal_info_value);
        caloriesValue = (TextView) contentView.findViewById(R.id.mealinfo_calories_value);
        caloriesRatio = (TextView) contentView.findViewById(R.id.mealinfo_calories_ratio);
        proteinsValue = (TextView) contentView.findViewById(R.id.mealinfo_proteins_value);
        proteinsRatio = (TextView) contentView.findViewById(R.id.mealinfo_proteins_ratio);
        carbValue = (TextView) contentView.findViewById(R.id.mealinfo_carb_value);
        carbRatio = (TextView) contentView.findViewById(R.id.mealinfo_carb_ratio);
        fatsValue = (TextView) contentView.findViewById(R.id.mealinfo_fats_value);
        fatsRatio = (TextView) contentView.findViewById(R.id.mealinfo_fats_ratio);
        fiberValue = (TextView) contentView.findViewById(R.id.mealinfo_fiber_value);
        fiberRatio = (TextView) contentView.findViewById(R.id.mealinfo_fiber_ratio);
        sodiumValue = (TextView) contentView.findViewById(R.id.mealinfo_sodium_value);
        sodiumRatio = (TextView) contentView.findViewById(R.id.mealinfo_sodium_ratio);
        final TextView addFoodBtn = (TextView) contentView.findViewById(R.id.add_food_btn);
        mealInfoBack.setVisibility(View.VISIBLE);
        addFoodBtn.setVisibility(View.VISIBLE);
        mealInfoImg.setImageResource(R.drawable.info);
        mealInfoName.setText(cookingProduct.getName());
        // An empty or null nutri score falls back to the product's grades, writing it into the
        // passed product.
        if ((cookingProduct.getNutriScore() == null || "".equals(cookingProduct.getNutriScore())) && cookingProduct.getGrades() != null) {
            cookingProduct.setNutriScore(cookingProduct.getGrades());
        }
        // Only the lowercase letters a to e get an image. Any other non-empty value keeps the
        // layout's default image and leaves the unavailable notice in its layout state.
        if (cookingProduct.getNutriScore() != null && !"".equals(cookingProduct.getNutriScore())) {
            if ("a".equals(cookingProduct.getNutriScore())) {
                mealInfoLevel.setImageResource(R.drawable.nutriscore_a);
            } else if ("b".equals(cookingProduct.getNutriScore())) {
                mealInfoLevel.setImageResource(R.drawable.nutriscore_b);
            } else if ("c".equals(cookingProduct.getNutriScore())) {
                mealInfoLevel.setImageResource(R.drawable.nutriscore_c);
            } else if ("d".equals(cookingProduct.getNutriScore())) {
                mealInfoLevel.setImageResource(R.drawable.nutriscore_d);
            } else if ("e".equals(cookingProduct.getNutriScore())) {
                mealInfoLevel.setImageResource(R.drawable.nutriscore_e);
            }
        } else {
            mealInfoLevel.setImageResource(R.drawable.nutriscore);
            mealInfoUnavailable.setVisibility(View.VISIBLE);
        }
        // A quantity of 0 becomes 100 on the passed product, so the per-quantity divisions here
        // and in setNutritionValue never divide by zero.
        if (cookingProduct.getQuantity() == 0) {
            cookingProduct.setQuantity(100);
        }
        // The field and label start at 100 g. The text watcher is attached further down, so this
        // setText does not trigger a recalculation.
        editTextvalue.setText("100");
        foodValue.setText(activity.getResources().getString(R.string.add_nutrition_food_subtitle_refval) + " 100 g");
        // The ratio uses the product's total calories against 2000, while the value is scaled to
        // 100 g. For calories 250 and quantity 200 the ratio is round(12.5) = 13% and the value is
        // (int)(1.25 × 100) = 125.
        if (cookingProduct.getCalories() > 0) {
            caloriesRatio.setText(Math.round(cookingProduct.getCalories() / 2000.0 * 100.0) + "%");
            caloriesValue.setText((int) (cookingProduct.getCalories() / cookingProduct.getQuantity() * 100) + activity.getResources().getString(R.string.onboarding_profile_nutrition_target_unit));
        } else {
            caloriesRatio.setText(0 + "%");
            caloriesValue.setText(0 + activity.getResources().getString(R.string.onboarding_profile_nutrition_target_unit));
        }
        // The protein ratio is the raw amount against 50 and the value is scaled to 100 g with one
        // decimal. For protein 10 and quantity 100 this gives 20% and 10.0g. "%.1f" uses the
        // default locale, so the decimal separator may be a comma.
        if (cookingProduct.getProtein() > 0) {
            proteinsRatio.setText(Math.round(cookingProduct.getProtein() / 50 * 100) + "%");
            proteinsValue.setText(String.format("%.1f", (cookingProduct.getProtein() / cookingProduct.getQuantity() * 100)) + "g");
        } else {
            proteinsRatio.setText(0 + "%");
            proteinsValue.setText(0 + "g");
        }
        // Carbohydrate uses 270 as the ratio base: 54 g on a 100 quantity gives 20% and 54.0g.
        if (cookingProduct.getCarbohydrate() > 0) {
            carbRatio.setText(Math.round(cookingProduct.getCarbohydrate() / 270 * 100) + "%");
            carbValue.setText(String.format("%.1f", (cookingProduct.getCarbohydrate() / cookingProduct.getQuantity() * 100)) + "g");
        } else {
            carbRatio.setText(0 + "%");
            carbValue.setText(0 + "g");
        }
        // Fat uses 70 as the ratio base: 14 g on a 100 quantity gives 20% and 14.0g.
        if (cookingProduct.getLipid() > 0) {
            fatsRatio.setText(Math.round(cookingProduct.getLipid() / 70 * 100) + "%");
            fatsValue.setText(String.format("%.1f", (cookingProduct.getLipid() / cookingProduct.getQuantity() * 100)) + "g");
        } else {
            fatsRatio.setText(0 + "%");
            fatsValue.setText(0 + "g");
        }
        // Fiber uses 25 as the ratio base: 5 g on a 100 quantity gives 20% and 5.0g.
        if (cookingProduct.getFiber() > 0) {
            fiberRatio.setText(Math.round(cookingProduct.getFiber() / 25 * 100) + "%");
            fiberValue.setText(String.format("%.1f", (cookingProduct.getFiber() / cookingProduct.getQuantity() * 100)) + "g");
        } else {
            fiberRatio.setText(0 + "%");
            fiberValue.setText(0 + "g");

        }
        // Sodium uses 2.4 as the ratio base: 0.6 on a 100 quantity gives 25% and 0.6g.
        if (cookingProduct.getSodium() > 0) {
            sodiumRatio.setText(Math.round(cookingProduct.getSodium() / 2.4 * 100) + "%");
            sodiumValue.setText(String.format("%.1f", (cookingProduct.getSodium() / cookingProduct.getQuantity() * 100)) + "g");
        } else {
            sodiumRatio.setText(0 + "%");
            sodiumValue.setText(0 + "g");
        }
        // The first focus while the text is exactly "100" empties the field so the user types a
        // fresh weight. After that, firstEdit is false and later focus changes keep the text.
        editTextvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextvalue.getText() != null && "100".equals(editTextvalue.getText().toString()) && firstEdit) {
                    editTextvalue.setText("");
                    firstEdit = !firstEdit;
                }
            }
        });
        // Every edit marks the weight as typed rather than from the scale, updates the reference
        // label and currentWeight, and recomputes all nutrients. Text that is empty or not a
        // number counts as 0 g; for example "150" sets currentWeight to 150.
        editTextvalue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                foodScale = false;
                if (s.length() > 0 && !"".equals(s.toString()) && MTUtils.isNumber(s.toString())) {
                    foodValue.setText(activity.getResources().getString(R.string.add_nutrition_food_subtitle_refval) + s.toString() + " g");
                    currentWeight = Double.valueOf(s.toString());
                } else {
                    currentWeight = 0;
                    foodValue.setText(activity.getResources().getString(R.string.add_nutrition_food_subtitle_refval) + " 0 g");
                }
                setNutritionValue();
            }
        });
        addFoodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the field holds a number above 0.
                if (editTextvalue.getText().toString() != null && !"".equals(editTextvalue.getText().toString()) && MTUtils.isNumber(editTextvalue.getText().toString())) {
                    MTCookingRecipe mtCookingRecipe = new MTCookingRecipe();
                    double weight = 0;
                    weight = Double.valueOf(editTextvalue.getText().toString());
                    if (weight <= 0) {
                        return;
                    }
                    // English month abbreviations keep the stored day text the same whatever the
                    // device language is.
                    SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    mtCookingRecipe.setDayDate(dayDateFormat.format(currentDate));
                    SimpleDateFormat hoursDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    mtCookingRecipe.setHourDate(hoursDateFormat.format(currentDate));
                    mtCookingRecipe.setName(cookingProduct.getName());
                    // The stored product is scaled from the source quantity to the entered weight.
                    // For calories 250 per 100 and a weight of 150, calories become (int)375.0 =
                    // 375, and the other nutrients are scaled the same way without truncation.
                    MTCookingProduct mtCookingProduct = new MTCookingProduct();
                    mtCookingProduct.setQuantity(weight);
                    mtCookingProduct.setName(cookingProduct.getName());
                    mtCookingProduct.setCalories((int) (cookingProduct.getCalories() / cookingProduct.getQuantity() * weight));
                    mtCookingProduct.setProtein(cookingProduct.getProtein() / cookingProduct.getQuantity() * weight);
                    mtCookingProduct.setCarbohydrate(cookingProduct.getCarbohydrate() / cookingProduct.getQuantity() * weight);
                    mtCookingProduct.setLipid(cookingProduct.getLipid() / cookingProduct.getQuantity() * weight);
                    mtCookingProduct.setFiber(cookingProduct.getFiber() / cookingProduct.getQuantity() * weight);
                    mtCookingProduct.setSodium(cookingProduct.getSodium() / cookingProduct.getQuantity() * weight);
                    mtCookingProduct.setNutriScore(cookingProduct.getNutriScore());
                    // Grades are filled from the nutri score as well, so both fields carry the
                    // same grade.
                    mtCookingProduct.setGrades(cookingProduct.getNutriScore());
                    mtCookingProduct.setDate(mtCookingRecipe.getDayDate() + " " + mtCookingRecipe.getHourDate());
                    ArrayList<MTCookingProduct> mtCookingProducts = new ArrayList<>();
                    mtCookingProducts.add(mtCookingProduct);
                    // The recipe holds its products as JSON; here it holds exactly one product.
                    mtCookingRecipe.setProductsJson(MTCookingRecipe.createProductJSON(mtCookingProducts));
                    mtCookingRecipe.setIdUser(activity.mtUser.getIdUser());
                    mtCookingRecipe.setQuantitiesConsumed(weight);
                    // foodScale is set only when a weight is confirmed from the scale overlay, and
                    // is cleared when a details screen opens or the weight text changes.
                    if (foodScale) {
                        mtCookingRecipe.setSource("BluetoothScale");
                    }
                    // A weight of exactly 100, the prefilled value, first shows a confirmation
                    // dialog that leads to the meal type screen. Any other weight goes straight to
                    // that screen and also removes the kitchen scale from the measuring devices
                    // and resets the dashboard search.
                    if (weight == 100) {
                        showAddFoodDialog(mtCookingRecipe);
                    } else {
                        showFoodTypeDialog(mtCookingRecipe);
                        if (activity.lsBleManager != null && activity.kitchenScaleDevice != null) {
                            activity.lsBleManager.deleteMeasureDevice(activity.kitchenScaleDevice.getBroadcastID());
                        }
                        if (activity.dashboardFragment != null) {
                            activity.dashboardFragment.initSearch();
                        }
                    }
                }
            }
        });
        // Scale button: from Android 12 (API level 31) it first asks for the Bluetooth connect and
        // scan permissions, and the callback runs only once they are held. With Bluetooth on it
        // opens the weight overlay; otherwise it launches the system prompt to enable Bluetooth
        // with request code 0.
        mealInfoAddButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                            MainActivity.BLUETOOTH_CONNECT, new PermissionUtils.PermissionRequestSuccessCallBack() {
                                @Override
                                public void onHasPermission() {
                                    if (activity.lsBleManager.isOpenBluetooth()) {
                                        showFoodWeightPopupWindow();
                                    } else {
                                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(enableBtIntent, 0);
                                    }
                                }
                            });
                } else {
                    if (activity.lsBleManager.isOpenBluetooth()) {
                        showFoodWeightPopupWindow();
                    } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 0);
                    }
                }
            }
        });
        // With a source overlay this view is removed and that overlay shown again. Without one
        // (the preset product case) the activity opens ScanFoodFragment and the sheet is
        // dismissed.
        mealInfoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view != null) {
                    addDataMainlayout.removeView(contentView);
                    view.setVisibility(View.VISIBLE);
                } else {
                    activity.goFragment(new ScanFoodFragment());
                    dismiss();
                }
            }
        });
        mealInfoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFoodinDialog();
            }
        });
        // The details view is stacked on the main layout and its source overlay hidden, not
        // removed, so back can reveal it again.
        addDataMainlayout.addView(contentView);
        if (view != null)
            view.setVisibility(View.GONE);
    }

    /**
     * Meal type screen for a recipe. It resets the picker fields and currentDate to now, loads the
     * user's meal list, keeps confirm disabled until a meal is tapped, and on confirm stamps the
     * date, sends the recipe to the activity and dismisses the sheet.
     */
    private void showFoodTypeDialog(MTCookingRecipe mtCookingRecipe) {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        currentDate = new Date();
        final View typeView = LayoutInflater.from(activity).inflate(R.layout.food_type_popupwindow, null);
        final ImageView typeTimeBack = (ImageView) typeView.findViewById(R.id.type_time_back);
        timeDate = (TextView) typeView.findViewById(R.id.type_time_date);
        LinearLayout typeDateLayout = (LinearLayout) typeView.findViewById(R.id.type_date_layout);
        final TextView typeTimeBtn = (TextView) typeView.findViewById(R.id.type_time_btn);
        typeTimeBtn.setAlpha(0.5f);
        typeTimeBtn.setClickable(false);
        typeTimeBtn.setEnabled(false);
        final RecyclerView mealTypeList = (RecyclerView) typeView.findViewById(R.id.meal_type_list);
        // Meal names are stored per user as JSON under the user's mail followed by
        // "Customize_Meals". When nothing is stored, four default entries are built from the
        // string resources.
        String mtMeals = MTUtils.getSharedPreferenceValue(getActivity(), activity.mtUser.getMail() + "Customize_Meals");
        List<CustomizMealsEntity> customizMealsEntities;
        if (mtMeals != null && !"".equals(mtMeals)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<CustomizMealsEntity>>() {
            }.getType();
            customizMealsEntities = gson.fromJson(mtMeals, type);
        } else {
            customizMealsEntities = new ArrayList<>();
            CustomizMealsEntity customizMealsEntity = new CustomizMealsEntity(getString(R.string.account_member_meal_1), getString(R.string.account_member_meal_breakfast));
            customizMealsEntities.add(customizMealsEntity);
            CustomizMealsEntity customizMealsEntity2 = new CustomizMealsEntity(getString(R.string.account_member_meal_2), getString(R.string.account_member_meal_lunch));
            customizMealsEntities.add(customizMealsEntity2);
            CustomizMealsEntity customizMealsEntity3 = new CustomizMealsEntity(getString(R.string.account_member_meal_3), getString(R.string.account_member_meal_diner));
            customizMealsEntities.add(customizMealsEntity3);
            CustomizMealsEntity customizMealsEntity4 = new CustomizMealsEntity(getString(R.string.account_member_meal_4), getString(R.string.account_member_meal_snacks));
            customizMealsEntities.add(customizMealsEntity4);
        }
        // Two columns of meal cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        mealTypeList.setLayoutManager(gridLayoutManager);
        final BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(activity, customizMealsEntities, R.layout.meal_type_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                final CustomizMealsEntity customizMealsEntity = (CustomizMealsEntity) item;
                holder.setText(R.id.meal_type_name, customizMealsEntity.getMeal());
                if (TextUtils.isEmpty(customizMealsEntity.getMeal()))
                    holder.setVisible(R.id.meal_type_name, false);
                else
                    holder.setVisible(R.id.meal_type_name, true);
                // A cell is drawn selected when its label equals mealtype, so two entries with the
                // same label would both appear selected.
                if (!TextUtils.isEmpty(mealtype) && mealtype.equals(customizMealsEntity.getMeal())) {
                    holder.getView(R.id.meal_type_name).setSelected(true);
                } else {
                    holder.getView(R.id.meal_type_name).setSelected(false);
                }
                holder.setOnClickListener(R.id.meal_type_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        typeTimeBtn.setAlpha(1);
                        typeTimeBtn.setClickable(true);
                        typeTimeBtn.setEnabled(true);
                        mealtype = customizMealsEntity.getMeal();
                        // typeId comes from matching the entry's content against the six meal slot
                        // strings. If none match, the previous typeId is kept.
                        if (getString(R.string.account_member_meal_1).equals(customizMealsEntity.getMealContent()))
                            typeId = 1;
                        if (getString(R.string.account_member_meal_2).equals(customizMealsEntity.getMealContent()))
                            typeId = 2;
                        if (getString(R.string.account_member_meal_3).equals(customizMealsEntity.getMealContent()))
                            typeId = 3;
                        if (getString(R.string.account_member_meal_4).equals(customizMealsEntity.getMealContent()))
                            typeId = 4;
                        if (getString(R.string.account_member_meal_5).equals(customizMealsEntity.getMealContent()))
                            typeId = 5;
                        if (getString(R.string.account_member_meal_6).equals(customizMealsEntity.getMealContent()))
                            typeId = 6;
                        // Rebinds every cell so the selection highlight moves to the tapped label.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        adapter.openLoadAnimation(false);
        mealTypeList.setAdapter(adapter);
        // Removes this screen and shows the details view again; the recipe keeps the date it was
        // built with.
        typeTimeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDataMainlayout.removeView(typeView);
                BottomAddDataDialogFragment.this.contentView.setVisibility(View.VISIBLE);
            }
        });
        typeDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        typeTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                // The day may come from the date picker, while the clock time is the one captured
                // when this screen opened or the time kept by the picker.
                mtCookingRecipe.setDayDate(dayDateFormat.format(currentDate));
                SimpleDateFormat hoursDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                mtCookingRecipe.setHourDate(hoursDateFormat.format(currentDate));
                mtCookingRecipe.setType(mealtype);
                mtCookingRecipe.setPointId(typeId);
                // The product JSON is rebuilt so the first product's date matches the recipe's new
                // day and hour text.
                ArrayList<MTCookingProduct> products = mtCookingRecipe.getProducts();
                if (products != null && products.size() > 0) {
                    MTCookingProduct mtCookingProduct = products.get(0);
                    mtCookingProduct.setDate(mtCookingRecipe.getDayDate() + " " + mtCookingRecipe.getHourDate());
                    ArrayList<MTCookingProduct> mtCookingProducts = new ArrayList<>();
                    mtCookingProducts.add(mtCookingProduct);
                    mtCookingRecipe.setProductsJson(MTCookingRecipe.createProductJSON(mtCookingProducts));
                }
                // When the detailed food fragment is added, the dashboard's detailed view is
                // switched with showFragment(3) before the recipe is sent.
                if (activity.dashboardFragment.detailedDataFragment != null && activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment != null && activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment.isAdded())
                    activity.dashboardFragment.detailedDataFragment.showFragment(3);
                activity.addFoodToService(mtCookingRecipe);
                dismiss();
            }
        });
        addDataMainlayout.addView(typeView);
        this.contentView.setVisibility(View.GONE);
    }

    /**
     * Alternative time screen that works in two modes: a summary with date and time rows, and an
     * hour and minute picker. The button commits the picker into the summary label in picker mode
     * and saves the recipe in summary mode. Both modes share the hour, min and currentDate fields.
     */
    private void showFoodTimeDialog(MTCookingRecipe mtCookingRecipe) {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        currentDate = new Date();
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        final View timeView = LayoutInflater.from(activity).inflate(R.layout.food_time_popupwindow, null);
        final LinearLayout foodTimeLayout = (LinearLayout) timeView.findViewById(R.id.food_time_layout);
        final ImageView foodTimeBack = (ImageView) timeView.findViewById(R.id.food_time_back);
        final PickerView foodHour = (PickerView) timeView.findViewById(R.id.food_time_hour);
        final TextView foodHourUnit = (TextView) timeView.findViewById(R.id.food_time_unit_hour);
        final PickerView foodMin = (PickerView) timeView.findViewById(R.id.food_time_min);
        final TextView foodMinUnit = (TextView) timeView.findViewById(R.id.food_time_unit_min);
        final LinearLayout foodDateTiemLayout = (LinearLayout) timeView.findViewById(R.id.food_date_time_layout);
        LinearLayout foodDateLayout = (LinearLayout) timeView.findViewById(R.id.food_date_layout);
        timeDate = (TextView) timeView.findViewById(R.id.food_time_date);
        LinearLayout foodTimeLayout1 = (LinearLayout) timeView.findViewById(R.id.food_hour_layout);
        final TextView foodhour = (TextView) timeView.findViewById(R.id.food_hour);
        final TextView timeBtn = (TextView) timeView.findViewById(R.id.food_time_btn);
        // Zero-padded time label, for example 7 and 5 become "07:05".
        String horsMin = (hour < 10 ? "0" + hour : hour + "") + ":" + (min < 10 ? "0" + min : min + "");
        foodhour.setText(horsMin);
        // The unit labels come from one resource split on "/", and are set only when it splits
        // into exactly two parts.
        String formatString = activity.getResources().getString(R.string.onboarding_profile_alarme_unit);
        if (formatString != null && !"".equals(formatString) && formatString.contains("/")) {
            String[] formatStrings = formatString.split("/");
            if (formatStrings.length == 2) {
                foodHourUnit.setText(formatStrings[0].trim());
                foodMinUnit.setText(formatStrings[1].trim());
            }
        }
        foodTimeLayout.setVisibility(View.GONE);
        // Hours 0 to 23 make each list index equal to its hour, so setSelected(hour) selects by
        // index.
        List<String> hours = new ArrayList<>();
        for (int j = 0; j <= 23; j++) {
            hours.add(j + "");
        }
        foodHour.setData(hours);
        foodHour.setCurrentTextSize(55);
        foodHour.setOtherTextSize(20);
        foodHour.setShowOthers(2);
        foodHour.setSelected(hour);
        foodHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String value) {
                hour = Integer.valueOf(value);
            }
        });
        // Minutes "00" to "59" keep index equal to minute, and Integer.valueOf("05") gives 5 back
        // in the listener.
        List<String> mins = new ArrayList<>();
        for (int j = 0; j <= 59; j++) {
            String newMin = "";
            if (j < 10)
                newMin = "0" + j;
            else
                newMin = j + "";
            mins.add(newMin);
        }
        foodMin.setData(mins);
        foodMin.setShowOthers(2);
        foodMin.setCurrentTextSize(55);
        foodMin.setOtherTextSize(20);
        foodMin.setSelected(min);
        foodTimeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In summary mode back leaves the screen. In picker mode it only returns to the
                // summary without copying the picker values into the label.
                if (foodTimeLayout.getVisibility() == View.GONE) {
                    addDataMainlayout.removeView(timeView);
                    BottomAddDataDialogFragment.this.contentView.setVisibility(View.VISIBLE);
                } else {
                    timeBtn.setText(R.string.add_nutrition_food_scale_set_save);
                    foodTimeLayout.setVisibility(View.GONE);
                    foodDateTiemLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        foodMin.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String value) {
                min = Integer.valueOf(value);
            }
        });
        foodDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        foodTimeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeBtn.setText(R.string.add_nutrition_food_scale_set_ok);
                foodTimeLayout.setVisibility(View.VISIBLE);
                foodDateTiemLayout.setVisibility(View.GONE);
            }
        });
        timeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker mode, or an empty label, copies hour and min into the label and returns
                // to the summary. Otherwise the recipe is saved with the label time.
                if (foodTimeLayout.getVisibility() != View.GONE || foodhour.getText() == null || "".equals(foodhour.getText().toString())) {
                    timeBtn.setText(R.string.add_nutrition_food_scale_set_save);
                    foodTimeLayout.setVisibility(View.GONE);
                    foodDateTiemLayout.setVisibility(View.VISIBLE);
                    String hourstring = hour < 10 ? "0" + hour : hour + "";
                    String minstring = min < 10 ? "0" + min : min + "";
                    foodhour.setText(hourstring + ":" + minstring);
                } else {
                    SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    mtCookingRecipe.setDayDate(dayDateFormat.format(currentDate));
                    // The label holds hours and minutes only, so ":00" completes the pattern:
                    // "07:05" becomes "07:05:00".
                    mtCookingRecipe.setHourDate(foodhour.getText().toString() + ":00");
                    ArrayList<MTCookingProduct> products = mtCookingRecipe.getProducts();
                    if (products != null && products.size() > 0) {
                        MTCookingProduct mtCookingProduct = products.get(0);
                        mtCookingProduct.setDate(mtCookingRecipe.getDayDate() + " " + mtCookingRecipe.getHourDate());
                        ArrayList<MTCookingProduct> mtCookingProducts = new ArrayList<>();
                        mtCookingProducts.add(mtCookingProduct);
                        mtCookingRecipe.setProductsJson(MTCookingRecipe.createProductJSON(mtCookingProducts));
                    }
                    if (activity.dashboardFragment.detailedDataFragment != null && activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment != null && activity.dashboardFragment.detailedDataFragment.foodDetailedDataFragment.isAdded())
                        activity.dashboardFragment.detailedDataFragment.showFragment(3);
                    activity.addFoodToService(mtCookingRecipe);
                    dismiss();
                }
            }
        });
        addDataMainlayout.addView(timeView);
        this.contentView.setVisibility(View.GONE);
    }

    /**
     * Opens the system date picker at the year, month and day fields captured when the current
     * screen opened. On selection it writes dd/MM/yyyy into whichever timeDate view was bound last
     * and moves currentDate to the chosen day, keeping its clock time.
     */
    private void showDateDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String syear = String.valueOf(year);
                String smonth;
                String sday;
                // The picker's month is zero based, so index 2 gives "03" and day 7 gives "07".
                if ((month + 1) < 10) {
                    smonth = "0" + String.valueOf(month + 1);
                } else {
                    smonth = String.valueOf(month + 1);
                }
                if (day < 10) {
                    sday = "0" + String.valueOf(day);
                } else {
                    sday = String.valueOf(day);
                }
                timeDate.setText(sday + "/" + smonth + "/" + syear);
                SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyyMMdd HH:mm:ss");
                try {
                    // The hour, minute and second parts are not padded, which is fine because the
                    // colons separate them when parsing. A parse failure resets currentDate to
                    // now.
                    Date date = sdf1.parse(syear + smonth + sday + " " + currentDate.getHours() + ":" + currentDate.getMinutes() + ":" + currentDate.getSeconds());
                    currentDate = date;
                } catch (Exception ex) {
                    currentDate = new Date();
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
        }, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Latest selectable date is the end of today
        datePickerDialog.getDatePicker().setMaxDate(MTUtils.getTodayTimestamp() + DateUtils.DAY_IN_MILLIS - 1);
        datePickerDialog.show();
    }

    /**
     * Information dialog about the food data. It is created on the first call and that same dialog
     * is shown on later calls. Both close controls dismiss it, and setCancelable(false) keeps back
     * presses and outside taps from closing it.
     */
    private void showFoodinDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.daily_calorie_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ImageView cancelImage = view.findViewById(R.id.daily_calorie_close);
        TextView mtTextView = view.findViewById(R.id.daily_calorie_text);
        TextView mtokTtextView = view.findViewById(R.id.account_dialog_cancle);
        mtTextView.setText(R.string.add_nutrition_search_dialog);
        builder.setView(view);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticDialog.dismiss();
            }
        });
        mtokTtextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticDialog.dismiss();
            }
        });
        if (noticDialog == null) {
            noticDialog = builder.create();
        }
        noticDialog.show();
        noticDialog.setCancelable(false);
    }

    /**
     * Scales each nutrient from the product's quantity to currentWeight, then expresses it against
     * the same bases as showFoodInfo. For calories 200 per 100 and a weight of 150 this gives 300
     * and round(15.0) = 15%. It relies on showFoodInfo having set currentCookingProduct and
     * replaced a zero quantity.
     */
    private void setNutritionValue() {
        caloriesValue.setText((int) (currentCookingProduct.getCalories() / currentCookingProduct.getQuantity() * currentWeight) + activity.getResources().getString(R.string.onboarding_profile_nutrition_target_unit));
        caloriesRatio.setText(Math.round(currentCookingProduct.getCalories() / currentCookingProduct.getQuantity() * currentWeight / 2000 * 100) + "%");
        proteinsValue.setText(String.format("%.1f", currentCookingProduct.getProtein() / currentCookingProduct.getQuantity() * currentWeight) + "g");
        proteinsRatio.setText(Math.round(currentCookingProduct.getProtein() / currentCookingProduct.getQuantity() * currentWeight / 50 * 100) + "%");
        carbValue.setText(String.format("%.1f", currentCookingProduct.getCarbohydrate() / currentCookingProduct.getQuantity() * currentWeight) + "g");
        carbRatio.setText(Math.round(currentCookingProduct.getCarbohydrate() / currentCookingProduct.getQuantity() * currentWeight / 270 * 100) + "%");
        fatsValue.setText(String.format("%.1f", currentCookingProduct.getLipid() / currentCookingProduct.getQuantity() * currentWeight) + "g");
        fatsRatio.setText(Math.round(currentCookingProduct.getLipid() / currentCookingProduct.getQuantity() * currentWeight / 70 * 100) + "%");
        fiberValue.setText(String.format("%.1f", currentCookingProduct.getFiber() / currentCookingProduct.getQuantity() * currentWeight) + "g");
        fiberRatio.setText(Math.round(currentCookingProduct.getFiber() / currentCookingProduct.getQuantity() * currentWeight / 25 * 100) + "%");
        sodiumValue.setText(String.format("%.1f", currentCookingProduct.getSodium() / currentCookingProduct.getQuantity() * currentWeight) + "g");
        sodiumRatio.setText(Math.round(currentCookingProduct.getSodium() / currentCookingProduct.getQuantity() * currentWeight / 2.4 * 100) + "%");
    }

    /**
     * Confirmation shown for the default 100 g weight, with the user's first name. Confirm opens
     * the meal type screen and closes the dialog; cancel only closes it, leaving the details view
     * open.
     */
    private void showAddFoodDialog(MTCookingRecipe mtCookingRecipe) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_food_dialog, null);
        final TextView mtTextView = view.findViewById(R.id.add_food_popup_content);
        final TextView popokbtn = view.findViewById(R.id.add_food_popup_confirm);
        TextView popcancelbtn = view.findViewById(R.id.add_food_popup_cancel);
        mtTextView.setText(String.format(activity.getResources().getString(R.string.add_nutrition_food_popup_text), activity.mtUser.getFirstname()));
        popokbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFoodTypeDialog(mtCookingRecipe);
                alertDialog.dismiss();

            }
        });
        popcancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        builder.setView(view);
        // A new dialog each time so the buttons act on the current recipe
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
    }

    /**
     * Updates the weight overlay from a kitchen scale reading, posting the work to the UI thread.
     * It does nothing until showFoodWeightPopupWindow has bound value and unit. A negative status
     * prefixes "-", shows the error text and disables confirm until a non-negative reading
     * arrives.
     */
    public void setweightValue(final KitchenScaleData kitScaleData) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (kitScaleData != null && value != null && unit != null) {
                    String flag = "";
                    if (kitScaleData.getMeasureStatus().contains(KitchenScaleMeasureStatus.negtive_value_status)) {
                        flag = "-";
                        postive_error.setVisibility(View.VISIBLE);
                        Valueconfirm.setAlpha(0.5f);
                        Valueconfirm.setClickable(false);
                        Valueconfirm.setEnabled(false);
                    } else {
                        flag = "";
                        postive_error.setVisibility(View.GONE);
                        Valueconfirm.setAlpha(1f);
                        Valueconfirm.setClickable(true);
                        Valueconfirm.setEnabled(true);
                    }
                    // Ounce readings are converted to grams
                    if ("LB OZ".equals(kitScaleData.getUnit())) {
                        // Pounds are folded into ounces before converting: 1 lb 4 oz gives (16 +
                        // 4) × 28.348688873 ≈ 566.97 g. The display shows "1 : 4 " with the unit,
                        // or "4.00 " OZ when there are no pounds.
                        currentWeight = (kitScaleData.getSectionWeight() * 16 + kitScaleData.getWeight()) * 28.348688873;
                        if (kitScaleData.getSectionWeight() > 0) {
                            value.setText(flag + kitScaleData.getSectionWeight() + " : " + (int) kitScaleData.getWeight() + " ");
                            unit.setText(kitScaleData.getUnit());
                        } else {
                            value.setText(flag + String.format("%.2f", kitScaleData.getWeight()) + " ");
                            unit.setText("OZ");
                        }
                    } else if (kitScaleData.getUnit().contains("OZ") && kitScaleData.getUnit().toLowerCase().contains("fl")) {
                        // Readings whose unit contains "OZ" and "fl" use the same ounce factor,
                        // and the display keeps two decimals and the scale's unit label.
                        currentWeight = kitScaleData.getWeight() * 28.348688873;
                        value.setText(flag + String.format("%.2f", kitScaleData.getWeight()) + " ");
                        unit.setText(kitScaleData.getUnit());
                    } else {
                        // Other units are taken as reported. A gram reading under 1000 shows as a
                        // whole number, and from 1000 it switches to kilograms with three
                        // decimals, so 1250 shows "1.250" kg. Non-gram units show the value as a
                        // float with their label.
                        currentWeight = kitScaleData.getWeight();
                        if (!"g".equals(kitScaleData.getUnit())) {
                            value.setText(flag + (float) kitScaleData.getWeight() + " ");
                            unit.setText(kitScaleData.getUnit());
                        } else {
                            if (currentWeight < 1000) {
                                value.setText(flag + (int) kitScaleData.getWeight() + " ");
                                unit.setText(kitScaleData.getUnit());
                            } else {
                                value.setText(flag + String.format("%.3f", currentWeight / 1000));
                                unit.setText("kg");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the activity's kitchen scale search and stacks the weight overlay over the details
     * view. The overlay's value, unit, error and confirm views are kept in fields so
     * setweightValue can update them as readings arrive.
     */
    private void showFoodWeightPopupWindow() {
        activity.searchKitchenScale();
        foodWeightView = LayoutInflater.from(getActivity()).inflate(R.layout.food_weight_popupwindow, null);
        final ImageView foodWeightBack = (ImageView) foodWeightView.findViewById(R.id.food_weight_back);
        foodWeightBack.setVisibility(View.VISIBLE);
        value = (TextView) foodWeightView.findViewById(R.id.food_weight_value);
        unit = (TextView) foodWeightView.findViewById(R.id.food_weight_unit);
        postive_error = (TextView) foodWeightView.findViewById(R.id.postive_error);
        Valueconfirm = (TextView) foodWeightView.findViewById(R.id.food_weight_confirm);
        final TextView foodWeightCancel = (TextView) foodWeightView.findViewById(R.id.food_weight_cancel);
        Valueconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires the weight watcher, which sets currentWeight to the
                // truncated grams (566.97 becomes 566) and clears foodScale. That is why foodScale
                // is set to true only afterwards.
                editTextvalue.setText((int) currentWeight + "");
                foodValue.setText(activity.getResources().getString(R.string.add_nutrition_food_subtitle_refval) + " " + (int) currentWeight + " g");
                setNutritionValue();
                addDataMainlayout.removeView(foodWeightView);
                foodScale = true;
                contentView.setVisibility(View.VISIBLE);
            }
        });
        // Cancel and back both drop the overlay without changing the weight field.
        foodWeightCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDataMainlayout.removeView(foodWeightView);
                contentView.setVisibility(View.VISIBLE);
            }
        });
        foodWeightBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDataMainlayout.removeView(foodWeightView);
                contentView.setVisibility(View.VISIBLE);
            }
        });
        addDataMainlayout.addView(foodWeightView);
        contentView.setVisibility(View.GONE);
    }


    /**
     * Lists the products of one category from the local database in an overlay sized SCREEN_HEIGHT
     * minus DisplayUtil.dip2px of 238. Tapping a product opens its details over this overlay, and
     * back returns to the popup area.
     */
    public void showFoodCategotyPopupWindow(MTCookingCategory cookingCategory) {
        foodCategoryView = LayoutInflater.from(getActivity()).inflate(R.layout.food_category_popupwindow, null);
        final ImageView foodCategotyBack = (ImageView) foodCategoryView.findViewById(R.id.food_category_back);
        final TextView foodCategotyTitle = (TextView) foodCategoryView.findViewById(R.id.food_category_title);
        RecyclerView foodCategotyList = (RecyclerView) foodCategoryView.findViewById(R.id.food_category_list);
        // LinearLayout parameters, so the list keeps this height only inside a LinearLayout
        // parent.
        foodCategotyList.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SCREEN_HEIGHT - DisplayUtil.dip2px(activity, 238)));
        foodCategotyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        cookingProducts = new ArrayList<>();
        foodCategotyTitle.setText(cookingCategory.getName());
        cookingProducts = MTCookingDAO.getCiqualProductsWithCategory(getActivity(), cookingCategory);
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), cookingProducts, R.layout.search_food_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                MTCookingProduct cookingProduct = (MTCookingProduct) item;
                holder.setText(R.id.search_food_name, cookingProduct.getName());
            }
        };
        adapter.openLoadAnimation(false);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showFoodInfo(cookingProducts.get(position), foodCategoryView, 0);
            }
        });
        foodCategotyList.setAdapter(adapter);
        foodCategotyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDataMainlayout.removeView(foodCategoryView);
                addDataPopuplayout.setVisibility(View.VISIBLE);
            }
        });
        addDataMainlayout.addView(foodCategoryView);
        addDataPopuplayout.setVisibility(View.GONE);
    }

    /**
     * Builds a list of recently eaten foods from the user's saved recipes: a date header row
     * whenever the formatted date changes from the previous recipe, then one row per product not
     * yet listed for that day. Headers depend on the order the recipes are returned in, so
     * same-day recipes must come together to share one header.
     */
    public void showFoodRecentlyPopupWindow() {
        foodCategoryView = LayoutInflater.from(getActivity()).inflate(R.layout.food_recently_popupwindow, null);
        final ImageView foodCategotyBack = (ImageView) foodCategoryView.findViewById(R.id.food_recently_back);
        final TextView foodCategotyTitle = (TextView) foodCategoryView.findViewById(R.id.food_recently_title);
        RecyclerView foodCategotyList = (RecyclerView) foodCategoryView.findViewById(R.id.food_recently_list);
        foodCategotyList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SCREEN_HEIGHT - DisplayUtil.dip2px(activity, 238)));
        foodCategotyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recipes = MTCookingDAO.getRecipesForUser(activity, activity.mtUser);
        List<HistoryRecipeEntity> recipeEntities = new ArrayList<>();
        if (recipes != null && recipes.size() > 0) {
            String fomat = "";
            for (MTCookingRecipe recipe : recipes) {
                // A date header starts each new day
                if (!fomat.equals(recipe.getFormatDate())) {
                    // Header rows carry only the date text; their product stays null, which the
                    // duplicate scan below checks for.
                    HistoryRecipeEntity recipeEntity = new HistoryRecipeEntity();
                    recipeEntity.itemType = topType;
                    recipeEntity.topString = recipe.getFormatDate();
                    fomat = recipe.getFormatDate();
                    recipeEntities.add(recipeEntity);
                }
                ArrayList<MTCookingProduct> cookingProducts;
                if (recipe.getProducts() != null && recipe.getProducts().size() > 0) {
                    cookingProducts = recipe.getProducts();
                    for (MTCookingProduct cookingProduct : cookingProducts) {
                        HistoryRecipeEntity recipeEntity = new HistoryRecipeEntity();
                        recipeEntity.itemType = contentType;
                        recipeEntity.mtCookingProduct = cookingProduct;
                        if (recipeEntities.size() > 0) {
                            // Skip products already listed under the same day
                            boolean find = false;
                            // Matches by product name and by a date equal to this recipe's
                            // formatted date. For example, two apple entries on one day yield one
                            // apple row, while an apple on the next day gets its own row under
                            // that day's header.
                            for (HistoryRecipeEntity entity2 : recipeEntities) {
                                if (entity2.mtCookingProduct != null && entity2.mtCookingProduct.getName().equals(cookingProduct.getName()) && entity2.mtCookingProduct.getDate().equals(recipe.getFormatDate())) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find)
                                continue;
                        }
                        // Overwrites the product's date with the header text, which is what lets
                        // later products from the same day match it in the scan above.
                        recipeEntity.mtCookingProduct.setDate(fomat);
                        recipeEntities.add(recipeEntity);
                    }
                }
            }
        }
        BaseMultiItemAdapter baseMultiItemAdapter = new BaseMultiItemAdapter<HistoryRecipeEntity>(getActivity(), recipeEntities) {
            @Override
            protected void convert(BaseViewHolder holder, HistoryRecipeEntity item) {
                // Any item type other than the two registered keys throws, so every entry added
                // above must use topType or contentType.
                switch (item.itemType) {
                    case contentType:
                        holder.setText(R.id.recipe_name, item.mtCookingProduct.getName());
                        holder.setOnClickListener(R.id.recipe_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the details of the stored product over this overlay,
                                // passing 8 as the type argument.
                                if (item.mtCookingProduct != null)
                                    showFoodInfo(item.mtCookingProduct, foodCategoryView, 8);
                            }
                        });
                        break;
                    case topType:
                        holder.setText(R.id.recipe_top_name, item.topString);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + item.itemType);
                }
            }

            @Override
            protected void addItemLayout() {
                // Registers one row layout per view type key so the adapter can inflate header and
                // product rows.
                addItemType(topType, R.layout.recipe_top_item);
                addItemType(contentType, R.layout.recipe_food_item);
            }
        };
        baseMultiItemAdapter.openLoadAnimation(false);
        foodCategotyList.setAdapter(baseMultiItemAdapter);
        // Removes the recent list overlay and shows the popup area again.
        foodCategotyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDataMainlayout.removeView(foodCategoryView);
                addDataPopuplayout.setVisibility(View.VISIBLE);
            }
        });
        addDataMainlayout.addView(foodCategoryView);
        addDataPopuplayout.setVisibility(View.GONE);
    }
}
