/*
 * Lets the user edit their first name and save it onto the user object held by MainActivity. Setup
 * binds the views and wires the back and save handlers. It then attaches a text watcher that
 * enables the save button only for a non-empty, letters-only name that differs from the stored
 * one. The save button's clickable state doubles as the "unsaved valid change" flag that the back
 * handler checks before asking whether to discard.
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

public class ChangeUserNameFragment extends BaseFragment {

    MainActivity activity;

    ImageView commonBack;
    EditText changeNameEdit;
    TextView nameError,changeNameBtn;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_name;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        // Assigned after initEvent. This works because the listeners registered there read the
        // field only when clicked, never during setup.
        activity = (MainActivity) getActivity();

        setStatusBarHeight(false);

        // Save starts disabled. The watcher below re-evaluates it on every edit, including the
        // setText at the end of this method.
        changeNameBtn.setAlpha(0.5f);
        changeNameBtn.setClickable(false);
        changeNameBtn.setEnabled(false);
        changeNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Four outcomes. Empty text, or text equal to the stored first name, disables save
                // with no error. Text failing MTUtils.containsOnlyLetters disables save and shows
                // the error. Anything else enables save. The equality test is case-sensitive, so a
                // stored "Anna" with typed "anna" enables save.
                if (editable.toString() != null && !"".equals(editable.toString())) {
                    if (editable.toString().equals(activity.mtUser.getFirstname())) {
                        changeNameBtn.setAlpha(0.5f);
                        changeNameBtn.setClickable(false);
                        changeNameBtn.setEnabled(false);
                        nameError.setVisibility(View.GONE);
                    } else if (!MTUtils.containsOnlyLetters(editable.toString())) {
                        changeNameBtn.setAlpha(0.5f);
                        changeNameBtn.setClickable(false);
                        changeNameBtn.setEnabled(false);
                        nameError.setVisibility(View.VISIBLE);
                    } else {
                        changeNameBtn.setAlpha(1.0f);
                        changeNameBtn.setClickable(true);
                        changeNameBtn.setEnabled(true);
                        nameError.setVisibility(View.GONE);
                    }
                } else {
                    changeNameBtn.setAlpha(0.5f);
                    changeNameBtn.setClickable(false);
                    changeNameBtn.setEnabled(false);
                    nameError.setVisibility(View.GONE);
                }
            }
        });
        // Prefilled after the watcher is attached so the watcher runs on this text. Because it
        // equals the stored name, save stays disabled. With a null first name the field stays
        // empty and save stays disabled.
        if (activity.mtUser.getFirstname()!=null){
            changeNameEdit.setText(activity.mtUser.getFirstname());
        }


    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MTUtils.hideKeyboard(activity,changeNameEdit);
                // Save is clickable only after the watcher accepted a changed, valid name, so an
                // unsaved edit brings up a confirm dialog. Its negative button saves through
                // performClick; its neutral button leaves without saving. Otherwise navigation
                // goes back directly.
                if (changeNameBtn.isClickable()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.account_nochange_popup_1);
                    builder.setNegativeButton(R.string.account_nochange_popup_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeNameBtn.performClick();
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.account_nochange_popup_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.backFragment();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else {
                    activity.backFragment();
                }
            }
        });

        changeNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MTUtils.hideKeyboard(activity,changeNameEdit);
                if (activity.mtUser != null) {
                    MTUser user = activity.mtUser;
                    // Writes into the activity's own user instance, the same reference held in
                    // mtUser, then passes it to upDateUser.
                    user.setFirstname(changeNameEdit.getText().toString());
                    activity.upDateUser(user, true, null);
                }
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        changeNameEdit = (EditText) mRootView.findViewById(R.id.change_name_edit);
        nameError = (TextView) mRootView.findViewById(R.id.change_name_error);
        changeNameBtn = (TextView) mRootView.findViewById(R.id.change_name_btn);

    }

    /**
     * Reapplies the activity's white theme every time this screen returns to the foreground,
     * before the superclass resume runs.
     */
    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }
}
