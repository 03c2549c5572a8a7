/*
 * Menu of the add-data bottom sheet, where each row's click asks the parent
 * BottomAddDataDialogFragment to show a child fragment or a popup. Rows that start a temperature
 * entry first reset the parent's temperature state. The device-temperature row asks for Bluetooth
 * permissions on Android 12 and later, then checks a guide preference and whether Bluetooth is on
 * before showing the measuring screen. The barcode row leaves the sheet and navigates through
 * MainActivity.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;

public class AddDataMainFragment extends BaseFragment {
    LinearLayout addDataNutritionLayout;
    LinearLayout addDataTemperatureLayout;
    LinearLayout addDataBarcodeLayout;
    LinearLayout srearchFoodLayout;
    LinearLayout recentlyFoodLayout;
    LinearLayout addDataWeightLayout;
    LinearLayout addDataBloodLayout;
    LinearLayout addTemperatureLayout;
    LinearLayout addActivityLayout;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_add_data_main;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // The listeners read activity and bottomAddDataDialogFragment only when clicked, so
        // assigning those fields after initEvent is fine; initView must still come before
        // initEvent.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        // Assumes the parent is BottomAddDataDialogFragment; any other host fails this cast.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment)getParentFragment();
        // Each time the menu shows, it resets the parent's title and hides the header image, which
        // the temperature row may have made visible.
        bottomAddDataDialogFragment.setMainTtitle();
        bottomAddDataDialogFragment.addDataImg.setVisibility(View.GONE);
    }

    private void initEvent() {
        addDataNutritionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomAddDataDialogFragment.showFragmemt(new AddFoodDataFragemt());
            }
        });
        addDataTemperatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the temperature type and value so the next screen starts a new entry.
                bottomAddDataDialogFragment.setAddTemperatureType(0);
                bottomAddDataDialogFragment.setTemperature(null);

                // From Android 12 (API 31), BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime
                // permissions, so the flow continues inside onHasPermission; older versions run
                // the same flow directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN}, MainActivity.BLUETOOTH_CONNECT, new PermissionUtils.PermissionRequestSuccessCallBack() {
                        @Override
                        public void onHasPermission() {
                            // Once "Temperture_guide" is true the guide is skipped; if Bluetooth
                            // is off, the system enable dialog is launched with request code 0
                            // instead of the value screen.
                            if (MTUtils.getSharedPreferenceValueBoolean(activity, "Temperture_guide")){
                                if (activity.lsBleManager.isOpenBluetooth()==true){
                                    bottomAddDataDialogFragment.showFragmemt(new AddTemperatureValueFragment());
                                }else {
                                    Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(turnOn, 0);
                                }

                            }else {
                                bottomAddDataDialogFragment.showFragmemt(new AddTempertureGuideFragment());
                            }
                        }
                    });
                } else {
                    // Same decision as the branch above, without the permission request.
                    if (MTUtils.getSharedPreferenceValueBoolean(activity, "Temperture_guide")){
                        if (activity.lsBleManager.isOpenBluetooth()==true){
                            bottomAddDataDialogFragment.showFragmemt(new AddTemperatureValueFragment());
                        }else {
                            Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(turnOn, 0);
                        }

                    }else {
                        bottomAddDataDialogFragment.showFragmemt(new AddTempertureGuideFragment());
                    }
                }
            }
        });
        addDataBarcodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed only if it is showing; then MainActivity opens the
                // scanner and hides the parent fragment.
                if (bottomAddDataDialogFragment.isVisible()) {
                    bottomAddDataDialogFragment.dismiss();
                }
                activity.goFragment(new ScanFoodFragment());
                activity.HideFragment(getParentFragment());
            }
        });
        srearchFoodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the parent's record means AddBloodDataTimeFragment, which reads the
                // same getMtTension(), starts from the current time instead of a stored date.
                bottomAddDataDialogFragment.setMtTension(null);
                bottomAddDataDialogFragment.showSearchFoodLayout();
            }
        });
        recentlyFoodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomAddDataDialogFragment.setMtTension(null);
                bottomAddDataDialogFragment.showFoodRecentlyPopupWindow();
            }
        });

        addDataWeightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomAddDataDialogFragment.showFragmemt(new AddWeightDataFragemt());
            }
        });
        addDataBloodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomAddDataDialogFragment.showFragmemt(new AddBloodDataFragemt());
            }
        });
        addTemperatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header image follows the "TempreatureImg" preference, and this path opens
                // AddTemperatureFragment without any permission or Bluetooth check.
                bottomAddDataDialogFragment.setAddTemperatureType(0);
                if(MTUtils.getSharedPreferenceValueBoolean(activity,"TempreatureImg")){
                    bottomAddDataDialogFragment.showDataImg(View.VISIBLE);
                }else{
                    bottomAddDataDialogFragment.showDataImg(View.GONE);
                }
                bottomAddDataDialogFragment.setTemperature(null);


                bottomAddDataDialogFragment.showFragmemt(new AddTemperatureFragment());
            }
        });
        addActivityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomAddDataDialogFragment.showFragmemt(new AddSportFragment());
            }
        });

    }

    /**
     * Binds every row view; initAllMembersView calls this before initEvent attaches the listeners.
     */
    private void initView() {
        addDataNutritionLayout = mRootView.findViewById(R.id.add_data_nutrition_layout);
        addDataTemperatureLayout = mRootView.findViewById(R.id.add_data_temperature_layout);
        addDataBarcodeLayout = mRootView.findViewById(R.id.add_data_barcode_layout);
        srearchFoodLayout = mRootView.findViewById(R.id.srearch_food_layout);
        recentlyFoodLayout = mRootView.findViewById(R.id.recently_food_layout);
        addDataWeightLayout = mRootView.findViewById(R.id.add_data_weight_layout);
        addDataBloodLayout = mRootView.findViewById(R.id.add_data_Blood_layout);
        addTemperatureLayout = mRootView.findViewById(R.id.add_temperature_layout);
        addActivityLayout = mRootView.findViewById(R.id.add_activity_layout);
    }

}
