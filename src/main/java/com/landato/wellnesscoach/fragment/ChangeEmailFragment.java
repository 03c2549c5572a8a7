/*
 * Screen where the signed-in user replaces their account email address. The submit button starts
 * dimmed and disabled, and a text watcher turns it on only while the field holds an address that
 * MTUtils.isValidEmailAddress accepts. Submitting posts the session token and the new address to
 * the update-email endpoint. A "SUCCESS" reply updates the in-memory user, the local database and
 * the account-information screen, then pops this fragment. The back arrow reads the button's
 * clickable state to decide whether to ask before leaving, so the watcher's enable/disable logic
 * also drives the back behaviour.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTBaseResponse;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangeEmailFragment extends BaseFragment {


    View statusBarView;
    MainActivity activity;
    TextView userinfCommonTitle;
    EditText emailEdit;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    TextView changeEmailError;
    /**
     * Its clickable state records whether a valid address is currently typed; the back-arrow
     * handler reads it as that flag.
     */
    TextView changeEmailBtn;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_email;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        // Assigned after initEvent() has registered its listeners, which is fine because those
        // listeners read the field only when clicked.
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.account_email_change_title);
        // Starts disabled because the field is empty at this point, and the watcher below does not
        // run until the text changes.
        changeEmailBtn.setAlpha((float) 0.5);
        changeEmailBtn.setClickable(false);
        changeEmailBtn.setEnabled(false);

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void afterTextChanged(Editable editable) {
                // Enables the button only for non-empty text that passes the address validator;
                // empty or invalid text dims it to half opacity and disables it again.
                if(editable.toString() != null && !"".equals(editable.toString())) {
                    if(MTUtils.isValidEmailAddress(emailEdit.getText().toString())) {
                        changeEmailBtn.setAlpha(1);
                        changeEmailBtn.setClickable(true);
                        changeEmailBtn.setEnabled(true);
                    } else {
                        changeEmailBtn.setAlpha((float) 0.5);
                        changeEmailBtn.setClickable(false);
                        changeEmailBtn.setEnabled(false);

                    }
                } else {
                    changeEmailBtn.setAlpha((float) 0.5);
                    changeEmailBtn.setClickable(false);
                    changeEmailBtn.setEnabled(false);

                }
            }
        });
    }

    private void initEvent() {

        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTUtils.hideKeyboard(activity, emailEdit);
                // A clickable button means a valid, unsent address is in the field, so the user is
                // asked what to do instead of leaving at once.
                if( changeEmailBtn.isClickable() ) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage(R.string.account_nochange_popup_1);
                    // This choice submits through performClick(), so the same handler as a direct
                    // tap runs, including its own return to the previous screen on success.
                    alertDialog.setNegativeButton(R.string.account_nochange_popup_3,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    changeEmailBtn.performClick();
                                    dialog.dismiss();

                                }
                            });
                    // This choice discards the typed address and leaves without sending anything.
                    alertDialog.setNeutralButton(R.string.account_nochange_popup_2,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.backFragment();
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.create().show();
                } else {
                    activity.backFragment();

                }
            }
        });

        changeEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Kept as a guard even though the button is only enabled for non-empty, valid
                // text.
                if (!TextUtils.isEmpty(emailEdit.getText().toString())) {

                    changeEmailError.setVisibility(View.INVISIBLE);
                    MTUtils.hideKeyboard(activity, emailEdit);
                    // The progress indicator shown here is hidden in both the success and the
                    // failure callbacks.
                    activity.showProgress();
                    Map<String, String> params = new HashMap<>();
                    params.put("token", activity.mtUser.getToken());
                    final String email = emailEdit.getText().toString();
                    params.put("email", email);

                    OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceUpdateEmail, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // Progress is hidden before parsing, so it is cleared whatever code
                            // the server returns.
                            Log.w("onSuccess: ", response);
                            activity.hideProgress();
                            Gson gson = new Gson();
                            MTBaseResponse result = gson.fromJson(response, MTBaseResponse.class);
                            if ("SUCCESS".equals(result.getCode())) {
                                // The address stored is the one sent in the request, not the
                                // field's text at response time.
                                activity.mtUser.setMail(email);
                                // The new address is written to the local user table and the
                                // account screen is refreshed before this fragment is popped, so
                                // the previous screen shows the new value.
                                MTUserDAO.updateEmailWithId(activity, activity.mtUser.getIdUser(), email);
                                activity.dashboardFragment.accountInfomationFragment.setUserEmail();
                                MTUtils.IsFrance(activity);
                                activity.backFragment();
                            } else {
                                // Only makes the fixed error label visible; the server's message
                                // text is checked for emptiness but not displayed, and the screen
                                // stays open.
                                if (!TextUtils.isEmpty(result.getMessage())) {
                                    changeEmailError.setVisibility(View.VISIBLE);
                                }

                            }
                        }


                        @Override
                        public void onFailure(Exception e) {
                            // On a network failure the progress is hidden and no error is shown;
                            // the typed address stays in the field.
                            activity.hideProgress();
                        }
                    }, params);

                }
            }
        });
    }

    private void initView() {

        // Every view is looked up from mRootView here, which is why initView() must run before
        // initEvent() and the text watcher that use these fields.
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        emailEdit = (EditText) mRootView.findViewById(R.id.email_edit);
        changeEmailError = (TextView) mRootView.findViewById(R.id.change_email_error);
        changeEmailBtn = (TextView) mRootView.findViewById(R.id.change_email_btn);
    }

}
