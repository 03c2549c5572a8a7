/*
 * Lets the user build a list of family members. The list starts with an entry made from the
 * signed-in user; when the user has a token, members saved in the local database follow it. A
 * bottom sheet adds a member with a name and a birth date chosen in a date dialog. The date dialog
 * and the sheet's add button share currentDate, which starts at today, so a member added without
 * picking a date gets today's date. Next and Continue go to account registration when there is no
 * token, and otherwise to the dashboard; only Next passes the newly added members to addFamilys.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddFamilyFragment extends BaseFragment {

    ImageView commonBack;
    TextView commonTitle;
    RecyclerView familyList;
    LinearLayout familyAddLayout;
    TextView familyMax;
    TextView familyNext;
    TextView familyContinue;

    TextView familyInfoDay;
    TextView familyInfoMonth;
    TextView familyInfoYear;

    /**
     * Binds the same familys list object, so any add or remove on familys must be followed by a
     * notifyDataSetChanged call before the screen shows it.
     */
    BaseRecyclerAdapter familyAdapter;

    /**
     * Rows shown on screen. Index 0 holds OwnEntiy while the fragment is visible; the total is
     * held at eight or fewer by hiding the add layout.
     */
    List<MemberResponse.MembersEntity> familys;
    /**
     * Stays null when there is no token. On Next it is used to drop already saved members from
     * what addFamilys receives.
     */
    ArrayList<MemberResponse.MembersEntity> oldfamilys;
    /**
     * Compared by reference in the delete handler and by equals through remove and contains
     * elsewhere.
     */
    MemberResponse.MembersEntity OwnEntiy;

    MainActivity activity;

    //选择日期
    private Calendar calendar;
    /**
     * Zero-based month, as Calendar uses; the three fields set where the date picker opens and are
     * updated on each pick.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Birth date given to the next member added; it is overwritten each time a date is picked.
     */
    private Date currentDate;

    /**
     * Picks the registration path or the dashboard path on leaving, and when true every delete
     * button is hidden.
     */
    boolean hadToken = false;
    AlertDialog deleteDialog = null;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_add_family;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        familys = new ArrayList<>();

        // A null or empty token both count as no account.
        if (activity.mtUser.getToken() != null && !"".equals(activity.mtUser.getToken())) {
            hadToken = true;
        }

        // The user's own row, filled from mtUser and labelled with the account "you" string.
        OwnEntiy = new MemberResponse.MembersEntity(0, 0, activity.mtUser.getBirthday(), activity.mtUser.getFirstname(),
                activity.mtUser.getAge(), (int) activity.mtUser.getSize(), activity.mtUser.getWeight(),
                activity.mtUser.getAthleteActivityLevel(), "", activity.mtUser.getBirthday(), getString(R.string.account_member_you));

        familys.add(OwnEntiy);

        if (hadToken) {
            oldfamilys = MTFamilyDao.getFamilysForUser(activity, activity.mtUser);
            if (oldfamilys != null && oldfamilys.size() > 0) {
                familys.addAll(oldfamilys);
            }
            // The eight counts the user's own row, so the user plus seven saved members already
            // hides the add layout.
            if (familys != null && familys.size() >= 8) {
                familyAddLayout.setVisibility(View.GONE);
            }
        }

        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        String title = String.format(getString(R.string.onboarding_profile_member_title), activity.mtUser.getFirstname());
        commonTitle.setText(title);

        SimpleDateFormat format = new SimpleDateFormat( "dd/MM/yyyy");
        // Calendar.MONTH is zero-based, the "MM" pattern is not
        String date_str = currentDay + "/" + (currentMonth + 1) + "/" + currentYear;
        try {
            currentDate = format.parse(date_str);
        }catch (Exception e){

        }

        familyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws each MembersEntity in family_item, with an avatar, name, relation and delete
        // button.
        familyAdapter = new BaseRecyclerAdapter(getActivity(), familys, R.layout.family_item) {

            @Override
            protected void convert(BaseViewHolder helper, Object data) {
                final MemberResponse.MembersEntity family = (MemberResponse.MembersEntity) data;

                // The avatar shows the first two characters; a one-character or empty name is
                // shown whole.
                if (null != family.getFamilyUserName() && family.getFamilyUserName().length() >= 2) {
                    helper.setText(R.id.family_avatar, family.getFamilyUserName().substring(0, 2));
                } else {
                    helper.setText(R.id.family_avatar, family.getFamilyUserName());
                }

                helper.setText(R.id.family_name, family.getFamilyUserName());

                // A null relation, an empty one or the literal text "null" all fall back to the
                // generic member label.
                if (family.getRelation() != null && !"".equals(family.getRelation()) && !"null".equals(family.getRelation())) {
                    helper.setText(R.id.family_relation, family.getRelation());
                } else {
                    helper.setText(R.id.family_relation, R.string.onboarding_profile_member_member);
                }

                // Delete is shown for rows whose relation is not the "you" string (ignoring case);
                // the next check hides it again whenever a token exists.
                if (!getString(R.string.onboarding_profile_member_you).equalsIgnoreCase(family.getRelation())) {
                    helper.setVisible(R.id.family_delete, true);
                }

                if (hadToken) {
                    helper.setVisible(R.id.family_delete, false);
                }

                helper.setOnClickListener(R.id.family_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Identity check, so the user's own row can't be deleted even if it is
                        // equal to another entry.
                        if (family != OwnEntiy) {
                            familys.remove(family);

                            // Only the user's own row is left, so Continue replaces Next.
                            if (familys.size() == 1) {
                                familyNext.setVisibility(View.GONE);
                                familyContinue.setVisibility(View.VISIBLE);
                            }
                            // A removal leaves fewer than eight rows, so adding is offered again
                            // and the limit message is hidden.
                            familyAddLayout.setVisibility(View.VISIBLE);
                            familyMax.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        familyAdapter.openLoadAnimation(false);
        familyList.setAdapter(familyAdapter);
    }

    /**
     * Listeners read activity only when clicked, so they may be attached before activity is
     * assigned in initAllMembersView.
     */
    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        familyAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        familyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an account the own entry is dropped before leaving. onHiddenChanged puts
                // it back at index 0 if this fragment is shown again.
                if (!hadToken) {
                    familys.remove(OwnEntiy);
                    activity.goFragment(new RegisteAccountFragment());
                    activity.HideFragment(AddFamilyFragment.this);

                } else {
                    // The own entry and previously saved members (matched by equals) are left out
                    // of a copy, so addFamilys receives only members added in this session.
                    List<MemberResponse.MembersEntity> newFamilys = new ArrayList<>(familys);
                    newFamilys.remove(OwnEntiy);
                    if (oldfamilys != null) {
                        for(MemberResponse.MembersEntity entity: oldfamilys){
                            if(newFamilys.contains(entity)){
                                newFamilys.remove(entity);
                            }
                        }
                    }
                    activity.addFamilys(newFamilys);

                    // A DashboardFragment is created only when the activity holds none.
                    if (activity.dashboardFragment == null) {
                        activity.goFragment(new DashboardFragment());
                    }
                    activity.HideFragment(AddFamilyFragment.this);

                }
            }
        });

        // Continue is visible when no member has been added yet; it removes the user's own row and
        // leaves without calling addFamilys.
        familyContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hadToken) {
                    familys.remove(OwnEntiy);
                    activity.goFragment(new RegisteAccountFragment());
                    activity.HideFragment(AddFamilyFragment.this);

                } else {
                    familys.remove(OwnEntiy);
                    if (activity.dashboardFragment == null) {
                        activity.goFragment(new DashboardFragment());
                    }
                    activity.HideFragment(AddFamilyFragment.this);

                }
            }
        });
    }

    /**
     * Must run before initEvent, which attaches listeners to these views; the familyInfo day,
     * month and year views are found later, in showPopupWindow.
     */
    private void initView() {
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        familyList = mRootView.findViewById(R.id.family_list);
        familyAddLayout = mRootView.findViewById(R.id.family_add_layout);
        familyMax = mRootView.findViewById(R.id.family_max);
        familyNext = mRootView.findViewById(R.id.family_next);
        familyContinue = mRootView.findViewById(R.id.family_Continue);

    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs each time the fragment is shown again.
        if (hidden == false) {
            // Restores the own entry that Next or Continue removed.
            if (familys != null && !familys.contains(OwnEntiy)) {
                familys.add(0,OwnEntiy);
                familyAdapter.notifyDataSetChanged();
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Each call inflates a new sheet and points familyInfoDay, familyInfoMonth and familyInfoYear
     * at its views, so showDateDialog writes into the sheet opened most recently.
     */
    private void showPopupWindow() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.family_info_popupwindow, null);

        final BottomSheetDialog mPopWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);

        EditText familyInfoName = popupView.findViewById(R.id.family_info_name);
        familyInfoName.setBackgroundResource(R.drawable.et_underline_unselected);
        familyInfoName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    familyInfoName.setBackgroundResource(R.drawable.et_underline_selected);
                } else {
                    familyInfoName.setBackgroundResource(R.drawable.et_underline_unselected);
                }
            }
        });
        LinearLayout birthdayLayout = popupView.findViewById(R.id.family_info_birthday_layout);
        familyInfoDay = popupView.findViewById(R.id.family_info_day);
        familyInfoMonth = popupView.findViewById(R.id.family_info_month);
        familyInfoYear = popupView.findViewById(R.id.family_info_year);
        TextView familyInfoNext = popupView.findViewById(R.id.family_info_next);

        // The add button starts disabled; the watcher below enables it once the name is not empty.
        familyInfoNext.setAlpha(0.5f);
        familyInfoNext.setClickable(false);
        familyInfoNext.setEnabled(false);
        familyInfoName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled whenever the text is non-empty, so a name of only spaces
                // still enables it.
                if (s.toString() != null && !"".equals(s.toString())) {
                    familyInfoNext.setAlpha(1.0f);
                    familyInfoNext.setClickable(true);
                    familyInfoNext.setEnabled(true);
                } else {
                    familyInfoNext.setAlpha(0.5f);
                    familyInfoNext.setClickable(false);
                    familyInfoNext.setEnabled(false);
                }
            }
        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        familyInfoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Birth date is stored as ddMMyyyy text, e.g. day 7 of month 3 gives "0703"
                // followed by the four-digit year.
                SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                familys.add(new MemberResponse.MembersEntity(0, 0, dateFormat.format(currentDate), familyInfoName.getText().toString(),
                        0, 0, 0.0, 0, "", null, getString(R.string.onboarding_profile_member_member)));

                // Each add raises the size by one, so checking for exactly eight catches the limit
                // the moment it is reached.
                if (familys.size() == 8) {
                    familyAddLayout.setVisibility(View.GONE);
                    familyMax.setVisibility(View.VISIBLE);
                }
                // At least one member now exists, so Next replaces Continue.
                familyContinue.setVisibility(View.GONE);
                familyNext.setVisibility(View.VISIBLE);
                familyAdapter.notifyDataSetChanged();
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setContentView(popupView);
        mPopWindow.show();
    }

    private void showDateDialog() {
        // Opens on the last picked date, or on today before any pick.
        DatePickerDialog dialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Stored zero-based as received, so reopening the dialog starts on the same date.
                currentYear = year;
                currentMonth = month;
                currentDay = dayOfMonth;
                String str_year = String.valueOf(year);

                // Shifts the month to one-based and pads the month and day to two digits to fit
                // yyyyMMdd; e.g. month index 2, day 7 become "03" and "07".
                month = month + 1;
                String str_month = String.valueOf(month);
                if (month < 10) {
                    str_month = "0" + String.valueOf(month);
                }

                String str_day = String.valueOf(dayOfMonth);
                if (dayOfMonth < 10) {
                    str_day = "0" + String.valueOf(dayOfMonth);
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                try {
                    currentDate = format.parse(str_year + str_month + str_day);
                } catch (Exception e) {
                    // If parsing fails, the current time is used so the labels below still have a
                    // date to format.
                    currentDate = new Date();
                }

                SimpleDateFormat day_format = new SimpleDateFormat("dd");
                familyInfoDay.setText(day_format.format(currentDate));

                SimpleDateFormat month_format = new SimpleDateFormat("MMMM");
                // Shows the locale month name shortened to three letters with the first one
                // capitalised, e.g. "march" gives "Mar"; names of three letters or fewer are kept
                // whole.
                if (month_format.format(currentDate).length() > 3) {
                    familyInfoMonth.setText(month_format.format(currentDate).substring(0, 1).toUpperCase() + month_format.format(currentDate).substring(1, 3).toLowerCase());
                } else {
                    familyInfoMonth.setText(month_format.format(currentDate).substring(0, 1).toUpperCase() + month_format.format(currentDate).substring(1).toLowerCase());
                }

                SimpleDateFormat year_format = new SimpleDateFormat("yyyy");
                familyInfoYear.setText(year_format.format(currentDate));

            }
        }, currentYear, currentMonth, currentDay);

        //设置最大可选时间为今天
        DatePicker datePicker = dialog.getDatePicker();
        // Adds 86,399,999 ms (23 h 59 min 59.999 s) to the value returned by
        // MTUtils.getTodayTimestamp.
        datePicker.setMaxDate(MTUtils.getTodayTimestamp() + 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000 + 999);

        //拦截系统弹出的键盘
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.show();
    }
}
