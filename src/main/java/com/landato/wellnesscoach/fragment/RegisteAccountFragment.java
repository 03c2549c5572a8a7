/*
 * Runs the account step of onboarding: the user enters an email and password, accepts the legal
 * text, may opt in, and picks a country, all of which is written onto the activity's shared
 * mtUser. The register button is enabled only while both fields are non-empty and the legal box is
 * checked. A tap validates the input, posts an add-user request, and on success saves the returned
 * user. It then either logs in and opens the dashboard (device ids 4 and 5) or checks location
 * permission and opens the setup screen for the chosen device. The registing flag and the two
 * dialogs are shared across these callbacks, and onStop dismisses any dialog still showing.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are filled by initView. registing is set while an add-user request is in flight, so
 * later button taps are ignored until a failure path, a dialog button or the post-success step
 * clears it.
 */
public class RegisteAccountFragment extends BaseFragment {
    ImageView registeStep2Back;
    TextView commonTitle;
    EditText registeStep2Account;
    TextView emailError;
    EditText registeStep2Password;
    TextView passwordError;
    CheckBox registeStep2Check1;
    TextView registeStep2CheckText;
    TextView check1Error;
    CheckBox registeStep2Check2;
    LinearLayout registeStep2Countrylayout;
    ImageView registeStep2Countryimg;
    TextView registeStep2Countryname;
    ImageView registeStep2Countrydrop;
    LinearLayout registeBtn;
    TextView registeText;
    private AlertDialog alertDialog;
    private MainActivity activity;
    ProgressBar registeProgressbar;
    private AlertDialog hadDialog;
    /**
     * Family members taken from the current user at setup. After login they are handed to
     * activity.addMembers when the selected device id is 4.
     */
    List<MemberEntity> familys;
    private boolean registing;
    /**
     * The goals are copied from mtUser only when non-zero, otherwise they stay 0. After
     * registration each non-zero goal becomes a target: weight uses id 1, steps id 2, kcal id 4.
     */
    private double goalweight;
    private double goalstep;
    private double goalkcal;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_registe_account;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run first because initEvent and the text setup below read the view fields
        // it assigns. activity is assigned after initEvent, which works because the listeners read
        // it only when clicked.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();

        String text = getString(R.string.onboarding_profile_account_legal);
        SpannableString spannableString = new SpannableString(text);
        // the link covers the last two words of the legal text
        String oyText = text.substring(0, text.lastIndexOf(" "));
        int st = oyText.lastIndexOf(" ");

