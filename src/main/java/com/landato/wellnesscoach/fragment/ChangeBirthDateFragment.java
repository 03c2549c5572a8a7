/*
 * Lets the user view and change the stored birth date. Setup parses the birthday from the
 * activity's user, or uses a date 41 years before today, and shows it as day, three-letter month
 * and year. Those texts are snapshotted so later picks can be compared with them. Tapping the date
 * row opens a DatePickerDialog whose callback updates currentDate, the texts, a message line and
 * whether Save is enabled. Save writes currentDate back to the user and hands the user to the
 * activity, and Back asks before leaving when Save is enabled.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChangeBirthDateFragment extends BaseFragment {
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    LinearLayout changeBirthdateLayout;
    TextView changeBirthdateDay;
    TextView changeBirthdateMonth;
    TextView changeBirthdateYear;
    /**
     * The date Save writes. It is set during setup from the parsed birthday and replaced on every
     * pick; it stays null if the setup parse fails and nothing has been picked.
     */
    private Date currentDate;
    Calendar calendar;
    MainActivity activity;
    /**
     * Starting year, month and day for the picker; the month is zero-based, as Calendar and
     * DatePicker use it.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Display texts captured at the end of setup; a pick whose three texts all match them counts
     * as unchanged.
     */
    String userYear;
    String userMonth;
    String userDay;
    TextView changeBirthdateBtn;
    TextView thermometerBirthdayError;
    int lessYearold;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_birthdate;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.account_birthdate_title);
        if (getArguments() != null) {
            lessYearold = getArguments().getInt("FragmentFrom");
        }
        calendar = Calendar.getInstance();

        String currenrcurrentDate;
        // A usable birthday must contain '-' and must not contain '0001'. It is formatted through
        // MTUtils.getFormatDate, and the split below reads that result as day/month/year.
        if (activity.mtUser.getBirthday() != null && activity.mtUser.getBirthday().contains("-") && !activity.mtUser.getBirthday().contains("0001")) {
            currenrcurrentDate = MTUtils.getFormatDate(activity.mtUser.getBirthday() + " 00:00:00");
        } else {
            // Without a usable birthday the default is today's day and month 41 years back, in the
            // same d/M/yyyy order, with the zero-based month printed plus one.
            currentYear = calendar.get(Calendar.YEAR) - 41;
            currentMonth = calendar.get(Calendar.MONTH);
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            currenrcurrentDate = currentDay + "/" + (currentMonth + 1) + "/" + currentYear;
        }
        // date[0] is the day, date[1] the one-based month and date[2] the year; a string with
        // fewer than two slashes or non-numeric parts throws here.
        String[] date = currenrcurrentDate.split("/");
        currentYear = Integer.valueOf(date[2]);
        currentMonth = Integer.valueOf(date[1]) - 1;
        currentDay = Integer.valueOf(date[0]);
        // These clamps only change the picker's starting values; currentDate is parsed below from
        // the unclamped string. A year before 1900 starts the picker at 1990.
        if (currentMonth < 0) {
            currentMonth = 0;
        }
        if (currentYear < 1900) {
            currentYear = 1990;
        }
        if (currentDay < 1) {
            currentDay = 1;
        }
        // A parse failure is only logged and leaves currentDate as it was; the display then falls
        // back to today through date1.
        SimpleDateFormat mformat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            currentDate = mformat.parse(currenrcurrentDate);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        Date date1 = new Date();
        if (currentDate != null) {
            date1 = currentDate;
        }
        SimpleDateFormat dayformat = new SimpleDateFormat("dd");
        changeBirthdateDay.setText(dayformat.format(date1));
        // The month name uses the default locale, gets an upper-case first letter and is cut to
        // three letters, e.g. 'march' → 'March' → 'Mar'.
        SimpleDateFormat monthformat = new SimpleDateFormat("MMMM");
        String curdate = monthformat.format(date1).substring(0, 1).toUpperCase()
                + monthformat.format(date1).substring(1).toLowerCase();
        if (curdate != null) {
            if (curdate.length() > 3) {
                changeBirthdateMonth.setText(curdate.substring(0, 3));
            } else {
                changeBirthdateMonth.setText(curdate);
            }
        }
        SimpleDateFormat yearformat = new SimpleDateFormat("yyyy");
        changeBirthdateYear.setText(yearformat.format(date1));
        // Snapshot taken after the texts are set, so a later pick is compared against exactly what
        // setup displayed.
        userYear = changeBirthdateYear.getText().toString();
        userMonth = changeBirthdateMonth.getText().toString();
        userDay = changeBirthdateDay.getText().toString();
        // Save starts disabled and becomes usable only after a pick that differs from the snapshot
        // and passes the date checks.
        changeBirthdateBtn.setAlpha(0.5f);
        changeBirthdateBtn.setClickable(false);
        changeBirthdateBtn.setEnabled(false);
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save's clickable state serves as the pending-change flag: when it is set, a
                // dialog offers to save or leave; otherwise the fragment goes straight back.
                if (changeBirthdateBtn.isClickable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.account_nochange_popup_1);
                    // This button saves by running Save's own click handler and then dismisses;
                    // the handler here does not call backFragment.
                    builder.setNegativeButton(R.string.account_nochange_popup_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeBirthdateBtn.performClick();
                            dialog.dismiss();
                        }
                    });
                    // This button leaves without saving, because only Save writes the birthday to
                    // the user.
                    builder.setNeutralButton(R.string.account_nochange_popup_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.backFragment();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog mdialog = builder.create();
                    mdialog.show();
                } else {
                    activity.backFragment();
                }
            }
        });

        changeBirthdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        changeBirthdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored form is dd-MMM-yyyy with English month names whatever the device
                // locale, e.g. 5 March 1990 → '05-Mar-1990'. The user object is changed in place
                // before upDateUser gets it.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                if (activity.mtUser != null) {
                    MTUser user = activity.mtUser;
                    user.setBirthday(formatter.format(currentDate));
                    activity.upDateUser(user, true, null);
                }
            }
        });
    }

    private void initView() {
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        changeBirthdateLayout = (LinearLayout) mRootView.findViewById(R.id.change_birthdate_layout);
        changeBirthdateDay = (TextView) mRootView.findViewById(R.id.change_birthdate_day);
        changeBirthdateMonth = (TextView) mRootView.findViewById(R.id.change_birthdate_month);
        changeBirthdateYear = (TextView) mRootView.findViewById(R.id.change_birthdate_year);
        thermometerBirthdayError = (TextView) mRootView.findViewById(R.id.thermometer_birthday_error);
        changeBirthdateBtn = (TextView) mRootView.findViewById(R.id.change_birthdate_btn);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    private void showDateDialog() {
        // A fresh Calendar set to now. The callback moves it back 18 years for the age cut-off,
        // then overwrites its date with the pick.
        calendar = Calendar.getInstance();
        // The picker opens at currentYear, currentMonth and currentDay, so it shows the setup
        // values or the last pick.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                currentYear = year;
                currentMonth = month;
                currentDay = dayOfMonth;
                // Month and day are zero-padded to build yyyyMMdd, e.g. year 1990, month 2
                // (March), day 5 → '19900305'.
                String inputCurrentDate = String.valueOf(year);
                String smonth;
                if (month + 1 < 10) {
                    smonth = "0" + String.valueOf(month + 1);
                } else {
                    smonth = String.valueOf(month + 1);
                }
                String sday;
                if (dayOfMonth < 10) {
                    sday = "0" + String.valueOf(dayOfMonth);
                } else {
                    sday = String.valueOf(dayOfMonth);
                }
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                try {
                    // A failed parse falls back to now, so the display and Save still have a date.
                    currentDate = sf.parse(inputCurrentDate + smonth + sday);
                } catch (Exception e) {
                    currentDate = new Date();
                    Log.e("WellnessCoach", "exception", e);
                }

                SimpleDateFormat dayformat = new SimpleDateFormat("dd");
                changeBirthdateDay.setText(dayformat.format(currentDate));
                SimpleDateFormat monthformat = new SimpleDateFormat("MMMM");
                if (monthformat.format(currentDate).length() > 3) {
                    changeBirthdateMonth.setText(monthformat.format(currentDate).substring(0, 1).toUpperCase()
                            + monthformat.format(currentDate).substring(1, 3).toLowerCase());
                } else {
                    changeBirthdateMonth.setText(monthformat.format(currentDate).substring(0, 1).toUpperCase()
                            + monthformat.format(currentDate).substring(1).toLowerCase());
                }
                SimpleDateFormat yearformat = new SimpleDateFormat("yyyy");
                changeBirthdateYear.setText(yearformat.format(currentDate));

                // Latest birth date that still counts as 18 years old
                calendar.add(Calendar.YEAR, -18);
                long temminTime = calendar.getTimeInMillis();
                // Only year, month and day are set on the same Calendar, so temcurrent is the
                // picked day at the current clock time.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long temcurrent = calendar.getTimeInMillis();
                // The comparison uses display texts, not Date values, so a pick showing the same
                // day, abbreviation and year as setup counts as unchanged.
                boolean unchanged = userYear.equals(changeBirthdateYear.getText().toString()) && userMonth.equals(changeBirthdateMonth.getText().toString())
                        && userDay.equals(changeBirthdateDay.getText().toString());
                if (unchanged) {
                    changeBirthdateBtn.setAlpha(0.5f);
                    changeBirthdateBtn.setClickable(false);
                    changeBirthdateBtn.setEnabled(false);
                } else {
                    changeBirthdateBtn.setAlpha(1.0f);
                    changeBirthdateBtn.setClickable(true);
                    changeBirthdateBtn.setEnabled(true);
                }
                // DAY_MILLIS is 24 hours. A pick strictly inside that window after the today
                // timestamp shows the first error. A later pick shows the second. Both disable
                // Save.
                if ((MTUtils.getTodayTimestamp() < temcurrent) && (temcurrent < (MTUtils.getTodayTimestamp() + MTUtils.DAY_MILLIS))) {
                    thermometerBirthdayError.setVisibility(View.VISIBLE);
                    thermometerBirthdayError.setText(R.string.onboarding_profile_birthdate_title_err1);
                    thermometerBirthdayError.setTextColor(getResources().getColor(R.color.app_theme_red));
                    changeBirthdateBtn.setAlpha(0.5f);
                    changeBirthdateBtn.setClickable(false);
                    changeBirthdateBtn.setEnabled(false);
                } else if (temcurrent >= (MTUtils.getTodayTimestamp() + MTUtils.DAY_MILLIS)) {
                    thermometerBirthdayError.setVisibility(View.VISIBLE);
                    thermometerBirthdayError.setText(R.string.onboarding_profile_birthdate_title_err2);
                    thermometerBirthdayError.setTextColor(getResources().getColor(R.color.app_theme_red));
                    changeBirthdateBtn.setAlpha(0.5f);
                    changeBirthdateBtn.setClickable(false);
                    changeBirthdateBtn.setEnabled(false);
                } else if (temcurrent > temminTime) {
                    thermometerBirthdayError.setVisibility(View.VISIBLE);
                    thermometerBirthdayError.setText(R.string.onboarding_profile_birthdate_title_info);
                    thermometerBirthdayError.setTextColor(getResources().getColor(R.color.text_black));
                    changeBirthdateBtn.setAlpha(unchanged ? 0.5f : 1.0f);
                    changeBirthdateBtn.setClickable(!unchanged);
                    changeBirthdateBtn.setEnabled(!unchanged);
                } else {
                    thermometerBirthdayError.setVisibility(View.GONE);
                    changeBirthdateBtn.setAlpha(unchanged ? 0.5f : 1.0f);
                    changeBirthdateBtn.setClickable(!unchanged);
                    changeBirthdateBtn.setEnabled(!unchanged);
                }
            }
        }, currentYear, currentMonth, currentDay);
        // Keeps the picker's inner child views from taking focus, so its fields cannot receive
        // keyboard focus.
        datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePickerDialog.show();
    }
}
