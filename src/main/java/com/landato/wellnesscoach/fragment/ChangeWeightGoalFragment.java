/*
 * Lets the user set, change or delete a weight goal, using one horizontal number picker for "kg"
 * or "lbs" and a pair of stone and pound pickers for any other unit. Setup loads the stored target
 * for category 1. When there is none, or its value is 0, it builds a new target whose value is the
 * rounded midpoint of a weight range derived from the user's size. Each picker listener converts
 * its selection into whole kilograms in the shared weight field and rewrites the gain, maintain or
 * lose message. It also stores the goal on the user and flags weights below the range's lower
 * bound. The save button swaps this target into the user's target list, and the delete dialog
 * removes category 1 targets; both hand the resulting list to the activity.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.landato.wellnesscoach.view.HorizontalPickerView;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class ChangeWeightGoalFragment extends BaseFragment{
	TextView userinfCommonTitle;
	ImageView userinfCommonBack;
	ImageView userinfCommonDelete;
	
	//kg
	LinearLayout changeWeightGoalkgLayout;
	TextView changeWeightGoalkgContent;
	HorizontalPickerView changeWeightGoalPicker;
	TextView changeWeightGoalUnit;
	
	//stones and lbs
	RelativeLayout changeWeightGoalstLayout;
	PickerView changeWeightGoalstPicker1;
	TextView changeWeightGoalstUnit1;
	PickerView changeWeightGoalstPicker2;
	TextView changeWeightGoalstUnit2;
	
	
	ImageView changeWeightGoalErrorimg;
	TextView changeWeightGoalErrorinfo;
	TextView changeWeightGoalBtn;
	TextView changeWeightGoalDelete;
	
	/**
	 * Either loaded from the database or created in initAllMembersView; the save button sets its
	 * value to weight before handing it to the activity.
	 */
	MTTarget target;
	/**
	 * True only when a stored target with a nonzero value was found.
	 */
	boolean hadGoal;
	/**
	 * Unit text of the "Weight" unit: "kg" and "lbs" select the horizontal picker, and any other
	 * text selects the stone and pound pickers.
	 */
	String currentWeightUnit;
	MTUnit unitWeight;
	
	/**
	 * Assigned after initEvent has attached the click listeners, which is harmless because those
	 * listeners read it only when clicked.
	 */
	MainActivity activity;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_change_weight_goal;
	}

	@Override
	protected void initAllMembersView(Bundle savedInstanceState) {
		// initView must run first because initEvent and every following line use the view fields
		// it fills.
		initView();
		initEvent();
		activity = (MainActivity)getActivity();
		setStatusBarHeight(false);//the header
		userinfCommonTitle.setText(R.string.account_goals_weight_title);
		// Category 1 is also the id given to a new target below and the one passed to
		// deleteTargetForUser in the delete dialog.
		target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser ,  1);
		unitWeight = MTUnitUtils.getUnitWithName(activity, "Weight");
		currentWeightUnit = unitWeight.getIndicative();
		changeWeightGoalUnit.setText(currentWeightUnit);
		if (currentWeightUnit.contentEquals("kg")) {// KG
			setKgData();
		} else if (currentWeightUnit.contentEquals("lbs")) {// LBS
			setLbsData();
		} else {
			changeWeightGoalkgLayout.setVisibility(View.GONE);
			changeWeightGoalstLayout.setVisibility(View.VISIBLE);
		}

		// stones lbs
		List<String> data1 = new ArrayList<String>();
		// Stones run from 0 to 47 and pounds from 0 to 13, because 14 pounds make a stone, so the
		// pair covers 0 to 47*14+13 = 671 lbs.
		for (int i = 0; i <= 47; i++) {
			data1.add(i + "");
		}
		changeWeightGoalstPicker1.setData(data1);

		List<String> data2 = new ArrayList<String>();
		for (int i = 0; i <= 13; i++) {
			data2.add(i + "");
		}
		changeWeightGoalstPicker2.setData(data2);
		
		// A stored target with value 0 is handled exactly like a missing one.
		if(target != null && target.getValue() != 0){
			// For a size of 170 this gives 18.5*170*170/10000 = 53.465 and 24.9*28900/10000 =
			// 71.961.
			minWeight = (float) (18.5*activity.mtUser.getSize()*activity.mtUser.getSize()/10000);
			maxWeight = (float) (24.9*activity.mtUser.getSize()*activity.mtUser.getSize()/10000);
			// The stored value is truncated to whole kilograms, so 62.8 becomes 62.
			weight = (int)target.getValue();
			changeWeightGoalDelete.setVisibility(View.VISIBLE);
			hadGoal = true;
		}else{
			minWeight = (float) (18.5*activity.mtUser.getSize()*activity.mtUser.getSize()/10000);
			maxWeight = (float) (24.9*activity.mtUser.getSize()*activity.mtUser.getSize()/10000);
			// With the bounds above, (53.465+71.961)/2 = 62.713, which rounds to 63.
			weight = Math.round((minWeight+maxWeight)/2);
			target = new MTTarget();
			target.setReference(activity.mtUser.getWeight());
			target.setTargetId(1);
			target.setValue(weight);
			target.setUserId(activity.mtUser.getIdUser());
			changeWeightGoalDelete.setVisibility(View.GONE);
			hadGoal = false;
		}
		
		minWeight = (float) (18.5*activity.mtUser.getSize()*activity.mtUser.getSize()/10000);
		maxWeight = (float) (24.9*activity.mtUser.getSize()*activity.mtUser.getSize()/10000);
		String range = getString(R.string.onboarding_profile_weight_target_text);
		if(currentWeightUnit.contentEquals("kg")){
			// The kg bounds keep one decimal, giving for example 53.5kg and 72.0 kg.
			range += " "+String.format("%.1f",minWeight)+"kg "+getString(R.string.onboarding_profile_weight_target_text_and)+" "+String.format("%.1f",maxWeight)+" kg";
		}else if(currentWeightUnit.contentEquals("lbs")){
			// The bounds are truncated to whole kg before conversion: 53.465 becomes 53, which is
			// 117 lbs and shows as "117.0".
			range += " "+String.format("%.1f",(float) KgToLbs((int) minWeight))+"lbs "+getString(R.string.onboarding_profile_weight_target_text_and)+" "+String.format("%.1f",(float) KgToLbs((int) maxWeight))+" lbs";
		}else{
			// The stone form splits the rounded pounds, so 53 kg becomes 117 lbs, which is 8 st 5
			// lb; 71 kg becomes 157 lbs, which is 11 st 3 lb.
			int st1 = KgToLbs((int) minWeight) / 14;
			int lb1 = KgToLbs((int) minWeight) -14 * st1;
			int st2 = KgToLbs((int) maxWeight) / 14;
			int lb2 = KgToLbs((int) maxWeight) -14 * st2;
			range += " "+st1+":"+lb1+"st lb "+getString(R.string.onboarding_profile_weight_target_text_and)+" "+st2+":"+lb2+" st lb";
		}
		changeWeightGoalkgContent.setText(range);
		
		// Keeps weight at 1 or more so that weight-1 below is never a negative index.
		if(weight <= 0) weight = 1;
		if(currentWeightUnit.equals("kg")){
			// The kg list holds 1 to 300, so value v sits at index v-1, and anything above 300
			// lands on the last entry.
			if(weight > 300){
				changeWeightGoalPicker.setIndex(299);
			}else{
				changeWeightGoalPicker.setIndex(weight-1);
			}
		}else if(currentWeightUnit.equals("lbs")){
			if(weight > 300){
				// 659 is the last index of the 660-entry pound list.
				changeWeightGoalPicker.setIndex(659);
			}else{
				// The converted value is used as a pound label here, so subtracting 1 turns it
				// into its index in the 1..660 list.
				changeWeightGoalPicker.setIndex((int)MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weight, false)-1);
			}
		}else{
			String errorTxt = "";
			// Example: goal 63 against a user weight of 70 means losing 7 kg, which is 15 lbs and
			// shows as "1:1 st lb".
			if(weight > activity.mtUser.getWeight()){//gain
				errorTxt = getString(R.string.onboarding_profile_weight_target_gain);
				int value = (int)(weight - activity.mtUser.getWeight());
				int st = KgToLbs(value) / 14;
				int lb = KgToLbs(value) - 14 * st;
				// The gain and lose strings are format patterns that take the amount as their one
				// argument.
				errorTxt = String.format(errorTxt, st+":"+lb+" st lb");
			}else if(weight == activity.mtUser.getWeight()){//maintain
				errorTxt = getString(R.string.onboarding_profile_weight_target_maintain);
			}else{//loose
				errorTxt = getString(R.string.onboarding_profile_weight_target_loose);
				int value = (int)(activity.mtUser.getWeight() - weight);
				int st = KgToLbs(value) / 14;
				int lb = KgToLbs(value) - 14 * st;
				errorTxt = String.format(errorTxt, st+":"+lb+" st lb");
			}
			changeWeightGoalErrorinfo.setText(errorTxt);
			// The result is treated as pounds and split into stones: if it returns 138.89, that
			// gives st = 9 and lb = (int)12.89 = 12.
			double weightLbs = MTUnitUtils.recoverValueByStandartUnit((MainActivity)getActivity(), "Weight", weight, false);
			int st = (int)(weightLbs / 14.0);
			int lb = (int)(weightLbs - st * 14);
			changeWeightGoalstPicker2.setSelected(lb);
			changeWeightGoalstPicker1.setSelected(st);
		}
		
		changeWeightGoalPicker.setOnSelectListener(new HorizontalPickerView.OnSelectListener() {
			
			@Override
			public void onSelect(String text, int pos) {
				if(isAdded()){
					// The text is the picker label, a whole number in the unit currently shown.
					weight = Integer.valueOf(text);
					// Pound labels become kilograms, so 139 becomes 63.
					if(!currentWeightUnit.contentEquals("kg")) weight = LbsToKg(weight);
					//tip sentence
					String errorTxt = "";
					if(weight > activity.mtUser.getWeight()){//gain
						errorTxt = getString(R.string.onboarding_profile_weight_target_gain);
						int value = (int)(weight - activity.mtUser.getWeight());
						if(currentWeightUnit.contentEquals("kg")){
							errorTxt = String.format(errorTxt, value+" kg");
						}else{
							// The kilogram difference is shown back in pounds, so 7 kg appears as
							// "15 lbs".
							errorTxt = String.format(errorTxt, KgToLbs(value)+" lbs");
						}
					}else if(weight == activity.mtUser.getWeight()){//maintain
						errorTxt = getString(R.string.onboarding_profile_weight_target_maintain);
					}else{//loose
						errorTxt = getString(R.string.onboarding_profile_weight_target_loose);
						int value = (int)(activity.mtUser.getWeight() - weight);
						if(currentWeightUnit.contentEquals("kg")){
							errorTxt = String.format(errorTxt, value+" kg");
						}else{
							errorTxt = String.format(errorTxt, KgToLbs(value)+" lbs");
						}
					}
					changeWeightGoalErrorinfo.setText(errorTxt);
					activity.mtUser.setGoalWeight(weight);
					// Only the lower bound is checked. Below it, the message is replaced by the
					// error text in red with the icon shown. Otherwise the colour is set back to
					// black, because an earlier selection may have turned it red.
					if(weight<minWeight){
						changeWeightGoalErrorinfo.setText(R.string.onboarding_profile_weight_target_err);
						changeWeightGoalErrorinfo.setTextColor(getResources().getColor(R.color.app_theme_red));
						changeWeightGoalErrorimg.setVisibility(View.VISIBLE);
			 		}else{
			 			changeWeightGoalErrorinfo.setTextColor(getResources().getColor(R.color.text_black));
			 			changeWeightGoalErrorimg.setVisibility(View.GONE);
			 		}
				}
			}
		});
		
		changeWeightGoalstPicker1.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				// Stones times 14 plus the other picker's pounds, then converted: 9 st 13 lb is
				// 139 lbs, which is 63 kg.
				weight = LbsToKg((int)Double.parseDouble(text)*14 + (int)Double.parseDouble(changeWeightGoalstPicker2.getCurrentSelectedText()));
				//error msg
				String errorTxt = "";
				if(weight > activity.mtUser.getWeight()){//gain
					errorTxt = getString(R.string.onboarding_profile_weight_target_gain);
					int value = (int)(weight - activity.mtUser.getWeight());
					int st = KgToLbs(value) / 14;
					int lb = KgToLbs(value) - 14 * st;
					errorTxt = String.format(errorTxt, st+":"+lb+" st lb");
				}else if(weight == activity.mtUser.getWeight()){//maintain
					errorTxt = getString(R.string.onboarding_profile_weight_target_maintain);
				}else{//loose
					errorTxt = getString(R.string.onboarding_profile_weight_target_loose);
					int value = (int)(activity.mtUser.getWeight() - weight);
					int st = KgToLbs(value) / 14;
					int lb = KgToLbs(value) - 14 * st;
					errorTxt = String.format(errorTxt, st+":"+lb+" st lb");
				}
				changeWeightGoalErrorinfo.setText(errorTxt);
				// The goal is copied to the user only while the fragment is resumed, but the
				// message above is updated in every case.
				if(isResumed()){
					activity.mtUser.setGoalWeight(weight);
				}
				
				if(weight<minWeight){
					changeWeightGoalErrorinfo.setText(R.string.onboarding_profile_weight_target_err);
					changeWeightGoalErrorinfo.setTextColor(getResources().getColor(R.color.app_theme_red));
					changeWeightGoalErrorimg.setVisibility(View.VISIBLE);
		 		}else{
		 			changeWeightGoalErrorinfo.setTextColor(getResources().getColor(R.color.text_black));
		 			changeWeightGoalErrorimg.setVisibility(View.GONE);
		 		}
			}
		});
		 changeWeightGoalstPicker2.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				// Same total as the stone picker's listener, read from the pound picker's side.
				weight = LbsToKg((int)Double.parseDouble(text)+(int)Double.parseDouble(changeWeightGoalstPicker1.getCurrentSelectedText())*14);
				String errorTxt = "";
				if(weight > activity.mtUser.getWeight()){//gain
					errorTxt = getString(R.string.onboarding_profile_weight_target_gain);
					int value = (int)(weight - activity.mtUser.getWeight());
					int st = KgToLbs(value) / 14;
					int lb = KgToLbs(value) - 14 * st;
					errorTxt = String.format(errorTxt, st+":"+lb+" st lb");
				}else if(weight == activity.mtUser.getWeight()){//maintain
					errorTxt = getString(R.string.onboarding_profile_weight_target_maintain);
				}else{//loose
					errorTxt = getString(R.string.onboarding_profile_weight_target_loose);
					int value = (int)(activity.mtUser.getWeight() - weight);
					int st = KgToLbs(value) / 14;
					int lb = KgToLbs(value) - 14 * st;
					errorTxt = String.format(errorTxt, st+":"+lb+" st lb");
				}
				changeWeightGoalErrorinfo.setText(errorTxt);
				if(isResumed()){
					activity.mtUser.setGoalWeight(weight);
				}
				if(weight<minWeight){
					changeWeightGoalErrorinfo.setText(R.string.onboarding_profile_weight_target_err);
					changeWeightGoalErrorinfo.setTextColor(getResources().getColor(R.color.app_theme_red));
					changeWeightGoalErrorimg.setVisibility(View.VISIBLE);
		 		}else{
		 			changeWeightGoalErrorinfo.setTextColor(getResources().getColor(R.color.text_black));
		 			changeWeightGoalErrorimg.setVisibility(View.GONE);
		 		}
				
			}
		});
		
		// Display sizes are applied after the data and selections have been set.
		changeWeightGoalstPicker2.setCurrentTextSize(50);
		changeWeightGoalstPicker2.setOtherTextSize(18);
		changeWeightGoalstPicker2.setShowOthers(2);
		changeWeightGoalstPicker1.setCurrentTextSize(50);
		changeWeightGoalstPicker1.setOtherTextSize(18);
		changeWeightGoalstPicker1.setShowOthers(2);
	}
	
	private void initEvent() {
		userinfCommonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.backFragment();
			}
		});
		changeWeightGoalBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The save rebuilds the user's whole target list rather than writing this one
				// target alone.
				ArrayList<MTTarget> dataList = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
				if(dataList != null && dataList.size() > 0){
					// drop existing targets of the same kind before adding the edited one
					ArrayList<MTTarget> dataListSave = new ArrayList<MTTarget>();
					for(MTTarget dataTarget : dataList){
						// Matches are collected first and removed after the loop, because removing
						// during a for-each loop over an ArrayList throws
						// ConcurrentModificationException.
						if(dataTarget.getTargetId() == target.getTargetId()){
							dataListSave.add(dataTarget);
						}
					}
					dataList.removeAll(dataListSave);
				}else{
					dataList = new ArrayList<MTTarget>();
				}
				// The value is set at click time so that the latest picker selection is what gets
				// saved.
				target.setValue(weight);
				dataList.add(target);
				activity.updateTarget(dataList, true);
			}
		});
		changeWeightGoalDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDataDialog();
			}
		});
	}

	
	private void initView() {
		userinfCommonTitle = (TextView)mRootView.findViewById(R.id.userinf_common_title);
		userinfCommonBack = (ImageView)mRootView.findViewById(R.id.userinf_common_back);
		userinfCommonDelete = (ImageView)mRootView.findViewById(R.id.userinf_common_delete);
		//======================================================================kg
		changeWeightGoalkgContent = (TextView)mRootView.findViewById(R.id.change_weight_goalkg_content);
		changeWeightGoalkgLayout = (LinearLayout)mRootView.findViewById(R.id.change_weight_goalkg_layout);
		changeWeightGoalPicker = (HorizontalPickerView)mRootView.findViewById(R.id.change_weight_goal_picker);
		changeWeightGoalUnit = (TextView)mRootView.findViewById(R.id.change_weight_goal_unit);
		//======================================================================lbs,st
		changeWeightGoalstLayout = (RelativeLayout)mRootView.findViewById(R.id.change_weight_goalst_layout);
		changeWeightGoalstPicker1 = (PickerView)mRootView.findViewById(R.id.change_weight_goalst_picker1);
		changeWeightGoalstUnit1 = (TextView)mRootView.findViewById(R.id.change_weight_goalst_unit1);
		changeWeightGoalstPicker2 = (PickerView)mRootView.findViewById(R.id.change_weight_goalst_picker2);
		changeWeightGoalstUnit2 = (TextView)mRootView.findViewById(R.id.change_weight_goalst_unit2);
		//======================================================================common
		changeWeightGoalErrorimg = (ImageView)mRootView.findViewById(R.id.change_weight_goal_errorimg);
		changeWeightGoalErrorinfo = (TextView)mRootView.findViewById(R.id.change_weight_goal_errorinfo);
		changeWeightGoalBtn = (TextView)mRootView.findViewById(R.id.change_weight_goal_btn);
		changeWeightGoalDelete = (TextView)mRootView.findViewById(R.id.change_weight_goal_delete);
	}



	@Override
	public void onResume() {
		// The activity's theme is switched before the superclass's resume handling runs.
		activity.whiteTheme(true);
		super.onResume();
	}
	private void setKgData(){
		//kg
		List<String> data = new ArrayList<String>();
		// The labels start at 1, so index = kilograms - 1, as the setIndex calls in
		// initAllMembersView expect.
		for(int i = 1; i <= 300; i++){
			data.add(i+"");
		}
		changeWeightGoalPicker.setData(data);
	}
	private void setLbsData(){
		//lbs
		List<String> data = new ArrayList<String>();
		// 660 pound labels, so 300 kg (about 661 lbs) is clamped onto the last one.
		for(int i = 1; i <= 660; i++){
			data.add(i+"");
		}
		changeWeightGoalPicker.setData(data);
	}
	
	private AlertDialog deleteDatadialog;
	private float minWeight;
	private float maxWeight;
	private int weight;
	private void showDeleteDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater factory = LayoutInflater.from(getActivity());
		View view = factory.inflate(R.layout.add_food_dialog, null);
		TextView content = (TextView) view
				.findViewById(R.id.add_food_popup_content);
		TextView confirm = (TextView) view
				.findViewById(R.id.add_food_popup_confirm);
		TextView cancel = (TextView) view
				.findViewById(R.id.add_food_popup_cancel);

		content.setText(R.string.account_goals_delete);
		// The confirm view, labelled with account_goals_delete_cancel, only dismisses; the cancel
		// view, labelled with account_goals_delete_ok, performs the deletion.
		confirm.setText(R.string.account_goals_delete_cancel);
		cancel.setText(R.string.account_goals_delete_ok);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDatadialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDatadialog.dismiss();
				// Removes the category 1 target, then reloads what remains so the activity gets
				// the updated list.
				MTTargetDAO.deleteTargetForUser(getActivity(), 1, activity.mtUser);
				ArrayList<MTTarget> dataList = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
				activity.updateTarget(dataList, true);
			}

		});
		builder.setView(view);
		// The dialog is built on the first call only, and later calls show that same instance
		// again.
		if (deleteDatadialog == null) {
			deleteDatadialog = builder.create();
		}
		deleteDatadialog.show();
		// Applied after show so that back presses and outside touches cannot close it; only the
		// two buttons dismiss it.
		deleteDatadialog.setCancelable(false);
	}
	
	private int KgToLbs(int kgs){
		// Math.round returns a long, which is cast down: 63 kg is 138.89, which rounds to 139.
		int value =(int)Math.round(kgs * 2.20462262);
		return value;
	}
	/**
	 * 1 lb = 0.45359237 kg
	 */
	private int LbsToKg(int lbs){
		// Rounds to the nearest whole kilogram: 139 lbs is 63.05, which gives 63, so 63 kg
		// survives a round trip through KgToLbs.
		return (int)Math.round(lbs/2.20462262);
	}
}
