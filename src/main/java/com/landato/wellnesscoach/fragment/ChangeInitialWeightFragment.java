/*
 * Lets the user pick an initial body weight and send it to the server, with a second button that
 * resubmits the latest recorded weight instead. Setup reads the stored "weight,data" preference,
 * fills either the single picker (kg or lbs) or the two stone/pound pickers, and positions them at
 * the stored value. Picker listeners rewrite the shared weight field and enable the dimmed confirm
 * button once it differs from the stored original. Submission posts token, weight and date; on
 * SUCCESS it writes "weight,data" back to preferences, reloads the detailed weight view if it is
 * attached, and navigates back.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTBaseResponse;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.HorizontalPickerView;
import com.landato.wellnesscoach.view.PickerView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 修改初始体重
 */
public class ChangeInitialWeightFragment extends BaseFragment {
    MainActivity activity;

    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    TextView changeWeightContent;
    LinearLayout changeWeightkgLayout;
    HorizontalPickerView changeWeightPicker;
    TextView changeWeightUnit;
    RelativeLayout changeWeightstLayout;
    PickerView changeWeightstPicker1;
    TextView changeWeightstUnit1;
    PickerView changeWeightstPicker2;
    TextView changeWeightstUnit2;
    TextView lastWeightBtn;
    TextView changeWeightBtn;
    /**
     * Indicative of the user's Weight unit; "kg" and "lbs" use the horizontal picker, any other
     * value uses the stone/pound layout.
     */
    String currentWeightUnit;
    /**
     * Latest weight record from the DAO; may be null, in which case the last-weight button does
     * nothing.
     */
    MTWeight lastWeight;
    /**
     * Value the confirm button submits; the kg listener sets it directly, the other listeners set
     * it through LbsToKg.
     */
    private double weight;
    /**
     * Stored initial weight used to decide whether the selection changed; compared with exact
     * double equality.
     */
    private double original;
    MTUnit unitWeight;
    String wString;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_weight;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.tracking_weight_initial_title);
        changeWeightContent.setText(R.string.tracking_weight_initial_subtitle);
        changeWeightBtn.setText(R.string.tracking_weight_initial_ok);

        unitWeight = MTUnitUtils.getUnitWithName(activity, "Weight");
        currentWeightUnit = unitWeight.getIndicative();
        // Key is the user's mail plus "InitialWeight"; the value has the "weight,data" form
        // written at save time. If it is missing or has no comma, weight and original keep their
        // previous values, 0.0 on a fresh instance.
        String InitialWeight = MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail() + "InitialWeight");
        lastWeight = MTWeightDAO.getLastWeightForUser(activity, activity.mtUser, 0);
        if (!TextUtils.isEmpty(InitialWeight) && InitialWeight.contains(",")) {
            String aheadOneWeight = InitialWeight.split(",")[0];
            weight = Double.parseDouble(aheadOneWeight);
            original = Double.parseDouble(aheadOneWeight);
        }

        // Stone picker offers 0–47 stones and the pound picker 0–13, since 14 pounds make a stone;
        // both lists start at 0, so an index equals its value.
        List<String> weightData = new ArrayList<>();
        for (int i = 0; i <= 47; i++) {
            weightData.add(i + "");
        }
        changeWeightstPicker1.setData(weightData);
        List<String> weightData2 = new ArrayList<>();
        for (int i = 0; i <= 13; i++) {
            weightData2.add(i + "");
        }
        changeWeightstPicker2.setData(weightData2);
        // The kg list starts at 1, so index is value minus one: a stored 70.5 gives (int)69.5 =
        // 69, which shows "70".
        if (currentWeightUnit.equals("kg")) {
            setKgData();
            setPicker((int) (weight - 1));
        } else if (currentWeightUnit.equals("lbs")) {
            setLbsData();
            // Converts the stored value to the display unit and truncates before subtracting one;
            // 154.3 lbs gives index 153, showing "154".
            double lbs = MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weight, false);
            setPicker((int) lbs - 1);
        } else {
            changeWeightkgLayout.setVisibility(View.GONE);
            changeWeightstLayout.setVisibility(View.VISIBLE);
            double lbs = MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weight, false);
            // Splits total pounds into stones and remainder: 200 lbs gives st = 14 and p2 = 200 −
            // 196 = 4.
            int st = (int) (lbs / 14);
            int p2 = (int) lbs - st * 14;
            changeWeightstPicker2.setSelected(p2);
            changeWeightstPicker1.setSelected(st);
        }
        wString = changeWeightPicker.getSelectedString();
        changeWeightUnit.setText(currentWeightUnit);
        // Confirm starts disabled and is only enabled by a listener that sees a changed weight.
        changeWeightBtn.setAlpha(0.5f);
        changeWeightBtn.setClickable(false);
        changeWeightBtn.setEnabled(false);

        changeWeightPicker.setOnSelectListener(new HorizontalPickerView.OnSelectListener() {
            @Override
            public void onSelect(String weightString, int position) {
                // Ignores selections that arrive while the fragment is not attached to its
                // activity.
                if (isAdded()) {
                    // Picker entries are whole numbers, so in kg the weight becomes an integer;
                    // other units are converted through LbsToKg.
                    weight = Integer.valueOf(weightString);
                    if (!currentWeightUnit.contentEquals("kg")) {
                        weight = LbsToKg((int) weight);
                    }
                    // Once enabled the button stays enabled, even if the user scrolls back to the
                    // original value.
                    if (original != weight) {
                        changeWeightBtn.setAlpha(1.0f);
                        changeWeightBtn.setClickable(true);
                        changeWeightBtn.setEnabled(true);
                    }
                }

            }
        });
        changeWeightstPicker1.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Combines this picker's stones with the pound picker's current value, e.g. 10 st
                // and 5 lb give 145 before conversion.
                weight = LbsToKg(Integer.valueOf(text) * 14 + Integer.valueOf(changeWeightstPicker2.getCurrentSelectedText()));
                if (original != weight) {
                    changeWeightBtn.setAlpha(1.0f);
                    changeWeightBtn.setClickable(true);
                    changeWeightBtn.setEnabled(true);
                }
            }
        });
        changeWeightstPicker2.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Mirror of the stone listener: 5 lb here with 10 st selected also gives 145.
                weight = LbsToKg(Integer.valueOf(text) + Integer.valueOf(changeWeightstPicker1.getCurrentSelectedText()) * 14);
                if (original != weight) {
                    changeWeightBtn.setAlpha(1.0f);
                    changeWeightBtn.setClickable(true);
                    changeWeightBtn.setEnabled(true);
                }
            }
        });
        changeWeightstPicker1.setCurrentTextSize(50);
        changeWeightstPicker1.setOtherTextSize(18);
        changeWeightstPicker1.setShowOthers(2);
        changeWeightstPicker2.setCurrentTextSize(50);
        changeWeightstPicker2.setOtherTextSize(18);
        changeWeightstPicker2.setShowOthers(2);
    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = mRootView.findViewById(R.id.userinf_common_delete);
        changeWeightContent = mRootView.findViewById(R.id.change_weight_content);
        changeWeightkgLayout = mRootView.findViewById(R.id.change_weightkg_layout);
        changeWeightPicker = mRootView.findViewById(R.id.change_weight_picker);
        changeWeightUnit = mRootView.findViewById(R.id.change_weight_unit);
        changeWeightstLayout = mRootView.findViewById(R.id.change_weightst_layout);
        changeWeightstPicker1 = mRootView.findViewById(R.id.change_weightst_picker1);
        changeWeightstUnit1 = mRootView.findViewById(R.id.change_weightst_unit1);
        changeWeightstPicker2 = mRootView.findViewById(R.id.change_weightst_picker2);
        changeWeightstUnit2 = mRootView.findViewById(R.id.change_weightst_unit2);
        lastWeightBtn = mRootView.findViewById(R.id.last_weight_btn);
        changeWeightBtn = mRootView.findViewById(R.id.change_weight_btn);
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });
        changeWeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null date makes updateInitialWeight stamp the request with the current time.
                updateInitialWeight(weight, null);
            }
        });
        lastWeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resubmits the latest record with its own date instead of the current time.
                if (lastWeight != null) {
                    updateInitialWeight(lastWeight.getWeight(), lastWeight.getDate());
                }
            }
        });
    }

    /**
     * Position is an index into the picker list, which is value minus one for both the kg and lbs
     * lists.
     */
    private void setPicker(int position) {
        changeWeightPicker.setIndex(position);
    }

    private void setKgData() {
        List<String> weightData = new ArrayList<>();
        for (int i = 1; i <= 300; i++) {
            weightData.add(i + "");
        }
        changeWeightPicker.setData(weightData);
    }

    private void setLbsData() {
        List<String> weightData = new ArrayList<>();
        for (int i = 1; i <= 660; i++) {
            weightData.add(i + "");
        }
        changeWeightPicker.setData(weightData);
    }

    /**
     * Sends the token, weight and date to the initial-weight service and handles the reply
     * asynchronously; the progress indicator shown here is hidden on each path that ends the
     * request.
     */
    private void updateInitialWeight(final double iWeight, String date) {
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("Weight", iWeight + "");
        if (date == null) {
            // Builds the date as day, English month abbreviation, year and 24-hour time, the same
            // string form as the date passed in from a weight record.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            String csysdate = sdf.format(new Date());
            params.put("date", csysdate);
        } else {
            params.put("date", date);
        }

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceUserSetInitialWeight, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A plain "Token expired" body sends the user to the login screen and hides this
                // fragment.
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(ChangeInitialWeightFragment.this);
                } else if (response.contains("code")) {
                    Gson gson = new Gson();
                    final MTBaseResponse baseResponse = gson.fromJson(response, MTBaseResponse.class);

                    // A non-SUCCESS code only hides progress and leaves the user on this screen to
                    // retry.
                    if (!baseResponse.getCode().equalsIgnoreCase("SUCCESS")) {
                        activity.hideProgress();
                    } else {
                        // Saving, reloading and navigating back happen only while the dashboard
                        // fragment is attached.
                        if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()) {
                            // Stores the weight followed by the response data, the comma form that
                            // setup splits to restore the stored weight.
                            MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "InitialWeight", iWeight + "," + baseResponse.getData().toString());
                            // Reloads the detailed weight view only when it is attached, so it
                            // reflects the new initial weight.
                            if (activity.dashboardFragment.detailedDataFragment != null && activity.dashboardFragment.detailedDataFragment.isAdded()) {
                                activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment.relodeView();
                            }

                            activity.backFragment();
                            activity.hideProgress();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure only hides progress; weight, original and preferences stay
                // unchanged.
                activity.hideProgress();
            }
        }, params);
    }

    /**
     * Converts through recoverValueByCurrentUnit, then truncates to two decimals with ROUND_DOWN;
     * new BigDecimal(double) keeps the exact binary value, so a result of 65.7708 becomes 65.77
     * and one just below 63.5 becomes 63.49.
     */
    private double LbsToKg(int lbs) {
        double lbs2kg = MTUnitUtils.recoverValueByCurrentUnit(activity, "Weight", lbs);
        BigDecimal b = new BigDecimal(lbs2kg);
        double f1 = b.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        return f1;
    }
}
