/*
 * Lets the user pick a health application to link. Tapping the Health Connect row opens
 * GoogleHealthFragment, and tapping the Samsung Health row opens SamsungHealthFragment. Each tap
 * hides this fragment through MainActivity instead of removing it. The back button returns through
 * backFragment.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class SelectApplicationFragment extends BaseFragment {


    LinearLayout healthConnectLayout,samsungHealthLayout;
    ImageView backImg;
    TextView tieleText;

    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_select_application;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run before initEvent, because the listeners use the views and the activity
        // reference that initView assigns.
        initView();
        initEvent();


    }


    private void initEvent() {



        healthConnectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              activity.goFragment(new GoogleHealthFragment());
              // Hiding instead of removing lets backFragment return to this screen with its state
              // intact.
              activity.HideFragment(SelectApplicationFragment.this);

            }
        });

        samsungHealthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               activity.goFragment(new SamsungHealthFragment());

               activity.HideFragment(SelectApplicationFragment.this);


            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });


    }

    private void initView() {

        // The activity is fetched here, before the layouts are bound, so it is ready by the time
        // any listener can fire.
        activity = (MainActivity) getActivity();



        healthConnectLayout = (LinearLayout)mRootView.findViewById(R.id.health_connect_layout);
        samsungHealthLayout = (LinearLayout)mRootView.findViewById(R.id.samsung_health_layout);

        backImg = (ImageView)mRootView.findViewById(R.id.userinf_common_back);
        tieleText = (TextView)mRootView.findViewById(R.id.userinf_common_title);


        tieleText.setText(R.string.applications);
    }






}
