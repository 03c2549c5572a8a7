/*
 * Lists the scale types the user can pair and records the chosen type as a scale id on
 * MainActivity before navigating. Xline uses id 1 and is allowed only for users aged 10 or more;
 * younger users get a dialog that offers to change their birth date. Others uses id 2 and opens
 * BlueScaleStep1Fragment. Welland and weigh both use id 3 and open WellandSelectorFragment. Every
 * navigation hides this fragment rather than removing it.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class SelectBlueScaleFragment extends BaseFragment {


    LinearLayout selectXline;
    LinearLayout selectOthers;
    LinearLayout selectWellend;
    LinearLayout selectWeigh;
    ImageView commonBack;
    TextView commonTitle;
    AlertDialog alertDialog;

    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_select_blue_scale;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        // Assigned after initEvent, which is fine because the listeners only read it when tapped.
        activity = (MainActivity) getActivity();

        commonTitle.setText(R.string.pairing_weight_type_BT_title);


    }


    private void initEvent() {

        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        selectXline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Age comes from the current user's birth date. An age of 9 shows the dialog,
                // while 10 or more sets id 1 and continues to step 1.
                if (activity.mtUser.getAgeByBirth() >= 10) {
                    activity.setBlueScaleId(1);
                    activity.goFragment(new BlueScaleStep1Fragment());
                    activity.HideFragment(SelectBlueScaleFragment.this);
                } else {
                    showLessDialog();
                }


            }
        });
        // Skips the age check and sets id 2 before opening the same step-1 screen as Xline.
        selectOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.setBlueScaleId(2);
                activity.goFragment(new BlueScaleStep1Fragment());
                activity.HideFragment(SelectBlueScaleFragment.this);

            }
        });
        selectWellend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                activity.setBlueScaleId(3);
                activity.goFragment(new WellandSelectorFragment());
                activity.HideFragment(SelectBlueScaleFragment.this);

            }
        });
        selectWeigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                activity.setBlueScaleId(3);
                activity.goFragment(new WellandSelectorFragment());
                activity.HideFragment(SelectBlueScaleFragment.this);

            }
        });
    }

    /**
     * Builds a dialog for users under 10. Confirm presets scale id 1, as the Xline path does, and
     * opens ChangeBirthDateFragment with FragmentFrom 211. Cancel only closes the dialog.
     */
    private void showLessDialog() {

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.less_10yearsold_dialog, null);

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(activity);

        TextView less_confirm, less_cancel;

        less_confirm = (TextView) dialogView.findViewById(R.id.less_confirm);
        less_cancel = (TextView) dialogView.findViewById(R.id.less_cancle);


        builder.setView(dialogView);

        less_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeBirthDateFragment changeBirthDateFragment = new ChangeBirthDateFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("FragmentFrom", 211);
                changeBirthDateFragment.setArguments(bundle);
                activity.setBlueScaleId(1);
                activity.goFragment(changeBirthDateFragment);
                activity.HideFragment(SelectBlueScaleFragment.this);
                // Dismisses the cached dialog so it is not left on screen over the birth-date
                // screen.
                alertDialog.dismiss();

            }
        });

        less_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });


        // The dialog is created on the first call only; later calls show that same instance.
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
        // Not cancelable, so the back key and outside taps do not close it; only the two buttons
        // do.
        alertDialog.setCancelable(false);

    }


    private void initView() {

        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);

        selectXline = (LinearLayout) mRootView.findViewById(R.id.select_xline);
        selectOthers = (LinearLayout) mRootView.findViewById(R.id.select_others);
        selectWellend = (LinearLayout) mRootView.findViewById(R.id.select_welland);
        selectWeigh = (LinearLayout) mRootView.findViewById(R.id.select_weigh);

    }

    @Override
    public void onResume() {
        // Applies the white theme on every return to this screen, before the base class resumes.
        activity.whiteTheme(true);
        super.onResume();
    }
}
