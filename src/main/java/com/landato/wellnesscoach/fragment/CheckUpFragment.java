/*
 * Builds a check-up report from the latest locally stored records of the current user: weight and
 * body composition, blood pressure, activity, sleep, nutrition, temperature and an energy balance.
 * Each set method queries its DAO and either fills its section, showing the report container and
 * its two buttons, or hides that section. If all six sections end up hidden, the no-data layout
 * replaces the report. The fields cookingProduct, pedometer and goalCalorie carry values from
 * setWeightData, setActivityData and setFoodData into setEnergy, so the call order matters. Row
 * headers expand detail panels, and buttons share a screenshot, request an export or open profile
 * screens for missing data.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTCookingProduct;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTemperatureDao;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.sqlite.MTWorkoutDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.BloodSeekView;
import com.landato.wellnesscoach.view.SegemtationSeekView;
import com.landato.wellnesscoach.view.TwoSectionSeekView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Views come from the inherited mRootView, so the layout named by getContentViewId must already be
 * inflated into it when initView runs.
 */
public class CheckUpFragment extends BaseFragment {

    TextView checkDailyCaloriesContent,checkTemperatureText,checkMuscleContent;
    ImageView checkWeightImg,checkFatImg,checkVFImg,checkTotalMuscleImg,checkDailyCaloriesImg,checkTemperatureImg;
    ImageView checkMuscleImg,checkWaterImg,checkBmiImg,checkBmrImg,checkDailyKcalImg,checkBloodImg;
    ImageView checkRestingImg;

    TextView checkWeightTime, checkWeightValue, checkWeightUnit, checkFatTime, checkFatValue, checkFatUnit,checkDailyCaloriesValue,
            checkDailyCaloriesLearn;
    TextView checkVFTime, checkVFValue, checkVFLearn;
    TextView checkTotalMuscleTime, checkTotalMuscleValue, checkTotalMuscleUnit;
    TextView checkMuscleTime, checkMuscleValue,checkMuscleUnit, checkWaterTime, checkWaterValue, checkWaterUnit;
    TextView checkBmiTime, checkBmiValue, checkBmiUnit, checkBoneTime, checkBoneValue, checkBoneUnit,checkBmrUnit,checkDailyKcalUnit,noBmrBtn
            ,noBmiBtn,noDailyKcalBtn,noDailyCaloriesBtn;
    TextView checkBmrTime, checkBmrValue;
    TextView checkDailyKcalTime, checkDailyKcalValue;
    TextView checkBloodTime, checkBloodValue, checkBloodUnit, checkRestingTime, checkRestingValue, checkRestingUnit, checkRestingLearn;
    TextView checkStepTime, checkStepValue, checkStepUnit, checkActivieTime, checkActivityCaloriesValue, checkActivityCaloriesUnit;
    TextView checkActivityCaloriesTime, checkActivieValue, checkActivieUnit, checkDistanceTime, checkDistanceValue,
            checkDistanceUnit,checkEnergyResultValue,checkEnergyResultUnit;
    TextView checkSleepTime, checkSleeptimeValue, checkSleeptimeUnit, checkAwakeTime, checkAwakeValue, checkAwakeUnit;
    TextView checkLightTime, checkLightValue, checkLightUnit, checkDeepTime, checkDeepValue, checkDeepUnit;
    TextView checkFoodCaloriesTime, checkFoodCaloriesValue, checkFoodCaloriesUnit, checkDailyCaloriesTime, checkDailyCaloriesUnit;
    TextView checkProteinsTime, checkProteinsValue, checkProteinsUnit, checkCarbsTime, checkCarbsValue, checkCarbsUnit;
    TextView checkFiberTime, checkFiberValue,checkFiberunit, checkFatsTime, checkFatsValue, checkFatsUnit;
    TextView checkSodiumTime, checkSodiumValue, checkSodiumUnit,checkTemperatureValue,checkTemperatureTime,checkTemperatureUnit,
            checkTemperatureLearn,checkEnergyFoodValue,checkEnergyBaseValue,checkEnergyActivityValue,checkEnergyLearn;
    TextView checkBtn, exportBtn;

    /**
     * Round marker views beside values. The set methods cast each background to GradientDrawable
     * and recolour it with the band colour of the value, so the layout must give them a shape
     * drawable background or the cast throws ClassCastException.
     */
    View checkWeightPoint, checkFatPoint, checkWaterPoint, checkBmiPoint, checkBloodPoint,checkTemperaturePoint,checkVFPoint;

    /**
     * Top-level section containers. Each set method sets its own one to VISIBLE or GONE, and
     * initAllMembersView reads all six to choose between the report and the no-data layout.
     */
    LinearLayout weightLayout, bloodLayout, activityLayout, sleepLayout, foodLayout,temperatureLayout;

    /**
     * Header rows are click targets; the matching Info layouts are the panels they toggle.
     * checkEnergyLayout is bound but has no listener and takes no part in the all-hidden check.
     */
    LinearLayout checkWeightLayout, checkFatLayout, checkTotalMuscleInfoLayout, checkVFLayout, checkTotalMuscleLayout,checkEnergyLayout;
    LinearLayout checkMuscleLayout, checkMuscleInfoLayout, checkWaterLayout, checkBmiLayout, checkDailyCaloriesLayout,
            checkVFInfoLayout,checkTemperatureLayout,checkDailyKcalLayout,checkBmrLayout,checkDailyKcalInfoLayout,
            checkWeightInfolayout,checkVFInfolayout,checkFatInfolayout,checkWaterInfolayout,checkBmiInfolayout,checkDailyCaloriesInfolayout
            ,checkTemperatureInfolayout,checkBloodLayout,checkBloodInfolayout,checkRestingLayout,checkRestingInfolayout,checkBmrInfoLayout,checkActivieLayout;


