/*
 * Runs the partner-sports step of device pairing: the user ticks up to three sports, and on Next
 * the fragment sends a sequence of settings to the wearable and then opens the dashboard. The tick
 * handlers keep the shared `sports` list of codes "1" to "13" in tick order, and `reFreshList`
 * turns that list into enabled or dimmed rows and the Next button state. Next builds a page list
 * for `updatePedometerPageSequence`. After fixed delays it sends a sedentary setting, then an
 * incoming-call reminder, then an SMS reminder, each step starting from the previous step's
 * success or failure callback. `goToDashboard` runs last, saves per-user preferences under keys
 * prefixed with the user's mail, and replaces the back stack with `DashboardFragment`.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class PartnerSportsFragment extends BaseFragment{

	ImageView commonBack;
	TextView commonTitle;
	LinearLayout minuterunLayout;
	CheckBox minuterunCheck;

	LinearLayout badmintonLayout;
	CheckBox badmintonCheck;
	LinearLayout basketballLayout;
	CheckBox basketballCheck;
	LinearLayout crosstrainerLayout;
	CheckBox crosstrainerCheck;
	LinearLayout cyclingLayout;
	CheckBox cyclingCheck;
	LinearLayout footballLayout;
	CheckBox footballCheck;

	LinearLayout indoorunLayout;
	CheckBox indoorunCheck;
	LinearLayout pingpongLayout;
	CheckBox pingpongCheck;
	LinearLayout runningLayout;
	CheckBox runningCheck;
	LinearLayout swimmingLayout;
	CheckBox swimmingCheck;
	LinearLayout volleyballLayout;
	CheckBox volleyballCheck;

	LinearLayout walkingLayout;
	CheckBox walkingCheck;
	LinearLayout yogaLayout;
	CheckBox yogaCheck;

	/**
	 * Host activity; it supplies `lsBleManager` for every device command, `mtUser` for preference
	 * keys, and fragment navigation.
	 */
	MainActivity activity;

	/**
	 * Sport codes "1" to "13" in the order they were ticked; this order sets the order of the
	 * sport pages sent to the device and of the names saved in `partnersports`.
	 */
	List<String> sports;
	/**
	 * Comma-joined display names of the chosen sports, built by the Next handler and read later by
	 * `goToDashboard` after the device commands finish.
	 */
	String partnersports = "";

	TextView partnerSportsNext;
	
	/**
	 * Address passed to every device command; it stays null when no matching device record is
	 * found.
	 */
	String deviceMac = null;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_partner_sports;
	}

	/**
	 * `initView` must run before `initEvent` because the click handlers are attached to the fields
	 * it fills; `activity` is assigned afterwards, which works because the handlers only read it
	 * when clicked.
	 */
	@Override
	protected void initAllMembersView(Bundle savedInstanceState) {
		initView();
		initEvent();
		activity = ((MainActivity) getActivity());

		// Next starts dimmed and disabled because no sport is ticked yet; `reFreshList` enables it
		// once the list is non-empty.
		partnerSportsNext.setAlpha(0.5f);
		partnerSportsNext.setClickable(false);
		partnerSportsNext.setEnabled(false);
		sports = new ArrayList<String>();

		commonTitle.setText(R.string.pairing_activity_partner_sport_title);
		// Creates the BLE manager here if the activity has not done so, since the Next chain calls
		// it without a null check.
		if(activity.lsBleManager == null){
			activity.initLsBleManager();
		}
		// Looks up the stored device of type "04"; its MAC is used only when its protocol type
		// contains "A5".
		LsDeviceInfo dev = MTDeviceDAO.getDeviceByDeviceType(activity, "04");
		if(dev!=null&&dev.getProtocolType().contains("A5")){
			deviceMac = dev.getMacAddress();
		}
		// When the record has no MAC, one is built from the broadcast ID; with a null or empty ID,
		// or no matching record, `deviceMac` stays null.
		if(deviceMac==null){
			if(dev!=null&&dev.getProtocolType().contains("A5")){
				String broadcast = dev.getBroadcastID();
				if(broadcast!=null&&!"".equals(broadcast)){
					// build the MAC address from the broadcast ID, two characters per byte
					deviceMac = "";
					// Each pair of characters becomes one colon-separated byte, so "A1B2C3" gives
					// "A1:B2:C3"; integer division drops a trailing odd character, so "A1B2C"
					// gives "A1:B2".
					for(int i=0; i<broadcast.length()/2; i++){
						if("".equals(deviceMac)){
							deviceMac = broadcast.substring(i*2, (i+1)*2);
						}else{
							deviceMac = deviceMac+":"+ broadcast.substring(i*2, (i+1)*2);
						}
					}
				}
			}
		}
		// Each checkbox listener below follows one pattern with its own code: ticking appends the
		// code and unticking removes it, then `reFreshList` redraws every row. Codes go 1
		// badminton, 2 basketball, 3 cross trainer, 4 cycling, 5 football, 6 the minute-run box, 7
		// indoor run, 8 ping pong, 9 running, 10 swimming, 11 volleyball, 12 walking, 13 yoga.
		badmintonCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean check) {
						if (check) {
							if (sports != null) {
								// The size check caps the list at three codes; in normal use the
								// fourth tick cannot happen because `reFreshList` disables the
								// unticked rows once three are chosen.
								if (sports.size() < 3) {
									sports.add("1");
								}
							}
						} else {
							if (sports != null) {
								// `remove(Object)` deletes the code by value, and a box only adds
								// its code while ticked, so each code appears at most once.
								if (sports.contains("1")) {
									sports.remove("1");
								}
							}
						}
						// Called after every change, including a refused add, so the button and
						// row states always match the list.
						reFreshList(sports);
					}
				});

		basketballCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("2");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("2")) {
									sports.remove("2");
								}
							}
						}
						reFreshList(sports);
					}
				});

		crosstrainerCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("3");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("3")) {
									sports.remove("3");
								}
							}
						}
						reFreshList(sports);
					}
				});

		cyclingCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("4");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("4")) {
									sports.remove("4");
								}
							}
						}
						reFreshList(sports);
					}
				});

		footballCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("5");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("5")) {
									sports.remove("5");
								}
							}
						}
						reFreshList(sports);
					}
				});

		// Code "6" belongs to the minute-run box; the Next handler turns it into the
		// STRENGTH_TRAINING page and the `pairing_activity_partner_sport_13` label.
		minuterunCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("6");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("6")) {
									sports.remove("6");
								}
							}
						}
						reFreshList(sports);
					}
				});

		indoorunCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("7");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("7")) {
									sports.remove("7");
								}
							}
						}
						reFreshList(sports);
					}
				});

		pingpongCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("8");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("8")) {
									sports.remove("8");
								}
							}
						}
						reFreshList(sports);
					}
				});

		runningCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("9");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("9")) {
									sports.remove("9");
								}
							}
						}
						reFreshList(sports);
					}
				});

		swimmingCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("10");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("10")) {
									sports.remove("10");
								}
							}
						}
						reFreshList(sports);
					}
				});

		volleyballCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("11");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("11")) {
									sports.remove("11");
								}
							}
						}
						reFreshList(sports);
					}
				});

		walkingCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("12");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("12")) {
									sports.remove("12");
								}
							}
						}
						reFreshList(sports);
					}
				});

		yogaCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean check) {
						if (check) {
							if (sports != null) {
								if (sports.size() < 3) {
									sports.add("13");
								}
							}
						} else {
							if (sports != null) {
								if (sports.contains("13")) {
									sports.remove("13");
								}
							}
						}
						reFreshList(sports);
					}
				});

	}

	/**
	 * Connects the back arrow and every row's click to the checkbox of that row, then sets up the
	 * Next handler that starts the device command chain.
	 */
	private void initEvent() {
		commonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.backFragment();
			}
		});
		
		// A tap anywhere on a row calls `performClick` on its checkbox, which toggles it and fires
		// the checked-change listener as if the box itself were tapped.
		badmintonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				badmintonCheck.performClick();
			}
		});
		
		basketballLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				basketballCheck.performClick();
			}
		});
		
		crosstrainerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				crosstrainerCheck.performClick();
			}
		});
		
		footballLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				footballCheck.performClick();
			}
		});		
		
		indoorunLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				indoorunCheck.performClick();
			}
		});
		
		pingpongLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pingpongCheck.performClick();
			}
		});	
		
		cyclingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cyclingCheck.performClick();
			}
		});	
		
		runningLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runningCheck.performClick();
			}
		});
		
		swimmingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swimmingCheck.performClick();
			}
		});		
		
		volleyballLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				volleyballCheck.performClick();
			}
		});	
		
		walkingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				walkingCheck.performClick();
			}
		});	
		
		yogaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				yogaCheck.performClick();
			}
		});	
		
		minuterunLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				minuterunCheck.performClick();
			}
		});	
		// Does nothing when no sport is chosen. Otherwise it builds the page list and the name
		// string, sends the page order, and schedules the rest of the chain.
		partnerSportsNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if((sports != null) && (sports.size()>0)){
					// Next is disabled at once so repeated taps cannot start a second chain; only
					// a later tick change through `reFreshList` enables it again.
					partnerSportsNext.setAlpha(0.5f);
					partnerSportsNext.setClickable(false);
					partnerSportsNext.setEnabled(false);
					partnersports = "";
					// The page list always starts with time, step, calorie and heart-rate pages,
					// followed by one page for each chosen sport in tick order, and ends with the
					// stopwatch page.
					List<PedometerPage> pageList = new ArrayList<PedometerPage>();
					pageList.add(PedometerPage.TIME);
					pageList.add(PedometerPage.STEP);
					pageList.add(PedometerPage.CALORIE);
					pageList.add(PedometerPage.HEARTRATE);
					// For example, ticking swimming and then badminton gives `sports` =
					// ["10","1"], pages TIME, STEP, CALORIE, HEARTRATE, SWIMMING, BADMINTON,
					// STOPWATCH, and `partnersports` = swimming label + "," + badminton label.
					for(int i = 0; i < sports.size(); i++){
						String partnersportname = "";
						String partnersport = sports.get(i);
						if(partnersport.equals("1")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_1);
							pageList.add(PedometerPage.BADMINTON);
						}
						if(partnersport.equals("2")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_2);
							pageList.add(PedometerPage.BASKETBALL);
						}
						if(partnersport.equals("3")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_3);
							pageList.add(PedometerPage.ELLIPTICAL);
						}
						if(partnersport.equals("4")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_4);
							pageList.add(PedometerPage.CYCLING);
						}
						if(partnersport.equals("5")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_5);
							pageList.add(PedometerPage.FOOTBALL);
						}
						// Code "6" is matched to the `_13` string and strength-training page,
						// while codes "7" to "13" take the `_6` to `_12` strings; labels and pages
						// must stay paired with the checkbox that adds each code.
						if(partnersport.equals("6")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_13);
							pageList.add(PedometerPage.STRENGTH_TRAINING);
						}
						if(partnersport.equals("7")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_6);
							pageList.add(PedometerPage.INDOOR_RUNNING);
						}
						if(partnersport.equals("8")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_7);
							pageList.add(PedometerPage.PING_PONG);
						}
						if(partnersport.equals("9")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_8);
							pageList.add(PedometerPage.RUNNING);
						}
						if(partnersport.equals("10")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_9);
							pageList.add(PedometerPage.SWIMMING);
						}
						if(partnersport.equals("11")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_10);
							pageList.add(PedometerPage.VOLLEYBALL);
						}
						if(partnersport.equals("12")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_11);
							pageList.add(PedometerPage.WALKING);
						}
						if(partnersport.equals("13")){
							partnersportname = getString(R.string.pairing_activity_partner_sport_12);
							pageList.add(PedometerPage.YOGA);
						}
					
						// Joins names with commas without a leading comma; `goToDashboard` splits
						// on the same comma to rebuild the list.
						if((partnersportname != null)&&(!"".equals(partnersportname))){
							if((partnersports != null)&&(!"".equals(partnersports))){
								partnersports = partnersports+","+partnersportname;
							}else{
								partnersports = partnersportname;
							}
						}
					}
					// The page-order callbacks do nothing except call super, so whether that
					// command succeeds does not affect the rest of the chain.
					pageList.add(PedometerPage.STOPWATCH);
					// 最后更新到手表
					activity.lsBleManager.updatePedometerPageSequence(deviceMac,
							pageList, new OnSettingListener() {

								@Override
								public void onSuccess(String mac) {
									super.onSuccess(mac);


								}

								@Override
								public void onFailure(int errorCode) {
									super.onFailure(errorCode);

								}

							});
					// The sedentary step is not started from the page-order callbacks; it runs on
					// a fixed 100 ms delay after `updatePedometerPageSequence` is called.
					badmintonLayout.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Sedentary settings: reminder switched off, time value 60, window
							// "8:00" to "18:00", Monday to Friday, continuous vibration with
							// intensities 7 and 5 and duration 10.
							PedometerSedentaryInfo pedometerSedentaryInfo = new PedometerSedentaryInfo();
							pedometerSedentaryInfo.setEnableSedentaryReminder(false);
							pedometerSedentaryInfo.setEnableSedentaryTime(60);
							pedometerSedentaryInfo.setReminderStartTime("8:00");
							pedometerSedentaryInfo.setReminderEndTime("18:00");

							List<WeekDay> repeatDay = new ArrayList<WeekDay>();
							repeatDay.add(WeekDay.MONDAY);
							repeatDay.add(WeekDay.TUESDAY);
							repeatDay.add(WeekDay.WEDNESDAY);
							repeatDay.add(WeekDay.THURSDAY);
							repeatDay.add(WeekDay.FRIDAY);
							pedometerSedentaryInfo.setRepeatDay(repeatDay);
							pedometerSedentaryInfo
									.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
							pedometerSedentaryInfo.setVibrationIntensity1(7);
							pedometerSedentaryInfo.setVibrationIntensity2(5);
							pedometerSedentaryInfo.setVibrationDuration(10);

							List<PedometerSedentaryInfo> infos = new ArrayList<PedometerSedentaryInfo>();
							infos.add(pedometerSedentaryInfo);
							
							// Both callbacks schedule `sendCallCmd` 100 ms later, so a failure
							// here still moves the chain forward to the call and SMS reminders and
							// then the dashboard.
							activity.lsBleManager.updatePedometerSedentary(deviceMac, true, infos,  new OnSettingListener() {

								@Override
								public void onSuccess(String mac) {
									yogaLayout.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											sendCallCmd();
										}
									}, 100);
									super.onSuccess(mac);
								}

								@Override
								public void onFailure(int errorCode) {
									yogaLayout.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											sendCallCmd();
										}
									}, 100);
									super.onFailure(errorCode);
								}
								
							});
						}
					}, 100);
				

				}
			}
		});
	}
	/**
	 * Fills every view field from `mRootView` by id; each row pairs one LinearLayout with the
	 * CheckBox inside it.
	 */
	private void initView() {
		commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
		commonTitle = (TextView) mRootView.findViewById(R.id.common_title);

		badmintonLayout = (LinearLayout) mRootView.findViewById(R.id.badminton_layout);
		badmintonCheck = (CheckBox) mRootView.findViewById(R.id.badminton_check);
		basketballLayout = (LinearLayout) mRootView.findViewById(R.id.basketball_layout);
		basketballCheck = (CheckBox) mRootView.findViewById(R.id.basketball_check);
		crosstrainerLayout = (LinearLayout) mRootView.findViewById(R.id.crosstrainer_layout);
		crosstrainerCheck = (CheckBox) mRootView.findViewById(R.id.crosstrainer_check);
		cyclingLayout = (LinearLayout) mRootView.findViewById(R.id.cycling_layout);
		cyclingCheck = (CheckBox) mRootView.findViewById(R.id.cycling_check);
		footballLayout = (LinearLayout) mRootView.findViewById(R.id.football_layout);
		footballCheck = (CheckBox) mRootView.findViewById(R.id.football_check);
		
		minuterunLayout = (LinearLayout) mRootView.findViewById(R.id.minuterun_layout);
		minuterunCheck = (CheckBox) mRootView.findViewById(R.id.minuterun_check);
		indoorunLayout = (LinearLayout) mRootView.findViewById(R.id.indoorun_layout);
		indoorunCheck = (CheckBox) mRootView.findViewById(R.id.indoorun_check);
		pingpongLayout = (LinearLayout) mRootView.findViewById(R.id.pingpong_layout);
		pingpongCheck = (CheckBox) mRootView.findViewById(R.id.pingpong_check);
		runningLayout = (LinearLayout) mRootView.findViewById(R.id.running_layout);
		runningCheck = (CheckBox) mRootView.findViewById(R.id.running_check);
		swimmingLayout = (LinearLayout) mRootView.findViewById(R.id.swimming_layout);
		swimmingCheck = (CheckBox) mRootView.findViewById(R.id.swimming_check);
		volleyballLayout = (LinearLayout) mRootView.findViewById(R.id.volleyball_layout);
		volleyballCheck = (CheckBox) mRootView.findViewById(R.id.volleyball_check);
		
		walkingLayout = (LinearLayout) mRootView.findViewById(R.id.walking_layout);
		walkingCheck = (CheckBox) mRootView.findViewById(R.id.walking_check);
		yogaLayout = (LinearLayout) mRootView.findViewById(R.id.yoga_layout);
		yogaCheck = (CheckBox) mRootView.findViewById(R.id.yoga_check);
			
		partnerSportsNext = (TextView) mRootView.findViewById(R.id.partner_sports_next);
	}
	
	/**
	 * Sets Next and row states from the list. With one or two codes every row is enabled; with
	 * exactly three, only the ticked rows stay enabled, so no fourth sport can be picked until one
	 * is unticked.
	 */
	private void reFreshList(List<String> sportsList){
		if (sportsList!=null&&sportsList.size()>0) {
			partnerSportsNext.setAlpha(1);
			partnerSportsNext.setClickable(true);
			partnerSportsNext.setEnabled(true);
			// With three chosen, the rows for unticked codes are dimmed and disabled; ticked rows
			// stay enabled so the user can untick them.
			if (sportsList.size()==3) {
				if(sportsList.contains("1")){
					setViewAlpha(badmintonLayout, badmintonCheck,true);
				}else{
					setViewAlpha(badmintonLayout, badmintonCheck,false);
				}
				
				if(sportsList.contains("2")){
					setViewAlpha(basketballLayout, basketballCheck,true);
				}else{
					setViewAlpha(basketballLayout, basketballCheck,false);
				}
				
				if(sportsList.contains("3")){
					setViewAlpha(crosstrainerLayout, crosstrainerCheck,true);
				}else{
					setViewAlpha(crosstrainerLayout, crosstrainerCheck,false);
				}
				
				if(sportsList.contains("4")){
					setViewAlpha(cyclingLayout, cyclingCheck,true);
				}else{
					setViewAlpha(cyclingLayout, cyclingCheck,false);
				}
				
				if(sportsList.contains("5")){
					setViewAlpha(footballLayout, footballCheck,true);
				}else{
					setViewAlpha(footballLayout, footballCheck,false);
				}
				
				if(sportsList.contains("6")){
					setViewAlpha(minuterunLayout, minuterunCheck,true);
				}else{
					setViewAlpha(minuterunLayout, minuterunCheck,false);
				}
				
				if(sportsList.contains("7")){
					setViewAlpha(indoorunLayout, indoorunCheck,true);
				}else{
					setViewAlpha(indoorunLayout, indoorunCheck,false);
				}
				
				if(sportsList.contains("8")){
					setViewAlpha(pingpongLayout, pingpongCheck,true);
				}else{
					setViewAlpha(pingpongLayout, pingpongCheck,false);
				}
				
				if(sportsList.contains("9")){
					setViewAlpha(runningLayout, runningCheck,true);
				}else{
					setViewAlpha(runningLayout, runningCheck,false);
				}
				
				if(sportsList.contains("10")){
					setViewAlpha(swimmingLayout, swimmingCheck,true);
				}else{
					setViewAlpha(swimmingLayout, swimmingCheck,false);
				}
				
				if(sportsList.contains("11")){
					setViewAlpha(volleyballLayout, volleyballCheck,true);
				}else{
					setViewAlpha(volleyballLayout, volleyballCheck,false);
				}
				
				if(sportsList.contains("12")){
					setViewAlpha(walkingLayout, walkingCheck,true);
				}else{
					setViewAlpha(walkingLayout, walkingCheck,false);
				}
				
				if(sportsList.contains("13")){
					setViewAlpha(yogaLayout, yogaCheck,true);
				}else{
					setViewAlpha(yogaLayout, yogaCheck,false);
				}
			}else{
				// Below three, every row is enabled again; this undoes the dimming when the list
				// drops from three to two.
				setViewAlpha(badmintonLayout, badmintonCheck,true);
				setViewAlpha(basketballLayout, basketballCheck,true);
				setViewAlpha(crosstrainerLayout, crosstrainerCheck,true);
				setViewAlpha(footballLayout, footballCheck,true);
				setViewAlpha(indoorunLayout, indoorunCheck,true);
				setViewAlpha(pingpongLayout, pingpongCheck,true);
				setViewAlpha(cyclingLayout, cyclingCheck,true);
				setViewAlpha(runningLayout, runningCheck,true);
				setViewAlpha(swimmingLayout, swimmingCheck,true);
				setViewAlpha(volleyballLayout, volleyballCheck,true);
				setViewAlpha(walkingLayout, walkingCheck,true);
				setViewAlpha(yogaLayout, yogaCheck,true);
				setViewAlpha(minuterunLayout, minuterunCheck,true);
			}
		}else{
			// The empty case only disables Next and leaves the rows alone; the list can only
			// become empty from one code, and at that size the rows were already enabled by the
			// branch above.
			partnerSportsNext.setAlpha(0.5f);
			partnerSportsNext.setClickable(false);
			partnerSportsNext.setEnabled(false);
		}
	}
	
	/**
	 * Sets the enabled state of both the row and its checkbox: full opacity and enabled when
	 * `isShow` is true, half opacity and disabled when false.
	 */
	private void setViewAlpha(LinearLayout layout, CheckBox check, boolean isShow){
		if (isShow) {
			layout.setAlpha(1);
			layout.setEnabled(true);
			check.setClickable(true);
			check.setEnabled(true);
		}else{
			layout.setAlpha(0.5f);
			layout.setEnabled(false);
			check.setClickable(false);
			check.setEnabled(false);
		}
	}
	
	/**
	 * Third step of the chain: turns on the incoming-call reminder on the device. Success or
	 * failure both schedule the SMS step 100 ms later.
	 */
	private void sendCallCmd(){
		activity.lsBleManager.updateMessageRemind(deviceMac, true, MessageType.INCOMING_CALL, new OnSettingListener() {

			@Override
			public void onSuccess(String mac) {
				yogaLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						sendMessageCmd();
					}
				}, 100);
				// Saves that call notifications are on for this user; this is written only on
				// success.
				MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail()+"Call_Notfication", true);
				super.onSuccess(mac);
			}

			@Override
			public void onFailure(int errorCode) {
				yogaLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						sendMessageCmd();
					}
				}, 100);
				super.onFailure(errorCode);
			}

		});
	}
	
	/**
	 * Last device step: turns on the SMS reminder. Success also registers the message service and
	 * saves that SMS notifications are on; success or failure both continue to `goToDashboard`.
	 */
	private void sendMessageCmd(){
		activity.lsBleManager.updateMessageRemind(deviceMac, true, MessageType.SMS, new OnSettingListener() {

			@Override
			public void onSuccess(String mac) {
				activity.lsBleManager.registerMessageService();
				MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail()+"SMS_Notfication", true);
				// `View.post` runs `goToDashboard` on the main thread, where it does its fragment
				// transactions and string lookups, whatever thread calls this callback.
				yogaLayout.post(new Runnable() {

					@Override
					public void run() {
						goToDashboard();
					}
				});

				super.onSuccess(mac);
			}

			@Override
			public void onFailure(int errorCode) {
				yogaLayout.post(new Runnable() {

					@Override
					public void run() {
						goToDashboard();
					}
				});
				super.onFailure(errorCode);
			}

		});
	}
	
	/**
	 * Saves the chosen sports and a custom-display JSON for the current user, then clears the back
	 * stack and shows the dashboard. The saving is skipped when `partnersports` is empty, but the
	 * navigation still happens.
	 */
	private void goToDashboard(){
		if(partnersports != null && !"".equals(partnersports)){
			MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"Partner_Sports", partnersports);
			List<OrderEntity> dataList = new ArrayList<OrderEntity>();
			String customdisplay = "";
			// Rebuilds the ordered sport names from the comma string; each becomes an
			// `OrderEntity` created with `true`, in the same order as the pages sent to the
			// device.
			String[] sp = partnersports.split(",");
			if(sp!=null&&sp.length>0){
				for(int i=0;i<sp.length;i++){
					OrderEntity en = new OrderEntity(sp[i], true);
					dataList.add(en);
				}
				if(dataList.size()>0){
					customdisplay = new Gson() .toJson(dataList, new TypeToken<ArrayList<OrderEntity>>() {}.getType());
					// Turns Gson's outer brackets into commas, so `[A,B]` becomes `,A,B,` and can
					// be placed between two objects of a larger array. With no names,
					// `customdisplay` keeps its empty value.
					customdisplay = customdisplay.replace("[", ",").replace("]", ",");
				}
			}
			// Builds the full array: clock, steps, calories and heart rate checked, then the
			// spliced sport objects, then stopwatch checked, and distance and battery unchecked.
			// The entry before the splice has no trailing comma because the splice begins with
			// one.
			customdisplay = "[{\"checked\":true,\"name\":\""+getString(R.string.device_activity_partner_display_custom_clock)+"\"}," +
					"{\"checked\":true,\"name\":\""+getString(R.string.device_activity_partner_display_custom_steps)+"\"}," +
					"{\"checked\":true,\"name\":\""+getString(R.string.device_activity_partner_display_custom_calories)+"\"}," +
					"{\"checked\":true,\"name\":\""+getString(R.string.device_activity_partner_display_custom_hr)+"\"}"+customdisplay+
					"{\"checked\":true,\"name\":\""+getString(R.string.device_activity_partner_display_custom_stopwatch)+"\"}," +
					"{\"checked\":false,\"name\":\""+getString(R.string.device_activity_partner_display_custom_distance)+"\"}," +
					"{\"checked\":false,\"name\":\""+getString(R.string.device_activity_partner_display_custom_batt)+"\"}]";
			// Stored under the user's mail + "CUSTOM_DISPLAY", next to the "Partner_Sports" value
			// saved above.
			MTUtils.setSharedPreferenceValue(getActivity(),activity.mtUser.getMail()+"CUSTOM_DISPLAY", customdisplay);
				
				}
		// flag 1 pops inclusively, clearing the whole back stack
		getFragmentManager().popBackStackImmediate(null, 1);
		// Runs after the back stack is cleared: the dashboard is shown through the activity, and
		// this fragment is then hidden.
		activity
		.goFragment(new DashboardFragment());
		activity.HideFragment(PartnerSportsFragment.this);
	}
}
