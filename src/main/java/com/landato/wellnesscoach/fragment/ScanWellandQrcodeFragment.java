/*
 * Scans QR codes continuously and turns a matching code into a scale device, then opens the
 * device-detected screen for it. Decoding runs from the callback registered in initAllMembersView.
 * A text that contains both ':' and '/' pauses the camera, and addWelland then parses it. A valid
 * code sets the scale id and guest flag on MainActivity and hands an LsDeviceInfo to
 * DeviceDetectedFragment. Any other code resumes scanning. The camera is paused and resumed from
 * onResume, onPause and onHiddenChanged, so it runs only while this screen is visible.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvilio.icdevicemanager.model.device.ICDevice;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.PermissionUtils;

import java.util.List;
import java.util.Objects;

public class ScanWellandQrcodeFragment extends BaseFragment {


    LinearLayout scanFoodLayout;
    ImageView scanFoodBack;
    TextView scanTitle;

    DecoratedBarcodeView scanFoodCamer;


    /**
     * Cast from getActivity() in initAllMembersView; onResume and addWelland depend on it being
     * set there first.
     */
    MainActivity activity;
    /**
     * False until the first onResume issues the camera permission request; afterwards onResume
     * resumes the camera directly.
     */
    boolean onceOPen;
    /**
     * True when the scanned protocol part contains "Old", false for any other non-empty protocol
     * part.
     */
    boolean isFourPole =false;


    @Override
    public int getContentViewId() {
        return R.layout.fragment_scan_food;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        scanFoodCamer.decodeContinuous(new BarcodeCallback() {


            @Override
            public void barcodeResult(final BarcodeResult result) {


                // Texts without both ':' and '/' are ignored, and continuous decoding keeps
                // running for the next frame.
                if (result.getText() != null && result.getText().contains(":") && result.getText().contains("/")) {

                    // Pausing first stops further callbacks, so the same code is not parsed twice.
                    // addWelland is posted to the view's queue rather than called from inside the
                    // decode callback.
                    scanFoodCamer.pause();
                    scanFoodCamer.post(new Runnable() {
                        @Override
                        public void run() {

                            addWelland(result.getText());
                        }
                    });
                }

                ;
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });

        // Clears the scanner's status text under the viewfinder.
        scanFoodCamer.setStatusText(null);
    }

    private void addWelland(String barcode) {

        Log.w("addWelland: ",barcode );


        if (!TextUtils.isEmpty(barcode)) {
            LsDeviceInfo scannedDevice = new LsDeviceInfo();

            // Expected format: device name / protocol / MAC address
            String[] str = barcode.split("/");


            // Exactly three slash-separated parts are required. For example "Scale/Old/A:B" splits
            // into name "Scale", protocol "Old" and MAC "A:B", while "a/b:c" gives only two parts
            // and falls through to resume the camera that was paused before posting.
            if (str.length == 3) {

                activity.setBlueScaleId(3);
                activity.setGuest(true);

                ICDevice device = new ICDevice();
                device.setMacAddr(str[2]);

                scannedDevice.setDeviceName(str[0]);
                scannedDevice.setDeviceType("02");
                scannedDevice.setMacAddress(str[2]);

                // An empty protocol part leaves the protocol type unset and isFourPole unchanged.
                // A part such as "NewOld" still matches "Old" because contains is used.
                if (!TextUtils.isEmpty(str[1])){
                    if (str[1].contains("Old")){
                        scannedDevice.setProtocolType("LandatoOld");
                        isFourPole=true;

                    }else {
                        scannedDevice.setProtocolType("LandatoNew");
                        isFourPole=false;
                    }
                }

                DeviceDetectedFragment detectedFragment = new DeviceDetectedFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("From", 0);
                bundle.putParcelable("LsDeviceInfo",scannedDevice);
                detectedFragment.setArguments(bundle);
                activity.goFragment(detectedFragment);
                // Hiding rather than removing keeps this fragment alive. onHiddenChanged(true)
                // then pauses the camera, and showing it again resumes scanning.
                activity.HideFragment(ScanWellandQrcodeFragment.this);
            } else {
                CamerResume();
            }

        }
    }


    private void initEvent() {
        scanFoodBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

    }

    private void initView() {
        scanFoodLayout = (LinearLayout) mRootView.findViewById(R.id.scan_food_layout);
        scanFoodBack = (ImageView) mRootView.findViewById(R.id.scan_food_back);

        scanTitle = mRootView.findViewById(R.id.scan_title);
        scanTitle.setText(R.string.pairing_weight_BT1_start_title);

        scanFoodCamer = (DecoratedBarcodeView) mRootView.findViewById(R.id.scan_food_camer);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
        // On the first resume, camera permission is requested with code CAMERAQUEST, and the camera
        // starts only once it is granted. Every later resume restarts the camera directly.
        if (!onceOPen) {

            Log.w("onResume: ","11111");

            PermissionUtils.checkAndRequestPermission(Objects.requireNonNull(activity), Manifest.permission.CAMERA, activity.CAMERAQUEST, new PermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    scanFoodCamer.resume();

                }
            });
            // The flag flips as soon as the request is made, whatever the user answers.
            onceOPen = !onceOPen;

        }else {
            CamerResume();

        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        Log.w("onHiddenChanged: ",hidden + "");
       // Pairs with HideFragment, so the camera only decodes while the fragment is shown.
       if (hidden){
           scanFoodCamer.pause();
       }else {
           CamerResume();
       }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        scanFoodCamer.pause();
    }

    /**
     * The null check makes this a no-op if called before initView has bound the scanner view.
     */
    public void CamerResume(){
        if (scanFoodCamer != null){
            scanFoodCamer.resume();
        }
    }
}
