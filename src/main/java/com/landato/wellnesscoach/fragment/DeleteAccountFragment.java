/*
 * Shows the account-deletion explanation screen and deletes the account on the server after a
 * confirmation dialog. initAllMembersView binds the views, attaches the click handlers, then fills
 * the texts. The back arrow, the cancel link and the dialog's cancel button all return through the
 * host activity's backFragment. Confirming calls DeleteAccount, which posts the stored token. On
 * success it removes the local user row, clears the fragment back stack and opens the welcome
 * screen.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTUserDAO;

import java.util.HashMap;
import java.util.Map;

public class DeleteAccountFragment extends BaseFragment {

    MainActivity activity;
    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack, userinfCommonDelete;
    TextView deleteAccountTitle, deleteAccountContent, deleteAccountCancel, deleteAccountBtn;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_delete_account;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run first because the listeners attach to the fields it fills; activity is
        // assigned afterwards, which works because the handlers read it only when clicked.
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);

        String text = getString(R.string.account_delete_text);
        // Splits after the first period: "Delete your account. All data is lost." gives the title
        // "Delete your account." and the content " All data is lost.", with the leading space
        // kept. With no period dotIndex is -1, so the title is empty and the content holds the
        // whole text.
        int dotIndex = text.indexOf(".");
        deleteAccountTitle.setText(text.substring(0, dotIndex + 1));
        deleteAccountContent.setText(text.substring(dotIndex + 1));
        userinfCommonTitle.setText(R.string.account_delete_title);
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        deleteAccountCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        deleteAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.account_delete_popup);
                // Deletion sits on the negative button and going back on the neutral one; the
                // request runs asynchronously, so the dialog closes right after it starts.
                builder.setNegativeButton(R.string.account_delete_popup_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteAccount();
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(R.string.account_delete_popup_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.backFragment();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = mRootView.findViewById(R.id.userinf_common_delete);

        deleteAccountTitle = mRootView.findViewById(R.id.delete_account_title);
        deleteAccountContent = mRootView.findViewById(R.id.delete_account_content);
        deleteAccountCancel = mRootView.findViewById(R.id.delete_account_cancel);
        deleteAccountBtn = mRootView.findViewById(R.id.delete_account_btn);
    }

    private void DeleteAccount() {
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", activity.mtUser.getToken());

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteAccount, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                // A failed request only hides the progress indicator; the account and the local
                // data stay as they were.
                activity.hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                // The local row is removed only after the server replies, and the reply body is
                // just logged.
                MTUserDAO.deleteUserWithId(activity, activity.mtUser.getIdUser());
                // A null name with the inclusive flag 0x1 pops every back-stack entry, so the
                // welcome screen has nothing behind it.
                getFragmentManager().popBackStackImmediate(null, 0x1);
                activity.hideProgress();
                activity.goFragment(new WelcomeFragment());
                Log.w("onSuccess: ", response);
            }
        }, params);
    }

}
