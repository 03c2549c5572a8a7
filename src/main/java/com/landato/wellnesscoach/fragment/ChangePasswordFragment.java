/*
 * Lets the signed-in user change the account password on a screen with a current password field, a
 * new password field and one save control. Two text watchers keep the save control dimmed and
 * disabled until both fields hold text. The back arrow reads that same enabled state to decide
 * whether to ask about unsaved input. Saving checks the current entry against the password stored
 * in shared preferences under "landato_password" and rejects a new password that equals it or is
 * under six characters. Otherwise it hands MainActivity.upDateUser a field-by-field copy of the
 * activity's user carrying the new password.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

/**
 * Views are bound by initView, while activity is assigned only in initAllMembersView, so listeners
 * and onResume read it after that point.
 */
public class ChangePasswordFragment extends BaseFragment {

    TextView userinfCommonTitle;
    ImageView userinfCommonBack, userinfCommonDelete;
    EditText currentPassword, newPassword;
    TextView currentPasswordError, newPasswordError, changePasswordBtn;
    MainActivity activity;
    View statusBarView;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_password;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run first because initEvent attaches listeners to the views it looks up.
        // Those listeners read activity only when clicked, which is after it is assigned below.
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);

        userinfCommonTitle.setText(R.string.account_password_title);

        // Starts disabled because both fields are empty on entry. Alpha 0.5 is the visual cue, and
        // the back handler later reads isClickable() as the sign that there is typed input to
        // lose.
        changePasswordBtn.setAlpha(0.5f);
        changePasswordBtn.setClickable(false);
        changePasswordBtn.setEnabled(false);

        currentPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables saving when this field and the new password field both hold text. Length
                // is not checked here, so one character in each is enough.
                if (s.toString() != null && !"".equals(s.toString()) && newPassword.getText().toString() != null && !"".equals(newPassword.getText().toString())) {
                    changePasswordBtn.setAlpha(1f);
                    changePasswordBtn.setClickable(true);
                    changePasswordBtn.setEnabled(true);
                } else {
                    changePasswordBtn.setAlpha(0.5f);
                    changePasswordBtn.setClickable(false);
                    changePasswordBtn.setEnabled(false);
                }
            }
        });
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher also requires the current password to be at least six characters.
                // The enabled state therefore depends on which field was edited last: with "abc"
                // as current, editing the new field leaves the control disabled, but editing the
                // current field afterwards enables it.
                if (s.toString() != null && !"".equals(s.toString()) && currentPassword.getText().toString() != null && !"".equals(currentPassword.getText().toString()) && currentPassword.getText().toString().length() >= 6) {
                    changePasswordBtn.setAlpha(1f);
                    changePasswordBtn.setClickable(true);
                    changePasswordBtn.setEnabled(true);
                } else {
                    changePasswordBtn.setAlpha(0.5f);
                    changePasswordBtn.setClickable(false);
                    changePasswordBtn.setEnabled(false);
                }
            }
        });
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed in both branches below, before either the prompt or going
                // back.
                MTUtils.hideKeyboard(activity, currentPassword);
                // A clickable save control means both fields hold text, so leaving would drop
                // typed input and the user is asked first.
                if (changePasswordBtn.isClickable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.account_nochange_popup_1);
                    builder.setNegativeButton(R.string.account_nochange_popup_3,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs the full save handler, validation included, exactly as
                                    // a tap would. If validation fails, the error text shows, and
                                    // this branch itself does not leave the screen.
                                    changePasswordBtn.performClick();
                                    dialog.dismiss();
                                }
                            });

                    builder.setNeutralButton(R.string.account_nochange_popup_2,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Discards the typed values and goes back without saving.
                                    activity.backFragment();
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // With nothing typed to keep, goes back directly.
                    activity.backFragment();
                }
            }
        });
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both errors are hidden first so that only the result of this attempt stays
                // visible.
                currentPasswordError.setVisibility(View.GONE);
                newPasswordError.setVisibility(View.GONE);
                String oldPass = MTUtils.getSharedPreferenceValue(activity, "landato_password");
                // The current entry must be non-empty, at least six characters and identical to
                // the stored value. Any failure shows only the current-password error, and the new
                // password is not examined.
                if (currentPassword.getText().toString() != null && !"".equals(currentPassword.getText().toString()) && currentPassword.getText().toString().length() >= 6 &&
                        oldPass.equals(currentPassword.getText().toString())) {
                    // A new password equal to the stored one is rejected with its own message
                    // before the length check runs.
                    if (newPassword.getText().toString() != null && !"".equals(newPassword.getText().toString()) && oldPass.equals(newPassword.getText().toString())) {
                        newPasswordError.setText(R.string.account_password_err_2);
                        newPasswordError.setVisibility(View.VISIBLE);
                    } else {
                        // Example: stored "secret1", current "secret1", new "abc12" (five
                        // characters) reaches here and shows the length error.
                        if (newPassword.getText().toString().length() < 6) {
                            newPasswordError.setText(R.string.account_password_err_);
                            newPasswordError.setVisibility(View.VISIBLE);
                        } else {
                            // A new MTUser is filled field by field from activity.mtUser, so the
                            // activity's own user object is not modified here and only the
                            // password differs. A field added to MTUser but not copied here keeps
                            // its default value in the copy.
                            MTUser user = new MTUser();
                            user.setAddress(activity.mtUser.getAddress());
                            user.setIdUser(activity.mtUser.getIdUser());
                            user.setAccessTokenByOther(activity.mtUser.getAccessTokenByOther());
                            user.setBirthday(activity.mtUser.getBirthday());
                            user.setAthleteActivityLevel(activity.mtUser.getAthleteActivityLevel());
                            user.setFamilys(activity.mtUser.getFamilys());
                            user.setGender(activity.mtUser.getGender());
                            user.setGoalKcal(activity.mtUser.getGoalKcal());
                            user.setGoalStep(activity.mtUser.getGoalStep());
                            user.setGoalWeight(activity.mtUser.getGoalWeight());
                            user.setInscriptionDate(activity.mtUser.getInscriptionDate());
                            user.setLastname(activity.mtUser.getLastname());
                            user.setMail(activity.mtUser.getMail());
                            user.setOldUser(activity.mtUser.isOldUser());
                            user.setFirstname(activity.mtUser.getFirstname());
                            user.setOptin(activity.mtUser.isOptin());
                            user.setParentMail(activity.mtUser.getParentMail());
                            user.setParentPassword(activity.mtUser.getParentPassword());
                            user.setPicture(activity.mtUser.getPicture());
                            user.setPremium(activity.mtUser.isPremium());
                            user.setSelector(activity.mtUser.isSelector());
                            user.setSize(activity.mtUser.getSize());
                            user.setToken(activity.mtUser.getToken());
                            user.setWaist(activity.mtUser.getWaist());
                            user.setWeight(activity.mtUser.getWeight());
                            user.setPassword(newPassword.getText().toString());
                            activity.upDateUser(user, true, null);
                        }
                    }
                } else {
                    currentPasswordError.setText(R.string.account_password_err_1);
                    currentPasswordError.setVisibility(View.VISIBLE);
                }
                // Runs for every outcome, success or error.
                MTUtils.hideKeyboard(activity, currentPassword);
            }
        });
    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        currentPassword = (EditText) mRootView.findViewById(R.id.current_password);
        currentPasswordError = (TextView) mRootView.findViewById(R.id.current_password_error);
        newPassword = (EditText) mRootView.findViewById(R.id.new_password);
        newPasswordError = (TextView) mRootView.findViewById(R.id.new_password_error);
        changePasswordBtn = (TextView) mRootView.findViewById(R.id.change_password_btn);
    }

    @Override
    public void onResume() {
        // whiteTheme(true) is applied before the superclass resume on each return to this screen.
        // It needs activity, which initAllMembersView sets.
        activity.whiteTheme(true);
        super.onResume();
    }
}
