/*
 * Lets the user pick a goal weight in kg, lbs or stone-and-pound units, records it as mtUser's
 * goal weight and saves it as a target. Setup reads the user's target of category 1 and the
 * "Weight" unit, fills the matching picker, and builds a hint giving a healthy range from the
 * user's size. It then seeds the picker with the stored target or the middle of that range. Each
 * picker listener converts the selection to kilograms, writes it to mtUser while the fragment is
 * resumed, and shows a gain, maintain or lose message, or an error below the range. goNext then
 * updates or creates the target and either hands the target list to the activity or continues to
 * InfoPracticeFragment.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.HorizontalPickerView;
import com.landato.wellnesscoach.view.PickerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WeightGoalFragment extends BaseFragment {
    /**
     * Target of category 1 for the current user, loaded at setup; null when none exists, in which
     * case goNext may create one.
     */
    MTTarget target;
    ImageView commonBack;
    TextView commonTitle,scaleInfo7Content,scaleInfo7Unit,scaleInfo7Unit1,scaleInfo7Unit2,scaleInfo7Errorinfo,scaleInfo7NextText,scaleInfo7Next ;
    MainActivity activity ;
    HorizontalPickerView scaleInfo7Picker ;
    PickerView info7StPicker1,info7StPicker2;
    LinearLayout scaleInfo7PickerLayout ;
    RelativeLayout info7StLayout ;
    MTUnit unitWeight;
    ImageView scaleInfo7Errorimg;
    /**
     * Indicative of the "Weight" unit; "kg" or "lbs" selects the horizontal picker, and any other
     * value selects the stone/pound pickers.
     */
    String currentWeightUnit ;
    private boolean hadTargetValue;
    /**
     * Lower and upper ends of the healthy range, in kilograms, computed from the user's size; any
     * selection under minWeight shows the error state.
     */
    private float minWeight;
    private float maxWeight;
    /**
     * Set from the "noWeightTarget" argument; when true, skip only goes back, and goNext hands the
     * target list to the activity instead of continuing to InfoPracticeFragment.
     */
    private boolean noTarget;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_weight_goal;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView() ;
        initEvent() ;
        activity = (MainActivity) getActivity() ;
        commonTitle.setText(R.string.onboarding_profile_weight_target_title);
        // activity has to be assigned just above, since this lookup, the unit lookup and mtUser
        // all go through it.
        target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1);
        unitWeight = MTUnitUtils.getUnitWithName(activity,"Weight");
        currentWeightUnit = unitWeight.getIndicative();
        scaleInfo7Unit.setText(currentWeightUnit);
        // Arguments are optional; without them noTarget stays false and the onboarding path is
        // used.
        if(getArguments()!=null) {
            noTarget = getArguments().getBoolean("noWeightTarget");
        }
        if (currentWeightUnit.contentEquals("kg")) {
            setKgData() ;
        }else if (currentWeightUnit.contentEquals("lbs")) {
            setLbsData() ;
        }else{
            scaleInfo7PickerLayout.setVisibility(View.GONE);
            info7StLayout.setVisibility(View.VISIBLE);
        }
        // The stone picker offers 0 to 47 and the pound picker 0 to 13, so 14 pounds never shows
        // as pounds. Both are filled in every unit mode, although only the stone layout shows
        // them.
        List<String> lbsData1 = new ArrayList<String>();
        for (int i=0 ; i<=47 ; i++) {
            lbsData1.add(i+"");
        }
        info7StPicker1.setData(lbsData1);

        List<String> lbsData2 = new ArrayList<String>();
        for (int i=0 ; i<=13 ; i++) {
            lbsData2.add(i+"");
        }
        info7StPicker2.setData(lbsData2);

        // 18.5 and 24.9 are the usual body-mass-index bounds, and dividing by 10000 treats size as
        // centimetres. For size 170 this gives 53.465 and 71.961 kg, shown as 53.5 and 72.0.
        minWeight = (float) (18.5 * activity.mtUser.getSize() * activity.mtUser.getSize() / 10000);
        maxWeight = (float) (24.9 * activity.mtUser.getSize() * activity.mtUser.getSize() / 10000);

        String msg = getString(R.string.onboarding_profile_weight_target_text);
        if (currentWeightUnit.contentEquals("kg")) {
            msg += " "+String.format("%.1f", minWeight)+"kg "+getString(R.string.onboarding_profile_weight_target_text_and)
                    +" "+String.format("%.1f", maxWeight)+" kg";
        }else if (currentWeightUnit.contentEquals("lbs")) {
            // Kilograms are truncated to whole numbers before conversion: 53.465 kg becomes 53 kg,
            // which is 116.84 lbs, shown as 116.8.
            msg += " "+String.format("%.1f",(float)KgToLbs((int)minWeight))+"lbs "+getString(R.string.onboarding_profile_weight_target_text_and)+" "
                    +String.format("%.1f",(float)KgToLbs((int)maxWeight))+" lbs";
        }else{
            // Pounds are split into stone and remaining pounds at 14 pounds per stone: 116 lbs
            // gives 8 stone 4 lb, written "8:4".
            int lbsMin = (int)KgToLbs((int)minWeight);
            int stMin = lbsMin /14;
            int lbsMax = (int)KgToLbs((int)maxWeight);
            int stMax = lbsMax /14;
            msg += " "+stMin+":"+(lbsMin-stMin*14)+"st lb "+getString(R.string.onboarding_profile_weight_target_text_and)+" "
                    +stMax+":"+(lbsMax-stMax*14)+" st lb";
        }
        scaleInfo7Content.setText(msg);

        // Seed value in kilograms is a stored positive target rounded to whole kilograms, or else
        // the rounded midpoint of the range, e.g. (53.465 + 71.961) / 2 = 62.7, which rounds to
        // 63.
        int mWeight = 0;
        if (target != null && target.getValue()>0) {
            mWeight = (int)Math.round(target.getValue());
            hadTargetValue = true;
        }else{
            mWeight = Math.round((minWeight+maxWeight)/2);
        }
        // The goal is recorded before the clamps below, which only keep the picker index within
        // its list.
        activity.mtUser.setGoalWeight(mWeight);
        if (mWeight<1) mWeight=1;
        if (currentWeightUnit.equals("kg")) {
            if (mWeight>300) mWeight=300;
            // The kg list starts at 1, so value n sits at index n − 1.
            scaleInfo7Picker.setIndex(mWeight - 1);
        }else if(currentWeightUnit.equals("lbs")) {
            if (mWeight>660) mWeight=660;
            // The lbs list also starts at 1; 63 kg converts to 138.89 lbs, and (int)137.89 gives
            // index 137, which shows 138.
            scaleInfo7Picker.setIndex((int)(KgToLbs(mWeight)-1));
        }else{
            // Stone mode sets its message here at setup by comparing the seed with the current
            // weight. The difference is truncated to whole kilograms before it is converted to
            // stone and pounds.
            if (mWeight>activity.mtUser.getWeight()) {
                String gainStr = getString(R.string.onboarding_profile_weight_target_gain);
                int lbsMTWeight = (int)KgToLbs((int)(mWeight-activity.mtUser.getWeight()));
                int stWeight = lbsMTWeight / 14;
                int lbWeight = lbsMTWeight - stWeight * 14;
                scaleInfo7Errorinfo.setText(String.format(gainStr,
                        stWeight+":"+lbWeight+" st lb"));
            }else if (mWeight==activity.mtUser.getWeight()) {
                scaleInfo7Errorinfo.setText(R.string.onboarding_profile_weight_target_maintain);
            }else{
                String looseStr= getString(R.string.onboarding_profile_weight_target_loose);
                int lbsMTWeight = (int)KgToLbs((int)(activity.mtUser.getWeight()-mWeight));
                int stWeight = lbsMTWeight / 14;
                int lbWeight = lbsMTWeight - stWeight * 14;
                scaleInfo7Errorinfo.setText(String.format(looseStr,
                        stWeight+":"+lbWeight+" st lb"));
            }
            // Selects the matching entries in the stone and pound lists, which start at 0 so value
            // equals index. For example, 63 kg is 138 lbs, which is 9 stone 12 pounds.
            int wlbs = (int)KgToLbs(mWeight) ;
            int wst = wlbs /14;
            info7StPicker2.setSelected(wlbs-wst*14);
            info7StPicker1.setSelected(wst);
        }


        scaleInfo7Picker.setOnSelectListener(new HorizontalPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                // An empty selection is read as zero, so parseDouble never receives an empty
                // string.
                if (TextUtils.isEmpty(text)) {
                    text = "0";
                }
                double value = Double.parseDouble(text);
                // In lbs mode the selected pound count becomes kilograms, so value is in kilograms
                // from here on, e.g. 150 lbs gives 68.04.
                if (!currentWeightUnit.contentEquals("kg")) {
                    value=LbsToKg((int)value);
                }
                String msg = "";
                if (value>activity.mtUser.getWeight()) {
                    String gainStr = getString(R.string.onboarding_profile_weight_target_gain);
                    // The gain is truncated to whole kilograms and, in lbs mode, converted back.
                    // Going from 80 kg to 85.7 kg reports "5 kg" or "11 lbs".
                    int mWeight = (int)(value-activity.mtUser.getWeight());
                    if (currentWeightUnit.contentEquals("kg")) {
                        msg = String.format(gainStr,mWeight+" kg");
                    } else {
                        msg = String.format(gainStr,(int)KgToLbs(mWeight)+" lbs");
                    }
                }else if (value==activity.mtUser.getWeight()) {
                    msg = getString(R.string.onboarding_profile_weight_target_maintain);
                }else{
                    String looseStr= getString(R.string.onboarding_profile_weight_target_loose);
                    int mWeight = (int)(activity.mtUser.getWeight()-value);
                    if (currentWeightUnit.contentEquals("kg")) {
                        msg = String.format(looseStr,mWeight+" kg");
                    } else {
                        msg = String.format(looseStr,(int)KgToLbs(mWeight)+" lbs");
                    }
                }
                scaleInfo7Errorinfo.setText(msg);

                // Selections made while the fragment is not resumed update the message but leave
                // mtUser's goal as it was.
                if (isResumed()) activity.mtUser.setGoalWeight(value);
                // Below the lower bound, the gain/lose text is replaced by the error string in red
                // and the error icon is shown. Otherwise colour and icon are reset, since an
                // earlier selection may have changed them.
                if (value<minWeight){
                    scaleInfo7Errorinfo.setText(R.string.onboarding_profile_weight_target_err);
                    scaleInfo7Errorinfo.setTextColor(getResources().getColor(R.color.app_theme_red));
                    scaleInfo7Errorimg.setVisibility(View.VISIBLE);
                }else {
                    scaleInfo7Errorinfo.setTextColor(getResources().getColor(R.color.text_black));
                    scaleInfo7Errorimg.setVisibility(View.GONE);
                }
            }
        });


        info7StPicker1.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                int st,lb;
                // The stone count comes from this picker's text and the pounds from the other
                // picker, so the listener sees the full stone-and-pound selection.
                st = (int)Double.parseDouble(text);
                lb = (int)Double.parseDouble(info7StPicker2.getCurrentSelectedText());
                // Total pounds is stone × 14 plus pounds: 9 st 12 lb is 138 lbs, about 62.6 kg.
                double mValue = LbsToKg(st*14+lb);
                String msg = "";
                if (mValue>activity.mtUser.getWeight()) {
                    String gainStr = getString(R.string.onboarding_profile_weight_target_gain);
                    int lbsMTWeight = (int)KgToLbs((int)(mValue-activity.mtUser.getWeight()));
                    int stWeight = lbsMTWeight / 14;
                    int lbWeight = lbsMTWeight - stWeight * 14;
                    msg = String.format(gainStr,
                            stWeight+":"+lbWeight+" st lb");
                }else if (mValue==activity.mtUser.getWeight()) {
                    msg = getString(R.string.onboarding_profile_weight_target_maintain);
                }else{
                    String looseStr= getString(R.string.onboarding_profile_weight_target_loose);
                    int lbsMTWeight = (int)KgToLbs((int)(activity.mtUser.getWeight()-mValue));
                    int stWeight = lbsMTWeight / 14;
                    int lbWeight = lbsMTWeight - stWeight * 14;
                    msg = String.format(looseStr,
                            stWeight+":"+lbWeight+" st lb");
                }
                scaleInfo7Errorinfo.setText(msg);

                if (isResumed())  activity.mtUser.setGoalWeight(mValue);
                if (mValue<minWeight){
                    scaleInfo7Errorinfo.setText(R.string.onboarding_profile_weight_target_err);
                    scaleInfo7Errorinfo.setTextColor(getResources().getColor(R.color.app_theme_red));
                    scaleInfo7Errorimg.setVisibility(View.VISIBLE);
                }else {
                    scaleInfo7Errorinfo.setTextColor(getResources().getColor(R.color.text_black));
                    scaleInfo7Errorimg.setVisibility(View.GONE);
                }
            }
        });

        // Same steps as the stone listener, except that the pound count comes from this picker's
        // text and the stone count from the other picker.
        info7StPicker2.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                int st,lb;
                lb = (int)Double.parseDouble(text);
                st = (int)Double.parseDouble(info7StPicker1.getCurrentSelectedText());
                double mValue = LbsToKg(st*14+lb);
                String msg = "";
                if (mValue>activity.mtUser.getWeight()) {
                    String gainStr = getString(R.string.onboarding_profile_weight_target_gain);
                    int lbsMTWeight = (int)KgToLbs((int)(mValue-activity.mtUser.getWeight()));
                    int stWeight = lbsMTWeight / 14;
                    int lbWeight = lbsMTWeight - stWeight * 14;
                    msg = String.format(gainStr,
                            stWeight+":"+lbWeight+" st lb");
                }else if (mValue==activity.mtUser.getWeight()) {
                    msg = getString(R.string.onboarding_profile_weight_target_maintain);
                }else{
                    String looseStr= getString(R.string.onboarding_profile_weight_target_loose);
                    int lbsMTWeight = (int)KgToLbs((int)(activity.mtUser.getWeight()-mValue));
                    int stWeight = lbsMTWeight / 14;
                    int lbWeight = lbsMTWeight - stWeight * 14;
                    msg = String.format(looseStr,
                            stWeight+":"+lbWeight+" st lb");
                }
                scaleInfo7Errorinfo.setText(msg);

                if (isResumed())  activity.mtUser.setGoalWeight(mValue);
                if (mValue<minWeight){
                    scaleInfo7Errorinfo.setText(R.string.onboarding_profile_weight_target_err);
                    scaleInfo7Errorinfo.setTextColor(getResources().getColor(R.color.app_theme_red));
                    scaleInfo7Errorimg.setVisibility(View.VISIBLE);
                }else {
                    scaleInfo7Errorinfo.setTextColor(getResources().getColor(R.color.text_black));
                    scaleInfo7Errorimg.setVisibility(View.GONE);
                }
            }
        });

        info7StPicker2.setCurrentTextSize(50);
        info7StPicker2.setOtherTextSize(18);
        info7StPicker2.setShowOthers(2);
        info7StPicker1.setCurrentTextSize(50);
        info7StPicker1.setOtherTextSize(18);
        info7StPicker1.setShowOthers(2);
    }

    /**
     * Runs before activity is assigned during setup; this works because the click listeners read
     * activity only when clicked.
     */
    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        // Skip button. On the onboarding path it stores ignore_GoalWeight as true, sets the goal
        // to 0 and moves on; when opened with noWeightTarget it only goes back.
        scaleInfo7NextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noTarget) {
                   activity.backFragment();
                }else{
                    MTUtils.setSharedPreferenceValue(activity, "ignore_GoalWeight", true);
                    activity.mtUser.setGoalWeight(0);
                    activity.goFragment(new InfoPracticeFragment());
                    activity.HideFragment(WeightGoalFragment.this);
                }
            }
        });
        scaleInfo7Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
    }

    private void initView() {
        commonBack = (ImageView)mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        scaleInfo7Content = (TextView) mRootView.findViewById(R.id.scale_info7_content);
        scaleInfo7PickerLayout = (LinearLayout) mRootView.findViewById(R.id.scale_info7_picker_layout);

        /**kg/lbs*/
        scaleInfo7Picker = (HorizontalPickerView)mRootView.findViewById(R.id.scale_info7_picker);
        scaleInfo7Unit = (TextView)mRootView.findViewById(R.id.scale_info7_unit);
        /**st/lb*/
        info7StLayout = (RelativeLayout)mRootView.findViewById(R.id.info7_st_layout);
        info7StPicker1 = (PickerView) mRootView.findViewById(R.id.info7_st_picker1);
        scaleInfo7Unit1 = (TextView) mRootView.findViewById(R.id.scale_info7_unit1);
        info7StPicker2 = (PickerView) mRootView.findViewById(R.id.info7_st_picker2);
        scaleInfo7Unit2 = (TextView) mRootView.findViewById(R.id.scale_info7_unit2);
        scaleInfo7Errorimg = (ImageView) mRootView.findViewById(R.id.scale_info7_errorimg);
        scaleInfo7Errorinfo = (TextView) mRootView.findViewById(R.id.scale_info7_errorinfo);
        scaleInfo7NextText = (TextView) mRootView.findViewById(R.id.scale_info7_nextText);
        scaleInfo7Next = (TextView) mRootView.findViewById(R.id.scale_info7_next);

    }

    @Override
    public void onResume() {
        // The theme is applied before the superclass's onResume runs.
        activity.whiteTheme(true);
        super.onResume();
    }

    private void setKgData() {
        List<String> array = new ArrayList<String>();
        for (int i=1 ; i<=300 ; i++) {
            array.add(i+"");
        }
        scaleInfo7Picker.setData(array);
    }
    private void setLbsData() {
        List<String> array = new ArrayList<String>();
        for (int i=1 ; i<=660 ; i++) {
            array.add(i+"");
        }
        scaleInfo7Picker.setData(array);
    }
    private void goNext() {

        // With a null or empty login token nothing is saved, and the flow goes straight to
        // InfoPracticeFragment.
        if (activity.mtUser.getToken()==null || "".equals(activity.mtUser.getToken())) {
            activity.goFragment(new InfoPracticeFragment());
            activity.HideFragment(WeightGoalFragment.this);
            return;
        }

        // A loaded target with a non-zero value is updated in place with the goal in kilograms.
        // Otherwise a new target is created, but only when the user has an id.
        if (target!=null && target.getValue()!=0) {
            target.setValue(activity.mtUser.getGoalWeight());
            MTTargetDAO.updateTarget(activity,target);
        }else if(activity.mtUser.getIdUser()!=null){
            target = new MTTarget();
            // The reference is the user's current weight passed through recoverValueByUnitKG
            // together with the unit text shown on screen.
            target.setReference((float) MTUnitUtils.recoverValueByUnitKG(activity, activity.mtUser.getWeight(), scaleInfo7Unit.getText().toString()));
            target.setTargetId(1);
            target.setValue(activity.mtUser.getGoalWeight());
            target.setUserId(activity.mtUser.getIdUser());
            MTTargetDAO.addTarget(activity, target);
        }
        // Targets of the user with this target's id are dropped and this target is appended, so it
        // appears once in the list given to the activity. A null or empty result starts a fresh
        // list.
        if (noTarget) {
            ArrayList<MTTarget> targetList = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
            if (targetList != null && targetList.size() > 0) {
                List<Object> delList = new ArrayList<Object>();
                for (MTTarget mm : targetList) {
                    if (target != null && mm.getTargetId() == target.getTargetId()) delList.add(mm);
                }
                targetList.removeAll(delList);
            } else {
                targetList = new ArrayList<MTTarget>();
            }
            if (target != null) targetList.add(target);
            activity.updateTarget(targetList,true);
        }else{
            activity.goFragment(new InfoPracticeFragment());
            activity.HideFragment(WeightGoalFragment.this);
        }
    }

    /**
     * Converts whole kilograms to pounds, rounded half-up to two decimals through BigDecimal, e.g.
     * 63 gives 138.89. Callers truncate fractional kilograms before calling.
     */
    private double KgToLbs(int MTWeight) {
        double m = MTWeight*2.20462262;
        BigDecimal b = new BigDecimal(m);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    /**
     * Converts whole pounds to kilograms, rounded half-up to two decimals, e.g. 138 gives 62.6.
     */
    private double LbsToKg(int MTWeight) {
        double m = MTWeight/2.20462262;
        BigDecimal b = new BigDecimal(m);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


}
