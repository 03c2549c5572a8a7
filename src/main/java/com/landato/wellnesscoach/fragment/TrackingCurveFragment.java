/*
 * Lets a user choose between an automatic weight-chart range and a custom min/max range, and saves
 * the choice in shared preferences under keys built from the user's mail. initAllMembersView loads
 * the saved range, or derives one from the last weight, and fills the fields in the unit from
 * MTUnitUtils. In stone mode each bound takes two fields, stones and pounds, and is handled
 * internally as total pounds. Four text watchers recompute the one-fifth step and enable or
 * disable the save button, while the switch listener does the same for toggles. initEvent handles
 * saving and leaving; the clickable state of the save button marks unsaved changes.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.InputFilterMinMax;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.math.BigDecimal;

/**
 * Fragment whose view references are filled by initView, wired by initEvent, then given values and
 * listeners in initAllMembersView.
 */
public class TrackingCurveFragment extends BaseFragment {
    /**
     * Cast from getActivity() in initAllMembersView after initEvent has registered its click
     * handlers; those handlers read it only when clicked, so it is set by then.
     */
    MainActivity activity;
    View statusBarView;

    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    SwitchCompat trackingCurveSwitch;
    LinearLayout trackingCurveLayout;
    LinearLayout weightMinLayout;
    EditText weightMinEdit;
    TextView weightMinUnit;
    LinearLayout weightMinLayout2;
    EditText weightMinEdit2;
    TextView weightMinUnit2;
    LinearLayout weightMaxLayout;
    EditText weightMaxEdit;
    TextView weightMaxUnit;
    LinearLayout weightMaxLayout2;
    EditText weightMaxEdit2;
    TextView weightMaxUnit2;
    TextView trackingCurveInterval;
    TextView trackingCurveError;
    TextView trackingCurveContent;
    TextView trackingCurveBtn;

    /**
     * Switch state captured once after loading; the switch listener compares each toggle against
     * it, so toggling back to the loaded state disables the save button again.
     */
    boolean checkstate;

    /**
     * Layout inflated by BaseFragment into mRootView, which initView searches for every widget.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_tracking_curve;
    }

    /**
     * Order matters here: initView must run first because initEvent and every line below
     * dereference the widget fields it assigns.
     */
    @Override
    protected  void initAllMembersView(Bundle savedInstanceState){
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);

        userinfCommonTitle.setText(R.string.account_member_chart_title);

        // The save button starts dimmed and disabled; only a switch change or a valid edited range
        // enables it, and the back handler reads its clickable flag as the unsaved-changes signal.
        trackingCurveBtn.setAlpha(0.5f);
        trackingCurveBtn.setClickable(false);
        trackingCurveBtn.setEnabled(false);

        // The stored flag is the inverse of the switch: saving writes !isChecked, so a stored true
        // loads as an unchecked switch with the custom range editor visible.
        boolean curve=MTUtils.getSharedPreferenceValueBoolean(activity, activity.mtUser.getMail()+"CurveValueCheck");
        trackingCurveSwitch.setChecked(!curve);

