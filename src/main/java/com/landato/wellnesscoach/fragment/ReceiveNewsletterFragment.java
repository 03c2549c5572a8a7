/*
 * Shows a settings screen where the user turns the newsletter opt-in on or off and saves it. The
 * switch starts from the "showNewsletter" argument or from the opt-in stored on the activity's
 * user. The save button is greyed out and disabled until the switch differs from that stored
 * opt-in. Saving writes the switch state into the activity's user and hands it to upDateUser.
 * Leaving with an unsaved change opens a dialog that either saves or discards before going back.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;

public class ReceiveNewsletterFragment extends BaseFragment {

    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    SwitchCompat receiveNewsSwitch;
    TextView receiveNewsBtn;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_receive_newsletter;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // The views must be looked up before initEvent attaches listeners to them; activity is
        // assigned afterwards, which still works because the listeners only read it when clicked.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.account_newsletter_title);

        // These initial setChecked calls run before the change listener is attached, so they never
        // change the button's state themselves.
        if (getArguments() != null && getArguments().getBoolean("showNewsletter")){
            receiveNewsSwitch.setChecked(true);
            activity.setShowReceiveNewsLetter(true);
        }else {
            // Nothing has changed yet, so the save button starts greyed out and disabled.
            receiveNewsBtn.setAlpha(0.5f);
            receiveNewsBtn.setClickable(false);
            receiveNewsBtn.setEnabled(false);

            if (activity.mtUser != null){
                receiveNewsSwitch.setChecked(activity.mtUser.isOptin());
            }
        }
        receiveNewsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The button is enabled only while the switch differs from the stored opt-in. For
                // example, with a stored false, switching on enables it and switching off again
                // disables it; with no user, it always stays disabled.
                if (activity.mtUser == null || b == activity.mtUser.isOptin()){
                    receiveNewsBtn.setAlpha(0.5f);
                    receiveNewsBtn.setClickable(false);
                    receiveNewsBtn.setEnabled(false);
                }else {
                    receiveNewsBtn.setAlpha(1f);
                    receiveNewsBtn.setClickable(true);
                    receiveNewsBtn.setEnabled(true);
                }
            }
        });
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clickability serves as the unsaved-change flag that the switch listener
                // maintains.
                if (receiveNewsBtn.isClickable()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.account_nochange_popup_1);
                    // This choice saves by running the save button's own click handler.
                    builder.setNegativeButton(R.string.account_nochange_popup_3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            receiveNewsBtn.performClick();
                            dialog.dismiss();
                        }
                    });
                    // This choice leaves without saving.
                    builder.setNeutralButton(R.string.account_nochange_popup_2, new DialogInterface.OnClickListener() {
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
        receiveNewsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.mtUser != null) {
                    // The change is made on the activity's own user object, not on a copy.
                    MTUser mtUser = activity.mtUser;
                    mtUser.setOptin(receiveNewsSwitch.isChecked());
                    activity.upDateUser(mtUser, true, null);
                }
            }
        });

    }

    private void initView() {
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        receiveNewsSwitch = (SwitchCompat) mRootView.findViewById(R.id.receive_news_switch);
        receiveNewsBtn = (TextView) mRootView.findViewById(R.id.receive_news_btn);
    }

    @Override
    public void onResume() {
        // The theme is set on the activity each time this screen comes back to the front.
        activity.whiteTheme(true);
        super.onResume();
    }
}