    /**
     * Gauge views. setData gives boundary labels and band names, then setRatio places the value by
     * band index, position within the band and colour resource. The set methods call setData
     * before setRatio, except that setTemperature skips setData when no reading is valid.
     */
    TwoSectionSeekView checkVFSeek;
    SegemtationSeekView checkWeightSeek, checkFatSeek, checkWaterSeek, checkBmiSeek,checkTemperatureSeek,checkRestingSeek;
    TextView checkWeightLearn, checkFatLearn, checkBmiLearn, checkDailyKcalLearn;
    /**
     * Latest weight record, loaded by setWeightData. Its body-water value is rounded to a whole
     * number in memory after being shown.
     */
    MTWeight weight;
    LinearLayout checkDataLayout,checkUpNodataLayout;
    /**
     * Latest blood-pressure record, loaded by setBloodData. Its raw systolic and diastolic values,
     * not the converted display values, drive the band colours.
     */
    MTTension tension;
    BloodSeekView checkBloodSeek;
    /**
     * Host activity, cast from getActivity in initAllMembersView. Every DAO query and every
     * profile read goes through activity.mtUser, so it must be set before any set method runs, and
     * the cast throws if another activity hosts this fragment.
     */
    MainActivity activity;
    TextView checkWaterLearn, checkBloodLearn;
    /**
     * Layout inflated for this fragment; initView looks up every field in it by id.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_checkup;
    }

    /**
     * Today's date as two-digit day, two-digit month and four-digit year separated by slashes,
     * formatted with a fixed locale. It is compared by string equality with each record's
     * getFormatDate and with the food date rebuilt in setFoodData, so those must use the same
     * pattern to be labelled today.
     */
    String nowDay;
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // initView must come first, since initEvent attaches listeners to the fields it fills. The
        // listeners read activity only when clicked, so assigning activity afterwards is enough.
        initView();
        initEvent();
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.FRANCE);
        nowDay = dateFormat.format(now);
        // Must be assigned before the set methods below, which all dereference activity and
        // activity.mtUser.
        activity=(MainActivity)getActivity();

        // Order matters. setWeightData sets goalCalorie from the weighed weight. setFoodData, when
        // a food record exists, overwrites it using the profile weight. setActivityData loads
        // pedometer. setEnergy then reuses cookingProduct and pedometer, and computes goalCalorie
        // only while it is still zero or below. So with a food record the energy result uses the
        // profile-weight figure; without one it uses the weighed-weight figure, provided age and
        // height were set.
        setWeightData();
        setBloodData();
        setActivityData();
        setSleepData();
        setFoodData();
        setTemperature();
        setEnergy();
        List<String> resultList=new ArrayList<>();
        resultList.add("75kg");
        resultList.add("108kg");

        List<String> childList=new ArrayList<>();
        childList.add(getString(R.string.report_weight_subtitle_2_class_1));
        childList.add(getString(R.string.report_weight_subtitle_2_class_2));
        childList.add(getString(R.string.report_weight_subtitle_2_class_4));

        // Each set method hides its own section when it finds no record, and each one with a
        // record forces the container and buttons visible. This final check overrides them only if
        // all six sections ended up GONE.
        if(weightLayout.getVisibility()==View.GONE&&bloodLayout.getVisibility()==View.GONE&&activityLayout.getVisibility()==View.GONE
                &&sleepLayout.getVisibility()==View.GONE&&foodLayout.getVisibility()==View.GONE&&temperatureLayout.getVisibility()==View.GONE){
            checkDataLayout.setVisibility(View.GONE);
            checkBtn.setVisibility(View.GONE);
            exportBtn.setVisibility(View.GONE);
            checkUpNodataLayout.setVisibility(View.VISIBLE);
        }else {
            checkDataLayout.setVisibility(View.VISIBLE);
            checkBtn.setVisibility(View.VISIBLE);
            exportBtn.setVisibility(View.VISIBLE);
            checkUpNodataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the energy-balance row. Food calories come from the latest food record and the base
     * figure is goalCalorie times the activity factor. Activity calories come from the more recent
     * of the pedometer and the workout summary. The result is food minus goalCalorie minus
     * activity, using goalCalorie without the factor: food 2000, goalCalorie 1500 and activity 300
     * give 200 kcal, while for activity level 1 the base label shows 1500 × 1.2 = 1800.
     */
    private void setEnergy(){
        // Reuses the record setFoodData loaded and only queries when that method found nothing.
        if (cookingProduct == null) {
            cookingProduct = MTCookingDAO.getLastProductForUser(activity, activity.mtUser);
        }

        double foodValue = 0, activityValue = 0;
        if (cookingProduct != null) {
            // The label truncates calories to an int, while foodValue keeps the fraction for the
            // result.
            checkEnergyFoodValue.setText("" + ((int) cookingProduct.getCalories()));
            foodValue=cookingProduct.getCalories();
        }

        // Age from birth date and height must both be positive for a base figure; otherwise the
        // base label shows 0. goalCalorie may still hold a value from the earlier set methods, and
        // that value feeds the result.
        if (activity.mtUser.getAgeByBirth() > 0 &&  activity.mtUser.getSize() > 0) {
            // Computed only when no earlier set method produced a positive value. The gender must
            // be non-null, and any string other than exactly M takes the second formula. Male
            // example: weight 70, height 175 and age 30 give 959.49 + 861.525 − 200.19 + 77.607 =
            // 1698.432. The division by 1.0 leaves the value unchanged.
            if (goalCalorie <= 0) {
                if (activity.mtUser.getGender().contentEquals("M")) {
                    goalCalorie = 13.707 * activity.mtUser.getWeight() + 4.923 * ( activity.mtUser.getSize()) / 1.0 - 6.673 *  activity.mtUser.getAgeByBirth()  + 77.607;
                }else{
                    // Female example: weight 60, height 165 and age 30 give 584.4 + 285.285 −
                    // 142.11 + 667.051 = 1394.626.
                    goalCalorie = 9.74 * activity.mtUser.getWeight() + 1.729 * ( activity.mtUser.getSize()) / 1.0 - 4.737 * activity.mtUser.getAgeByBirth() + 667.051;
                }
            }
            // Activity factor: levels 1 to 5 map to 1.2, 1.375, 1.55, 1.725 and 1.9, and zero or
            // negative levels map to 1.2. A level above 5 leaves the factor at 0, so the base
            // label shows 0. Level 3 with 1698.432 gives 2632.57, shown as 2633.
            float PAL = 0;
            if ( activity.mtUser != null) {
                if ( activity.mtUser.getAthleteActivityLevel() > 0) {
                    switch ( activity.mtUser.getAthleteActivityLevel()) {
                        case 1: {
                            PAL = 1.2f;
                            break;
                        }
                        case 2: {
                            PAL = 1.375f;
                            break;
                        }
                        case 3: {
                            PAL = 1.55f;
                            break;
                        }
                        case 4: {
                            PAL = 1.725f;
                            break;
                        }
                        case 5: {
                            PAL = 1.9f;
                            break;
                        }
                    }
                }else {
                    PAL = 1.2f;
                }
            }
            // A negative estimate, which the age term can produce for high ages, leaves the base
            // label as it was.
            if (goalCalorie >= 0) {
                checkEnergyBaseValue.setText(""+Math.round(goalCalorie * PAL));
            }
        }else {
            checkEnergyBaseValue.setText("0");
        }
        // Reuses the record setActivityData loaded, so the energy row and the activity section
        // describe the same pedometer entry.
        if (pedometer == null) {
            pedometer = MTPedometerDAO.getLastFormWithIdUser(activity,  activity.mtUser);
        }
        // The workout summary holds a date only. Appending a time just after midnight turns it
        // into a timestamp that can be compared with the pedometer's.
        MTSportsEntity entity= MTWorkoutDAO.getLatestDaySummary(activity,activity.mtUser);
        long sportsTime=0;
        if (entity!=null&&!TextUtils.isEmpty(entity.getMeasureTime())){
            sportsTime= MTUtils.timeToUnix(entity.getMeasureTime()+" 00:00:01");
        }
        // Both timestamps stay 0 when their record is missing, so a lone record wins as long as
        // its timestamp is positive. A tie, including both missing, takes the workout branch; with
        // no workout entity, activityValue stays 0.
        long pedoTime= 0;
        if (pedometer!=null){
            pedoTime=(long) MTUtils.getTimestamp(pedometer.getDate());
        }
        // Use whichever source holds the most recent activity
        if (sportsTime<pedoTime){
            if (pedometer != null) {
                activityValue=pedometer.getCalories();
            }
        }else {
            if (entity!=null){
                activityValue=entity.getTotalCalories();
            }
        }
        // Activity calories are truncated for display.
        checkEnergyActivityValue.setText(""+(int)activityValue);
        // The int cast truncates toward zero: 200.9 becomes 200 and −15.7 becomes −15.
        int surplus=(int) (foodValue-goalCalorie-activityValue);
        checkEnergyResultValue.setText(""+surplus);
        checkEnergyResultUnit.setText(R.string.kcal);
        checkEnergyLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Registers every click handler and must run after initView. Header rows toggle their detail
     * panel and arrow. Learn links open WebViewActivity with the page address in the content
     * extra, choosing a French or English page through MTUtils.IsFrance. The remaining buttons
     * capture, export or route to profile screens.
     */
    private void initEvent() {
        checkWeightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only between GONE and VISIBLE, so any other state, such as INVISIBLE,
                // counts as open and collapses. The arrow background follows the panel: drop_up
                // when open, drop_down when closed. The same pattern repeats for each section
                // below.
                if (checkWeightInfolayout.getVisibility() == View.GONE) {
                    checkWeightInfolayout.setVisibility(View.VISIBLE);
                    checkWeightImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkWeightInfolayout.setVisibility(View.GONE);
                    checkWeightImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkWeightLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target page travels in the content extra, the key WebViewActivity reads.
                // Every learn link below follows this shape and differs only in the page it
                // passes.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content", "https://helpdesk.example/hc/fr/articles/8955002006428");
                }else {
                    intent.putExtra("content", "https://helpdesk.example/hc/en-us/articles/8955002006428");
                }
                startActivity(intent);

            }
        });
        checkFatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFatInfolayout.getVisibility() == View.GONE) {
                    checkFatInfolayout.setVisibility(View.VISIBLE);
                    checkFatImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkFatInfolayout.setVisibility(View.GONE);
                    checkFatImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkFatLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content", "https://helpdesk.example/hc/fr/articles/8950072767900");
                }else {
                    intent.putExtra("content", "https://helpdesk.example/hc/en-us/articles/8950072767900");
                }
                startActivity(intent);

            }
        });
        checkVFLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkVFInfolayout.getVisibility() == View.GONE) {
                    checkVFInfolayout.setVisibility(View.VISIBLE);
                    checkVFImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkVFInfolayout.setVisibility(View.GONE);
                    checkVFImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkVFLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content", "https://helpdesk.example/hc/fr/articles/8951828721692");
                }else {
                    intent.putExtra("content", "https://helpdesk.example/hc/en-us/articles/8951828721692");
                }
                startActivity(intent);

            }
        });
        checkTotalMuscleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTotalMuscleInfoLayout.getVisibility() == View.GONE) {
                    checkTotalMuscleInfoLayout.setVisibility(View.VISIBLE);
                    checkTotalMuscleImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkTotalMuscleInfoLayout.setVisibility(View.GONE);
                    checkTotalMuscleImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkMuscleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkMuscleInfoLayout.getVisibility() == View.GONE) {
                    checkMuscleInfoLayout.setVisibility(View.VISIBLE);
                    checkMuscleImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkMuscleInfoLayout.setVisibility(View.GONE);
                    checkMuscleImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkWaterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWaterInfolayout.getVisibility() == View.GONE) {
                    checkWaterInfolayout.setVisibility(View.VISIBLE);
                    checkWaterImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkWaterInfolayout.setVisibility(View.GONE);
                    checkWaterImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkWaterLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content", "https://helpdesk.example/hc/fr/articles/8950793423388");
                }else {
                    intent.putExtra("content", "https://helpdesk.example/hc/en-us/articles/8950793423388");
                }
                startActivity(intent);

            }
        });
        checkBmiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBmiInfolayout.getVisibility() == View.GONE) {
                    checkBmiInfolayout.setVisibility(View.VISIBLE);
                    checkBmiImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkBmiInfolayout.setVisibility(View.GONE);
                    checkBmiImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkBmiLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content", "https://helpdesk.example/hc/fr/articles/8954426599964");
                }else {
                    intent.putExtra("content", "https://helpdesk.example/hc/en-us/articles/8954426599964");
                }
                startActivity(intent);

            }
        });
        checkBmrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBmrInfoLayout.getVisibility() == View.GONE) {
                    checkBmrInfoLayout.setVisibility(View.VISIBLE);
                    checkBmrImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkBmrInfoLayout.setVisibility(View.GONE);
                    checkBmrImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkDailyKcalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDailyKcalInfoLayout.getVisibility()==View.GONE){
                    checkDailyKcalInfoLayout.setVisibility(View.VISIBLE);
                    checkDailyKcalImg.setBackgroundResource(R.drawable.drop_up);
                }else {
                    checkDailyKcalInfoLayout.setVisibility(View.GONE);
                    checkDailyKcalImg.setBackgroundResource(R.drawable.drop_down);
                }

            }
        });
        // Acts only when the profile activity level is exactly 0; for any other level the click
        // does nothing. It sets the report and activity-level flags on the host, passes 3 to
        // setSelectDeviceId and opens ChangePracticeFragment. It then hides the parent fragment
        // containing this report rather than this fragment itself.
        noDailyKcalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.mtUser.getAthleteActivityLevel()==0){
                    activity.setShowReport(true);
                    activity.setSelectDeviceId(3);
                    activity.setAddUserActivityLevel(true);
                    activity.goFragment(new ChangePracticeFragment());
                    activity.HideFragment(getParentFragment());
                }

            }
        });
        checkDailyKcalLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content", "https://helpdesk.example/hc/fr/articles/360016920640-MyHealth-Nutrition-A-quoi-correspond-mon-besoin-calorique-journalier-recommand%C3%A9-");
                }else {
                    intent.putExtra("content", "https://helpdesk.example/hc/en-us/articles/360016920640-MyHealth-Nutrition-What-is-my-recommended-daily-calorie-intake-");
                }
                startActivity(intent);

            }
        });
        checkBloodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBloodInfolayout.getVisibility() == View.GONE) {
                    checkBloodInfolayout.setVisibility(View.VISIBLE);
                    checkBloodImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkBloodInfolayout.setVisibility(View.GONE);
                    checkBloodImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkBloodLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content", "https://helpdesk.example/hc/fr/articles/360016915320-MyHealth-Tension-A-quoi-correspond-le-code-couleurs-des-mesures-de-tension-art%C3%A9rielle-");
                }else {
                    intent.putExtra("content", "https://helpdesk.example/hc/en-us/articles/360016915320-MyHealth-Blood-Pressure-What-means-the-color-code-for-blood-pressure-measurements-");
                }
                startActivity(intent);

            }
        });
        checkRestingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        checkRestingLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Unlike the other learn links, the page comes from a string resource and is the
                // same for every locale.
                intent.putExtra("content", getString(R.string.url_help));
                startActivity(intent);
            }
        });

        // Works only when checkWritePermission returns true. It first expands ten detail panels so
        // their content appears in the capture; the muscle, total-muscle and resting panels keep
        // their current state. The expanded panels stay open after sharing.
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWritePermission(activity)) {
                    checkTemperatureInfolayout.setVisibility(View.VISIBLE);
                    checkTemperatureImg.setBackgroundResource(R.drawable.drop_up);

                    checkDailyCaloriesInfolayout.setVisibility(View.VISIBLE);
                    checkDailyCaloriesImg.setBackgroundResource(R.drawable.drop_up);

                    checkWeightInfolayout.setVisibility(View.VISIBLE);
                    checkWeightImg.setBackgroundResource(R.drawable.drop_up);

                    checkBloodInfolayout.setVisibility(View.VISIBLE);
                    checkBloodImg.setBackgroundResource(R.drawable.drop_up);

                    checkDailyKcalInfoLayout.setVisibility(View.VISIBLE);
                    checkDailyKcalImg.setBackgroundResource(R.drawable.drop_up);

                    checkBmrInfoLayout.setVisibility(View.VISIBLE);
                    checkBmrImg.setBackgroundResource(R.drawable.drop_up);

                    checkBmiInfolayout.setVisibility(View.VISIBLE);
                    checkBmiImg.setBackgroundResource(R.drawable.drop_up);

                    checkWaterInfolayout.setVisibility(View.VISIBLE);
                    checkWaterImg.setBackgroundResource(R.drawable.drop_up);

                    checkVFInfolayout.setVisibility(View.VISIBLE);
                    checkVFImg.setBackgroundResource(R.drawable.drop_up);

                    checkFatInfolayout.setVisibility(View.VISIBLE);
                    checkFatImg.setBackgroundResource(R.drawable.drop_up);

                    // Give the expanded sections time to lay out before capturing
                    checkFatInfolayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread about 100 ms later. checkDataLayout is drawn
                            // into a bitmap, and MTUtils.sendScreenshot packs the bitmap with the
                            // user's mail into an intent, which is wrapped in a chooser titled
                            // with the literal text share to.
                            Bitmap screenshot = createViewBitmap(checkDataLayout);
                            Intent shareIntent = Intent.createChooser(MTUtils.sendScreenshot(activity, null, null, activity.mtUser.getMail(), screenshot), "share to");
                            startActivity(shareIntent);
                        }
                    },100);
                }
            }
        });
        // Does nothing, not even a message, when isConnected is false. Otherwise it sends a POST
        // to the export endpoint built from ApiConstants, with the user's token as a query
        // parameter. The progress indicator is hidden on both outcomes, only success shows the
        // confirmation dialog, and the response body is not read.
        exportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isConnected()){
                    activity.showProgress(getString(R.string.report_button_export_loading));
                    OkHttpClientManager.postAsyn(ApiConstants.kApiHost+ApiConstants.kServiceUserDownloadMemberData+"?token="+activity.mtUser.getToken(), new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onSuccess(String response) {
                            activity.hideProgress();
                            showResponeDialog();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            activity.hideProgress();
                        }
                    });
                }
            }
        });
        checkDailyCaloriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDailyCaloriesInfolayout.getVisibility() == View.GONE) {
                    checkDailyCaloriesInfolayout.setVisibility(View.VISIBLE);
                    checkDailyCaloriesImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkDailyCaloriesInfolayout.setVisibility(View.GONE);
                    checkDailyCaloriesImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkDailyCaloriesLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content", "https://helpdesk.example/hc/fr/articles/360016920640-MyHealth-Nutrition-A-quoi-correspond-mon-apport-calorique-journalier-recommand%C3%A9-");
                }else {
                    intent.putExtra("content", "https://helpdesk.example/hc/en-us/articles/360016920640-MyHealth-Nutrition-What-is-my-recommended-daily-calorie-intake-");
                }
                startActivity(intent);
            }
        });
        // Opens the height screen only when the profile height is 0, the same condition under
        // which setWeightData shows this button.
        noBmiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.mtUser.getSize()==0){
                    activity.setShowReport(true);
                    activity.setSelectDeviceId(3);
                    activity.goFragment(new InfoTallFragment());
                    activity.HideFragment(getParentFragment());
                }
            }
        });
        // Height is checked before weight. A profile missing both opens the height screen first,
        // one missing only weight opens InfoWeighFragment, and with both set the click does
        // nothing. setFoodData shows this button when either value is 0.
        noDailyCaloriesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.mtUser.getSize()==0){
                    activity.setShowReport(true);
                    activity.setSelectDeviceId(3);
                    activity.goFragment(new InfoTallFragment());
                    activity.HideFragment(getParentFragment());
                }else {
                    if (activity.mtUser.getWeight()==0){
                        activity.setShowReport(true);
                        activity.setSelectDeviceId(3);
                        activity.goFragment(new InfoWeighFragment());
                        activity.HideFragment(getParentFragment());
                    }
                }
            }
        });
        checkTemperatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTemperatureInfolayout.getVisibility() == View.GONE) {
                    checkTemperatureInfolayout.setVisibility(View.VISIBLE);
                    checkTemperatureImg.setBackgroundResource(R.drawable.drop_up);
                } else {
                    checkTemperatureInfolayout.setVisibility(View.GONE);
                    checkTemperatureImg.setBackgroundResource(R.drawable.drop_down);
                }
            }
        });
        checkTemperatureLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if (MTUtils.IsFrance(activity)){
                    intent.putExtra("content", "https://helpdesk.example/hc/fr/articles/4868296001170-Comment-bien-interpr%C3%A9ter-la-temp%C3%A9rature-corporelle");
                }else {
                    intent.putExtra("content", "https://helpdesk.example/hc/en-us/articles/4868296001170-How-to-properly-interpret-body-temperature");
                }
                startActivity(intent);

            }
        });
    }

    /**
     * Binds every field from mRootView by id. The casts are unchecked and nothing is tested for
     * null, so a renamed id or a changed widget type fails here with ClassCastException or at
     * first use.
     */
    private void initView() {
        checkUpNodataLayout = (LinearLayout)mRootView. findViewById(R.id.checkup_nodata_layout);
        checkDataLayout =(LinearLayout) mRootView.findViewById(R.id.check_data_layout);
        weightLayout = (LinearLayout) mRootView.findViewById(R.id.weight_layout);
        checkWeightLayout = (LinearLayout) mRootView.findViewById(R.id.check_weight_layout);
        checkWeightTime = (TextView) mRootView.findViewById(R.id.check_weight_time);
        checkWeightPoint = mRootView.findViewById(R.id.check_weight_point);
        checkWeightValue = (TextView) mRootView.findViewById(R.id.check_weight_value);
        checkWeightUnit = (TextView) mRootView.findViewById(R.id.check_weight_unit);
        checkWeightImg =(ImageView) mRootView.findViewById(R.id.check_weight_img);
        checkWeightInfolayout = (LinearLayout) mRootView.findViewById(R.id.check_weight_infolayout);
        checkWeightSeek = (SegemtationSeekView) mRootView.findViewById(R.id.check_weight_seek);
        checkWeightLearn = (TextView) mRootView.findViewById(R.id.check_weight_learn);

        checkFatLayout = (LinearLayout) mRootView.findViewById(R.id.check_fat_layout);
        checkFatTime = (TextView) mRootView.findViewById(R.id.check_fat_time);
        checkFatPoint = mRootView.findViewById(R.id.check_fat_point);
        checkFatValue = (TextView) mRootView.findViewById(R.id.check_fat_value);
        checkFatUnit = (TextView) mRootView.findViewById(R.id.check_fat_unit);
        checkFatImg = (ImageView)mRootView. findViewById(R.id.check_fat_img);
        checkFatInfolayout = (LinearLayout) mRootView.findViewById(R.id.check_fat_infolayout);
        checkFatSeek = (SegemtationSeekView) mRootView.findViewById(R.id.check_fat_seek);
        checkFatLearn = (TextView) mRootView.findViewById(R.id.check_fat_learn);

        // checkVFInfoLayout and checkVFInfolayout differ only in case and are bound to different
        // ids. setWeightData hides the first when fat, muscle and water are all zero, and its
        // visibility gates the visceral-fat estimate. The second is the panel toggled by the
        // header and expanded before a screenshot.
        checkVFInfoLayout=(LinearLayout)mRootView.findViewById(R.id.check_vf_info_layout);
        checkVFLayout = (LinearLayout) mRootView.findViewById(R.id.check_vf_layout);
        checkVFTime = (TextView) mRootView.findViewById(R.id.check_vf_time);
        checkVFPoint = mRootView.findViewById(R.id.check_vf_point);
        checkVFValue = (TextView) mRootView.findViewById(R.id.check_vf_value);
        checkVFImg = (ImageView) mRootView.findViewById(R.id.check_vf_img);
        checkVFInfolayout = (LinearLayout) mRootView.findViewById(R.id.check_vf_infolayout);
        checkVFSeek = (TwoSectionSeekView) mRootView.findViewById(R.id.check_vf_seek);
        checkVFLearn = (TextView) mRootView.findViewById(R.id.check_vf_learn);

        checkTotalMuscleLayout = (LinearLayout)mRootView. findViewById(R.id.check_total_muscle_layout);
        checkTotalMuscleTime = (TextView) mRootView.findViewById(R.id.check_total_muscle_time);
        checkTotalMuscleValue = (TextView)mRootView.findViewById(R.id.check_total_muscle_value);
        checkTotalMuscleUnit = (TextView)mRootView.findViewById(R.id.check_total_muscle_unit);
        checkTotalMuscleImg = (ImageView) mRootView.findViewById(R.id.check_total_muscle_img);
        checkTotalMuscleInfoLayout = (LinearLayout) mRootView.findViewById(R.id.check_total_muscle_infolayout);

        checkMuscleLayout = (LinearLayout) mRootView.findViewById(R.id.check_muscle_layout);
        checkMuscleTime = (TextView) mRootView.findViewById(R.id.check_muscle_time);
        checkMuscleContent = (TextView) mRootView.findViewById(R.id.check_muscle_content);
        checkMuscleValue = (TextView) mRootView.findViewById(R.id.check_muscle_value);
        checkMuscleUnit = (TextView) mRootView.findViewById(R.id.check_muscle_unit);
        checkMuscleImg = (ImageView) mRootView.findViewById(R.id.check__muscle_img);
        checkMuscleInfoLayout = (LinearLayout) mRootView.findViewById(R.id.check_muscle_infolayout);

        checkWaterLayout = (LinearLayout) mRootView.findViewById(R.id.check_water_layout);
        checkWaterTime = (TextView) mRootView.findViewById(R.id.check_water_time);
        checkWaterPoint = mRootView.findViewById(R.id.check_water_point);
        checkWaterValue = (TextView) mRootView.findViewById(R.id.check_water_value);
        checkWaterUnit = (TextView) mRootView.findViewById(R.id.check_water_unit);
        checkWaterImg = (ImageView)mRootView. findViewById(R.id.check_water_img);
        checkWaterInfolayout = (LinearLayout) mRootView.findViewById(R.id.check_water_infolayout);
        checkWaterSeek = (SegemtationSeekView) mRootView.findViewById(R.id.check_water_seek);
        checkWaterLearn = (TextView) mRootView.findViewById(R.id.check_water_learn);

        checkBmiLayout = (LinearLayout)mRootView. findViewById(R.id.check_bmi_layout);
        checkBmiTime = (TextView) mRootView.findViewById(R.id.check_bmi_time);
        checkBmiPoint = mRootView.findViewById(R.id.check_bmi_point);
        checkBmiValue = (TextView) mRootView.findViewById(R.id.check_bmi_value);
        checkBmiUnit = (TextView) mRootView.findViewById(R.id.check_bmi_unit);
        noBmiBtn=(TextView)mRootView.findViewById(R.id.no_bmi_btn);
        checkBmiImg = (ImageView)mRootView. findViewById(R.id.check_bmi_img);
        checkBmiInfolayout = (LinearLayout)mRootView. findViewById(R.id.check_bmi_infolayout);
        checkBmiSeek = (SegemtationSeekView) mRootView.findViewById(R.id.check_bmi_seek);
        checkBmiLearn = (TextView) mRootView.findViewById(R.id.check_bmi_learn);

        checkBoneTime = (TextView)mRootView. findViewById(R.id.check_bone_time);
        checkBoneValue = (TextView) mRootView.findViewById(R.id.check_bone_value);
        checkBoneUnit = (TextView) mRootView.findViewById(R.id.check_bone_unit);

        checkBmrLayout = (LinearLayout) mRootView.findViewById(R.id.check_bmr_layout);
        checkBmrTime = (TextView) mRootView.findViewById(R.id.check_bmr_time);
        checkBmrValue = (TextView) mRootView.findViewById(R.id.check_bmr_value);
        checkBmrUnit = (TextView) mRootView.findViewById(R.id.check_bmr_unit);
        noBmrBtn=(TextView)mRootView.findViewById(R.id.no_bmr_btn);
        checkBmrImg = (ImageView) mRootView.findViewById(R.id.check_bmr_img);
        checkBmrInfoLayout = (LinearLayout) mRootView.findViewById(R.id.check_bmr_infolayout);

        checkDailyKcalLayout = (LinearLayout) mRootView.findViewById(R.id.check_daily_kcal_layout);
        checkDailyKcalTime = (TextView) mRootView.findViewById(R.id.check_daily_kcal_time);
        checkDailyKcalValue = (TextView) mRootView.findViewById(R.id.check_daily_kcal_value);
        checkDailyKcalUnit = (TextView) mRootView.findViewById(R.id.check_daily_kcal_unit);
        noDailyKcalBtn=(TextView)mRootView.findViewById(R.id.no_daily_kcal_btn);
        checkDailyKcalImg = (ImageView)mRootView. findViewById(R.id.check_daily_kcal_img);
        checkDailyKcalInfoLayout = (LinearLayout) mRootView.findViewById(R.id.check_daily_kcal_infolayout);
        checkDailyKcalLearn = (TextView) mRootView.findViewById(R.id.check_daily_kcal_learn);

        bloodLayout = (LinearLayout) mRootView.findViewById(R.id.blood_layout);
        checkBloodLayout = (LinearLayout) mRootView.findViewById(R.id.check_blood_layout);
        checkBloodTime = (TextView)mRootView. findViewById(R.id.check_blood_time);
        checkBloodPoint = mRootView.findViewById(R.id.check_blood_point);
        checkBloodValue = (TextView)mRootView. findViewById(R.id.check_blood_value);
        checkBloodUnit = (TextView) mRootView.findViewById(R.id.check_blood_unit);
        checkBloodImg =(ImageView) mRootView.findViewById(R.id.check_blood_img);
        checkBloodInfolayout = (LinearLayout) mRootView.findViewById(R.id.check_blood_infolayout);
        checkBloodSeek = (BloodSeekView) mRootView.findViewById(R.id.check_blood_seek);
        checkBloodLearn = (TextView) mRootView.findViewById(R.id.check_blood_learn);

        checkRestingLayout = (LinearLayout) mRootView.findViewById(R.id.check_resting_layout);
        checkRestingTime = (TextView) mRootView.findViewById(R.id.check_resting_time);
        checkRestingValue = (TextView) mRootView.findViewById(R.id.check_resting_value);
        checkRestingUnit = (TextView) mRootView.findViewById(R.id.check_resting_unit);
        checkRestingImg = (ImageView)mRootView. findViewById(R.id.check_resting_img);
        checkRestingInfolayout = (LinearLayout) mRootView.findViewById(R.id.check_resting_infolayout);
        checkRestingSeek = (SegemtationSeekView) mRootView.findViewById(R.id.check_resting_seek);
        checkRestingLearn = (TextView) mRootView.findViewById(R.id.check_resting_learn);


        activityLayout = (LinearLayout) mRootView.findViewById(R.id.activity_layout);
        checkStepTime = (TextView)mRootView. findViewById(R.id.check_step_time);
        checkStepValue = (TextView) mRootView.findViewById(R.id.check_step_value);
        checkStepUnit = (TextView) mRootView.findViewById(R.id.check_step_unit);

        checkActivityCaloriesTime = (TextView) mRootView.findViewById(R.id.check_activity_calories_time);
        checkActivityCaloriesValue = (TextView) mRootView.findViewById(R.id.check_activity_calories_value);
        checkActivityCaloriesUnit = (TextView) mRootView.findViewById(R.id.check_activity_calories_unit);

        checkActivieLayout=(LinearLayout)mRootView.findViewById(R.id.check_activie_layout);
        checkActivieTime = (TextView) mRootView.findViewById(R.id.check_activie_time);
        checkActivieValue = (TextView) mRootView.findViewById(R.id.check_activie_value);
        checkActivieUnit = (TextView)mRootView. findViewById(R.id.check_activie_unit);

        checkDistanceTime = (TextView) mRootView.findViewById(R.id.check_distance_time);
        checkDistanceValue = (TextView)mRootView. findViewById(R.id.check_distance_value);
        checkDistanceUnit = (TextView) mRootView.findViewById(R.id.check_distance_unit);

        sleepLayout = (LinearLayout) mRootView.findViewById(R.id.sleep_layout);
        checkSleepTime = (TextView) mRootView.findViewById(R.id.check_sleep_time);
        checkSleeptimeValue = (TextView) mRootView.findViewById(R.id.check_sleeptime_value);
        checkSleeptimeUnit = (TextView)mRootView. findViewById(R.id.check_sleeptime_unit);
        checkAwakeTime = (TextView) mRootView.findViewById(R.id.check_awake_time);
        checkAwakeValue = (TextView)mRootView. findViewById(R.id.check_awake_value);

        checkAwakeUnit = (TextView)mRootView. findViewById(R.id.check_awake_unit);
        checkLightTime = (TextView) mRootView.findViewById(R.id.check_light_time);
        checkLightValue = (TextView) mRootView.findViewById(R.id.check_light_value);

        checkLightUnit = (TextView) mRootView.findViewById(R.id.check_light_unit);
        checkDeepTime = (TextView) mRootView.findViewById(R.id.check_deep_time);
        checkDeepValue = (TextView) mRootView.findViewById(R.id.check_deep_value);

        checkDeepUnit = (TextView) mRootView.findViewById(R.id.check_deep_unit);

        foodLayout = (LinearLayout) mRootView.findViewById(R.id.food_layout);
        checkFoodCaloriesTime = (TextView)mRootView. findViewById(R.id.check_food_calories_time);
        checkFoodCaloriesValue = (TextView) mRootView.findViewById(R.id.check_food_calories_value);
        checkFoodCaloriesUnit = (TextView) mRootView.findViewById(R.id.check_food_calories_unit);

        checkDailyCaloriesLayout = (LinearLayout) mRootView.findViewById(R.id.check_daily_calories_layout);
        checkDailyCaloriesTime = (TextView) mRootView.findViewById(R.id.check_daily_calories_time);
        checkDailyCaloriesValue = (TextView) mRootView.findViewById(R.id.check_daily_calories_value);
        checkDailyCaloriesUnit = (TextView) mRootView.findViewById(R.id.check_daily_calories_unit);
        noDailyCaloriesBtn=(TextView)mRootView.findViewById(R.id.no_daily_calories_btn);
        checkDailyCaloriesImg = (ImageView)mRootView. findViewById(R.id.check_daily_calories_img);
        checkDailyCaloriesInfolayout = (LinearLayout)mRootView. findViewById(R.id.check_daily_calories_infolayout);
        checkDailyCaloriesContent = (TextView) mRootView.findViewById(R.id.check_daily_calories_content);
        checkDailyCaloriesLearn = (TextView) mRootView.findViewById(R.id.check_daily_calories_learn);

        checkProteinsTime = (TextView) mRootView.findViewById(R.id.check_proteins_time);
        checkProteinsValue = (TextView) mRootView.findViewById(R.id.check_proteins_value);
        checkProteinsUnit = (TextView)mRootView. findViewById(R.id.check_proteins_unit);

        checkCarbsTime = (TextView) mRootView.findViewById(R.id.check_carbs_time);
        checkCarbsValue = (TextView) mRootView.findViewById(R.id.check_carbs_value);
        checkCarbsUnit = (TextView) mRootView.findViewById(R.id.check_carbs_unit);

        checkFiberTime=(TextView)mRootView.findViewById(R.id.check_fiber_time);
        checkFiberValue=(TextView)mRootView.findViewById(R.id.check_fiber_value);
        checkFiberunit=(TextView)mRootView.findViewById(R.id.check_fiberunit);

        checkFatsTime = (TextView)mRootView. findViewById(R.id.check_fats_time);
        checkFatsValue = (TextView) mRootView.findViewById(R.id.check_fats_value);
        checkFatsUnit = (TextView)mRootView. findViewById(R.id.check_fats_unit);

        checkSodiumTime = (TextView) mRootView.findViewById(R.id.check_sodium_time);
        checkSodiumValue = (TextView)mRootView. findViewById(R.id.check_sodium_value);
        checkSodiumUnit = (TextView) mRootView.findViewById(R.id.check_sodium_unit);

        temperatureLayout=(LinearLayout)mRootView.findViewById(R.id.temperature_layout);
        checkTemperatureLayout=(LinearLayout)mRootView.findViewById(R.id.check_temperature_layout);
        checkTemperatureText=(TextView)mRootView.findViewById(R.id.check_temperature_text);
        checkTemperatureTime=(TextView)mRootView.findViewById(R.id.check_temperature_time);
        checkTemperaturePoint= mRootView.findViewById(R.id.check_temperature_point);
        checkTemperatureValue=(TextView)mRootView.findViewById(R.id.check_temperature_value);
        checkTemperatureUnit=(TextView)mRootView.findViewById(R.id.check_temperature_unit);
        checkTemperatureImg=(ImageView)mRootView.findViewById(R.id.check_temperature_img);
        checkTemperatureInfolayout=(LinearLayout)mRootView.findViewById(R.id.check_temperature_infolayout);
        checkTemperatureSeek=(SegemtationSeekView) mRootView.findViewById(R.id.check_temperature_seek);
        checkTemperatureLearn=(TextView)mRootView.findViewById(R.id.check_temperature_learn);

        checkBtn=(TextView)mRootView.findViewById(R.id.check_btn);
        exportBtn=(TextView)mRootView.findViewById(R.id.export_btn);

        checkEnergyLayout=(LinearLayout)mRootView.findViewById(R.id.check_energy_layout);
        checkEnergyFoodValue=(TextView)mRootView.findViewById(R.id.check_energy_food_value);
        checkEnergyBaseValue=(TextView)mRootView.findViewById(R.id.check_energy_base_value);
        checkEnergyActivityValue=(TextView)mRootView.findViewById(R.id.check_energy_activity_value);
        checkEnergyResultValue=(TextView)mRootView.findViewById(R.id.check_energy_result_value);
        checkEnergyResultUnit=(TextView)mRootView.findViewById(R.id.check_energy_result_unit);
        checkEnergyLearn=(TextView)mRootView.findViewById(R.id.check_energy_learn);
    }
    /**
     * Latest food record. setFoodData sets it and setEnergy reuses it instead of querying again.
     */
    MTCookingProduct cookingProduct;
    /**
     * BMR estimate in kcal before the activity factor. setWeightData and setFoodData write it, and
     * setEnergy writes it only while it is 0 or below. The energy result uses the last value
     * written.
     */
    double goalCalorie = 0;
    MTSleep sleep;
    /**
     * Latest pedometer record. setActivityData sets it and overwrites its uptime with summed
     * workout time; setEnergy reuses it.
     */
    MTPedometer pedometer;
    /**
     * Fills the nutrition section from the latest food record: a day label, calories, protein,
     * carbohydrate, fat, sodium and fibre, plus the recommended daily intake, which is goalCalorie
     * times the activity factor. With no record it hides the section and leaves cookingProduct
     * null.
     */
    public void setFoodData() {
        if ((cookingProduct = MTCookingDAO.getLastProductForUser(activity, activity.mtUser)) != null) {

            foodLayout.setVisibility(View.VISIBLE);
            checkDataLayout.setVisibility(View.VISIBLE);
            checkBtn.setVisibility(View.VISIBLE);
            exportBtn.setVisibility(View.VISIBLE);
            checkUpNodataLayout.setVisibility(View.GONE);
            String forTime = null;
            // A dash-separated date is reversed part by part into slash form, so year-month-day
            // becomes day/month/year to match nowDay. split keeps everything after the second dash
            // in array[2], so a date carrying a time after the day never matches today or
            // yesterday. Without a dash, forTime stays null and both equals checks return false.
            if (cookingProduct.getDate() != null) {

                if (cookingProduct.getDate().contains("-")) {
                    String[] array = cookingProduct.getDate().split("-");
                    forTime = array[2] + "/" + array[1] + "/" + array[0];
                }
            }
            String cookingTime = null;
            if (nowDay.equals(forTime)) {
                cookingTime = getString(R.string.report_nutrition_subtitle_1_today);
            } else if (MTUtils.getYesterday().equals(forTime)) {
                cookingTime = getString(R.string.report_nutrition_subtitle_1_yesterday);
            } else {

                // Older dates go through MTUtils.getEnglishDate and then getDateByEnglishDate. The
                // first two dash-separated parts are shown in that order for a French locale and
                // swapped otherwise.
                String date = MTUtils.getEnglishDate(cookingProduct.getDate());
                String[] arra = MTUtils.getDateByEnglishDate(date).split("-");

                if (MTUtils.IsFrance(activity)) {
                    cookingTime = arra[0] + " " + arra[1];
                } else {
                    cookingTime = arra[1] + " " + arra[0];
                }
            }

            // Every nutrient row shares the same day label.
            checkFoodCaloriesTime.setText((cookingTime));
            checkDailyCaloriesTime.setText((cookingTime));
            checkProteinsTime.setText((cookingTime));
            checkCarbsTime.setText((cookingTime));
            checkFatsTime.setText((cookingTime));
            checkSodiumTime.setText((cookingTime));
            checkFiberTime.setText((cookingTime));

            // Calories are truncated to an int. Nutrients use an English locale, so the decimal
            // separator is always a point, with one decimal place: 12.345 shows as 12.3.
            checkFoodCaloriesValue.setText("" + (int) cookingProduct.getCalories());
            checkFoodCaloriesUnit.setText(getString(R.string.kcal));
            checkProteinsValue.setText(String.format(Locale.ENGLISH, "%.1f", cookingProduct.getProtein()));
            checkProteinsUnit.setText(getString(R.string.g));
            checkCarbsValue.setText(String.format(Locale.ENGLISH, "%.1f", cookingProduct.getCarbohydrate()));
            checkCarbsUnit.setText(getString(R.string.g));
            checkFatsValue.setText(String.format(Locale.ENGLISH, "%.1f", cookingProduct.getLipid()));
            checkFatsUnit.setText(getString(R.string.g));
            checkSodiumValue.setText(String.format(Locale.ENGLISH, "%.1f", cookingProduct.getSodium()));
            checkSodiumUnit.setText(R.string.g);
            checkFiberValue.setText(String.format(Locale.ENGLISH,"%.1f",cookingProduct.getFiber()));
            checkFiberunit.setText(R.string.g);

            // A missing weight or height hides the intake value and shows the prompt button. The
            // value below is still computed and written into the hidden view.
            if (activity.mtUser.getWeight() == 0 || activity.mtUser.getSize() == 0) {
                checkDailyCaloriesValue.setVisibility(View.GONE);
                checkDailyCaloriesUnit.setVisibility(View.GONE);
                noDailyCaloriesBtn.setVisibility(View.VISIBLE);
            }else {
                noDailyCaloriesBtn.setVisibility(View.GONE);
            }

            // Unlike in setWeightData, this uses the profile weight rather than the weighed one
            // and is not gated on age or height. Because it runs after setWeightData, its value is
            // the one setEnergy finds. With age 0 the age term simply drops out.
            if (activity.mtUser.getGender().contentEquals("M")) {
                goalCalorie = 13.707 * activity.mtUser.getWeight() + 4.923 * (activity.mtUser.getSize()) / 1.0 - 6.673 * activity.mtUser.getAgeByBirth() + 77.607;
            } else {
                goalCalorie = 9.74 * activity.mtUser.getWeight() + 1.729 * (activity.mtUser.getSize()) / 1.0 - 4.737 * activity.mtUser.getAgeByBirth() + 667.051;
            }

            // Same factor table as in setEnergy. Level 2 with 1394.626 gives 1917.61, shown as
            // 1918; a level above 5 gives a factor of 0, so 0 is shown.
            float PAL = 0;
            if (activity.mtUser != null) {
                if (activity.mtUser.getAthleteActivityLevel() > 0) {
                    switch (activity.mtUser.getAthleteActivityLevel()) {

                        case 1: {
                            PAL = 1.2f;
                            break;
                        }

                        case 2: {
                            PAL = 1.375f;
                            break;
                        }

                        case 3: {
                            PAL = 1.55f;
                            break;
                        }

                        case 4: {
                            PAL = 1.725f;
                            break;
                        }

                        case 5: {
                            PAL = 1.9f;
                            break;
                        }

                    }
                } else {
                    PAL = 1.2f;
                }
            }

            // A negative estimate leaves the value and unit labels as they were.
            if (goalCalorie >= 0) {
                checkDailyCaloriesValue.setText("" + Math.round(goalCalorie * PAL));
                checkDailyCaloriesUnit.setText(getString(R.string.kcal));
            }

        } else {
            foodLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the sleep section from the latest sleep record. All four rows get one day label; the
     * total sleep is shown as a compact duration. Awake and light are each shown as a share of
     * awake plus light plus deep, and deep as the remainder to 100.
     */
    public void setSleepData() {
        if ((sleep = MTSleepDAO.getLastSleepForUser(activity, activity.mtUser)) != null) {

            sleepLayout.setVisibility(View.VISIBLE);
            checkDataLayout.setVisibility(View.VISIBLE);
            checkBtn.setVisibility(View.VISIBLE);
            exportBtn.setVisibility(View.VISIBLE);
            checkUpNodataLayout.setVisibility(View.GONE);
            String Time;
            // Precondition: the record's date is non-null and has at least two dashes, since it is
            // split and indexed before any check.
            String[] array = sleep.getDate().split("-");
            String forDate = array[2] + "/" + array[1] + "/" + array[0];
            if (nowDay.equals(forDate)) {
                Time = getString(R.string.report_sleep_subtitle_1_today);
            } else if (MTUtils.getYesterday().equals(forDate)) {
                Time = getString(R.string.report_sleep_subtitle_1_yesterday);
            } else if (sleep.getDate() != null && sleep.getDate().length() > 11) {
                String time = sleep.getDate().substring(0, 11).trim();
                String[] tmpStr = MTUtils.getDateByEnglishDate(time).split("-");
                if (MTUtils.IsFrance(activity)) {
                    Time = tmpStr[0] + " " + tmpStr[1];
                } else {
                    Time = tmpStr[1] + " " + tmpStr[0];
                }
            }else {
                String time = MTUtils.getEnglishDate(sleep.getDate());
                String[] tmpStr = MTUtils.getDateByEnglishDate(time).split("-");
                if (MTUtils.IsFrance(activity)) {
                    Time = tmpStr[0] + " " + tmpStr[1];
                } else {
                    Time = tmpStr[1] + " " + tmpStr[0];
                }
            }
            checkSleepTime.setText(Time);
            checkAwakeTime.setText(Time);
            checkLightTime.setText(Time);
            checkDeepTime.setText(Time);
            String hourChar = getResources().getString(R.string.heures).toLowerCase();
            // The duration text is compacted for the value label. The lower-cased minutes word is
            // removed, then any remaining minute. The lower-cased hours word becomes h, then so
            // does that word with every s removed. Plural forms must be handled before singular
            // ones: with an hours word of hours, replacing the singular first would turn 7 hours
            // into 7 hs.
            String sleepTimeString = MTUtils.numberToTimeString(activity, sleep.getSleeptime(), false);
            if (sleepTimeString.contains(getString(R.string.minutes).toLowerCase())) {
                sleepTimeString = sleepTimeString.replace(getString(R.string.minutes).toLowerCase(), "");
            }
            if (sleepTimeString.contains("minute")) {
                sleepTimeString = sleepTimeString.replace("minute", "");
            }
            if (sleepTimeString.contains(hourChar)) {
                sleepTimeString = sleepTimeString.replace(hourChar, "h");
            }
            if (sleepTimeString.contains(hourChar.replace("s", ""))) {
                sleepTimeString = sleepTimeString.replace(hourChar.replace("s", ""), "h");
            }
            checkSleeptimeValue.setText(sleepTimeString);
            // The unit label is cleared because the value already carries h.
            checkSleeptimeUnit.setText("");

            // Shares use the sum of the three phases as the whole. Example with fractional getter
            // values: awake 30, light 240 and deep 90 give a total of 360, so 8.3% awake, 66.7%
            // light and 25.0% deep. A phase of 0 leaves its value label untouched and only sets
            // the percent sign.
            double awakenSeek = 0;
            if (sleep.getAwakening() > 0) {
                awakenSeek = sleep.getAwakening()/ (sleep.getAwakening() + sleep.getDeepSleep() + sleep.getLightSleep()) * 100;
                checkAwakeValue.setText(String.format(Locale.ENGLISH, "%.1f", awakenSeek) + "");
                checkAwakeUnit.setText("%");
            } else {
                checkAwakeUnit.setText("%");
            }
            double lightSeek = 0;
            if (sleep.getLightSleep() > 0) {
                lightSeek = sleep.getLightSleep()/ (sleep.getAwakening() + sleep.getDeepSleep() + sleep.getLightSleep()) * 100;
                checkLightValue.setText(String.format(Locale.ENGLISH, "%.1f", lightSeek) + "");
                checkLightUnit.setText("%");
            } else {
                checkLightUnit.setText("%");
            }
            // Deep is derived, not read. It is written only when awake or light is positive, as
            // 100 minus both, so the rounding of the other two shows up here.
            if (awakenSeek > 0 || lightSeek > 0) {
                checkDeepValue.setText(String.format(Locale.ENGLISH, "%.1f", 100 - awakenSeek - lightSeek) + "");
                checkDeepUnit.setText("%");
            } else {
                checkDeepUnit.setText("%");
            }

        } else {
            sleepLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the activity section from the latest pedometer record: a day label, steps, calories,
     * active time summed from that day's workouts, and distance in km.
     */
    public void setActivityData() {
        if ((pedometer = MTPedometerDAO.getLastFormWithIdUser(activity,  activity.mtUser)) != null) {

            activityLayout.setVisibility(View.VISIBLE);
            checkDataLayout.setVisibility(View.VISIBLE);
            checkBtn.setVisibility(View.VISIBLE);
            exportBtn.setVisibility(View.VISIBLE);
            checkUpNodataLayout.setVisibility(View.GONE);
            String pedoTime = null;
            // A record whose formatted date equals nowDay or MTUtils.getYesterday is labelled
            // today or yesterday. Older records get a short label built from getDateByEnglishDate,
            // with the first two parts swapped outside a French locale. Each set method makes the
            // same three-way choice.
            if (nowDay.equals(pedometer.getFormatDate())) {
                pedoTime = getString(R.string.report_activity_subtitle_1_today);
            } else if (MTUtils.getYesterday().equals(pedometer.getFormatDate())) {
                pedoTime = getString(R.string.report_activity_subtitle_1_yesterday);
            } else {
                // Unlike setSleepData, a date of exactly 11 characters is accepted here; a shorter
                // or null date leaves pedoTime null.
                if (pedometer.getDate() != null && pedometer.getDate().length() >= 11) {
                    String time = pedometer.getDate().substring(0, 11).trim();
                    String[] tmpStr = MTUtils.getDateByEnglishDate(time).split("-");
                    if (MTUtils.IsFrance(activity)) {
                        pedoTime = tmpStr[0] + " " + tmpStr[1];
                    } else {
                        pedoTime = tmpStr[1] + " " + tmpStr[0];
                    }
                }
            }
            checkStepTime.setText(pedoTime);
            checkActivityCaloriesTime.setText(pedoTime);
            checkActivieTime.setText(pedoTime);
            checkDistanceTime.setText(pedoTime);

            checkStepValue.setText(pedometer.getStep() + "");
            checkStepUnit.setText(getString(R.string.tracking_activity_unit).toLowerCase(MTUtils.getCurrentLocale(activity)));

            checkActivityCaloriesValue.setText((int) pedometer.getCalories() + "");
            checkActivityCaloriesUnit.setText(getString(R.string.kcal));

            // Active time is rebuilt from workouts. Each workout whose measure time, cut to 10
            // characters, equals the pedometer day from geDayByEnglishDay is counted once, with
            // temp guarding against equal entities listed twice. The sum is divided by 60 and
            // stored in the in-memory pedometer, replacing its own uptime, so no matching workout
            // means uptime 0. With no workouts at all, the record's uptime is kept. Example:
            // workouts of 1800 and 2700 give 4500, an uptime of 75.0.
            List<MTSportsEntity> mtSportsEntities = MTWorkoutDAO.getSportsForUser(activity, activity.mtUser);
            if (mtSportsEntities != null && mtSportsEntities.size() > 0) {
                List<MTSportsEntity> temp = new ArrayList<>();
                // Precondition: the pedometer date has at least 11 characters and each non-empty
                // measure time at least 10, or substring throws.
                String pedoTimeDay = MTUtils.geDayByEnglishDay(pedometer.getDate().substring(0, 11));
                double upTimes = 0;
                int time = 0;
                // Sum workout durations recorded on the pedometer's day
                for (MTSportsEntity entity : mtSportsEntities) {
                    if (entity.getMeasureTime() != null && !"".equals(entity.getMeasureTime()) &&
                            pedometer.getDate() != null && entity.getMeasureTime().substring(0, 10).trim().equals(pedoTimeDay)) {
                        if (!temp.contains(entity)) {
                            time += entity.getTime();
                            temp.add(entity);
                        }
                    }
                }
                upTimes =time/60.0;
                pedometer.setUptime(upTimes);
            }

            // The uptime is split into whole hours and minutes, padding minutes below 10: 75.0
            // gives 1h15min and 65.5 gives 1h05min. A zero uptime hides the row.
            if ((pedometer.getUptime()) > 0) {
                checkActivieLayout.setVisibility(View.VISIBLE);
                int hours = (int) ((pedometer.getUptime())/ 60);
                int min = (int) ((pedometer.getUptime()) - hours* 60);
                if (min > 9) {
                    checkActivieValue.setText(hours + "h" + min + "min" + "");
                } else {
                    checkActivieValue.setText(hours + "h0" + min + "min" + "");
                }
            } else {
                checkActivieLayout.setVisibility(View.GONE);
            }
            // Distance is divided by 1000 and shown with two decimals: 5432 gives 5.43 km.
            checkDistanceValue.setText(String.format(Locale.ENGLISH, "%.2f", pedometer.getDistance() / 1000.0) + "");
            checkDistanceUnit.setText(getString(R.string.km));
        } else {
            activityLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the blood-pressure and resting-pulse rows from the latest tension record and places
     * systolic and diastolic on their band gauge. Display values are converted to the chosen
     * pressure unit, while band selection and colours use the stored raw values.
     */
    public void setBloodData() {
        if ((tension = MTTensionDAO.getLastTensionForUser(activity,  activity.mtUser)) != null) {
            checkDataLayout.setVisibility(View.VISIBLE);
            checkBtn.setVisibility(View.VISIBLE);
            exportBtn.setVisibility(View.VISIBLE);
            checkUpNodataLayout.setVisibility(View.GONE);
            bloodLayout.setVisibility(View.VISIBLE);
            String bloodTime = null;

            if (nowDay.equals(tension.getFormatDate())) {
                bloodTime = getString(R.string.report_bpm_subtitle_1_today);
            } else if (MTUtils.getYesterday().equals(tension.getFormatDate())) {
                bloodTime = getString(R.string.report_bpm_subtitle_1_yesterday);
            } else {
                if (tension.getDate() != null && tension.getDate().length() >= 11) {
                    String time = tension.getDate().substring(0, 11).trim();
                    String[] tmpStr = MTUtils.getDateByEnglishDate(time).split("-");
                    if (MTUtils.IsFrance(activity)) {
                        bloodTime = tmpStr[0] + " " + tmpStr[1];
                    } else {
                        bloodTime = tmpStr[1] + " " + tmpStr[0];
                    }
                }
            }
            // The time of day is what remains of getFormatDateHour after removing the
            // getFormatDate text and all dashes, which relies on the first containing the second.
            String bloodTimeForHour = tension.getFormatDateHour().replace((tension.getFormatDate()), "").replace("-", "").trim();
            checkBloodTime.setText(bloodTime + "," + bloodTimeForHour );
            checkRestingTime.setText(bloodTime + "," + bloodTimeForHour);
            // Both values are converted to the display unit with rounding flag true and truncated
            // to int. When both are 0, the value label stays untouched.
            int systolic = (int) (MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", (int) tension.getSystolic(), true));
            int diastolic = (int) (MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", (int) tension.getDiastolic(), true));
            if (systolic > 0 || diastolic > 0) {
                checkBloodValue.setText(systolic + "/" + diastolic + "");
            }
            checkBloodUnit.setText(MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Pressure", false));

            // Pulse is shown as stored, with a literal bpm unit, and the resting row shares the
            // blood-pressure timestamp.
            checkRestingValue.setText("" + tension.getHearthbeat());
            checkRestingUnit.setText("bpm");

            // Boundary labels for the gauge are systolic 120, 130, 140, 160 and 180 and diastolic
            // 80, 85, 90, 100 and 110, each converted to the display unit and truncated.
            List<String> lastValueList = new ArrayList<>();
            lastValueList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 120, true));
            lastValueList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 130, true));
            lastValueList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 140, true));
            lastValueList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 160, true));
            lastValueList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 180, true));

            List<String> lastDiastolicList = new ArrayList<>();
            lastDiastolicList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 80, true));
            lastDiastolicList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 85, true));
            lastDiastolicList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 90, true));
            lastDiastolicList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 100, true));
            lastDiastolicList.add("" + (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", 110, true));

            int lastRatioValue = 0;
            int lastDiastolic = 0;
            float lastRatio = 0;
            int colorId = R.color.colorGreen;
            float dRatio = 0;
            int colorId2 = R.color.colorGreen;

            checkBloodSeek.setData(lastValueList, lastDiastolicList);
            {
                // Six systolic bands split at 120, 130, 140, 160 and 180, with lastRatio as the
                // position inside the band. 135 falls in band 3 with (135 − 130) / 9 = 0.56,
                // orange. 118 is band 1 with 118 / 119 = 0.99, green. 200 is band 6 with 20 / 120
                // = 0.17, red.
                if (tension.getSystolic() < 120) {
                    lastRatioValue = 1;
                    lastRatio = (float) tension.getSystolic() / 119;
                    colorId = R.color.colorGreen;
                } else if (tension.getSystolic() < 130) {
                    lastRatioValue = 2;
                    lastRatio = (float) (tension.getSystolic() - 120) / 9;
                    colorId = R.color.colorGreen;
                } else if (tension.getSystolic() < 140) {
                    lastRatioValue = 3;
                    lastRatio = (float) (tension.getSystolic() - 130) / 9;
                    colorId = R.color.orage_color;
                } else if (tension.getSystolic() < 160) {
                    lastRatioValue = 4;
                    lastRatio = (float) (tension.getSystolic() - 140) / 19;
                    colorId = R.color.app_theme_red;
                } else if (tension.getSystolic() < 180) {
                    lastRatioValue = 5;
                    lastRatio = (float) (tension.getSystolic() - 160) / 19;
                    colorId = R.color.app_theme_red;
                } else {
                    lastRatioValue = 6;
                    lastRatio = (float) (tension.getSystolic() - 180) / 120;
                    colorId = R.color.app_theme_red;
                }

                // Diastolic bands split the same way at 80, 85, 90, 100 and 110. 95 is band 4 with
                // (95 − 90) / 9 = 0.56, red, and 82 is band 2 with 2 / 4 = 0.5, green.
                if (tension.getDiastolic() < 80) {
                    lastDiastolic = 1;
                    dRatio = (float) tension.getDiastolic() / 79;
                    colorId2 = R.color.colorGreen;
                } else if (tension.getDiastolic() < 85) {
                    lastDiastolic = 2;
                    dRatio = (float) (tension.getDiastolic() - 80) / 4;
                    colorId2 = R.color.colorGreen;
                } else if (tension.getDiastolic() < 90) {
                    lastDiastolic = 3;
                    dRatio = (float) (tension.getDiastolic() - 85) / 4;
                    colorId2 = R.color.orage_color;
                } else if (tension.getDiastolic() < 100) {
                    lastDiastolic = 4;
                    dRatio = (float) (tension.getDiastolic() - 90) / 9;
                    colorId2 = R.color.app_theme_red;
                } else if (tension.getDiastolic() < 110) {
                    lastDiastolic = 5;
                    dRatio = (float) (tension.getDiastolic() - 100) / 9;
                    colorId2 = R.color.app_theme_red;
                } else {
                    lastDiastolic = 6;
                    dRatio = (float) (tension.getDiastolic() - 110) / 90;
                    colorId2 = R.color.app_theme_red;
                }

                // Isolated systolic hypertension gets its own colour
                if (tension.getSystolic() >= 140 && tension.getDiastolic() < 90) {
                    // For example, 150 over 85 gets red and green from the bands above, and both
                    // become textcursorcolor here.
                    colorId = R.color.textcursorcolor;
                    colorId2 = R.color.textcursorcolor;
                }

                // Passes both band indexes, ratios and colours to the gauge in one call.
                checkBloodSeek.setRatio(lastRatioValue, lastDiastolic, lastRatio, dRatio, colorId, colorId2);
                Drawable drawable = checkBloodPoint.getBackground();
                GradientDrawable myGrad = (GradientDrawable) drawable;
                // mutate gives this view its own drawable state before recolouring, so other views
                // sharing the same background resource keep their colour. The marker takes the
                // systolic colour, or textcursorcolor in the isolated case.
                myGrad.mutate();
                myGrad.setColor(getResources().getColor(colorId));
            }
        } else {
            // Without a record, both the section and its marker are hidden.
            bloodLayout.setVisibility(View.GONE);
            checkBloodPoint.setVisibility(View.GONE);

        }
    }
    /**
     * Fills the body section from the latest weight record: weight in the chosen unit, fat,
     * muscle, total muscle, water, bone, BMI, a visceral-fat estimate, BMR and daily need, with
     * band gauges for weight, fat, water, BMI and visceral fat. Values are converted for display,
     * but every band decision uses the stored weight and percentages.
     */
    public void setWeightData() {

        if ((weight = MTWeightDAO.getLastWeightForUser(activity, activity.mtUser, 0)) != null) {
            weightLayout.setVisibility(View.VISIBLE);
            checkDataLayout.setVisibility(View.VISIBLE);
            checkBtn.setVisibility(View.VISIBLE);
            exportBtn.setVisibility(View.VISIBLE);
            checkUpNodataLayout.setVisibility(View.GONE);
            String date = null;
            if (nowDay.equals(weight.getFormatDate())) {
                date = getString(R.string.report_weight_subtitle_1_today);
            } else if (MTUtils.getYesterday().equals(weight.getFormatDate())) {
                date = getString(R.string.report_weight_subtitle_1_yesterday);
            } else {
                if (weight.getDate() != null && weight.getDate().length() >= 11) {
                    String time = weight.getDate().substring(0, 11).trim();
                    String[] tmpStr = MTUtils.getDateByEnglishDate(time).split("-");
                    if (MTUtils.IsFrance(activity)) {
                        date = tmpStr[0] + " " + tmpStr[1];
                    } else {
                        date = tmpStr[1] + " " + tmpStr[0];
                    }
                }
            }
            // Time of day is extracted as in setBloodData, and all ten body rows share the same
            // day and time label.
            String weightTimeForHour = weight.getFormatDateHour().replace((weight.getFormatDate()), "").replace("-", "").trim();
            checkWeightTime.setText(date + "," + weightTimeForHour);
            checkFatTime.setText(date + "," + weightTimeForHour);
            checkVFTime.setText(date + "," + weightTimeForHour);
            checkTotalMuscleTime.setText(date + "," + weightTimeForHour);
            checkMuscleTime.setText(date + "," + weightTimeForHour);
            checkWaterTime.setText(date + "," + weightTimeForHour);
            checkBmiTime.setText(date + "," + weightTimeForHour);
            checkBoneTime.setText(date + "," + weightTimeForHour);
            checkBmrTime.setText(date + "," + weightTimeForHour);
            checkDailyKcalTime.setText(date + "," + weightTimeForHour);

            // Unit name for the user's chosen weight unit. It is compared below against the kg, st
            // and stlb string resources to pick rounding and formatting.
            String unit = MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Weight", false);

            // useCustomRounding is passed through to recoverValueByStandartUnit. It is false for the
            // "PhoneValley" and "Welland" sources and whenever the unit is kg.
            boolean useCustomRounding = true;
            if ("PhoneValley".equalsIgnoreCase(weight.getSource()) || "Welland".equalsIgnoreCase(weight.getSource())) {
                useCustomRounding = false;
            } else if (unit.equalsIgnoreCase(getString(R.string.kg))) {
                useCustomRounding = false;
            }
            double weightResult = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getWeight(), useCustomRounding)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

            String weitghtResultForRound = "";
            // Two decimals apply only for the source named here with a kg unit and a stored weight
            // under 100, so 72.456 shows as 72.46. Every other case is rounded half up to one
            // decimal, giving 72.5.
            if ("Welland".equalsIgnoreCase(weight.getSource()) && unit.equalsIgnoreCase(getString(R.string.kg)) && weight.getWeight() < 100) {
                weightResult = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getWeight(), useCustomRounding)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            } else {
                weightResult = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getWeight(), useCustomRounding)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            }


            int b = 0;
            // Whole numbers drop the decimal part, so 80.0 shows as 80. Otherwise the two-decimal
            // case keeps both digits, such as 72.40, and the rest use String.valueOf, such as
            // 72.5.
            if (Math.round(weightResult) - weightResult == 0) {
                b = (int) weightResult;
                weitghtResultForRound = String.valueOf(b);
            } else {
                if ("Welland".equalsIgnoreCase(weight.getSource()) && unit.equalsIgnoreCase(getString(R.string.kg)) && weight.getWeight() < 100) {

                    weitghtResultForRound = String.format(Locale.ENGLISH, "%.2f", weightResult);
                } else {
                    weitghtResultForRound = String.valueOf(weightResult);
                }
            }
            // Stones are shown as "st:lb"
            if (unit.equalsIgnoreCase(getString(R.string.st))) {
                // The int cast binds before the division, so bst is whole stones and the remainder
                // is pounds. 165.3 gives 11 stones and 165.3 − 154 = 11.3, shown as 11:11.3. The
                // unit then becomes the stlb resource, so the later checks for stlb match stones.
                int bst = (int) weightResult / 14;
                weitghtResultForRound = bst + ":" + String.format("%.1f", (weightResult - bst * 14));
                unit = getString(R.string.stlb);
            }
            String weightValue = String.valueOf(weitghtResultForRound);
            if (weightValue != null) {
                checkWeightValue.setText(weightValue + "");
            }
            if (unit != null) {
                checkWeightUnit.setText(unit);
            }
            if (unit.equalsIgnoreCase(getString(R.string.st))) {
                checkWeightUnit.setText(getString(R.string.stlb));
            }

            // Fat percentage with one decimal; 0 or below shows a dash.
            if (weight.getFatMass() > 0) {
                checkFatValue.setText(String.format(Locale.ENGLISH,"%.1f",weight.getFatMass()));
            }else checkFatValue.setText("-");
            checkFatUnit.setText("%");

            // For this source the total-muscle row is shown, and muscle percentage is written only
            // when positive, with no dash otherwise. Total muscle mass is shown as stored for kg;
            // otherwise it is converted. Because unit was replaced by the stlb resource for
            // stones, stones are split into stones and pounds as for the weight.
            if ("Welland".equalsIgnoreCase(weight.getSource())) {
                checkTotalMuscleLayout.setVisibility(View.VISIBLE);
                if (weight.getMuscle()>0){
                    if (weight.getMuscle() > 0) {
                        checkMuscleValue.setText(""+String.format(Locale.ENGLISH,"%.1f",weight.getMuscle()));
                        checkMuscleUnit.setText("%");
                    }else checkMuscleValue.setText("-");
                }
                if (weight.getTotalMuscleMass()>0){
                    double displayMuscle = weight.getTotalMuscleMass();

                    if (unit.equalsIgnoreCase(getString(R.string.kg))) {
                        checkTotalMuscleValue.setText(String.format(Locale.ENGLISH,"%.1f",displayMuscle));
                    }else {
                        displayMuscle = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", displayMuscle, useCustomRounding);
                        if (unit.equalsIgnoreCase(getString(R.string.stlb))) {
                            int mst = (int) displayMuscle / 14;
                            checkTotalMuscleValue.setText(mst + ":" + String.format(Locale.ENGLISH,"%.1f",displayMuscle - mst * 14));
                        } else {
                            checkTotalMuscleValue.setText(String.format(Locale.ENGLISH,"%.1f",displayMuscle));
                        }
                    }
                    checkTotalMuscleUnit.setText(unit);
                }else checkTotalMuscleValue.setText("-");
            }else {
                // Other sources hide the total-muscle row and show muscle percentage or a dash.
                checkTotalMuscleLayout.setVisibility(View.GONE);
                if (weight.getMuscle() > 0) {
                    checkMuscleValue.setText(String.format(Locale.ENGLISH,"%.1f",weight.getMuscle()));
                }else checkMuscleValue.setText("-");
                checkMuscleUnit.setText("%");
            }

            // Water is displayed from the raw value, then the in-memory record is rounded to a
            // whole number, so the water gauge below works on whole percentages.
            if (weight.getBodyWater() > 0) {
                checkWaterValue.setText(String.format(Locale.ENGLISH,"%.1f",weight.getBodyWater()));
            }else {
                checkWaterValue.setText("-");
            }
            weight.setBodyWater((int) Math.round(weight.getBodyWater()));
            checkWaterUnit.setText("%");

            // Without a profile height, the BMI value and the BMI, water, fat and weight markers
            // are hidden and the prompt button appears. The gauges are still filled below.
            if (activity.mtUser.getSize() == 0) {
                checkBmiValue.setVisibility(View.GONE);
                checkBmiPoint.setVisibility(View.GONE);
                checkWaterPoint.setVisibility(View.GONE);
                checkFatPoint.setVisibility(View.GONE);
                checkWeightPoint.setVisibility(View.GONE);
                noBmiBtn.setVisibility(View.VISIBLE);
            }else {
                noBmiBtn.setVisibility(View.GONE);
            }
            // With fat, muscle and water all zero, the visceral row is hidden. The estimate below
            // runs only while that row is visible, so it is skipped too.
            if (weight.getFatMass() == 0 && weight.getMuscle() == 0
                    && weight.getBodyWater() == 0) {
                checkVFInfoLayout.setVisibility(View.GONE);
            }
            float imc = 0;
            if (activity.mtUser.getSize() > 0) {
                // BMI comes from the stored weight and the profile height. It stays 0 without a
                // height, which skips the visceral estimate and puts the BMI gauge at band 1,
                // ratio 0.
                imc = MTUtils.imcWithWeightAndSize(weight.getWeight(), activity.mtUser.getSize());
            }
            if (imc > 0) {
                if (checkVFInfoLayout.getVisibility() == View.VISIBLE) {
                    // Visceral fat estimated from BMI, gender and age
                    double visualFat = 0;
                    // Linear estimate from BMI, with a cut at age 39. A man of 30 with BMI 24
                    // gives (24 − 15) × 7.1 = 63.9; a woman of 45 with BMI 28 gives (28 − 10) ×
                    // 6.4 = 115.2. The result is then clamped to 10..600.
                    if (activity.mtUser.getGender().contentEquals("M")) {
                        if (activity.mtUser.getAgeByBirth() <= 39) {
                            visualFat = (imc - 15) * 7.1;
                        } else {
                            visualFat = (imc - 10) * 7.7;
                        }
                    } else {
                        if (activity.mtUser.getAgeByBirth() <= 39) {
                            visualFat = (imc - 15) * 6.2;
                        } else {
                            visualFat = (imc - 10) * 6.4;
                        }
                    }

                    visualFat = (float) visualFat;
                    if (visualFat < 10) {
                        visualFat = 10;
                    } else if (visualFat > 600) {
                        visualFat = 600;
                    }

                    // Marker colour is green from 10 to 120 and red above; the clamp rules out
                    // values below 10.
                    int vfColorId = R.color.app_theme_red;
                    if (visualFat >= 10 && visualFat <= 120) {
                        vfColorId = R.color.colorGreen;
                    }

                    // The label shows the estimate divided by 10 and rounded: 63.9 shows 6 and
                    // 115.2 shows 12. The gauge's middle label of 12 sits at the internal 120 cut.
                    int vfValueTemp = (int) Math.round(visualFat/ 10);
                    Drawable vFdrawable = checkVFPoint.getBackground();
                    GradientDrawable vFmyGrad = (GradientDrawable) vFdrawable;
                    vFmyGrad.setColor(getResources().getColor(vfColorId));
                    checkVFValue.setText("" + vfValueTemp);
                    {
                        int vfRatioValue = 0;
                        float vfRatio = 0;

                        // Only the middle boundary carries text.
                        List<String> lastVFValueList = new ArrayList<>();
                        lastVFValueList.add("");
                        lastVFValueList.add("12");
                        lastVFValueList.add("");

                        checkVFSeek.setData(lastVFValueList);
                        // Two bands split at 120. Band 1 places round(estimate) − 10 over 110, and
                        // band 2 places round(estimate) − 120 over 880. Example: 63.9 rounds to
                        // 64, giving 54 / 110 = 0.49 in green.
                        if (visualFat <= 120) {
                            vfRatioValue = 1;
                            vfRatio = (int) Math.round(visualFat) -10;
                            vfRatio = vfRatio / (110);
                            vfColorId = R.color.colorGreen;
                        } else {
                            vfRatioValue = 2;
                            vfRatio = (int) Math.round(visualFat) - 120;
                            vfRatio = vfRatio / (880);
                            vfColorId = R.color.app_theme_red;
                        }
                        checkVFSeek.setRatio(vfRatioValue, vfRatio, vfColorId);
                    }
                }
            }

            // BMI is rounded to tenths before formatting, so 22.86 shows 22.9. Without a height it
            // shows 0.0 in a hidden view.
            checkBmiValue.setText(String.format(Locale.ENGLISH,"%.1f",Math.round(imc * 10) / 10.0f).replace(",", "."));
            checkBmiUnit.setText("");

            // Bone mass follows the weight's unit and rounding flag. Because stones were replaced
            // by the stlb resource above, stones appear as st:lb here, while other units show one
            // rounded decimal.
            if (unit.equalsIgnoreCase(getString(R.string.stlb))) {
                double bmst = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", weight.getBoneMass(), useCustomRounding)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                int intst = (int) bmst / 14;
                checkBoneValue.setText(intst + ":" + String.format(Locale.ENGLISH,"%.1f",bmst - intst * 14));
                checkBoneUnit.setText(getString(R.string.stlb));
            } else {
                checkBoneValue.setText("" + new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weight.getBoneMass(), useCustomRounding)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                checkBoneUnit.setText(unit);
            }

            {
                // Weights matching BMI 18.5, 24.9 and 30 for the user's height
                float underweightLimit = new BigDecimal(18.5 * ( activity.mtUser.getSize() ) * ( activity.mtUser.getSize()) / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                // Example for height 175, where 175² = 30625: the limits are 18.5 × 3.0625 = 56.66
                // → 56.7, 24.9 × 3.0625 = 76.26 → 76.3 and 30 × 3.0625 = 91.875 → 91.9, all in
                // stored weight units.
                float overweightLimit = new BigDecimal(24.9 * ( activity.mtUser.getSize()) * ( activity.mtUser.getSize()) / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                float obesityLimit = new BigDecimal(30.0 * ( activity.mtUser.getSize()) * ( activity.mtUser.getSize()) / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                List<String> lastValueList = new ArrayList<>();
                // Labels are converted with rounding flag false and carry the unit text, with
                // stones split into st:lb as for the weight.
                if (unit.equalsIgnoreCase(getString(R.string.stlb))) {
                    float bmst = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", underweightLimit, false)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    int intst = (int) bmst / 14;
                    lastValueList.add(intst + ":" + String.format(Locale.ENGLISH,"%.1f",bmst - intst * 14) + getString(R.string.stlb));
                    float bmst2 = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", overweightLimit, false)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    int intst2 = (int) bmst2 / 14;
                    lastValueList.add(intst2 + ":" + String.format(Locale.ENGLISH,"%.1f",bmst2 - intst2 * 14) + getString(R.string.stlb));
                    float bmst3 = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", obesityLimit, false)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    int intst3 = (int) bmst3 / 14;
                    lastValueList.add(intst3 + ":" + String.format(Locale.ENGLISH,"%.1f",bmst3 - intst3 * 14) + getString(R.string.stlb));
                } else {
                    lastValueList.add(String.format(Locale.ENGLISH,"%.1f",MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", underweightLimit, false)) + unit);
                    lastValueList.add(String.format(Locale.ENGLISH,"%.1f",MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", overweightLimit, false)) + unit);
                    lastValueList.add(String.format(Locale.ENGLISH,"%.1f",MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", obesityLimit, false)) + unit);
                }

                // Four band names for the four weight bands checked below, in the same order.
                List<String> lastValueListS = new ArrayList<>();
                lastValueListS.add(getString(R.string.report_weight_subtitle_1_class_1));
                lastValueListS.add(getString(R.string.report_weight_subtitle_1_class_2));
                lastValueListS.add(getString(R.string.report_weight_subtitle_1_class_3));
                lastValueListS.add(getString(R.string.report_weight_subtitle_1_class_4));

                checkWeightSeek.setData(lastValueList, lastValueListS);

                int lastRatioValue = 0;
                float lastRatio = 0;
                int colorId;
                // Band checks compare the stored weight with the limits. With the limits above, 70
                // is band 2: (70 − 56.7) / (76.3 − 56.7) = 13.3 / 19.6 = 0.68, green. Band 4 runs
                // up to 300. With height 0 every limit is 0, so any weight lands in band 4.
                if (weight.getWeight() < underweightLimit) {
                    lastRatioValue = 1;
                    lastRatio = (float) (weight.getWeight() / underweightLimit);
                    colorId = R.color.app_theme_blue;
                } else if (weight.getWeight() < overweightLimit) {
                    lastRatioValue = 2;
                    lastRatio = (float) (weight.getWeight() - underweightLimit) / (overweightLimit - underweightLimit);
                    colorId = R.color.colorGreen;
                } else if (weight.getWeight() < obesityLimit) {
                    lastRatioValue = 3;
                    lastRatio = (float) (weight.getWeight() - overweightLimit) / (obesityLimit - overweightLimit);
                    colorId = R.color.orage_color;
                } else {
                    lastRatioValue = 4;
                    lastRatio = (float) (weight.getWeight() - obesityLimit) / (300 - obesityLimit);
                    colorId = R.color.app_theme_red;
                }
                checkWeightSeek.setRatio(lastRatioValue, lastRatio, colorId);

                Drawable drawable = checkWeightPoint.getBackground();
                GradientDrawable myGrad = (GradientDrawable) drawable;
                myGrad.setColor(getResources().getColor(colorId));
            }
            {
                int FatLeanRatioValue = 0;
                float FatLeanRatio = 0;


                int faliColor = 0;
                int minNumber = 0;
                int midNumber = 0;
                int maxNumber = 0;

                // Body fat thresholds by gender and age
                if (!activity.mtUser.getGender().contentEquals("M")) {

                    // Thresholds come from getAge, not getAgeByBirth, in decades from 20; a woman
                    // of 34 gets 21, 29 and 32. For an age under 20 all three stay 0, and every
                    // fat value then falls in band 4, scaled over 100.
                    if (activity.mtUser.getAge() >= 20 && activity.mtUser.getAge() <= 29) {
                        minNumber = 20;
                        maxNumber = 31;
                        midNumber = 28;
                    } else if (activity.mtUser.getAge() > 29 && activity.mtUser.getAge() <= 39) {
                        minNumber = 21;
                        maxNumber = 32;
                        midNumber = 29;
                    } else if (activity.mtUser.getAge() > 39 && activity.mtUser.getAge() <= 49) {
                        minNumber = 22;
                        maxNumber = 33;
                        midNumber = 30;
                    } else if (activity.mtUser.getAge() > 49 && activity.mtUser.getAge() <= 59) {
                        minNumber = 23;
                        maxNumber = 34;
                        midNumber = 31;
                    } else if (activity.mtUser.getAge() > 59) {
                        minNumber = 24;
                        maxNumber = 35;
                        midNumber = 32;
                    }
                } else {
                    if (activity.mtUser.getAge() >= 20 && activity.mtUser.getAge() <= 29) {
                        minNumber = 14;
                        maxNumber = 23;
                        midNumber = 20;
                    } else if (activity.mtUser.getAge() > 29 && activity.mtUser.getAge() <= 39) {
                        minNumber = 15;
                        maxNumber = 24;
                        midNumber = 21;
                    } else if (activity.mtUser.getAge() > 39 && activity.mtUser.getAge() <= 49) {
                        minNumber = 17;
                        maxNumber = 26;
                        midNumber = 23;
                    } else if (activity.mtUser.getAge() > 49 && activity.mtUser.getAge() <= 59) {
                        minNumber = 18;
                        maxNumber = 27;
                        midNumber = 24;
                    } else if (activity.mtUser.getAge() > 59) {
                        minNumber = 19;
                        maxNumber = 28;
                        midNumber = 25;
                    }
                }


                List<String> lastValueList = new ArrayList<>();
                lastValueList.add(minNumber + "%");
                lastValueList.add(midNumber + "%");
                lastValueList.add(maxNumber + "%");


                List<String> childList = new ArrayList<>();
                childList.add(getString(R.string.report_weight_subtitle_2_class_1));
                childList.add(getString(R.string.report_weight_subtitle_2_class_2));
                childList.add(getString(R.string.report_weight_subtitle_2_class_3));
                childList.add(getString(R.string.report_weight_subtitle_2_class_4));
                checkFatSeek.setData(lastValueList, childList);
                // Fat is rounded to a whole percent before banding. Continuing the example, 30.4
                // rounds to 30, which is band 3: (30 − 29) / (32 − 29) = 0.33, orange. 18 would be
                // band 1, 18 / 21 = 0.86, blue.
                if ((int) Math.round((weight.getFatMass())) < minNumber) {
                    FatLeanRatioValue = 1;
                    FatLeanRatio = (float) ((int) Math.round((weight.getFatMass()))) / minNumber;
                    faliColor = R.color.app_theme_blue;
                } else if ((int) Math.round((weight.getFatMass())) < midNumber) {
                    FatLeanRatioValue = 2;
                    FatLeanRatio = (float) ((int) Math.round((weight.getFatMass())) - minNumber) / (midNumber - minNumber);
                    faliColor = R.color.colorGreen;
                } else if ((int) Math.round((weight.getFatMass())) < maxNumber) {
                    FatLeanRatioValue = 3;
                    FatLeanRatio = (float) ((int) Math.round((weight.getFatMass())) - midNumber) / (maxNumber - midNumber);
                    faliColor = R.color.orage_color;
                } else {
                    FatLeanRatioValue = 4;
                    FatLeanRatio = (float) ((int) Math.round((weight.getFatMass())) - maxNumber) / (100 - maxNumber);
                    faliColor = R.color.app_theme_red;
                }

                checkFatSeek.setRatio(FatLeanRatioValue, FatLeanRatio, faliColor);

                Drawable drawable = checkFatPoint.getBackground();
                GradientDrawable myGrad = (GradientDrawable) drawable;
                myGrad.setColor(getResources().getColor(faliColor));
            }
            {
                int lastRatioValue = 0;
                float lastRatio = 0;

                int colorId = R.color.colorGreen;

                // Body water range depends on the body fat percentage
                int minNumber = 0;
                // Water limits depend on gender and rounded fat. Women: fat 4..20 gives 58..70,
                // 21..29 gives 52..58, 30..32 gives 49..52, above 32 gives 37 with the default 49,
                // and below 4 gives 0..0. Men: 4..14 gives 63..70, 15..21 gives 57..63, 22..24
                // gives 55..57, above 24 gives 37..55, and below 4 gives 0..0.
                int midNumber = 49;
                List<String> lastValueList = new ArrayList<>();
                if (!activity.mtUser.getGender().contentEquals("M")) {
                    if (4 > (int) Math.round(weight.getFatMass()) || 20 < (int) Math.round(weight.getFatMass())) {
                        if (20 < (int) Math.round(weight.getFatMass()) && 29 >= (int) Math.round(weight.getFatMass())) {
                            minNumber = 52;
                            midNumber = 58;
                        } else if (29 < (int) Math.round(weight.getFatMass()) && 32 >= (int) Math.round(weight.getFatMass())) {
                            minNumber = 49;
                            midNumber = 52;
                        } else if (32 < (int) Math.round(weight.getFatMass())) {
                            minNumber = 37;
                        } else {
                            minNumber = 0;
                            midNumber = 0;
                        }
                    } else {
                        minNumber = 58;
                        midNumber = 70;
                    }

                } else {
                    if (4 > (int) Math.round(weight.getFatMass()) || 14 < (int) Math.round(weight.getFatMass())) {
                        if (14 < (int) Math.round(weight.getFatMass()) && 21 >= (int) Math.round(weight.getFatMass())) {
                            minNumber = 57;
                            midNumber = 63;
                        } else if (21 < ((int) Math.round(weight.getFatMass())) && 24 >= (int) Math.round(weight.getFatMass())) {
                            minNumber = 55;
                            midNumber = 57;
                        } else if (24 < (int) Math.round(weight.getFatMass())) {
                            minNumber = 37;
                            midNumber = 55;
                        } else {
                            minNumber = 0;
                            midNumber = 0;
                        }
                    } else {
                        minNumber = 63;
                        midNumber = 70;
                    }

                }
                // Only the two limits are labelled, separating the three bands checked below.
                lastValueList.add("" + minNumber + "%");
                lastValueList.add("" + midNumber + "%");
                List<String> lastValueListS = new ArrayList<>();
                lastValueListS.add(getString(R.string.report_weight_subtitle_4_class_2));
                lastValueListS.add(getString(R.string.report_weight_subtitle_4_class_1));
                lastValueListS.add(getString(R.string.report_weight_subtitle_4_class_3));

                // setThreeRatio is called before setData, just as setTemp is for the temperature
                // gauge.
                checkWaterSeek.setThreeRatio();
                checkWaterSeek.setData(lastValueList, lastValueListS);

                // Rounded water below the lower limit is band 1, placed as water over the minimum.
                // Up to the upper limit it is band 2, green; above it, band 3 over the rest to
                // 100. A man with fat 18 has 57..63, so water 60 gives (60 − 57) / 6 = 0.5, green,
                // and 65 gives (65 − 63) / 37 = 0.05. No water reading puts the gauge at band 1,
                // ratio 0.
                if (weight.getBodyWater()>0){
                    if ((int) Math.round((weight.getBodyWater())) >= minNumber) {
                        if ((int) Math.round((weight.getBodyWater())) <= midNumber) {
                            lastRatioValue = 2;
                            lastRatio = (float) (((int) Math.round((weight.getBodyWater()))) - minNumber) / (midNumber - minNumber);
                            colorId = R.color.colorGreen;
                        } else {
                            lastRatioValue = 3;
                            lastRatio = (float) ((int) Math.round((weight.getBodyWater())) - midNumber) / (100 - midNumber);
                            colorId = R.color.textcursorcolor;
                        }

                    } else {
                        lastRatioValue = 1;
                        lastRatio = (float) ((int) Math.round((weight.getBodyWater()))) / minNumber;
                        colorId = R.color.textcursorcolor;
                    }
                }else {
                    lastRatioValue=1;
                    lastRatio=0;
                    colorId = R.color.textcursorcolor;
                }
                checkWaterSeek.setRatio(lastRatioValue, lastRatio, colorId);
                Drawable dro = checkWaterPoint.getBackground();
                GradientDrawable myGr = (GradientDrawable) dro;
                myGr.setColor(getResources().getColor(colorId));
            }
            // The BMI gauge uses fixed labels and the same 18.5, 24.9 and 30.0 cuts as the checks
            // below.
            List<String> lastValueList = new ArrayList<>();
            lastValueList.add("18.5");
            lastValueList.add("24.9");
            lastValueList.add("30.0");


            List<String> childList = new ArrayList<>();
            childList.add(getString(R.string.report_weight_subtitle_5_class_1));
            childList.add(getString(R.string.report_weight_subtitle_5_class_2));
            childList.add(getString(R.string.report_weight_subtitle_5_class_3));
            childList.add(getString(R.string.report_weight_subtitle_5_class_4));
            checkBmiSeek.setData(lastValueList, childList);
            checkBmiSeek.setVisibility(View.VISIBLE);
            int lastRatioValue = 1;
            float lastRatio = 0;
            int colorId = R.color.app_theme_blue;

            // Example: BMI 22.9 is band 2, (22.9 − 18.5) / 6.4 = 0.69, green; 32 is band 4, 2 / 70
            // = 0.03, red.
            if (imc >= 0) {
                if (imc < 18.5f) {
                    lastRatioValue = 1;
                    lastRatio = imc / (18.5f);
                    colorId = R.color.app_theme_blue;
                } else if (imc < 24.9f) {
                    lastRatioValue = 2;
                    lastRatio = (imc - 18.5f) / (24.9f - 18.5f);
                    colorId = R.color.colorGreen;
                } else if (imc < 30.0f) {
                    colorId = R.color.orage_color;
                    lastRatioValue = 3;
                    lastRatio = (imc - 24.9f) / (30.0f - 24.9f);
                } else {
                    lastRatioValue = 4;
                    lastRatio = (imc - 30.0f) / (100 - 30.0f);
                    colorId = R.color.app_theme_red;
                }
            }

            checkBmiSeek.setRatio(lastRatioValue, lastRatio, colorId);

            Drawable drawable = checkBmiPoint.getBackground();
            GradientDrawable myGrad = (GradientDrawable) drawable;
            myGrad.setColor(getResources().getColor(colorId));

            // Unlike in setFoodData, the BMR here uses the weighed weight and requires a positive
            // age and height; its label gets a trailing space. A level from 1 to 5 gives the daily
            // need as BMR times the factor. A level of 0 or below shows the prompt button instead,
            // and any level above 5 throws IllegalStateException out of setWeightData.
            if (activity.mtUser.getAgeByBirth() > 0 && activity.mtUser.getSize() > 0) {
                checkDailyKcalUnit.setText(R.string.kcal);
                checkBmrUnit.setText(R.string.kcal);

                if (activity.mtUser.getGender().contentEquals("M")) {
                    goalCalorie = 13.707 * weight.getWeight() + 4.923 * (activity.mtUser.getSize()) / 1.0 - 6.673 * activity.mtUser.getAgeByBirth() + 77.607;
                } else {
                   goalCalorie = 9.74 * weight.getWeight() + 1.729 * (activity.mtUser.getSize()) / 1.0 - 4.737 * activity.mtUser.getAgeByBirth() + 667.051;
                }

                if (goalCalorie >= 0) {

                    checkBmrValue.setText( Math.round(goalCalorie)+" ");
                    if (activity.mtUser.getAthleteActivityLevel()>0){
                        float PAL = 0;

                        switch (activity.mtUser.getAthleteActivityLevel()) {
                            case 1: {
                                PAL = 1.2f;
                                break;
                            }

                            case 2: {
                                PAL = 1.375f;
                                break;
                            }

                            case 3: {
                                PAL = 1.55f;
                                break;
                            }

                            case 4: {
                                PAL = 1.725f;
                                break;
                            }

                            case 5: {
                                PAL = 1.9f;
                                break;
                            }

                            default: {
                                throw new IllegalStateException("Unexpected value: " + activity.mtUser.getAthleteActivityLevel());
                            }
                        }
                        double bmrValue = goalCalorie * PAL;
                        checkDailyKcalValue.setText(Math.round(bmrValue)+" ");
                        checkDailyKcalValue.setVisibility(View.VISIBLE);
                        checkDailyKcalUnit.setVisibility(View.VISIBLE);
                        noDailyKcalBtn.setVisibility(View.GONE);
                     }else {
                        checkDailyKcalValue.setVisibility(View.GONE);
                        checkDailyKcalUnit.setVisibility(View.GONE);
                        noDailyKcalBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Without a record, the section and its four markers are hidden, and goalCalorie keeps
            // whatever it held.
            weightLayout.setVisibility(View.GONE);
            checkBmiPoint.setVisibility(View.GONE);
            checkWaterPoint.setVisibility(View.GONE);
            checkFatPoint.setVisibility(View.GONE);
            checkWeightPoint.setVisibility(View.GONE);
        }
    }
    public void setTemperature(){
        // The user's own readings are stored with the family id "0" (see saveTemperatures).
        ArrayList<TemperatureEntity> temperatureList=MTTemperatureDao.getTemperaturesWithIdUserAndFamilyId(activity,activity.mtUser,"0");
        // An empty or null list hides the section. Otherwise the section is shown even if no entry
        // holds a positive reading; the gauge then stays at band 1, ratio 0, in textcursorcolor
        // and without labels. The first positive entry in the DAO's list order is used.
        if (temperatureList!=null&&temperatureList.size()>0){
            temperatureLayout.setVisibility(View.VISIBLE);
            checkDataLayout.setVisibility(View.VISIBLE);
            checkBtn.setVisibility(View.VISIBLE);
            exportBtn.setVisibility(View.VISIBLE);
            checkUpNodataLayout.setVisibility(View.GONE);
            // First entry holding a valid reading
            TemperatureEntity temperatureEntity=null;
            for (TemperatureEntity entity:temperatureList){
                if (entity.getTemperature()>0){
                    temperatureEntity=entity;
                    break;
                }
            }
            int lastRatioValue=1;
            float lastRatio=0;
            int colorId=R.color.textcursorcolor;
            if (temperatureEntity!=null&&temperatureEntity.getTemperature()>0){
                List<String> lastValueList = new ArrayList<>();
                // Labels at 34.0 and 37.9 are converted to the display unit with rounding flag
                // false, rounded to one decimal and followed by the unit, with a trailing and a
                // leading space padding the pair.
                lastValueList.add((new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Temperature", 34.0, false)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue())+MTUnitUtils.getUnitIndicativeWithName(activity,"Temperature",false)+" ");
                lastValueList.add(" "+(new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Temperature", 37.9, false)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue())+MTUnitUtils.getUnitIndicativeWithName(activity,"Temperature",false));

                List<String> lastValueListS = new ArrayList<>();
                lastValueListS.add("");
                lastValueListS.add(getString(R.string.report_temperature_subtitle_target_1));
                lastValueListS.add(getString(R.string.report_temperature_subtitle_target_3));
                checkTemperatureSeek.setTemp();
                checkTemperatureSeek.setData(lastValueList, lastValueListS);
                // Bands use the stored reading. Below 34.0 is red, placed as reading / 34. From
                // 34.0 to below 38.0 is green, placed over the 3.9-wide span. 38.0 or more is red,
                // placed over the rest to 100. Ratios are rounded to two decimals; 36.6 gives 2.6
                // / 3.9 = 0.67.
                if (temperatureEntity.getTemperature() < 34.0) {
                    lastRatioValue = 1;
                    lastRatio = new BigDecimal(temperatureEntity.getTemperature() / 34.0).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    colorId = R.color.app_theme_red;
                } else if (temperatureEntity.getTemperature() < 38.0) {
                    lastRatioValue = 2;
                    lastRatio = new BigDecimal((temperatureEntity.getTemperature() - 34.0) / (37.9 - 34.0)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    colorId = R.color.colorGreen;
                }else {
                    lastRatioValue=3;
                    lastRatio = new BigDecimal((temperatureEntity.getTemperature() - 38.0) / (100 - 38.0)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    colorId=R.color.app_theme_red;
                }

                String date=null;
                if (nowDay.equals(temperatureEntity.getFormatDate())) {
                    date = getString(R.string.report_temperature_subtitle_1_today);
                } else if (MTUtils.getYesterday().equals(temperatureEntity.getFormatDate())) {
                    date = getString(R.string.report_temperature_subtitle_1_yesterday);
                } else {
                    if (temperatureEntity.getDate() != null && temperatureEntity.getDate().length() >= 11) {
                        String time = temperatureEntity.getDate().substring(0, 11).trim();
                        String[] tmpStr = MTUtils.getDateByEnglishDate(time).split("-");
                        if (MTUtils.IsFrance(activity)) {
                            date = tmpStr[0] + " " + tmpStr[1];
                        } else {
                            date = tmpStr[1] + " " + tmpStr[0];
                        }
                    }
                }
                // Time of day is extracted as in setBloodData.
                String temperatureTimeForHour = temperatureEntity.getFormatDateHour().replace((temperatureEntity.getFormatDate()), "").replace("-", "").trim();
                checkTemperatureTime.setText(date+","+temperatureTimeForHour);
                // The displayed reading uses rounding flag true, unlike the labels, and one
                // decimal.
                checkTemperatureValue.setText(""+(new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Temperature", temperatureEntity.getTemperature(), true)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));
                checkTemperatureUnit.setText(MTUnitUtils.getUnitIndicativeWithName(activity,"Temperature",false));
            }
            // Runs whenever the list is non-empty, so the gauge and marker are set even with no
            // valid reading.
            checkTemperatureSeek.setRatio(lastRatioValue,lastRatio,colorId);
            Drawable drawable = checkTemperaturePoint.getBackground();
            GradientDrawable myGrad = (GradientDrawable) drawable;
            myGrad.setColor(getResources().getColor(colorId));
        }else {
            temperatureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a confirmation after an export request succeeds. The dialog uses a custom layout with
     * its dividing line hidden, and it cannot be closed by the back key or an outside touch.
     */
    private void showResponeDialog() {

        AlertDialog.Builder baseBuilder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        View viewlayout = inflater.inflate(R.layout.response_info_dialog, null);

        final TextView respone_text = (TextView) viewlayout.findViewById(R.id.respone_text);
        final TextView respone_confirm = (TextView) viewlayout.findViewById(R.id.respone_confirm);
        View Parting_line= viewlayout.findViewById(R.id.Parting_line);
        Parting_line.setVisibility(View.GONE);
        baseBuilder.setView(viewlayout);

        final AlertDialog deleteDialog = baseBuilder.create();
        respone_confirm.setText(R.string.report_button_export_ok);
        respone_text.setText(R.string.report_button_export_popup);
        // This is the only way to close the dialog, since both cancel routes are turned off below.
        respone_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

            }
        });
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setCancelable(false);
        deleteDialog.show();
    }
}
