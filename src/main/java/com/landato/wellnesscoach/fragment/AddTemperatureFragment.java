/*
 * Hosts a two-tab pager holding the temperature data page and the medicine page inside the parent
 * BottomAddDataDialogFragment, and shows or hides the parent's addDataImg per tab.
 * initAllMembersView creates empty lists and the data fragment. onStart fills the pager only while
 * the list is empty, opens the tab given by the parent's getAddTemperatureType, and registers the
 * tab listener.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddTemperatureFragment extends BaseFragment {

    ViewPager addDataContent;

    TabLayout addDataTablayout;

    /**
     * Kept in a field so the tab listener can check its layouts' visibility.
     */
    AddTemperatureDataFragment addTemperatureDataFragment;

    List<Fragment> temperaturefragments;

    List<String> list_Title;

    BottomAddDataDialogFragment bottomAddDataDialogFragment;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_add_temperature;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        temperaturefragments = new ArrayList<>();
        list_Title = new ArrayList<>();
        // The data fragment survives view re-creation, but the lists are rebuilt here, so onStart
        // sets the pager up again for each new view.
        if (addTemperatureDataFragment == null) {
            addTemperatureDataFragment = new AddTemperatureDataFragment();
        }
    }

    private void initView() {
        addDataTablayout = (TabLayout) mRootView.findViewById(R.id.add_data_tablayout);
        addDataContent = (ViewPager) mRootView.findViewById(R.id.add_data_content);

    }

    @Override
    public void onStart() {
        if (!temperaturefragments.isEmpty()) {
            // Pages, titles and the tab listener are set up once per view.
            super.onStart();
            return;
        }

        AddTemperatureMedecineFragment temperatureMedecineFragment = new AddTemperatureMedecineFragment();
        temperaturefragments.add(addTemperatureDataFragment);
        temperaturefragments.add(temperatureMedecineFragment);

        list_Title.add(getString(R.string.add_temperature_temperature));
        list_Title.add(getString(R.string.add_temperature_medicine));

        addDataContent.setAdapter(new MyPagerAdapter(getChildFragmentManager(), getActivity(), temperaturefragments, list_Title));
        // The limit equals the page count (2), keeping both pages alive while switching.
        addDataContent.setOffscreenPageLimit(temperaturefragments.size());

        addDataTablayout.setupWithViewPager(addDataContent);

        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();

        // Position 0 is the data page and 1 the medicine page, following the order added above.
        addDataContent.setCurrentItem(bottomAddDataDialogFragment.getAddTemperatureType());


        addDataTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // On the data tab the image appears only when that page is resumed and both its
                // family and add layouts are hidden. The change is posted to the image's queue, so
                // it runs after this callback returns.
                if (tab.getPosition() == 0) {
                    if(addTemperatureDataFragment != null && addTemperatureDataFragment.isResumed()
                            && addTemperatureDataFragment.addTemperatureFamilyLayout.getVisibility() == View.GONE &&
                            addTemperatureDataFragment.addTemperatureLayout.getVisibility() == View.GONE) {
                        bottomAddDataDialogFragment.addDataImg.post(new Runnable() {
                            @Override
                            public void run() {
                                bottomAddDataDialogFragment.addDataImg.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {


                        // Any other tab hides the image.
                        bottomAddDataDialogFragment.addDataImg.post(new Runnable() {
                            @Override
                            public void run() {
                                bottomAddDataDialogFragment.addDataImg.setVisibility(View.GONE);
                            }
                        });

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Reached only on the first setup path, after the pager and listener are ready.
        super.onStart();

    }
}
