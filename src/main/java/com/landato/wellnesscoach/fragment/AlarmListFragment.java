/*
 * Lists the current user's alarms, lets each one be switched on or off or opened for editing, and
 * shows a snackbar with the time left until the next active alarm. initAllMembersView binds the
 * views, loads alarms through MTAlarmDAO, builds an adapter whose convert draws each row, and then
 * calls getNextAlarm. The alarms field is shared: row clicks and the add button read it, and
 * onHiddenChanged reloads it from the DAO whenever the fragment is shown again, then refreshes the
 * adapter and the snackbar. One-shot alarms feed getNextAlarm through the timestamp that convert
 * stores on them.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.SnackbarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmListFragment extends BaseFragment{
	
	TextView userinfCommonTitle;
	ImageView userinfCommonBack;
	RecyclerView alarmList;
	BaseRecyclerAdapter adapter;
	LinearLayout noAlarmLayout;
	TextView alarmListBtn;
	/**
	 * Host activity cast to MainActivity; it supplies mtUser, fragment navigation and the DAO
	 * context used here.
	 */
	MainActivity activity;
	/**
	 * Alarms shown in the list, reloaded on each show; the code checks for null as well as empty
	 * before using it.
	 */
	ArrayList<MTAlarm> alarms;
	/**
	 * Kept as a field so onHiddenChanged can dismiss the indefinite snackbar when the fragment is
	 * hidden.
	 */
	Snackbar snackbar;
	/**
	 * Anchor view the next-alarm snackbar is attached to.
	 */
	CoordinatorLayout alarmNextAlarm;
	
	@Override
	public int getContentViewId() {
		return R.layout.fragment_alarm_list;
	}

	@Override
	protected void initAllMembersView(Bundle savedInstanceState) {
		// initView must run first because initEvent sets listeners on the views it finds; activity
		// is assigned afterwards, which works because the listeners read it only when clicked.
		initView();
		initEvent();
		activity=(MainActivity) getActivity();
		setStatusBarHeight(false);
		userinfCommonTitle.setText(R.string.account_alarm_title);
		alarmList.setLayoutManager(new LinearLayoutManager(getActivity()));
		alarms = MTAlarmDAO.getAlarmsForUser(activity, activity.mtUser);
		// When exactly one alarm is stored and its time is null or empty, it is deleted from the
		// database and from the list, so the screen shows the empty state instead.
		if (alarms!=null && alarms.size()==1) {
			if (alarms.get(0).getTime()==null || "".equals(alarms.get(0).getTime())) {
				MTAlarmDAO.deleteAlarmForUser(activity, alarms.get(0), activity.mtUser);
				alarms.remove(0);
			}
		}
		alarmList.setLayoutManager(new LinearLayoutManager(getActivity()));
		(adapter=new BaseRecyclerAdapter(getActivity(), alarms, R.layout.alarm_list_item) {
			@Override
			protected void convert(final BaseViewHolder helper, Object item) {
				final MTAlarm alarm=(MTAlarm) item;
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH");
				dateFormat1.format(new Date());
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("mm");
				dateFormat2.format(new Date());
				String alarmTimeText;
				// Minutes are padded to two digits but hours are not: 7 and 5 gives "7h05", 7 and
				// 30 gives "7h30".
				if (alarm.getMinutes()>9) {
					alarmTimeText = alarm.getHours()+"h"+alarm.getMinutes();
				} else {
					alarmTimeText = alarm.getHours()+"h0"+alarm.getMinutes();
				}
		        // Current clock hour and minute, compared below with a one-shot alarm's time to
		        // decide whether it rings today.
		        int hour = new Date().getHours();
		        int minute = new Date().getMinutes();
				helper.setText(R.id.alarm_item_time, alarmTimeText);
				String alarmDay;
				// For a one-shot alarm the day label is today's or tomorrow's abbreviation.
				if (alarm.getRepeat()==MTAlarm.RECURRENCY_NO_REPEAT) {
					// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7.
					int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					int alarmHour = alarm.getHours();
					int alarmMinute = alarm.getMinutes();
					boolean isToday = true;
					// an active alarm whose time has already passed today rings tomorrow
					if ((hour>alarmHour || (hour==alarmHour && minute>=alarmMinute)) && alarm.isActive()) {
						isToday = false;
						// Example: at 14:00 on a Saturday (7) an active 9:30 alarm has passed, so
						// weekDay becomes 8 and wraps to 1, Sunday.
						weekDay += 1;
						if (weekDay>7) {
							weekDay = 1;
						}
					}
					// A one-shot alarm gets a timestamp at its hour and minute today, or 24 hours
					// later once today's time has passed. getNextAlarm reads this value
					// through getTimestamp for RECURRENCY_NO_REPEAT alarms.
					Date dNow = new Date();
					dNow.setHours(alarmHour);
					dNow.setMinutes(alarmMinute);
					dNow.setSeconds(0);
					if (!isToday) {
						// One day is 24 * 60 * 60 * 1000 = 86,400,000 ms added to today's alarm
						// time.
						dNow = new Date(dNow.getTime()+24*60*60*1000);
					}
					alarm.setTimestamp(dNow.getTime());
					// The database is written only when the timestamp moved to tomorrow; the today
					// value is set on the object alone.
					if (!isToday) {
						MTAlarmDAO.updateAlarm(AlarmListFragment.this.activity, alarm);
					}
					// Maps the day number to the first three characters of the localized day name.
					switch (weekDay) {
						case 1:
							alarmDay = getString(R.string.account_alarm_set_sunday).substring(0, 3);
							break;
						case 2:
							alarmDay = getString(R.string.account_alarm_set_monday).substring(0, 3);
							break;
						case 3:
							alarmDay = getString(R.string.account_alarm_set_tuesday).substring(0, 3);
							break;
						case 4:
							alarmDay = getString(R.string.account_alarm_set_wednesday).substring(0, 3);
							break;
						case 5:
							alarmDay = getString(R.string.account_alarm_set_thursday).substring(0, 3);
							break;
						case 6:
							alarmDay = getString(R.string.account_alarm_set_friday).substring(0, 3);
							break;
						case 7:
							alarmDay = getString(R.string.account_alarm_set_saturday).substring(0, 3);
							break;
						default:
							alarmDay = getString(R.string.account_alarm_set_saturday).substring(0, 3);
							break;
					}
				} else if (alarm.getRepeat()==MTAlarm.RECURRENCY_WEEKS) {
					// Weekday repeat shows Monday to Friday abbreviations joined by commas;
					// getNextAlarm rebuilds the same string and searches it for each day's
					// abbreviation.
					alarmDay = getString(R.string.account_alarm_set_monday).substring(0, 3)+","+getString(R.string.account_alarm_set_tuesday).substring(0, 3)+","+getString(R.string.account_alarm_set_wednesday).substring(0, 3)+","+getString(R.string.account_alarm_set_thursday).substring(0, 3)+","+getString(R.string.account_alarm_set_friday).substring(0, 3);
				} else if (alarm.getRepeat()==MTAlarm.RECURRENCY_WEEK_END) {
					alarmDay = getString(R.string.account_alarm_set_saturday).substring(0, 3)+","+getString(R.string.account_alarm_set_sunday).substring(0, 3);
				} else if (alarm.getRepeat()==MTAlarm.RECURRENCY_DAY) {
					// A single-day repeat shows the stored repeat-day string as its label.
					alarmDay = alarm.getRepeatDay();
				} else {
					// Any other repeat value leaves the day text null.
					alarmDay = null;
				}
				helper.setText(R.id.alarm_item_day, alarmDay);
				// Inactive alarms are drawn in gray, active ones in black.
				if (!alarm.isActive()) {
					helper.setTextColor(R.id.alarm_item_day, getResources().getColor(R.color.text_gray));
					helper.setTextColor(R.id.alarm_item_time, getResources().getColor(R.color.text_gray));
				} else {
					helper.setTextColor(R.id.alarm_item_day, getResources().getColor(R.color.text_black));
					helper.setTextColor(R.id.alarm_item_time, getResources().getColor(R.color.text_black));
				}
				// The old listener is removed before setChecked, so a recycled row does not fire
				// the previous alarm's listener and write a stale state to the database.
				helper.setOnCheckedChangeListener(R.id.alarm_item_switch, (CompoundButton.OnCheckedChangeListener) null);
				helper.setChecked(R.id.alarm_item_switch, alarm.isActive());
				helper.setOnCheckedChangeListener(R.id.alarm_item_switch, new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Toggling updates the model, recolors the row and saves the alarm; the
						// next-alarm snackbar is not recomputed here.
						alarm.setActive(isChecked);
						if (!alarm.isActive()) {
							helper.setTextColor(R.id.alarm_item_day, getResources().getColor(R.color.text_gray));
							helper.setTextColor(R.id.alarm_item_time, getResources().getColor(R.color.text_gray));
						} else {
							helper.setTextColor(R.id.alarm_item_day, getResources().getColor(R.color.text_black));
							helper.setTextColor(R.id.alarm_item_time, getResources().getColor(R.color.text_black));
						}
						MTAlarmDAO.updateAlarm(AlarmListFragment.this.activity, alarm);
					}
				});
			}
		}).openLoadAnimation(false);
		alarmList.setAdapter(adapter);
		// The empty-state layout is hidden only when there are alarms; otherwise it keeps its
		// layout visibility.
		if (alarms!=null && alarms.size()>0) {
			noAlarmLayout.setVisibility(View.GONE);
		}
		// Tapping a row opens SetAlarmFragment with that alarm serialized under "alarm" and hides
		// this fragment; onHiddenChanged reloads the list when it is shown again.
		adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				SetAlarmFragment setAlarmFragment=new SetAlarmFragment();
				Bundle bundle=new Bundle();
				bundle.putSerializable("alarm", alarms.get(position));
				setAlarmFragment.setArguments(bundle);
				activity.goFragment(setAlarmFragment);
				activity.HideFragment(AlarmListFragment.this);
			}
		});
		// Computes the next alarm once the list is set up.
		getNextAlarm();
	}

	private void initEvent() {
		// Back icon returns to the previous fragment through the activity.
		userinfCommonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.backFragment();
			}
		});
		// The add button opens SetAlarmFragment with a null "alarm" argument when the list is null
		// or holds fewer than four alarms, matching getNextAlarm, which disables the button at
		// four; this fragment is hidden afterwards.
		alarmListBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (alarms == null) {
					SetAlarmFragment setAlarmFragment = new SetAlarmFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("alarm", null);
					setAlarmFragment.setArguments(bundle);
					activity.goFragment(setAlarmFragment);
				} else if (alarms.size()<4) {
					SetAlarmFragment setAlarmFragment = new SetAlarmFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("alarm", null);
					setAlarmFragment.setArguments(bundle);
					activity.goFragment(setAlarmFragment);
				}
				activity.HideFragment(AlarmListFragment.this);
			}
		});
	}

	private void initView() {
		// Views are looked up in mRootView, the inflated layout held by BaseFragment.
		userinfCommonTitle=(TextView) mRootView.findViewById(R.id.userinf_common_title);
		userinfCommonBack=(ImageView) mRootView.findViewById(R.id.userinf_common_back);
		alarmList=(RecyclerView) mRootView.findViewById(R.id.alarm_list);
		noAlarmLayout = (LinearLayout) mRootView.findViewById(R.id.no_alarm_layout);
		alarmListBtn = (TextView) mRootView.findViewById(R.id.alarm_list_btn);
		alarmNextAlarm = (CoordinatorLayout) mRootView.findViewById(R.id.alarm_next_alarm);
	}

	/**
	 * Sets the add button state, collects candidate ring times in milliseconds for every active
	 * alarm, keeps the earliest one after now and shows it as hours and minutes. Nothing runs when
	 * the list is null or empty, and no snackbar appears when no candidate lies in the future.
	 */
	private void getNextAlarm() {
		if (alarms!=null && alarms.size()>0) {
			// Four or more alarms dim and disable the add button; fewer re-enable it.
			if (alarms.size() >= 4) {
				alarmListBtn.setAlpha(0.5f);
				alarmListBtn.setClickable(false);
				alarmListBtn.setEnabled(false);
			} else {
				alarmListBtn.setAlpha(1f);
				alarmListBtn.setClickable(true);
				alarmListBtn.setEnabled(true);
			}
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int date = calendar.get(Calendar.DAY_OF_WEEK);
			// now is the reference in milliseconds against which candidate times are compared.
			long now = calendar.getTimeInMillis();
			// week day numbered from Monday = 1 to Sunday = 7
			int weekDay = 0;
			// Converts Calendar's Sunday-first numbering: Sunday 1 becomes 7, Monday 2 becomes 1,
			// Saturday 7 becomes 6.
			if (date>1) {
				weekDay = date-1;
			} else {
				weekDay = 7;
			}
			// Zero stands for no upcoming alarm found yet.
			long nextAlarm = 0;
			List<Long> alarmTime = new ArrayList<Long>();
			String alarmDay;
			for (MTAlarm alarm:alarms) {
				// Inactive alarms add no candidates.
				if (alarm.isActive()) {
					if (alarm.getRepeat()==MTAlarm.RECURRENCY_WEEKS) {
						alarmDay = getString(R.string.account_alarm_set_monday).substring(0, 3)+","+getString(R.string.account_alarm_set_tuesday).substring(0, 3)+","+getString(R.string.account_alarm_set_wednesday).substring(0, 3)+","+getString(R.string.account_alarm_set_thursday).substring(0, 3)+","+getString(R.string.account_alarm_set_friday).substring(0, 3);
					} else if (alarm.getRepeat()==MTAlarm.RECURRENCY_WEEK_END) {
						alarmDay = getString(R.string.account_alarm_set_saturday).substring(0, 3)+","+getString(R.string.account_alarm_set_sunday).substring(0, 3);
					} else if (alarm.getRepeat()==MTAlarm.RECURRENCY_DAY) {
						alarmDay = alarm.getRepeatDay();
					} else if (alarm.getRepeat()==MTAlarm.RECURRENCY_NO_REPEAT) {
						alarmDay = null;
						// A one-shot alarm contributes its stored timestamp directly, with no day
						// matching.
						alarmTime.add(alarm.getTimestamp());
					} else {
						alarmDay = null;
					}
					// Each weekday whose three-letter name appears in alarmDay adds one candidate
					// time. A target day later in the week is d - weekDay days ahead, an earlier
					// one is d - weekDay + 7 days ahead, and today uses today's date and the same
					// day next week. For example,
					// on a Thursday (4) a Monday alarm lands 1 - 4 + 7 = 3 days later.
					if (alarmDay != null) {
						if (alarmDay.contains(getString(R.string.account_alarm_set_monday).substring(0, 3))) {
							if (1 == weekDay) {
								// When the target day is today, both today's time and the same
								// time next week are added, since today's may already have passed;
								// past times are dropped later.
								alarmTime.add(MTUtils.timeToUnix(year+"-"+(month+1)+"-"+day+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
								Calendar c = Calendar.getInstance();
								// Calendar is lenient by default, so a day past the month's end
								// rolls into the next month: day 28 + 7 in a 30-day month gives
								// the 5th of the next month.
								c.set(Calendar.DAY_OF_MONTH, day+7);
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (1>weekDay){
								Calendar c = Calendar.getInstance();
								// Target day later this week: e.g. Monday (1) is never later than
								// weekDay, so this branch applies to the higher days below, such
								// as Tuesday from Monday, 2 - 1 = 1 day ahead.
								c.set(Calendar.DAY_OF_MONTH, day+(1-weekDay));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (1<weekDay) {
								Calendar c = Calendar.getInstance();
								// Target day earlier in the week wraps to next week: from
								// Wednesday (3), Monday is 1 - 3 + 7 = 5 days ahead.
								c.set(Calendar.DAY_OF_MONTH, day+(1-weekDay+7));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							}
						}
						// Tuesday (2) follows the same three cases as Monday.
						if (alarmDay.contains(getString(R.string.account_alarm_set_tuesday).substring(0, 3))) {
							if (2 == weekDay) {
								alarmTime.add(MTUtils.timeToUnix(year+"-"+(month+1)+"-"+day+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+7);
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (2>weekDay){
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(2-weekDay));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (2<weekDay) {
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(2-weekDay+7));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							}
						}
						// Wednesday (3) follows the same three cases.
						if (alarmDay.contains(getString(R.string.account_alarm_set_wednesday).substring(0, 3))) {
							if (3 == weekDay) {
								alarmTime.add(MTUtils.timeToUnix(year+"-"+(month+1)+"-"+day+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+7);
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (3>weekDay){
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(3-weekDay));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (3<weekDay) {
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(3-weekDay+7));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							}
						}
						// Thursday (4) follows the same three cases.
						if (alarmDay.contains(getString(R.string.account_alarm_set_thursday).substring(0, 3))) {
							if (4 == weekDay) {
								alarmTime.add(MTUtils.timeToUnix(year+"-"+(month+1)+"-"+day+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+7);
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (4>weekDay){
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(4-weekDay));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (4<weekDay) {
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(4-weekDay+7));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							}
						}
						// Friday (5) follows the same three cases.
						if (alarmDay.contains(getString(R.string.account_alarm_set_friday).substring(0, 3))) {
							if (5 == weekDay) {
								alarmTime.add(MTUtils.timeToUnix(year+"-"+(month+1)+"-"+day+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+7);
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (5>weekDay){
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(5-weekDay));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (5<weekDay) {
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(5-weekDay+7));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							}
						}
						// Saturday (6) follows the same three cases; from a Monday (1) it is 6 - 1
						// = 5 days ahead.
						if (alarmDay.contains(getString(R.string.account_alarm_set_saturday).substring(0, 3))) {
							if (6 == weekDay) {
								alarmTime.add(MTUtils.timeToUnix(year+"-"+(month+1)+"-"+day+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+7);
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (6>weekDay){
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(6-weekDay));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (6<weekDay) {
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(6-weekDay+7));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							}
						}
						// Sunday (7) follows the same cases; as weekDay is at most 7, it is either
						// today or 7 - weekDay days ahead.
						if (alarmDay.contains(getString(R.string.account_alarm_set_sunday).substring(0, 3))) {
							if (7 == weekDay) {
								alarmTime.add(MTUtils.timeToUnix(year+"-"+(month+1)+"-"+day+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+7);
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (7>weekDay){
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(7-weekDay));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							} else if (7<weekDay) {
								Calendar c = Calendar.getInstance();
								c.set(Calendar.DAY_OF_MONTH, day+(7-weekDay+7));
								alarmTime.add(MTUtils.timeToUnix(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+alarm.getHours()+":"+alarm.getMinutes()+":00"));
							}
						}
					}
				}
			}
			// Keeps the smallest candidate strictly after now; times equal to now or earlier are
			// ignored.
			if (alarmTime.size()>0) {
				for (Long time:alarmTime) {
					if (time>now) {
						if (nextAlarm == 0) {
							nextAlarm = time;
						} else {
							if (nextAlarm>time) {
								nextAlarm = time;
							}
						}
					}
				}
			}
			if (nextAlarm != 0){
				// The gap is truncated to whole minutes and split: 125 minutes gives 2 hours and 5
				// minutes.
				int min = (int) ((nextAlarm-now)/1000/60);
				int hour = min/60;
				min %= 60;
				showNextAlarm(hour, min);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			alarms = MTAlarmDAO.getAlarmsForUser(activity, activity.mtUser);
			// The adapter is emptied first so the empty branch shows no stale rows after
			// notifyDataSetChanged.
			adapter.reMoveAll();
			activity.addAlarm();
			if (alarms==null || alarms.size()==0) {
				noAlarmLayout.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				noAlarmLayout.setVisibility(View.GONE);
				adapter.setData(alarms);
				// The next alarm is recomputed only when there are alarms, which also resets the
				// add button state.
				getNextAlarm();
			}
			// The dashboard's bindedDeviceFragment reference is cleared when that fragment is
			// currently added.
			if (activity.dashboardFragment.bindedDeviceFragment!=null && activity.dashboardFragment.bindedDeviceFragment.isAdded()) {
				activity.dashboardFragment.bindedDeviceFragment = null;
			}
		} else {
			// The snackbar is indefinite, so it would stay on screen after hiding unless dismissed
			// here.
			if (snackbar!=null && snackbar.isShown()) {
				snackbar.dismiss();
			}
		}
		super.onHiddenChanged(hidden);
	}

	private void showNextAlarm(int hour, int min) {
		String nextThat;
		// Builds the message from string resources around the numbers, e.g. hour 2 and min 5 give
		// "<next> 2 <hours> <and> 5 <minutes>".
		nextThat = getString(R.string.account_alarm_message_next)+" "+hour+" "+getString(R.string.heures)+" "+getString(R.string.account_alarm_message_next_and)+" "+min+" "+getString(R.string.minutes);
		// LENGTH_INDEFINITE keeps the message until its action is pressed or it is dismissed in
		// onHiddenChanged.
		snackbar = Snackbar.make(alarmNextAlarm, nextThat, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.account_alarm_message_ok, new View.OnClickListener() {
			// the action only dismisses the snackbar
			@Override
			public void onClick(View view) {

			}
		});
		SnackbarUtils.styleSnackbar(snackbar, getResources().getColor(R.color.text_black), getResources().getColor(R.color.app_theme_white), getResources().getColor(R.color.app_theme_white), -1, R.drawable.black_snackbar_shape);
		snackbar.show();
	}

	@Override
	public void onResume() {
		activity.whiteTheme(true);
		super.onResume();
	}

}