        // The French page replaces the default when MTUtils.IsFrance is true. MyClickableSpan
        // passes the chosen address to WebViewActivity.
        String url = "https://support.example/hc/en-us/articles/legal-information";
        if (MTUtils.IsFrance(activity)) {
            url = "https://support.example/hc/fr/articles/mentions-legales";
        }
        // Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpan,
        // so the link would not respond.
        spannableString.setSpan(new MyClickableSpan(url), st, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        registeStep2CheckText.setMovementMethod(LinkMovementMethod.getInstance());

        // The colour comes from this span because MyClickableSpan.updateDrawState does not apply
        // the default link colour. The highlight colour is set to match so the pressed state looks
        // the same.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.app_theme_red));
        spannableString.setSpan(foregroundColorSpan, st, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        registeStep2CheckText.setHighlightColor(getResources().getColor(R.color.app_theme_red));
        registeStep2CheckText.setText(spannableString);
        registeText.setText(getString(R.string.onboarding_profile_account_button1));
        registeProgressbar.setVisibility(View.GONE);
        commonTitle.setText(R.string.onboarding_profile_account_title);
        // The default country is the device locale's country name in English, stored as the user's
        // address. If the locale has no country the name is empty, and creatAccount then leaves
        // out address and countryName.
        String country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
        activity.mtUser.setAddress(country);
        registeStep2Countryname.setText(country);

        // Zero is treated as "no goal set", so a zero value from mtUser leaves the field at its
        // default of 0.
        if (activity.mtUser.getGoalWeight() != 0) {
            goalweight = activity.mtUser.getGoalWeight();
        }
        if (activity.mtUser.getGoalKcal() != 0) {
            goalkcal = activity.mtUser.getGoalKcal();
        }
        if (activity.mtUser.getGoalStep() != 0) {
            goalstep = activity.mtUser.getGoalStep();
        }
        // The button starts disabled. The three listeners below each apply the same rule (account
        // non-empty, password non-empty, legal box checked), so changing any one input can enable
        // or disable it.
        registeBtn.setAlpha(0.5f);
        registeBtn.setClickable(false);
        registeBtn.setEnabled(false);
        registeStep2Account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with a password typed and the box checked, entering the first character
                // of the email enables the button, and deleting back to empty disables it again.
                if (s.toString() != null && !"".equals(s.toString()) &&
                        registeStep2Password.getText().toString() != null && !"".equals(registeStep2Password.getText().toString()) && registeStep2Check1.isChecked()) {
                    registeBtn.setAlpha(1.0f);
                    registeBtn.setClickable(true);
                    registeBtn.setEnabled(true);
                } else {
                    registeBtn.setAlpha(0.5f);
                    registeBtn.setClickable(false);
                    registeBtn.setEnabled(false);
                }
            }
        });
        // setFilters replaces any filters the field already had with only the space filter.
        setEditTextInhibitInputSpace(registeStep2Account);
        registeStep2Password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() != null && !"".equals(s.toString()) &&
                        registeStep2Account.getText().toString() != null && !"".equals(registeStep2Account.getText().toString()) && registeStep2Check1.isChecked()) {
                    registeBtn.setAlpha(1.0f);
                    registeBtn.setClickable(true);
                    registeBtn.setEnabled(true);
                } else {
                    registeBtn.setAlpha(0.5f);
                    registeBtn.setClickable(false);
                    registeBtn.setEnabled(false);
                }
            }
        });
        // Unchecking always disables the button whatever the fields contain. Checking enables it
        // only when both fields hold text.
        registeStep2Check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (registeStep2Account.getText().toString() != null && !"".equals(registeStep2Account.getText().toString()) &&
                            registeStep2Password.getText().toString() != null && !"".equals(registeStep2Password.getText().toString())) {
                        registeBtn.setAlpha(1.0f);
                        registeBtn.setClickable(true);
                        registeBtn.setEnabled(true);
                    } else {
                        registeBtn.setAlpha(0.5f);
                        registeBtn.setClickable(false);
                        registeBtn.setEnabled(false);
                    }
                } else {
                    registeBtn.setAlpha(0.5f);
                    registeBtn.setClickable(false);
                    registeBtn.setEnabled(false);
                }
            }
        });
        // Members are read once here. Later changes to mtUser's list are not reflected in familys.
        familys = activity.mtUser.getMemberEntities();
    }

    private void initEvent() {
        registeStep2Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous onboarding screen through the activity.
                activity.backFragment();
            }
        });

        registeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failure is shown: empty email, bad
                // email format, a password shorter than 6 characters, then an unchecked legal box.
                // For example, a valid email with password "abc" shows only the password error.
                // All three messages are hidden first so stale errors disappear.
                if (!registing) {
                    emailError.setVisibility(View.GONE);
                    passwordError.setVisibility(View.GONE);
                    check1Error.setVisibility(View.GONE);
                    if (registeStep2Account.getText().toString() == null || "".equals(registeStep2Account.getText().toString())) {
                        emailError.setText(getString(R.string.onboarding_profile_account_err_2));
                        emailError.setVisibility(View.VISIBLE);
                    } else {
                        if (!MTUtils.isValidEmailAddress(registeStep2Account.getText().toString())) {
                            emailError.setText(getString(R.string.onboarding_profile_account_err_1));
                            emailError.setVisibility(View.VISIBLE);
                        } else {
                            if (registeStep2Password.getText().toString() == null || "".equals(registeStep2Password.getText().toString()) || registeStep2Password.getText().toString().length() < 6) {
                                passwordError.setText(getString(R.string.onboarding_profile_account_err_4));
                                passwordError.setVisibility(View.VISIBLE);
                            } else {
                                if (!registeStep2Check1.isChecked()) {
                                    check1Error.setText(getString(R.string.onboarding_profile_account_err_5));
                                    check1Error.setVisibility(View.VISIBLE);
                                } else {
                                    // Once everything passes, the keyboard is hidden, the
                                    // credentials and opt-in choice are copied onto mtUser (when
                                    // it exists), the device table is cleared through
                                    // deleteDeviceWithId with a null id, and the request is sent.
                                    MTUtils.hideKeyboard(activity, registeStep2Account);
                                    if (activity.mtUser != null) {
                                        activity.mtUser.setMail(registeStep2Account.getText().toString());
                                        activity.mtUser.setPassword(registeStep2Password.getText().toString());
                                        activity.mtUser.setOptin(registeStep2Check2.isChecked());
                                    }
                                    MTDeviceDAO.deleteDeviceWithId(activity,null);
                                    creatAccount();
                                }
                            }
                        }
                    }
                }
            }
        });
        // The flag, the name and the arrow all open the same country picker.
        registeStep2Countryimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });
        registeStep2Countryname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });
        registeStep2Countrydrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });
    }


    /**
     * Looks up every widget in the fragment's root view. The ids must exist in
     * fragment_registe_account, or the fields stay null.
     */
    private void initView() {
        registeStep2Back = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        registeStep2Account = mRootView.findViewById(R.id.registe_step2_account);
        emailError = mRootView.findViewById(R.id.email_error);
        registeStep2Password = mRootView.findViewById(R.id.registe_step2_password);
        passwordError = mRootView.findViewById(R.id.password_error);
        registeStep2Check1 = mRootView.findViewById(R.id.registe_step2_check1);
        registeStep2CheckText = mRootView.findViewById(R.id.registe_step2_checkText);
        check1Error = mRootView.findViewById(R.id.check1_error);
        registeStep2Check2 = mRootView.findViewById(R.id.registe_step2_check2);
        registeStep2Countrylayout = mRootView.findViewById(R.id.registe_step2_countrylayout);
        registeStep2Countryimg = mRootView.findViewById(R.id.registe_step2_countryimg);
        registeStep2Countryname = mRootView.findViewById(R.id.registe_step2_countryname);
        registeStep2Countrydrop = mRootView.findViewById(R.id.registe_step2_countrydrop);
        registeBtn = mRootView.findViewById(R.id.registe_btn);
        registeText = mRootView.findViewById(R.id.registe_text);
        registeProgressbar = mRootView.findViewById(R.id.registe_progressbar);
    }

    /**
     * Link span for the legal text. content holds the page address and is sent to WebViewActivity
     * under the "content" extra.
     */
    class MyClickableSpan extends ClickableSpan {
        private String content;

        public MyClickableSpan(String content) {
            this.content = content;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Only the typeface and underline are set here, without calling super, so the default
            // link colour is not applied and the ForegroundColorSpan decides the colour.
            ds.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.nunitosans_extrabold));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("content", content);
            startActivity(intent);
        }
    }

    /**
     * The filter rejects an insertion only when it is exactly one space, by returning "" to drop
     * it. Returning null keeps the input, so pasted text that contains spaces among other
     * characters still gets through.
     */
    private void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) { //禁止输入空格
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }


    @Override
    public void onResume() {
        // Switches the activity to its white theme each time the fragment returns to the
        // foreground.
        activity.whiteTheme(true);
        super.onResume();
    }


    /**
     * With no network this returns before registing is set or the button changes, so the user can
     * tap again. Otherwise the label is swapped for the progress bar until a response arrives.
     */
    private void creatAccount() {
        if (!activity.getNetWork()) {
            return;
        }
        registing = true;
        registeText.setVisibility(View.GONE);
        registeProgressbar.setVisibility(View.VISIBLE);
        // The sign-up time is sent as day, English short month name, four-digit year and 24-hour
        // time.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        String inscriptionDate = format.format(new Date());
        Map<String, String> params = new HashMap<>();
        params.put("email", registeStep2Account.getText().toString());
        params.put("password", registeStep2Password.getText().toString());
        // firstname and lastname are always sent, as empty strings when missing, while gender is
        // sent only when present.
        if (activity.mtUser.getFirstname() != null) {
            params.put("firstname", activity.mtUser.getFirstname());
        } else {
            params.put("firstname", "");
        }
        if (activity.mtUser.getLastname() != null) {
            params.put("lastname", activity.mtUser.getLastname());
        } else {
            params.put("lastname", "");
        }
        if (activity.mtUser.getGender() != null) {
            params.put("gender", activity.mtUser.getGender());
        }
        // The birthday is sent only when it is non-empty and contains no '-', and it is then
        // reformatted by getFormatBirthday into the dd-MMM-yyyy pattern.
        if (activity.mtUser.getBirthday() != null && !"".equals(activity.mtUser.getBirthday()) && !activity.mtUser.getBirthday().contains("-")) {
            params.put("birthday", activity.mtUser.getFormatBirthday("dd-MMM-yyyy"));
        }
        // Both the size key and the height key carry getSize(). Each falls back to "0" when the
        // value is not positive.
        if (activity.mtUser.getSize() > 0) {
            params.put("size", activity.mtUser.getSize() + "");
        } else {
            params.put("size", "0");
        }
        if (activity.mtUser.getSize() > 0) {
            params.put("height", activity.mtUser.getSize() + "");
        } else {
            params.put("height", "0");
        }
        if (activity.mtUser.getWeight() > 0) {
            params.put("weight", activity.mtUser.getWeight() + "");
        } else {
            params.put("weight", "0");
        }
        // A positive waist is converted by MTUnitUtils under the "Size" unit and then truncated,
        // so a converted 80.7 is sent as "80".
        if (activity.mtUser.getWaist() > 0) {
            double w = MTUnitUtils.recoverValueByCurrentUnit(activity, "Size", activity.mtUser.getWaist());
            params.put("waist", (int) w + "");
        } else {
            params.put("waist", "0");
        }
        params.put("inscriptionDate", inscriptionDate);
        // The boolean opt-in is sent as "1" or "0". The activity level is included only when
        // positive.
        params.put("optin", activity.mtUser.isOptin() ? "1" : "0");
        if (activity.mtUser.getAthleteActivityLevel() > 0) {
            params.put("athleteLevel", (activity.mtUser.getAthleteActivityLevel() + ""));
        }
        // A non-empty address is sent under both address and countryName.
        if (activity.mtUser.getAddress() != null && activity.mtUser.getAddress().length() > 0) {
            params.put("address", (activity.mtUser.getAddress() + ""));
            params.put("countryName", (activity.mtUser.getAddress() + ""));
        }
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceAddUser, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A JSON object in data replaces mtUser with a new MTUser built from it. Any other
                // non-empty data sets mtUser to null unless code is "FAIL". Then code picks the
                // outcome.
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("data")) {
                            Object data = object.get("data");
                            if (data != null && !"".equals(data)) {
                                if (data instanceof JSONObject) {
                                    JSONObject json = object.getJSONObject("data");
                                    activity.mtUser = new MTUser(json);
                                } else if (!"FAIL".equals(object.optString("code"))) {
                                    activity.mtUser = null;
                                }
                            }
                        }
                        if (object.has("code")) {
                            String code = object.getString("code");
                            if (code != null && code.contentEquals("SUCCESS")) {
                                // mutate() gives this button its own copy of the background
                                // drawable, so recolouring it does not change other views sharing
                                // that drawable state.
                                GradientDrawable drawable = (GradientDrawable) registeBtn.getBackground();
                                drawable.mutate();
                                drawable.setColor(getResources().getColor(R.color.success_color));
                                registeText.setVisibility(View.VISIBLE);
                                registeText.setText(R.string.onboarding_profile_account_button3);
                                registeProgressbar.setVisibility(View.GONE);
                                // The next step waits one second so the success colour and label
                                // stay visible first.
                                registeText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // registing is cleared only inside this branch. The user
                                        // is saved locally when it has a non-empty id, and device
                                        // ids 5 and 4 log in directly while every other id goes
                                        // through the permission check in handler. The stored user
                                        // is then reloaded by id and the credentials are saved to
                                        // shared preferences.
                                        if (activity.mtUser != null) {
                                            registing = false;
                                            String id = activity.mtUser.getIdUser();
                                            if (id != null && !id.isEmpty()) {
                                                MTUserDAO.addUser(activity, activity.mtUser);
                                            }
                                            if (activity.mtUser != null) {
                                                if (activity.getSelectDeviceId() == 5 ||
                                                        activity.getSelectDeviceId() == 4) {
                                                    Login();

                                                } else {
                                                    handler.sendEmptyMessage(101);
                                                }
                                                if (id != null) {
                                                    activity.setMtUser(MTUserDAO.getUserWithId(activity, id));
                                                }
                                                MTUtils.setSharedPreferenceValue(activity, "landato_login", registeStep2Account.getText().toString());
                                                MTUtils.setSharedPreferenceValue(activity, "landato_password", registeStep2Password.getText().toString());

                                            }
                                        }
                                    }
                                }, 1000);
                            }
                            // A FAIL whose message contains "email is exists" opens the
                            // existing-account dialog and leaves registing set until a dialog
                            // button is pressed. Any other FAIL resets the button so the user can
                            // retry.
                            if (code != null && code.contentEquals("FAIL")) {
                                if (object.has("message") && object.getString("message").contains("email is exists")) {
                                    showHadDialog();
                                } else {
                                    registing = false;
                                    registeText.setVisibility(View.VISIBLE);
                                    registeText.setText(R.string.onboarding_profile_account_button1);
                                    registeProgressbar.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response resets the button and clears registing so the user
                        // can try again.
                        e.printStackTrace();
                        registing = false;
                        registeText.setVisibility(View.VISIBLE);
                        registeText.setText(R.string.onboarding_profile_account_button1);
                        registeProgressbar.setVisibility(View.GONE);
                    }
                }
                // Runs right after parsing, without waiting for the delayed step, whenever mtUser
                // has an id. For example, goalweight 70, goalstep 0 and goalkcal 2000 produce two
                // targets, ids 1 and 4. The weight target also records the current weight as its
                // reference.
                if (activity.mtUser != null && activity.mtUser.getIdUser() != null) {
                    ArrayList<MTTarget> targets = new ArrayList<>();
                    if (goalweight != 0) {
                        MTTarget target = new MTTarget();
                        target.setReference((float) activity.mtUser.getWeight());
                        target.setTargetId(1);
                        target.setValue((float) goalweight);
                        target.setUserId(activity.mtUser.getIdUser());
                        targets.add(target);
                    }
                    if (goalstep != 0) {
                        MTTarget target = new MTTarget();
                        target.setTargetId(2);
                        target.setValue((float) goalstep);
                        target.setUserId(activity.mtUser.getIdUser());
                        targets.add(target);
                    }
                    if (goalkcal != 0) {
                        MTTarget target = new MTTarget();
                        target.setTargetId(4);
                        target.setValue((float) goalkcal);
                        target.setUserId(activity.mtUser.getIdUser());
                        targets.add(target);
                    }
                    if (targets.size() > 0) {
                        activity.updateTarget(targets, false);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure resets the button and clears registing. mtUser keeps the
                // values copied from the form.
                registing = false;
                registeText.setVisibility(View.VISIBLE);
                registeText.setText(R.string.onboarding_profile_account_button1);
                registeProgressbar.setVisibility(View.GONE);
            }
        }, params);
    }

    /**
     * In the existing-account dialog, close and cancel clear registing and dismiss it. Confirm
     * dismisses it and opens LoginFragment. The button label is restored while the dialog is
     * showing, and the dialog cannot be dismissed with back or an outside tap.
     */
    private void showHadDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.exist_account_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ImageView close = view.findViewById(R.id.account_dialog_close);
        TextView title = view.findViewById(R.id.account_dialog_title);
        TextView content = view.findViewById(R.id.account_dialog_content);
        TextView confirm = view.findViewById(R.id.account_dialog_confirm);
        TextView cancel = view.findViewById(R.id.account_dialog_cancle);
        builder.setView(view);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registing = false;
                hadDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hadDialog.dismiss();
                activity.goFragment(new LoginFragment());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registing = false;
                hadDialog.dismiss();
            }
        });
        if (hadDialog == null) {
            hadDialog = builder.create();
        }
        hadDialog = builder.create();
        hadDialog.show();
        registeText.setVisibility(View.VISIBLE);
        registeText.setText(R.string.onboarding_profile_account_button1);
        registeProgressbar.setVisibility(View.GONE);
        hadDialog.setCancelable(false);
    }

    /**
     * Message 101 checks coarse location permission. When it is granted, device ids 0 to 3 open
     * the scale, bracelet, tensiometer or dashboard screen, and any other id does nothing. A
     * refusal opens LocationPermissionFragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {

                    @Override
                    public void onHasPermission() {
                        int ID = activity.getSelectDeviceId();
                        switch (ID) {
                            case 0:
                                activity.goFragment(new SelectScaleFragment());
                                activity.HideFragment(RegisteAccountFragment.this);
                                break;
                            case 1:
                                activity.goFragment(new SelectBraceletFragment());
                                activity.HideFragment(RegisteAccountFragment.this);
                                break;
                            case 2:
                                activity.goFragment(new TensioStep1Fragment());
                                activity.HideFragment(RegisteAccountFragment.this);
                                break;
                            case 3:
                                activity.goFragment(new DashboardFragment());
                                activity.HideFragment(RegisteAccountFragment.this);
                                break;
                            default:
                                break;

                        }
                    }


                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        activity.goFragment(new LocationPermissionFragment());

                    }


                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        activity.goFragment(new LocationPermissionFragment());

                    }

                });
                // This fragment is hidden after checkPermission returns, whatever the permission
                // outcome.
                activity.HideFragment(RegisteAccountFragment.this);
            }
        }
    };

    @Override
    public void onStop() {
        // Dismisses both dialogs if showing, so neither stays attached to the activity window
        // after the fragment stops.
        if (hadDialog != null) {
            if (hadDialog.isShowing()) {
                hadDialog.dismiss();
            }
        }
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        super.onStop();
    }

    int i = 0;

    /**
     * The picker lists one entry per ISO country code, shown by its English display name. Tapping
     * an entry updates the label and mtUser's address, then closes the dialog.
     */
    private void showCountryDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.country_list_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ImageView close = view.findViewById(R.id.country_close);
        RecyclerView countryList = view.findViewById(R.id.country_list);
        countryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Locale> mAllLocale = new ArrayList<>();
        for (String country1 : Locale.getISOCountries()) {
            // An empty language with only a country code is enough for getDisplayCountry to return
            // the country name.
            Locale locale = new Locale("", country1);
            mAllLocale.add(locale);
        }

        BaseRecyclerAdapter<Locale> adapter = new BaseRecyclerAdapter<Locale>(getActivity(), mAllLocale, R.layout.country_item) {
            @Override
            protected void convert(BaseViewHolder holder, Locale item) {
                holder.setText(R.id.country_name, item.getDisplayCountry(Locale.ENGLISH));
            }
        };
        adapter.openLoadAnimation(false);
        countryList.setAdapter(adapter);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                registeStep2Countryname.setText(mAllLocale.get(position).getDisplayCountry(Locale.ENGLISH));
                activity.mtUser.setAddress(mAllLocale.get(position).getDisplayCountry(Locale.ENGLISH));
                alertDialog.dismiss();
            }

        });
        builder.setView(view);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The dialog is built on the first call only and kept in alertDialog, which onStop and the
        // item listener also use.
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
        // With cancelable off, the dialog closes only through the close icon or by picking a
        // country.
        alertDialog.setCancelable(false);
    }


    /**
     * Logs in with the new credentials and this device's token. A successful response's data is
     * the session token, which is stored on mtUser, saved locally, and whose part before the first
     * '-' becomes the crash-reporting user id.
     */
    private void Login() {
        Map<String, String> map = new HashMap<>();
        map.put("name", registeStep2Account.getText().toString());
        map.put("password", registeStep2Password.getText().toString());
        map.put("devicetoken", activity.getDeviceToken());
        map.put("operatingSystem", "Android");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceLoginUser, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The activity's progress indicator is hidden on success and on failure alike.
                activity.hideProgress();

                if (response != null && response.length() > 0) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("data")) {
                            String token = object.getString("data");
                            activity.mtUser.setToken(token);
                            logUser(token.split("-")[0]);
                            MTUserDAO.addUser(activity, activity.mtUser);

                            // With device id 4 and family members present, they are added through
                            // the activity, which is given a dashboard to show. In every other
                            // case the back stack is cleared and the dashboard opened directly.
                            if (activity.getSelectDeviceId() == 4) {
                                if (familys != null && familys.size() > 0) {
                                    activity.addMembers(familys, new DashboardFragment());
                                } else {
                                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE
                                    // removes every back-stack entry, so pressing back on the
                                    // dashboard does not return to onboarding.
                                    getFragmentManager().popBackStackImmediate(null, getFragmentManager().POP_BACK_STACK_INCLUSIVE);
                                    activity.goFragment(new DashboardFragment());
                                    activity.HideFragment(RegisteAccountFragment.this);
                                }
                            } else {
                                getFragmentManager().popBackStackImmediate(null, getFragmentManager().POP_BACK_STACK_INCLUSIVE);
                                activity.goFragment(new DashboardFragment());
                                activity.HideFragment(RegisteAccountFragment.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Exception e) {
                activity.hideProgress();
            }
        }, map);
    }

    /**
     * Tags the activity's crashlytics instance with the given user id so later reports carry it.
     */
    public void logUser(String userId) {
        activity.crashlytics.setUserId(userId);
    }

}
