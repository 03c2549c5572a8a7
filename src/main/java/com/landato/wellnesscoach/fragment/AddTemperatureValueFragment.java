/*
 * Shows a body-temperature reading from a Bluetooth thermometer inside the add-data bottom dialog
 * and hands it back to that dialog. Setup starts a BLE scan whose listener connects to the first
 * device named CARETALK and then stops scanning. setTemperatureValue later receives readings,
 * shows them rounded in the user's unit and colours a marker by range. Confirm stores the raw
 * reading with the current time on the parent dialog, disconnects and switches to
 * AddTemperatureFragment. The deviceConnecting and scanStoppedOnStop flags are shared by the
 * listener and the start and stop callbacks, and they decide whether scanning resumes when the
 * fragment becomes visible again.
 */
package com.landato.wellnesscoach.fragment;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.bluetooth.ThermometerBleScanListener;
import com.landato.wellnesscoach.bluetooth.ThermometerHelper;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.utils.MTUnitUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AddTemperatureValueFragment extends BaseFragment {

    //初始化控件
    FrameLayout temperatureValueFramelayout;
    View temperatureValuePoint;
    TextView temperatureValue;
    TextView temperatureUnit;
    TextView temperatureError;
    TextView temperatureValueConfirm;
    TextView temperatureValueCancel;

    MainActivity activity;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;

    /**
     * Unconverted value parsed from the latest reading; confirm saves this, not the rounded,
     * unit-converted text on screen.
     */
    double tValue;

    private ThermometerHelper thermometerHelper;

    /**
     * Set once a matching device is found, so later scan hits are ignored until the view is
     * initialised again.
     */
    private boolean deviceConnecting;
    /**
     * True when onStop halted a scan before any connection. It tells onStart to restart the scan
     * and makes the listener drop hits that arrive in between.
     */
    private boolean scanStoppedOnStop;

    private ThermometerBleScanListener thermometerBleScanListener = new ThermometerBleScanListener() {
        @Override
        public void onBleScanStart() {

        }

        @Override
        public void onBleScan(final BluetoothDevice bluetoothDevice) {
            // The hit handler hops to the UI thread before touching the flags and the helper, so
            // those are only changed on that thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //扫描到CARETALK体温计后连接并停止扫描
                    if (!deviceConnecting && !scanStoppedOnStop && bluetoothDevice != null && bluetoothDevice.getName() != null && bluetoothDevice.getName().equalsIgnoreCase("CARETALK")) {
                        // The name match ignores case and skips nameless devices. The flag is set
                        // before connecting so a second hit already queued on the UI thread cannot
                        // start another connection.
                        deviceConnecting = true;
                        thermometerHelper.connDevice(bluetoothDevice);
                        thermometerHelper.stopScan();
                    }
                }
            });
        }

        @Override
        public void onBleScanFinish() {

        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.fragment_temperature_value;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        // Prefers the helper the activity already holds and falls back to the shared instance.
        if (activity.thermometerHelper != null) {
            thermometerHelper = activity.thermometerHelper;
        } else {
            thermometerHelper = ThermometerHelper.getInstance();
        }
        // A view shown again from the back stack scans anew and may connect again.
        deviceConnecting = false;
        thermometerHelper.scanBleDevice(thermometerBleScanListener);
        // The parent must be a BottomAddDataDialogFragment, because it receives the confirmed
        // entity and swaps the shown fragment.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();
    }

    private void initEvent() {
        //体温值选项confirm确定按钮点击事件
        temperatureValueConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or "-" text means no reading has been shown, so a temperature of 0 is
                // saved instead of tValue.
                if (temperatureValue.getText().toString() == null || "".equals(temperatureValue.getText().toString()) || "-".equals(temperatureValue.getText().toString())) {
                    TemperatureEntity temperatureEntity = new TemperatureEntity();
                    Date date = new Date();
                    // The timestamp uses English month abbreviations whatever the device locale
                    // is, with a 24-hour clock.
                    temperatureEntity.setDate(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(date));
                    temperatureEntity.setTemperature(0);
                    bottomAddDataDialogFragment.setTemperature(temperatureEntity);
                    // The thermometer connection is released before leaving this view.
                    thermometerHelper.disconnect();
                    bottomAddDataDialogFragment.showFragmemt(new AddTemperatureFragment());
                } else {
                    TemperatureEntity temperatureEntity = new TemperatureEntity();
                    Date date = new Date();
                    temperatureEntity.setDate(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(date));
                    temperatureEntity.setTemperature(tValue);
                    bottomAddDataDialogFragment.setTemperature(temperatureEntity);
                    thermometerHelper.disconnect();
                    bottomAddDataDialogFragment.showFragmemt(new AddTemperatureFragment());
                }
            }
        });

        //体温值选项cancel取消按钮点击事件
        temperatureValueCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reuses the parent's back-button behaviour by posting a click on it, so
                // that click runs after the current one finishes.
                bottomAddDataDialogFragment.addDataBack.post(new Runnable() {
                    @Override
                    public void run() {
                        bottomAddDataDialogFragment.addDataBack.performClick();
                    }
                });
            }
        });
    }

    private void initView() {
        temperatureValueFramelayout = (FrameLayout) mRootView.findViewById(R.id.temperature_value_framelayout);
        temperatureValuePoint = mRootView.findViewById(R.id.temperature_value_point);
        temperatureValue = (TextView) mRootView.findViewById(R.id.temperature_value);
        temperatureUnit = (TextView) mRootView.findViewById(R.id.temperature_unit);
        temperatureError = (TextView) mRootView.findViewById(R.id.temperature_error);
        temperatureValueConfirm = (TextView) mRootView.findViewById(R.id.temperature_value_confirm);
        temperatureValueCancel = (TextView) mRootView.findViewById(R.id.temperature_value_cancel);
    }

    /**
     * Posts its work to the UI thread so it can be called from any thread. Only the first list
     * element is read, and it must parse as a double.
     */
    public void setTemperatureValue(final ArrayList<String> Result){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The displayed value is converted to the user's temperature unit and rounded
                // half-up to one decimal; for example, a conversion result of 37.25 shows as 37.3.
                temperatureValue.setText(""+ new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity)getActivity(), "Temperature", Double.parseDouble(Result.get(0)), false)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                temperatureValuePoint.setVisibility(View.VISIBLE);
                tValue = Double.parseDouble(Result.get(0));
                temperatureUnit.setVisibility(View.VISIBLE);
                // The unit label text is only set for positive readings; for zero or below it is
                // made visible but keeps its layout text.
                if (tValue > 0){
                    temperatureUnit.setText(MTUnitUtils.getUnitIndicativeWithName(activity, "Temperature", false));
                    temperatureUnit.setTextSize(20f);
                }
                temperatureError.setVisibility(View.VISIBLE);
                // The range check uses the raw value, with 34 included and 38 excluded. So 37.9
                // turns green with the first message, while 38.0 or 33.9 turn red with the third
                // message.
                if (tValue >= 34 && tValue < 38){
                    temperatureError.setText(R.string.add_temperature_take_target_1);
                    ((GradientDrawable)temperatureValuePoint.getBackground()).setColor(getResources().getColor(R.color.colorGreen));
                }else {
                    temperatureError.setText(R.string.add_temperature_take_target_3);
                    ((GradientDrawable)temperatureValuePoint.getBackground()).setColor(getResources().getColor(R.color.app_theme_red));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the scan only when onStop halted one, so a connection made earlier is not
        // followed by a fresh scan.
        if (scanStoppedOnStop) {
            scanStoppedOnStop = false;
            thermometerHelper.scanBleDevice(thermometerBleScanListener);
        }
    }

    @Override
    public void onStop() {
        // A scan is only stopped here when no device was picked, because the listener already
        // stopped it once connecting began.
        if (!deviceConnecting) {
            thermometerHelper.stopScan();
            scanStoppedOnStop = true;
        }
        // Disconnects every time the fragment stops, whether or not a device was connected.
        thermometerHelper.disconnect();
        super.onStop();
    }
}
