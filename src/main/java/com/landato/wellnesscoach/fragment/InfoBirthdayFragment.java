/*
 * Collects gender and birthday during onboarding and writes them to activity.mtUser before moving
 * on. The screen opens with a suggested date 41 years before today, shown as separate day, month
 * and year labels. A date picker can replace that date. Choosing either gender enables the Next
 * button, and Next picks the following screen from the activity's selected device id. The fields
 * currentYear, currentMonth, currentDay and currentDate are shared between the initial setup, the
 * picker callback and the Next handler.
 */
package com.landato.wellnesscoach.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InfoBirthdayFragment extends BaseFragment {

    MainActivity activity;
    ImageView commonBack;
    TextView commonTitle;
    TextView scaleInfo3Female;
    TextView scaleInfo3Male;
    LinearLayout scaleBirthdayLayout;
    TextView scaleInfoDay;
    TextView scaleInfoMonth;
    TextView scaleInfoYear;
    TextView scaleInfo3Next;

    /**
     * Source of today's date, used only when the screen is set up; later dates come from the
     * picker.
     */
    private Calendar calendar;
    /**
     * These three hold the picker's start position and are overwritten by each date the user
     * picks.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Stays null if the initial parse fails. The Next handler then stores a fixed default birthday
     * instead.
     */
    private Date currentDate;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_info_birthday;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        calendar = Calendar.getInstance();

        // The title is a format string filled with the first name saved on the previous step.
        String sTitle = String.format(getString(R.string.onboarding_profile_more_title), activity.mtUser.getFirstname());
        commonTitle.setText(sTitle);

        currentYear = calendar.get(Calendar.YEAR)-41;
        // zero-based, as the date picker expects
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        // The month is shifted to 1-based for parsing. For example, day 5 with month index 0 gives
        // "5/1/" followed by the year; the default lenient SimpleDateFormat accepts single digits
        // against "dd/MM".
        String dateString = currentDay + "/" + (currentMonth + 1) + "/" + currentYear;

        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            currentDate = dateformat.parse(dateString);
        } catch (Exception e) {
            Log.e("WellnessCoach","exception",e);
        }

        // Falls back to the current time only for display when parsing failed.
        Date date = new Date();
        if (null != currentDate) {
            date = currentDate;
        }

        SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd");
        scaleInfoDay.setText(simpleDateFormatDay.format(date));

        SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMMM");
        // The initial label shows the full month name, capitalised, in the default locale. After a
        // pick, the month is cut to three letters in the listener below.
        scaleInfoMonth.setText(simpleDateFormatMonth.format(date).substring(0,1).toUpperCase()+simpleDateFormatMonth.format(date).substring(1).toLowerCase());

        SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
        scaleInfoYear.setText(simpleDateFormatYear.format(date));

        // Next starts disabled until a gender is chosen; only the two gender listeners enable it.
        scaleInfo3Next.setAlpha(0.5f);
        scaleInfo3Next.setClickable(false);
        scaleInfo3Next.setEnabled(false);
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });
        // Female and male are kept mutually exclusive by setting both selected flags on each tap.
        scaleInfo3Female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scaleInfo3Female.setSelected(true);
                scaleInfo3Male.setSelected(false);
                scaleInfo3Next.setAlpha(1f);
                scaleInfo3Next.setClickable(true);
                scaleInfo3Next.setEnabled(true);
            }
        });
        scaleInfo3Male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scaleInfo3Female.setSelected(false);
                scaleInfo3Male.setSelected(true);
                scaleInfo3Next.setAlpha(1f);
                scaleInfo3Next.setClickable(true);
                scaleInfo3Next.setEnabled(true);
            }
        });
        scaleBirthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });

        scaleInfo3Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The day label is filled when the screen is set up, so this check passes once the
                // screen has loaded.
                if (scaleInfoDay.getText().toString() != null && !"".equals(scaleInfoDay.getText().toString())) {
                    if (activity.mtUser != null) {
                        if (scaleInfo3Female.isSelected()) {
                            activity.mtUser.setGender("F");
                        } else if (scaleInfo3Male.isSelected()) {
                            activity.mtUser.setGender("M");
                        } else {
                            // The method returns here before navigating, so no screen change
                            // happens without a gender.
                            Toast.makeText(activity, "please select Your gender", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Stored as "ddMMyyyy", an 8-digit string with no separators.
                        if (currentDate != null) {
                            SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyy");
                            activity.mtUser.setBirthday(dateformat.format(currentDate));
                            Log.w("onViewClicked: ", activity.mtUser.getBirthday());
                        } else {
                            activity.mtUser.setBirthday("01011990");
                        }
                    }
                    // Ids 0 and 3 lead to the same screen. Ids not listed leave the user on this
                    // screen, although gender and birthday are already saved.
                    switch (activity.getSelectDeviceId()) {
                        case 0:
                            activity.goFragment(new InfoTallFragment());
                            activity.HideFragment(InfoBirthdayFragment.this);
                            break;
                        case 1:
                            activity.goFragment(new StepGoalFragment());
                            activity.HideFragment(InfoBirthdayFragment.this);
                            break;
                        case 3:
                            activity.goFragment(new InfoTallFragment());
                            activity.HideFragment(InfoBirthdayFragment.this);
                            break;
                        case 2:
                            // Requires a saved login, a saved password and a local user row for
                            // that login. Only then is the location permission checked; otherwise
                            // the user goes to account registration.
                            if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 &&
                                    MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0 &&
                                    MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null) {
                                PermissionUtils.checkPermission(activity, "android.permission.ACCESS_COARSE_LOCATION", new PermissionUtils.PermissionCheckCallBack() {
                                    // 已允许权限
                                    @Override
                                    public void onHasPermission() {
                                        activity.goFragment(new TensioStep1Fragment());
                                    }

                                    // 权限被拒绝
                                    @Override
                                    public void onUserHasAlreadyTurnedDown(String... permission) {
                                        activity.goFragment(new LocationPermissionFragment());
                                    }

                                    // 权限被拒绝且勾选了不再询问
                                    @Override
                                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                        activity.goFragment(new LocationPermissionFragment());
                                    }
                                });
                            } else {
                                activity.goFragment(new RegisteAccountFragment());
                            }
                            // This fragment is hidden right after the permission check is started,
                            // whichever branch the callback takes.
                            activity.HideFragment(InfoBirthdayFragment.this);
                            break;
                        case 5:
                            activity.goFragment(new RegisteAccountFragment());
                            activity.HideFragment(InfoBirthdayFragment.this);
                            break;
                    }
                }
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        scaleInfo3Female = (TextView) mRootView.findViewById(R.id.scale_info3_Female);
        scaleInfo3Male = (TextView) mRootView.findViewById(R.id.scale_info3_Male);
        scaleBirthdayLayout = (LinearLayout) mRootView.findViewById(R.id.scale_birthday_layout);
        scaleInfoDay = (TextView) mRootView.findViewById(R.id.scale_info_day);
        scaleInfoMonth = (TextView) mRootView.findViewById(R.id.scale_info_month);
        scaleInfoYear = (TextView) mRootView.findViewById(R.id.scale_info_year);
        scaleInfo3Next = (TextView) mRootView.findViewById(R.id.scale_info3_next);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * The picker opens at the last chosen date, or at the initial suggestion if none has been
     * picked yet.
     */
    private void showDateDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The picker's month index i1 is stored as is, so reopening the dialog returns to
                // the same date.
                currentYear = i;
                currentMonth = i1;
                currentDay = i2;

                String Year = String.valueOf(i);
                String Month = String.valueOf(i1 + 1);
                String day = String.valueOf(i2);
                // Zero-padding ensures "yyyyMMdd" gets exactly eight digits. For example, month
                // index 2 and day 7 become "03" and "07".
                if (Month.length() < 2) {
                    Month = "0" + Month;
                }
                if (day.length() < 2) {
                    day = "0" + day;
                }
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
                try {
                    currentDate = dateformat.parse(Year + Month + day);
                } catch (Exception e) {
                    // If parsing fails, the labels show today and the Next handler saves today as
                    // the birthday.
                    currentDate = new Date();
                    Log.e("WellnessCoach","exception",e);
                }

                SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd");
                scaleInfoDay.setText(simpleDateFormatDay.format(currentDate));

                SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMMM");
                // Names longer than three characters are cut to three and capitalised, for example
                // "MARCH" becomes "Mar". Shorter names are kept whole.
                if (simpleDateFormatMonth.format(currentDate).length()>3){
                    scaleInfoMonth.setText(simpleDateFormatMonth.format(currentDate).substring(0,1).toUpperCase()+simpleDateFormatMonth.format(currentDate).substring(1,3).toLowerCase());
                }else{
                    scaleInfoMonth.setText(simpleDateFormatMonth.format(currentDate).substring(0,1).toUpperCase()+simpleDateFormatMonth.format(currentDate).substring(1).toLowerCase());
                }

                SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
                scaleInfoYear.setText(simpleDateFormatYear.format(currentDate));
            }
        }, currentYear, currentMonth, currentDay);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Blocks choosing any time from the value MTUtils.getTodayTimestamp returns onward.
        datePicker.setMaxDate(MTUtils.getTodayTimestamp() - 1L);
        // Stops the picker's child fields from taking focus, so dates are changed by scrolling
        // rather than typing.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePickerDialog.show();
    }
}
