/*
 * Introduces temperature measurement in the add-data bottom dialog with a formatted description
 * that embeds an icon. It then moves on to AddTemperatureValueFragment once Bluetooth is on. Both
 * buttons share that Bluetooth check, and when Bluetooth is off the system enable prompt appears
 * instead. The ignore button first records a preference flag.
 */
package com.landato.wellnesscoach.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;

public class AddTempertureGuideFragment extends BaseFragment {
    //初始化控件
    TextView temperatureGuideContent;
    TextView temperatureGuideNext;
    TextView welcomeLoginIgnore;

    MainActivity activity;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_add_temperature_guide;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();

        //初始化数据
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment)getParentFragment();
        //图片加上温度头标的Spanned
        String temperatureContentSpanned = "<span style='color:#EE30A7;font-size:14xp'>" + getString(R.string.add_selection_temperature_description).replace("(icon)", "<img src='" + R.drawable.tempcontent + "'/>");
        // The "(icon)" placeholder becomes an img tag whose src is the drawable resource id as a
        // decimal string. Newlines become <br> because HTML collapses them.
        temperatureContentSpanned = temperatureContentSpanned.replace("\n", "<br>");
        // Html.fromHtml passes each img src to the image getter, which turns it back into a
        // drawable.
        temperatureGuideContent.setText(Html.fromHtml(temperatureContentSpanned, getImageGetter(), null));
    }

    private void initEvent() {
        //下一步点击事件
        temperatureGuideNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks Bluetooth through the activity's lsBleManager, because the value fragment
                // starts scanning as soon as it is set up.
                if (activity.lsBleManager.isOpenBluetooth()){
                    bottomAddDataDialogFragment.showFragmemt(new AddTemperatureValueFragment());
                }else {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Started from this fragment, so the result for request code 0 is delivered to
                    // this fragment.
                    AddTempertureGuideFragment.this.startActivityForResult(enabler, 0);
                }
            }
        });

        //忽略点击事件
        welcomeLoginIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores true under "Temperture_guide" before running the same Bluetooth check as
                // the next button.
                MTUtils.setSharedPreferenceValue(activity, "Temperture_guide", true);
                if (activity.lsBleManager.isOpenBluetooth()){
                    bottomAddDataDialogFragment.showFragmemt(new AddTemperatureValueFragment());
                }else {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    AddTempertureGuideFragment.this.startActivityForResult(enabler, 0);
                }
            }
        });
    }

    private void initView() {
        temperatureGuideContent = (TextView) mRootView.findViewById(R.id.temperature_guide_content);
        temperatureGuideNext = (TextView) mRootView.findViewById(R.id.temperature_guide_next);
        welcomeLoginIgnore = (TextView) mRootView.findViewById(R.id.welcome_login_ignore);
    }

    private Html.ImageGetter getImageGetter(){
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // The source must be a numeric resource id as written by the img tag above; any
                // other text throws NumberFormatException.
                int id = Integer.parseInt(source);
                drawable = getResources().getDrawable(id);
                // Draws the icon as an 18dp square, converted to pixels for the screen density.
                drawable.setBounds(0, 0, DisplayUtil.dip2px(activity, 18), DisplayUtil.dip2px(activity, 18));
                return drawable;
            }
        };
    }
}