        // Saved range string in the form "min-max", written by the save button only when the
        // custom range is active.
        String value = MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail()+"CurveValue");

        String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
        weightMinUnit.setText(unit);
        weightMaxUnit.setText(unit);
        // Stone mode is the only case that makes the second (pounds) rows visible; the watchers
        // and the save handler later use weightMinLayout2's visibility as their stone-mode test.
        if(getResources().getString(R.string.st).equalsIgnoreCase(unit)){
            weightMinLayout2.setVisibility(View.VISIBLE);
            weightMinUnit2.setText(R.string.livre);

            weightMaxLayout2.setVisibility(View.VISIBLE);
            weightMaxUnit2.setText(R.string.livre);
        }

        // Both bounds stay 0 when there is no saved range and no positive last weight, or when the
        // saved string has no "-"; the fields then show 0 and the step is 0.
        int min = 0;
        int max = 0;

        if (TextUtils.isEmpty(value)){
            // No saved range: the range is built around the user's most recent weight instead.
            MTWeight weight = MTWeightDAO.getLastWeightForUser(activity, activity.mtUser,0);
            if (weight!=null && weight.getWeight()>0){
                min = (int)MTUnitUtils.recoverValueByStandartUnit(activity,"Weight",weight.getWeight(),false);
                max = (int)MTUnitUtils.recoverValueByStandartUnit(activity,"Weight",weight.getWeight(),false);
                // Padding differs by unit: with a kg reading of 70 the range is 68 to 73; any
                // other unit, e.g. 150, gives 146 to 156.
                if(getResources().getString(R.string.kg).equalsIgnoreCase(unit)) {
                    min = min - 2;
                    max = max + 3;
                }else {
                    min = min - 4;
                    max = max + 6;
                }
            }

        }else {
            // Each half is parsed as a double, passed through recoverValueByStandartUnit and
            // rounded to the nearest int, so a stored "68.45-73.0" yields whole-number bounds.
            if(value.contains("-")) {
                String list[] = value.split("-");
                min = (int) Math.round(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", Double.parseDouble(list[0]), false));
                max = (int) Math.round(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", Double.parseDouble(list[1]), false));
                Log.w("initAllMembersView: ",value);
            }
        }

        // The chart step is one fifth of the span; 68..73 gives 1.0 and 147..155 gives 1.6.
        double interval = (max-min)/5.0;
        if(getResources().getString(R.string.st).equalsIgnoreCase(unit)){
            // A whole step is printed without decimals via Math.round, e.g. "1"; otherwise it is
            // rounded half-up to one decimal, e.g. 1.6 or 7/5 = 1.4, and suffixed with the pound
            // label in stone mode.
            if (interval%1 == 0) {
                trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+getString(R.string.livre));
            }else {
                trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+getString(R.string.livre));
            }

            // In stone mode min and max are total pounds, split into stones and leftover pounds:
            // 146 becomes 10 st and 6 lb, since 10*14 = 140.
            int st1 = min/14;
            int lb1 = min-st1*14;
            weightMinEdit.setText(st1+"");
            weightMinEdit2.setText(lb1+"");

            int st2 = max/14;
            int lb2 = max-st2*14;
            weightMaxEdit.setText(st2+"");
            weightMaxEdit2.setText(lb2+"");
        }else {
            if (interval%1 == 0) {
                trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+unit);
            }else {
                trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+unit);
            }

            weightMinEdit.setText(min+"");
            weightMaxEdit.setText(max+"");
        }

        // Checked means the automatic range: the info text is shown and the custom range editor is
        // hidden; unchecked shows the editor.
        checkstate=trackingCurveSwitch.isChecked();
        if (checkstate) {
            trackingCurveContent.setText(R.string.account_member_chart_weight_info);
            trackingCurveLayout.setVisibility(View.GONE);
        }else {
            trackingCurveContent.setText(R.string.account_member_chart_weight_text);
            trackingCurveLayout.setVisibility(View.VISIBLE);
        }

        // Pound fields accept only 0 to 13, because 14 pounds roll over into one stone.
        weightMaxEdit2.setFilters(new InputFilter[]{new InputFilterMinMax(0f,13f)});
        weightMinEdit2.setFilters(new InputFilter[]{new InputFilterMinMax(0f,13f)});
        // Tapping anywhere on a row hands focus to its field, places the cursor after the existing
        // text and opens the keyboard; the three listeners below repeat this for the other rows.
        weightMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightMinEdit.setCursorVisible(true);// 设置输入框中的光标可见
                weightMinEdit.requestFocus();// 默认获得焦点
                weightMinEdit.setSelection(weightMinEdit.getText().length());
                MTUtils.showKeyboard(activity, weightMinEdit);
            }
        });
        weightMinLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightMinEdit2.setCursorVisible(true);// 设置输入框中的光标可见
                weightMinEdit2.requestFocus();// 默认获得焦点
                weightMinEdit2.setSelection(weightMinEdit2.getText().length());
                MTUtils.showKeyboard(activity, weightMinEdit2);
            }
        });
        weightMaxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightMaxEdit.setCursorVisible(true);// 设置输入框中的光标可见
                weightMaxEdit.requestFocus();// 默认获得焦点
                weightMaxEdit.setSelection(weightMaxEdit.getText().length());
                MTUtils.showKeyboard(activity, weightMaxEdit);
            }
        });
        weightMaxLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightMaxEdit2.setCursorVisible(true);// 设置输入框中的光标可见
                weightMaxEdit2.requestFocus();// 默认获得焦点
                weightMaxEdit2.setSelection(weightMaxEdit2.getText().length());
                MTUtils.showKeyboard(activity, weightMaxEdit2);
            }
        });
        // Enables saving only when the switch differs from the loaded state, then toggles between
        // the info text and the range editor exactly as the initial load does.
        trackingCurveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked!=checkstate) {
                    trackingCurveBtn.setAlpha(1.0f);
                    trackingCurveBtn.setClickable(true);
                    trackingCurveBtn.setEnabled(true);
                }else {
                    trackingCurveBtn.setAlpha(0.5f);
                    trackingCurveBtn.setClickable(false);
                    trackingCurveBtn.setEnabled(false);
                }

                if (isChecked) {
                    trackingCurveContent.setText(R.string.account_member_chart_weight_info);
                    trackingCurveLayout.setVisibility(View.GONE);
                }else {
                    trackingCurveContent.setText(R.string.account_member_chart_weight_text);
                    trackingCurveLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Recomputes the step as the minimum's stone or plain field is typed into; the isFocused
        // test ignores changes made while another field has focus.
        weightMinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The null checks on toString() always pass, so the real condition is that this
                // field is non-empty; an empty field goes to the else branch at the end.
                if (editable.toString()!=null && !"".equals(editable.toString()) && weightMaxEdit.getText().toString()!=null){
                    if (weightMinEdit.isFocused()){
                        int min,max;
                        // Plain mode uses the field directly; stone mode adds the pounds field, an
                        // empty one counting as 0, so 10 st with 6 lb gives 146.
                        if (weightMinLayout2.getVisibility()==View.GONE){
                            min = Integer.parseInt(editable.toString());
                    }else {
                            int min2 = 0;
                            if (!TextUtils.isEmpty(weightMinEdit2.getText().toString())){
                                min2 = Integer.valueOf(weightMinEdit2.getText().toString());
                            }
                            min = Integer.valueOf(editable.toString())*14+min2;
                        }

                        // The opposite bound is rebuilt the same way from the max fields, each
                        // empty field counting as 0.
                        String maxString;
                        if (weightMinLayout2.getVisibility()==View.GONE){
                            if (!TextUtils.isEmpty(weightMaxEdit.getText().toString())){
                                maxString = weightMaxEdit.getText().toString();
                            }else {
                                maxString = "0";
                            }
                            max = Integer.parseInt(maxString);
                        }else {
                            max = 0;
                            if (!TextUtils.isEmpty(weightMaxEdit.getText().toString())){
                                max = Integer.valueOf(weightMaxEdit.getText().toString())*14;
                            }

                            if (!TextUtils.isEmpty(weightMaxEdit2.getText().toString())){
                                max += Integer.valueOf(weightMaxEdit2.getText().toString());
                            }
                        }

                        // Any step of zero or less, e.g. min 75 and max 70 giving -1, disables
                        // saving, hides the step and shows the error text; a positive step does
                        // the reverse and relabels it.
                        double interval = (max-min)/5.0f;

                        if (interval<=0){
                            trackingCurveBtn.setAlpha(0.5f);
                            trackingCurveBtn.setClickable(false);
                            trackingCurveBtn.setEnabled(false);
                            trackingCurveInterval.setVisibility(View.GONE);
                            trackingCurveError.setVisibility(View.VISIBLE);
                        }else {
                            trackingCurveBtn.setAlpha(1f);
                            trackingCurveBtn.setClickable(true);
                            trackingCurveBtn.setEnabled(true);
                            trackingCurveInterval.setVisibility(View.VISIBLE);
                            trackingCurveError.setVisibility(View.GONE);

                            if(getResources().getString(R.string.st).equalsIgnoreCase(unit)){
                                // Here the whole-number test is interval%1>0, the complement of
                                // the test used during loading, so the same formatting results:
                                // 1.6 keeps one decimal and 2.0 prints as 2.
                                if (interval%1>0) {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+getString(R.string.livre));
                                }else {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+getString(R.string.livre));
                                }
                            }else {
                                if (interval%1>0) {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+unit);
                                }else {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+unit);
                                }
                            }


                        }
                    }
                }else {
                    // The emptied field disables saving and hides the step only if its companion
                    // pounds field is also empty; the error text keeps its current visibility.
                    if (TextUtils.isEmpty(weightMinEdit2.getText().toString())){
                        trackingCurveBtn.setAlpha(0.5f);
                        trackingCurveBtn.setClickable(false);
                        trackingCurveBtn.setEnabled(false);
                        trackingCurveInterval.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Pounds part of the minimum; its row is visible only in stone mode, so the total is
        // always stones*14 plus these pounds, the stones counting 0 when empty.
        weightMinEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString()!=null && !"".equals(editable.toString()) && weightMaxEdit.getText().toString()!=null){
                    if (weightMinEdit2.isFocused()){
                        int min = 0;
                        if (!TextUtils.isEmpty(weightMinEdit.getText().toString())){
                            min = Integer.valueOf(weightMinEdit.getText().toString())*14;
                        }
                        min+=Integer.valueOf(editable.toString());

                        int max = 0;
                        if (!TextUtils.isEmpty(weightMaxEdit.getText().toString())){
                            max = Integer.valueOf(weightMaxEdit.getText().toString())*14;
                        }
                        if (!TextUtils.isEmpty(weightMaxEdit2.getText().toString())){
                            max += Integer.valueOf(weightMaxEdit2.getText().toString());
                        }

                        // Same positive-step rule as the other watchers; e.g. min 10 st 6 lb = 146
                        // and max 11 st 2 lb = 156 gives a step of 2.
                        double interval = (max-min)/5.0f;

                        if (interval<=0){
                            trackingCurveBtn.setAlpha(0.5f);
                            trackingCurveBtn.setClickable(false);
                            trackingCurveBtn.setEnabled(false);
                            trackingCurveInterval.setVisibility(View.GONE);
                            trackingCurveError.setVisibility(View.VISIBLE);
                        }else {
                            trackingCurveBtn.setAlpha(1f);
                            trackingCurveBtn.setClickable(true);
                            trackingCurveBtn.setEnabled(true);
                            trackingCurveInterval.setVisibility(View.VISIBLE);
                            trackingCurveError.setVisibility(View.GONE);

                            if(getResources().getString(R.string.st).equalsIgnoreCase(unit)){
                                if (interval%1>0) {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+getString(R.string.livre));
                                }else {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+getString(R.string.livre));
                                }
                            }else {
                                if (interval%1>0) {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+unit);
                                }else {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+unit);
                                }
                            }

                        }
                    }
                }else {
                    // Clearing the pounds field disables saving only when the stones field for the
                    // same bound is empty as well.
                    if (TextUtils.isEmpty(weightMinEdit.getText().toString())){
                        trackingCurveBtn.setAlpha(0.5f);
                        trackingCurveBtn.setClickable(false);
                        trackingCurveBtn.setEnabled(false);
                        trackingCurveInterval.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Mirror of the minimum watcher: this field supplies the maximum, and the minimum is
        // rebuilt from its own fields with empty ones counting as 0.
        weightMaxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString()!=null && !"".equals(editable.toString()) && weightMinEdit.getText().toString()!=null){
                    if (weightMaxEdit.isFocused()){
                        int min,max;
                        // Stone-mode test again relies on weightMinLayout2, which is shown and
                        // hidden together with weightMaxLayout2 during loading.
                        if (weightMinLayout2.getVisibility()==View.GONE){
                            max = Integer.parseInt(editable.toString());
                        }else {
                            int max2 = 0;
                            if (!TextUtils.isEmpty(weightMaxEdit2.getText().toString())){
                                max2 = Integer.valueOf(weightMaxEdit2.getText().toString());
                            }
                            max = Integer.valueOf(editable.toString())*14+max2;
                        }

                        String minString;
                        if (weightMinLayout2.getVisibility()==View.GONE){
                            if (!TextUtils.isEmpty(weightMinEdit.getText().toString())){
                                minString = weightMinEdit.getText().toString();
                            }else {
                                minString = "0";
                            }

                            min = Integer.parseInt(minString);
                        }else {
                            min = 0;
                            if (!TextUtils.isEmpty(weightMinEdit.getText().toString())){
                                min = Integer.valueOf(weightMinEdit.getText().toString())*14;
                            }

                            if (!TextUtils.isEmpty(weightMinEdit2.getText().toString())){
                                min += Integer.valueOf(weightMinEdit2.getText().toString());
                            }
                        }

                        double interval = (max-min)/5.0f;

                        Log.w("afterTextChanged: ",interval+"");

                        // Zero or negative span blocks saving and shows the error; otherwise the
                        // step is relabeled in pounds or in the loaded unit.
                        if (interval<=0){
                            trackingCurveBtn.setAlpha(0.5f);
                            trackingCurveBtn.setClickable(false);
                            trackingCurveBtn.setEnabled(false);
                            trackingCurveInterval.setVisibility(View.GONE);
                            trackingCurveError.setVisibility(View.VISIBLE);
                        }else {
                            trackingCurveBtn.setAlpha(1f);
                            trackingCurveBtn.setClickable(true);
                            trackingCurveBtn.setEnabled(true);
                            trackingCurveInterval.setVisibility(View.VISIBLE);
                            trackingCurveError.setVisibility(View.GONE);

                            if(getResources().getString(R.string.st).equalsIgnoreCase(unit)){
                                if (interval%1>0) {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+getString(R.string.livre));
                                }else {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+getString(R.string.livre));
                                }
                            }else {
                                if (interval%1>0) {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+unit);
                                }else {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+unit);
                                }
                            }

                        }
                    }
                }else {
                    // The emptied field disables saving only when the max pounds field is empty
                    // too.
                    if (TextUtils.isEmpty(weightMaxEdit2.getText().toString())){
                        trackingCurveBtn.setAlpha(0.5f);
                        trackingCurveBtn.setClickable(false);
                        trackingCurveBtn.setEnabled(false);
                        trackingCurveInterval.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Pounds part of the maximum, visible only in stone mode, so the maximum is always
        // stones*14 plus these pounds.
        weightMaxEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString()!=null && !"".equals(editable.toString()) && weightMinEdit.getText().toString()!=null){
                    if (weightMaxEdit2.isFocused()){
                        int max = 0;
                        if (!TextUtils.isEmpty(weightMaxEdit.getText().toString())){
                            max = Integer.valueOf(weightMaxEdit.getText().toString())*14;
                        }
                        max+=Integer.valueOf(editable.toString());

                        int min = 0;
                        if (!TextUtils.isEmpty(weightMinEdit.getText().toString())){
                            min = Integer.valueOf(weightMinEdit.getText().toString())*14;
                        }
                        if (!TextUtils.isEmpty(weightMinEdit2.getText().toString())){
                            min += Integer.valueOf(weightMinEdit2.getText().toString());
                        }
                        // E.g. max 11 st 4 lb = 158 and min 146 gives 12/5 = 2.4, shown with one
                        // decimal.
                        double interval = (max-min)/5.0f;

                        if (interval<=0){
                            trackingCurveBtn.setAlpha(0.5f);
                            trackingCurveBtn.setClickable(false);
                            trackingCurveBtn.setEnabled(false);
                            trackingCurveInterval.setVisibility(View.GONE);
                            trackingCurveError.setVisibility(View.VISIBLE);
                        }else {
                            trackingCurveBtn.setAlpha(1f);
                            trackingCurveBtn.setClickable(true);
                            trackingCurveBtn.setEnabled(true);
                            trackingCurveInterval.setVisibility(View.VISIBLE);
                            trackingCurveError.setVisibility(View.GONE);

                            if(getResources().getString(R.string.st).equalsIgnoreCase(unit)){
                                if (interval%1>0) {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+getString(R.string.livre));
                                }else {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+getString(R.string.livre));
                                }
                            }else {
                                if (interval%1>0) {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+new BigDecimal(interval).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()+unit);
                                }else {
                                    trackingCurveInterval.setText(getString(R.string.account_member_chart_weight_interval)+" "+Math.round(interval)+unit);
                                }
                            }

                        }
                    }
                }else {
                    // Clearing the pounds field disables saving only when the max stones field is
                    // empty as well.
                    if (TextUtils.isEmpty(weightMaxEdit.getText().toString())){
                        trackingCurveBtn.setAlpha(0.5f);
                        trackingCurveBtn.setClickable(false);
                        trackingCurveBtn.setEnabled(false);
                        trackingCurveInterval.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Registers the back and save handlers; they read widget state only when clicked, so they rely
     * on initView having run and on activity being assigned afterwards.
     */
    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTUtils.hideKeyboard(activity, weightMinEdit);
                // A clickable save button means there is a pending change, so the user is asked
                // whether to save or to discard; with nothing pending the fragment is popped
                // directly.
                if (trackingCurveBtn.isClickable()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.account_nochange_popup_1);
                    builder.setNegativeButton(R.string.account_nochange_popup_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Saving from the dialog reuses the save handler, which also pops the
                            // fragment on success; if a field is empty it only focuses that field
                            // and stays.
                            trackingCurveBtn.performClick();
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.account_nochange_popup_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Leaves without writing any preference, discarding the pending
                            // change.
                            activity.backFragment();
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();

                }else {
                    activity.backFragment();
                }


            }
        });
        // Saves the switch state, plus the custom range when the switch is unchecked, then leaves
        // the fragment.
        trackingCurveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTUtils.hideKeyboard(activity, weightMinEdit);

                // The range is validated and stored only in custom mode; in automatic mode the
                // previously saved range string is left untouched.
                if (!trackingCurveSwitch.isChecked()) {
                    int max = 0;
                    // The maximum is checked before the minimum: an empty plain field, or both
                    // stone and pound fields empty, focuses the first such field and returns
                    // without saving anything.
                    if (weightMinLayout2.getVisibility() == View.GONE) {
                        if (TextUtils.isEmpty(weightMaxEdit.getText().toString())) {
                            weightMaxEdit.setCursorVisible(true);// 设置输入框中的光标可见
                            weightMaxEdit.requestFocus();// 默认获得焦点
                            weightMaxEdit.setSelection(weightMaxEdit.getText().length());
                            MTUtils.showKeyboard(activity, weightMaxEdit);
                            return;
                        }
                        max = Integer.parseInt(weightMaxEdit.getText().toString());
                    } else {
                        if (TextUtils.isEmpty(weightMaxEdit.getText().toString()) && TextUtils.isEmpty(weightMaxEdit2.getText().toString())) {
                            weightMaxEdit.setCursorVisible(true);// 设置输入框中的光标可见
                            weightMaxEdit.requestFocus();// 默认获得焦点
                            weightMaxEdit.setSelection(weightMaxEdit.getText().length());
                            MTUtils.showKeyboard(activity, weightMaxEdit);
                            return;
                        }
                        max = 0;
                        if (!TextUtils.isEmpty(weightMaxEdit.getText().toString())) {
                            // Stone mode combines the fields into total pounds with an empty part
                            // counting as 0, so 11 st alone gives 154.
                            max = Integer.valueOf(weightMaxEdit.getText().toString()) * 14;
                        }

                        if (!TextUtils.isEmpty(weightMaxEdit2.getText().toString())) {
                            max += Integer.valueOf(weightMaxEdit2.getText().toString());
                        }
                    }


                    int min;
                    if (weightMinLayout2.getVisibility() == View.GONE) {
                        if (TextUtils.isEmpty(weightMinEdit.getText().toString())) {
                            weightMinEdit.setCursorVisible(true);// 设置输入框中的光标可见
                            weightMinEdit.requestFocus();// 默认获得焦点
                            weightMinEdit.setSelection(weightMinEdit.getText().length());
                            MTUtils.showKeyboard(activity, weightMinEdit);
                            return;
                        }
                        min = Integer.parseInt(weightMinEdit.getText().toString());
                    } else {
                        if (TextUtils.isEmpty(weightMinEdit.getText().toString()) && TextUtils.isEmpty(weightMinEdit2.getText().toString())) {
                            weightMinEdit.setCursorVisible(true);// 设置输入框中的光标可见
                            weightMinEdit.requestFocus();// 默认获得焦点
                            weightMinEdit.setSelection(weightMinEdit.getText().length());
                            MTUtils.showKeyboard(activity, weightMinEdit);
                            return;
                        }
                        min = 0;
                        if (!TextUtils.isEmpty(weightMinEdit.getText().toString())) {
                            min = Integer.valueOf(weightMinEdit.getText().toString()) * 14;
                        }

                        if (!TextUtils.isEmpty(weightMinEdit2.getText().toString())) {
                            min += Integer.valueOf(weightMinEdit2.getText().toString());
                        }
                    }

                    // Both bounds go through recoverValueByCurrentUnit, are truncated, not
                    // rounded, to two decimals and joined with "-"; results of 68.456 and 73.0
                    // would be stored as "68.45-73.0", the format the loader splits.
                    MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "CurveValue", new BigDecimal(MTUnitUtils.recoverValueByCurrentUnit(activity, "Weight", min)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue() + "-" + new BigDecimal(MTUnitUtils.recoverValueByCurrentUnit(activity, "Weight", max)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue());
                }
                // Written in both modes and inverted relative to the switch, matching the negation
                // applied when it is read back during loading.
                MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail()+"CurveValueCheck", !trackingCurveSwitch.isChecked());
                // Returning here means the next visit to this fragment runs initAllMembersView
                // again and reloads the just-saved values.
                activity.backFragment();
            }
        });
    }

    /**
     * Binds every widget field from mRootView; any field used before this runs would still be
     * null.
     */
    private void initView() {
        statusBarView =  mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle =  mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack =  mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete =  mRootView.findViewById(R.id.userinf_common_delete);
        trackingCurveSwitch =  mRootView.findViewById(R.id.tracking_curve_switch);
        trackingCurveLayout =  mRootView.findViewById(R.id.tracking_curve_layout);
        weightMinLayout =  mRootView.findViewById(R.id.weight_min_layout);
        weightMinEdit =  mRootView.findViewById(R.id.weight_min_edit);
        weightMinUnit =  mRootView.findViewById(R.id.weight_min_unit);
        weightMinLayout2 =  mRootView.findViewById(R.id.weight_min_layout2);
        weightMinEdit2 =  mRootView.findViewById(R.id.weight_min_edit2);
        weightMinUnit2 =  mRootView.findViewById(R.id.weight_min_unit2);
        weightMaxLayout =  mRootView.findViewById(R.id.weight_max_layout);
        weightMaxEdit =  mRootView.findViewById(R.id.weight_max_edit);
        weightMaxUnit =  mRootView.findViewById(R.id.weight_max_unit);
        weightMaxLayout2 =  mRootView.findViewById(R.id.weight_max_layout2);
        weightMaxEdit2 =  mRootView.findViewById(R.id.weight_max_edit2);
        weightMaxUnit2 =  mRootView.findViewById(R.id.weight_max_unit2);
        trackingCurveInterval =  mRootView.findViewById(R.id.tracking_curve_interval);
        trackingCurveError =  mRootView.findViewById(R.id.tracking_curve_error);
        trackingCurveContent =  mRootView.findViewById(R.id.tracking_curve_content);
        trackingCurveBtn =  mRootView.findViewById(R.id.tracking_curve_btn);
    }

    /**
     * Switches the activity to its white theme each time this fragment resumes, before the
     * superclass handling runs.
     */
    @Override
    public void onResume() {
        activity.whiteTheme(true);


        super.onResume();
    }

    /**
     * Closes the soft keyboard when the fragment stops so it does not stay open over the next
     * screen.
     */
    @Override
    public void onStop() {
        MTUtils.hideKeyboard(activity, weightMaxEdit);
        super.onStop();
    }


}
