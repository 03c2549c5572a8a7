package com.landato.wellnesscoach.activity;
import android.util.Log;
import androidx.fragment.app.Fragment;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerEventReminder;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.a6bluetooth.BluetoothProtocol;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.CalculateBMIFragment;
import com.landato.wellnesscoach.fragment.ChangeBirthDateFragment;
import com.landato.wellnesscoach.fragment.ChangeGenderFragment;
import com.landato.wellnesscoach.fragment.ChangeHeightFragment;
import com.landato.wellnesscoach.fragment.ChangePracticeFragment;
import com.landato.wellnesscoach.fragment.ChangeWeightFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BackHandledInterface {
	private int userNumber;
	public BluetoothProtocol bluetoothProtocol;

	public MTUser mtUser;
	public DashboardFragment dashboardFragment;
	private boolean addUserActivityLevel;

	private Fragment currentFragment;


	private OnSettingListener mSettingListener;
	public LsBleManager lsBleManager;
	private void connectDevice(LsDeviceInfo lsDeviceInfo){
		if (lsBleManager == null){
			lsBleManager = LsBleManager.getInstance();
			lsBleManager.initialize(getApplicationContext());
		}
		if (lsDeviceInfo != null && lsBleManager != null){
			lsBleManager.stopSearch();
			lsBleManager.addMeasureDevice(lsDeviceInfo);
			if (dashboardFragment != null && dashboardFragment.isAdded()) {
				dashboardFragment.initLsBleDataService();
			}
		}
	}

	public void addAlarm(){
		ArrayList<LsDeviceInfo> lsDeviceInfos= MTDeviceDAO.getAllDevices(this);
		ArrayList<MTAlarm> alarmsForUser = MTAlarmDAO.getActiveAlarmsForUser(this,mtUser);
		if (lsDeviceInfos == null || lsDeviceInfos.size() == 0)return;
		for (LsDeviceInfo s:lsDeviceInfos) {
			if (s.getDeviceName().contentEquals("405A0") || s.getDeviceName().contentEquals("ACTIVI-T S") || s.getDeviceName().contentEquals("ACTIVI-T P")){
				String macAddress = s.getMacAddress();
				String deviceId = s.getDeviceId();
				if (deviceId.length() > 0){
					if (alarmsForUser != null && alarmsForUser.size() > 0){
						if (s.getDeviceName().contentEquals("405A0")){
							PedometerAlarmClock alarmClock = new PedometerAlarmClock();
							MTAlarm mtAlarm = alarmsForUser.get(0);
							if (getRecurrencyWithAlarm(mtAlarm) != 31 && getRecurrencyWithAlarm(mtAlarm) != 96){
								alarmClock.setSwitch1(1);
							}else {
								alarmClock.setSwitch1(2);
							}
							alarmClock.setDay1(getRecurrencyWithAlarm(mtAlarm));
							alarmClock.setHour1(mtAlarm.getHours());
							alarmClock.setMinute1(mtAlarm.getMinutes());
							if (alarmsForUser.size() > 1){
								MTAlarm mtAlarm2 = alarmsForUser.get(1);
								if (getRecurrencyWithAlarm(mtAlarm2) != 31 && getRecurrencyWithAlarm(mtAlarm2) != 96){
									alarmClock.setSwitch2(1);
								}else {
									alarmClock.setSwitch2(2);
								}
								alarmClock.setDay2(getRecurrencyWithAlarm(mtAlarm2));
								alarmClock.setHour2(mtAlarm2.getHours());
								alarmClock.setMinute2(mtAlarm2.getMinutes());
							}
							if (alarmsForUser.size() > 2){
								MTAlarm mtAlarm3 = alarmsForUser.get(2);
								if (getRecurrencyWithAlarm(mtAlarm3) != 31 && getRecurrencyWithAlarm(mtAlarm3) != 96){
									alarmClock.setSwitch3(1);
								}else {
									alarmClock.setSwitch3(2);
								}
								alarmClock.setDay3(getRecurrencyWithAlarm(mtAlarm3));
								alarmClock.setHour3(mtAlarm3.getHours());
								alarmClock.setMinute3(mtAlarm3.getMinutes());
							}
							if (alarmsForUser.size() > 3){
								MTAlarm mtAlarm4 = alarmsForUser.get(3);
								if (getRecurrencyWithAlarm(mtAlarm4) != 31 && getRecurrencyWithAlarm(mtAlarm4) != 96){
									alarmClock.setSwitch4(1);
								}else {
									alarmClock.setSwitch4(2);
								}
								alarmClock.setDay4(getRecurrencyWithAlarm(mtAlarm4));
								alarmClock.setHour4(mtAlarm4.getHours());
								alarmClock.setMinute4(mtAlarm4.getMinutes());
							}
							alarmClock.setDeviceId(deviceId);
							lsBleManager.setPedometerAlarmClock(alarmClock);
						}else if (s.getDeviceName().contentEquals("ACTIVI-T S")){
							if (alarmsForUser == null) return;
							List<PedometerAlarmClock> alarmClockList = new ArrayList<>();
							for (MTAlarm mtAlarm:alarmsForUser){
								PedometerAlarmClock pedometerAlarmClock = new PedometerAlarmClock();
								pedometerAlarmClock.setTime(mtAlarm.getHours() + ":" + mtAlarm.getMinutes());
								pedometerAlarmClock.setEnableSwitch(mtAlarm.isActive() ? true : false);
								pedometerAlarmClock.setRepeatDay(getWeekDays(mtAlarm));
								pedometerAlarmClock.setVibrationDuration(10);
								pedometerAlarmClock.setVibrationIntensity1(5);
								pedometerAlarmClock.setVibrationIntensity2(6);
								pedometerAlarmClock.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
								alarmClockList.add(pedometerAlarmClock);
							}
							lsBleManager.updatePedometerAlarmClock(macAddress,true,alarmClockList,mSettingListener);
						}else if (s.getDeviceName().contentEquals("ACTIVI-T P")){
							for (MTAlarm mtAlarm:alarmsForUser){
								PedometerEventReminder eventReminder = new PedometerEventReminder();
								eventReminder.setIndex(alarmsForUser.indexOf(mtAlarm) + 1);
								eventReminder.setEnable(mtAlarm.isActive() ? true : false);
								eventReminder.setReminderContent(alarmsForUser.indexOf(mtAlarm)+"");
								eventReminder.setTime(mtAlarm.getHours(),mtAlarm.getMinutes());
								eventReminder.setRepeatDay(getWeekDays(mtAlarm));
								eventReminder.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
								eventReminder.setVibrationDuration(10);
								eventReminder.setVibrationIntensity1(8);
								eventReminder.setVibrationIntensity2(6);
								lsBleManager.updatePedometerEventReminder(macAddress, eventReminder, new OnSettingListener() {
									@Override
									public void onSuccess(String s) {
										super.onSuccess(s);
									}

									@Override
									public void onFailure(int i) {
										super.onFailure(i);
									}
								});
							}
						}
					}else {
						if (lsBleManager != null){
							if (s.getDeviceName().contentEquals("405A0")){
								lsBleManager.setPedometerAlarmClock(null);
							}else if (s.getDeviceName().contentEquals("ACTIVI-T S")){
								lsBleManager.updatePedometerAlarmClock(macAddress,false,null,mSettingListener);
							}else if (s.getDeviceName().contentEquals("ACTIVI-T P")){
								// Clear the reminder by sending a disabled one
								PedometerEventReminder eventReminder = new PedometerEventReminder();
								eventReminder.setIndex(1);
								eventReminder.setEnable(false);
								eventReminder.setReminderContent("");
								eventReminder.setTime(0,1);
								eventReminder.setRepeatDay(new ArrayList<WeekDay>());
								eventReminder.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
								eventReminder.setVibrationDuration(10);
								eventReminder.setVibrationIntensity1(8);
								eventReminder.setVibrationIntensity2(6);
								lsBleManager.updatePedometerEventReminder(macAddress, eventReminder, new OnSettingListener() {
									@Override
									public void onSuccess(String s) {
										super.onSuccess(s);
									}

									@Override
									public void onFailure(int i) {
										super.onFailure(i);
									}
								});
							}
						}
					}
				}

			}
		}
	}
	private int getRecurrencyWithAlarm(MTAlarm alarm){
		SimpleDateFormat sdfhh = new SimpleDateFormat("HH");
		SimpleDateFormat sdfmin = new SimpleDateFormat("mm");
		String nowHour = sdfhh.format(new Date());
		String nowMins = sdfmin.format(new Date());

		int h = 0;
		int m = 0;
		try {
			h = Integer.parseInt(nowHour);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		try {
			m = Integer.parseInt(nowMins);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}

		if (alarm.getRepeat() == MTAlarm.RECURRENCY_NO_REPEAT){
			Calendar calendar = Calendar.getInstance();
			int nextdaynumb= calendar.get(Calendar.DAY_OF_WEEK);
			int hour = alarm.getHours(), min = alarm.getMinutes();
			boolean isNextDay = false;
			if (h > hour) {
				// Passed;
				isNextDay = true;
				nextdaynumb += 1;
				if (nextdaynumb > 7) nextdaynumb = 1;
			} else if (h == hour) {
				// Check minute
				if (m >= min) {
					// Also passed
					isNextDay = true;
					nextdaynumb += 1;
					if (nextdaynumb > 7) nextdaynumb = 1;
				}else {
					// Current day
					isNextDay = false;
				}
			}

			Date currentDate = new Date();
			long nextTalmeStamp = currentDate.getTime();

			if (isNextDay){
				Date nextDate = new Date(currentDate.getTime() + 24 * 60 * 60 * 1000);
				nextTalmeStamp = nextDate.getTime();
			}
			alarm.setTimestamp(nextTalmeStamp);
			if (isNextDay) MTAlarmDAO.updateAlarm(this, alarm);
			// Day-of-week bit mask: Monday = 1 ... Saturday = 32, Sunday = 64
			switch (nextdaynumb){
				case 2:
				return 1;
				case 3:
				return 2;
				case 4:
				return 4;
				case 5:
				return 8;
				case 6:
				return 16;
				case 7:
				return 32;
			}
			return 64;
		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEKS){
			return 31;
		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEK_END){
			return 96;
		}
		return -1;
	}
	private List<WeekDay> getWeekDays(MTAlarm alarm){
		List<WeekDay> weekDayList = new ArrayList<>();
		if (alarm.getRepeat() == MTAlarm.RECURRENCY_NO_REPEAT){

		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEKS){
			weekDayList.add(WeekDay.MONDAY);
			weekDayList.add(WeekDay.TUESDAY);
			weekDayList.add(WeekDay.WEDNESDAY);
			weekDayList.add(WeekDay.THURSDAY);
			weekDayList.add(WeekDay.FRIDAY);
		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEK_END){
			weekDayList.add(WeekDay.SATURDAY);
			weekDayList.add(WeekDay.SUNDAY);
		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_DAY){
			if (alarm.getRepeatDay() != null){
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_monday).substring(0,3))) weekDayList.add(WeekDay.MONDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_thursday).substring(0,3))) weekDayList.add(WeekDay.TUESDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_wednesday).substring(0,3))) weekDayList.add(WeekDay.WEDNESDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_thursday).substring(0,3))) weekDayList.add(WeekDay.THURSDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_friday).substring(0,3))) weekDayList.add(WeekDay.FRIDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_saturday).substring(0,3))) weekDayList.add(WeekDay.SATURDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_sunday).substring(0,3))) weekDayList.add(WeekDay.SUNDAY);
			}
		}
		return weekDayList;
	}
	public void upDateUser(final MTUser user, final boolean back, final Fragment fragment) {
		showProgress();
		setChangeInfo(false);
		Map<String, String> params = new HashMap<>();
		params.put("token", user.getToken());
		if (user.getPassword() != null && user.getPassword().length() > 0)
			params.put("password", user.getPassword() + "");
		if (user.getFirstname() != null && user.getFirstname().length() > 0)
			params.put("firstname", user.getFirstname() + "");
		if (user.getLastname() != null && user.getLastname().length() > 0)
			params.put("lastname", user.getLastname() + "");
		if (user.getGender() != null && user.getGender().length() > 0)
			params.put("gender", user.getGender() + "");
		if (user.getBirthday() != null && user.getBirthday().length() > 0){
			if (!user.getBirthday().contains("-")){
				params.put("birthday", user.getFormatBirthday("dd-MMM-yyyy"));
			}else{
				params.put("birthday", user.getBirthday() + "");
			}

		}
		params.put("size", user.getSize() + "");
		params.put("height", user.getSize() + "");
		params.put("weight", user.getWeight() + "");
		params.put("optin", (user.isOptin() ? 1 : 0) + "");
		params.put("premium", user.isPremium() + "");
		if (user.getAthleteActivityLevel() > 0)
			params.put("athleteLevel", user.getAthleteActivityLevel() + "");
		if (user.getAddress() != null && user.getAddress().length() > 0)
			params.put("address", user.getAddress() + "");
		OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceUpdateUser,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onSuccess(String result) {
						hideProgress();
						if (user.getToken() != null && user.getToken().equals(mtUser.getToken())) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("code")) {
									String code = jsonObject.getString("code");
									if (code != null && code.contentEquals("SUCCESS")) {
										MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_password");
										if (user.getPassword() != null && !"".equals(user.getPassword()))
											MTUtils.setSharedPreferenceValue(MainActivity.this, "landato_password", user.getPassword());
										if (currentFragment instanceof ChangeHeightFragment){
											if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null
													&& dashboardFragment.detailedDataFragment.isAdded())
												dashboardFragment.detailedDataFragment.weightDetailedDataFragment.reLoadTarget();
											if (dashboardFragment != null && dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setWeightData();
											}
										}
										if (currentFragment instanceof ChangeHeightFragment
												|| currentFragment instanceof ChangeWeightFragment
												|| currentFragment instanceof ChangeGenderFragment
												|| currentFragment instanceof ChangeBirthDateFragment){
											if (dashboardFragment != null && dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setFoodData();
											}
										}
										if (currentFragment instanceof ChangePracticeFragment){
											if (dashboardFragment != null && dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setFoodData();
												dashboardFragment.checkUpFragment.setWeightData();
											}
											if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null
													&& dashboardFragment.detailedDataFragment.isAdded()
													&& dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null
													&& dashboardFragment.detailedDataFragment.weightDetailedDataFragment.isAdded())
												dashboardFragment.detailedDataFragment.weightDetailedDataFragment.relodeView();
										}
										if (currentFragment instanceof CalculateBMIFragment){
											if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null
													&& dashboardFragment.detailedDataFragment.isAdded())
												dashboardFragment.detailedDataFragment.weightDetailedDataFragment.reLoadTarget();
											if (dashboardFragment != null && dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setWeightData();
											}
										}
										if (user.getBirthday() != null && user.getBirthday().length() > 0){
											if (!user.getBirthday().contains("-")) user.setBirthday(mtUser.getFormatBirthday("dd-MMM-yyyy"));
										}
										mtUser = user;
										if (currentFragment instanceof DashboardFragment){
											if (dashboardFragment.accountInfomationFragment != null
													&& dashboardFragment.accountInfomationFragment.isAdded())
												dashboardFragment.accountInfomationFragment.setUserInfo();
											if (dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setFoodData();
											}
										}
										if (MTUtils.IsFrance(MainActivity.this)){
										}
										if (dashboardFragment != null && dashboardFragment.bleScaleInfo != null)
											dashboardFragment.setScaleUserInfo();
										if (bluetoothProtocol != null)
											updateScaleUserInfo(userNumber);
										MTUserDAO.addUser(MainActivity.this, mtUser);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (back){
								if (!(currentFragment instanceof CalculateBMIFragment) && !isShowReceiveNewsLetter()){
									if (addUserActivityLevel){
										addUserActivityLevel = false;
									}else
										relaodInfomationFragment();
								}
								if (dashboardFragment != null)
									dashboardFragment.SetName();
								backFragment();
							}else {
								if (fragment != null){
									HideFragment(currentFragment);
									goFragment(fragment);
								}
							}
						}
					}

					@Override
					public void onFailure(Exception e) {
						hideProgress();
					}
				}, params);
	}

}
