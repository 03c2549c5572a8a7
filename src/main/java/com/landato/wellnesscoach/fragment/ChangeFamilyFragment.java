/*
 * Screen for adding a family member or editing one passed in as the "family" argument; a null
 * argument means add mode, and most branches test that field. On open, the member's birthday (or
 * today, if there is none) seeds currentYear/currentMonth/currentDay and is shown split into day,
 * short month name and year. Tapping that area opens a date picker that rewrites the same fields.
 * The name field's watcher enables the button, which then calls the create or update endpoint. In
 * edit mode a delete icon opens a confirmation dialog that calls the delete endpoint. Each request
 * shows progress first and hides it in its callbacks. A literal "Token expired" reply sends the
 * user to the login screen.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFamilyFragment extends BaseFragment {

    MainActivity activity;
    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    TextView changeFamilyAvatarText;
    ImageView changeFamilyAvatarImg;
    EditText changeFamilyName;
    LinearLayout changeFamilyLayout;
    TextView changeFamilyDay;
    TextView changeFamilyMonth;
    TextView changeFamilyYear;
    TextView changeFamilyBtn;
    /**
     * Held in a field so the button listeners can dismiss the dialog that is built after they are
     * created.
     */
    AlertDialog deleteDialog = null;



    /**
     * Date currently shown in the day/month/year labels; it stays null if the initial parse fails.
     */
    private Date currentDate;
    /**
     * These three seed the date picker; currentMonth is zero-based, as Calendar and DatePicker
     * expect, so March is 2.
     */
    private int currentDay;
    private int currentYear;
    private int currentMonth;
    /**
     * Member being edited; it stays null in add mode, and later handlers use that null to choose
     * between creating and updating.
     */
    MemberResponse.MembersEntity family;
    /**
     * Only used to read today's date when no usable birthday exists.
     */
    Calendar calendar;


    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_family;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);

        // Starts disabled; in edit mode the name is set before the watcher is attached, so only a
        // later edit can enable it.
        changeFamilyBtn.setAlpha((float) 0.5);
        changeFamilyBtn.setClickable(false);
        changeFamilyBtn.setEnabled(false);

        SimpleDateFormat dateFormatBirthday = new SimpleDateFormat("dd/MM/yyyy");
        String strDate = "";
        calendar = Calendar.getInstance();
        if (getArguments() != null) {
            family = (MemberResponse.MembersEntity) getArguments().getSerializable("family");
            // A birthday is used only if it contains a "-" and no "0001"; anything else, including
            // null, falls back to today's date.
            if (family.getBirthday() != null && family.getBirthday().contains("-") && !family.getBirthday().contains("0001")) {
                strDate = MTUtils.getFormatDate(family.getBirthday() + " 00:00:00");
                // The formatted string is read as day/month/year after splitting on "/"; the month
                // is lowered by one to match Calendar's zero-based months.
                String splStrBirthday[] = strDate.split("/");
                currentYear = Integer.valueOf(splStrBirthday[2]);
                currentMonth = Integer.valueOf(splStrBirthday[1]) - 1;
                currentDay = Integer.valueOf(splStrBirthday[0]);
            } else {
                currentYear = calendar.get(Calendar.YEAR);
                currentMonth = calendar.get(Calendar.MONTH);
                currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar months are zero-based, the "MM" pattern is one-based
                strDate = currentDay + "/" + (currentMonth + 1) + "/" + currentYear;
            }


            if (family.getFamilyUserName() != null && !"".equals(family.getFamilyUserName())) {
                // The avatar shows the first two characters of the name; a name of one or two
                // characters is shown whole.
                if (family.getFamilyUserName().length() > 2) {
                    changeFamilyAvatarText.setText(family.getFamilyUserName().substring(0, 2));
                } else {
                    changeFamilyAvatarText.setText(family.getFamilyUserName());
                }
                changeFamilyName.setText(family.getFamilyUserName());
            }
            // The delete icon is only made visible in edit mode, since there is nothing to delete
            // when adding.
            userinfCommonDelete.setVisibility(View.VISIBLE);
            // The title string's format placeholder is filled with the member's name.
            String changeString = String.format(getString(R.string.account_member_add_title), family.getFamilyUserName());
            userinfCommonTitle.setText(changeString);
            changeFamilyBtn.setText(R.string.account_member_change_button);
        } else {
            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH);
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            strDate = currentDay + "/" + (currentMonth + 1) + "/" + currentYear;
            userinfCommonTitle.setText(R.string.account_member_add);

        }

        // A parse failure is ignored; currentDate then stays null and the labels fall back to the
        // current time below.
        try {
            currentDate = dateFormatBirthday.parse(strDate);

        } catch (Exception e) {
        }
        Date djourd = new Date();
        if (currentDate != null) {
            djourd = currentDate;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        changeFamilyDay.setText(dateFormat.format(djourd));
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMMM");
        // The first letter of the locale's month name is uppercased and the rest lowercased, e.g.
        // "janvier" becomes "Janvier".
        String value = dateFormat2.format(djourd).substring(0, 1).toUpperCase() + dateFormat2.format(djourd).substring(1).toLowerCase();
        if (value != null) {
            // Month names longer than three characters are cut to three, so "Janvier" shows as
            // "Jan"; a name of three characters or fewer is shown whole.
            if (value.length() > 3)
                changeFamilyMonth.setText(value.substring(0, 3));
            else
                changeFamilyMonth.setText(value);
        }
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy");
        changeFamilyYear.setText(dateFormat3.format(djourd));

        changeFamilyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString() != null && !"".equals(editable.toString())) {
                    // In edit mode, text equal to the member's current name keeps the button
                    // disabled, so only a real rename can be sent; in add mode any non-empty name
                    // enables it.
                    if( family != null && editable.toString().equals(family.getFamilyUserName())){
                        changeFamilyBtn.setAlpha((float) 0.5);
                        changeFamilyBtn.setClickable(false);
                        changeFamilyBtn.setEnabled(false);
                    }else {
                        changeFamilyBtn.setAlpha(1);
                        changeFamilyBtn.setClickable(true);
                        changeFamilyBtn.setEnabled(true);
                    }
                } else {
                    changeFamilyBtn.setAlpha((float) 0.5);
                    changeFamilyBtn.setClickable(false);
                    changeFamilyBtn.setEnabled(false);

                }
            }
        });
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               activity.backFragment();
            }
        });
        // The avatar accepts clicks but its handler does nothing.
        changeFamilyAvatarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        changeFamilyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeFamilyFragment.this.showDateDialog();
            }
        });
        // Keyboard is hidden first; a non-empty name is then sent as an update when editing an
        // existing member or as a new member otherwise.
        changeFamilyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTUtils.hideKeyboard(activity, changeFamilyName);
                if(changeFamilyName.getText().toString() != null && !"".equals(changeFamilyName.getText().toString())) {
                    if( family != null){
                        changeFamilyInfo();
                    }else {
                        addFamily();
                    }
                }
            }
        });
        userinfCommonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();

            }
        });
    }

    private void initView() {

        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        changeFamilyAvatarText = (TextView) mRootView.findViewById(R.id.change_family_avatarText);
        changeFamilyAvatarImg = (ImageView) mRootView.findViewById(R.id.change_family_avatarImg);
        changeFamilyName = (EditText) mRootView.findViewById(R.id.change_family_name);
        changeFamilyLayout = (LinearLayout) mRootView.findViewById(R.id.change_family_layout);
        changeFamilyDay = (TextView) mRootView.findViewById(R.id.change_family_day);
        changeFamilyMonth = (TextView) mRootView.findViewById(R.id.change_family_month);
        changeFamilyYear = (TextView) mRootView.findViewById(R.id.change_family_year);
        changeFamilyBtn = (TextView) mRootView.findViewById(R.id.change_family_btn);
    }

    private void showDateDialog() {
        // The picker opens on currentYear/currentMonth/currentDay, so it shows the last date
        // chosen or the date loaded at start.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int Year,
                                          int monthOfYear, int dayOfMonth) {
                        currentYear = Year;
                        currentMonth = monthOfYear;
                        currentDay = dayOfMonth;

                        // Builds a zero-padded yyyyMMdd string: year 2015, monthOfYear 2 and day 7
                        // give "2015" + "03" + "07" = "20150307".
                        String month = String.valueOf(monthOfYear + 1);
                        String day = String.valueOf(dayOfMonth);
                        String year = String.valueOf(Year);
                        if ((monthOfYear + 1) < 10) {
                            month = "0" + month;
                        }
                        if (dayOfMonth < 10) {
                            day = "0" + day;
                        }
                        final SimpleDateFormat simpleDateFormatBirthday = new SimpleDateFormat("yyyyMMdd");
                        try {
                            // If parsing fails, today's date is shown instead and the exception is
                            // logged.
                            currentDate = simpleDateFormatBirthday.parse(year + month + day);
                        } catch (Exception e) {
                            currentDate = new Date();
                            Log.e("WellnessCoach", "exception", e);
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
                        changeFamilyDay.setText(dateFormat.format(currentDate));
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMMM");
                        // Same display rule as at start-up: capitalised month name cut to three
                        // characters, e.g. "mars" shows as "Mar".
                        if (dateFormat2.format(currentDate).length() > 3)
                            changeFamilyMonth.setText(dateFormat2.format(currentDate).substring(0, 1).toUpperCase() + dateFormat2.format(currentDate).substring(1, 3).toLowerCase());
                        else
                            changeFamilyMonth.setText(dateFormat2.format(currentDate).substring(0, 1).toUpperCase() + dateFormat2.format(currentDate).substring(1).toLowerCase());

                        SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy");
                        changeFamilyYear.setText(dateFormat3.format(currentDate));
                    }
                }, currentYear, currentMonth, currentDay);
        DatePicker mDate = datePickerDialog.getDatePicker();
        // Adds 86,399,999 ms (one day less one millisecond) to MTUtils.getTodayTimestamp() and
        // uses the result as the latest selectable date.
        mDate.setMaxDate(MTUtils.getTodayTimestamp() + 86399999L);
        // Blocks focus on the picker's inner fields, so they cannot take focus for typed entry.
        mDate.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        datePickerDialog.show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(R.string.account_member_delete_title);
        // The positive button carries the cancel label and only closes the dialog; the negative
        // button, labelled as the confirmation, performs the delete.
        alertDialog.setPositiveButton(R.string.account_member_delete_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDialog.dismiss();

                    }
                });
        alertDialog.setNegativeButton(R.string.account_member_delete_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       // The delete request is sent before the dialog closes; the request's own
                       // callbacks handle progress and leaving the screen.
                       deleteFamily();
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog = alertDialog.create();
        deleteDialog.show();
        // Back presses and outside touches cannot close the dialog, so one of its two buttons must
        // be chosen.
        deleteDialog.setCancelable(false);
    }
    /**
     * Sends only the token, member id and new name to the update endpoint. On a "SUCCESS" code it
     * renames the in-memory member, saves it locally and pops the screen.
     */
    private void changeFamilyInfo() {

        activity.showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        // The numeric id is turned into a string with +"" because the request parameters are a
        // string map.
        params.put("familyAccountId", family.getFamilyId()+"");
        params.put("familyUserName", changeFamilyName.getText().toString());

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyUpdate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.w("onSuccess: ", response);
                // A body of exactly "Token expired" is checked before JSON parsing; it opens the
                // login screen and hides this fragment instead of popping it.
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(ChangeFamilyFragment.this);
                } else {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("code")) {

                            String str=jsonObject.getString("code");
                            // Any code other than "SUCCESS", or a reply without "code", leaves the
                            // user on this screen with no message.
                            if ( str != null && str.contentEquals("SUCCESS")){
                                family.setFamilyUserName(changeFamilyName.getText().toString());
                                MTFamilyDao.updateFamily(activity, family);
                                activity.backFragment();
                            }

                        }
                        // Progress is hidden on every parsed reply, whether or not it succeeded;
                        // the catch below covers replies that are not JSON.
                        activity.hideProgress();
                    } catch (JSONException e) {
                        activity.hideProgress();
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onFailure(Exception e) {
               activity.hideProgress();
            }
        }, params);
    }

    /**
     * Mirrors changeFamilyInfo(): posts the token and member id to the delete endpoint, then on
     * "SUCCESS" removes the member from local storage and pops the screen.
     */
    private void deleteFamily() {

        activity.showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("familyAccountId", family.getFamilyId()+"");

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyDelete, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response.equals("Token expired")) {
                   activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                   activity.HideFragment(ChangeFamilyFragment.this);
                } else {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("code")) {

                            String str=jsonObject.getString("code");
                            if ( str != null && str.contentEquals("SUCCESS")){
                                // The local row is removed only after the server confirms, so a
                                // failed request leaves local data unchanged.
                                MTFamilyDao.deleteFamily(activity, family);
                                activity.backFragment();
                            }

                        }
                        activity.hideProgress();
                    } catch (JSONException e) {
                        activity.hideProgress();
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onFailure(Exception e) {
               activity.hideProgress();
            }
        }, params);
    }
    /**
     * Creates one member from the typed name. On a successful reply the returned member list is
     * saved locally for the current user, and then the screen is popped.
     */
    public void addFamily() {

        activity.showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        // JSONArray escapes quotes and backslashes in the name
        params.put("familyUserList", new JSONArray().put(changeFamilyName.getText().toString()).toString());

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyCreate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.w("onSuccess: ", response);
                // Progress is hidden before the reply is examined, so every later branch,
                // including the early return, leaves it hidden.
                activity.hideProgress();
                if (response.equals("Token expired")) {
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(ChangeFamilyFragment.this);
                } else {
                    Gson gson = new Gson();
                    MemberResponse getResultFamily;
                    try {
                        getResultFamily = gson.fromJson(response, MemberResponse.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Unlike the update and delete calls, the code here is compared ignoring case.
                    if (getResultFamily != null && "SUCCESS".equalsIgnoreCase(getResultFamily.getCode())) {
                        // The screen is popped only when the reply carries at least one member to
                        // save; a success with empty data keeps the user here.
                        if (getResultFamily.getData() != null && getResultFamily.getData().size() > 0) {
                            MTFamilyDao.saveFamilys(activity,getResultFamily.getData()   , activity.mtUser);
                            activity.backFragment();
                        }
                    }
                }
            }


            @Override
            public void onFailure(Exception e) {
               activity.hideProgress();
            }
        }, params);
    }


    @Override
    public void onResume() {
       // Applies the activity's white theme every time this fragment resumes, before the base
       // class's onResume runs.
       activity.whiteTheme(true);
    super.onResume();
    }


}
