/*
 * Scans a code with the camera and, on the first decoded text, passes it to activity.getDeviceInfo
 * and opens DeviceDetectedFragment with "From" set to 22 and the product name for the device kind.
 * The camera is paused in onPause and on a successful scan, and resumed in onResume. On the first
 * resume it resumes only after the CAMERA permission check succeeds. The help link opens
 * WebViewActivity with the help URL.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.utils.PermissionUtils;

import java.util.List;

public class SmartScanStep1Fragment extends BaseFragment {
    ImageView smartScanStep1Back;
    public DecoratedBarcodeView smartScanStep1Camer;
    TextView smartScanStep1Help;
    MainActivity activity;
    /**
     * False until the first onResume has made the camera permission request.
     */
    boolean onceOPen = false;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_smart_scan_step1;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        innitEvent();
        activity = (MainActivity) getActivity();
        // Decoding is continuous, so the callback can fire for each decoded frame until the camera
        // is paused.
        smartScanStep1Camer.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (result.getText() != null){
                    // Pauses first so that later frames do not start a second navigation.
                    smartScanStep1Camer.pause();
                    activity.getDeviceInfo(result.getText().toString());
                    DeviceDetectedFragment deviceDetectedFragment = new DeviceDetectedFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("From", 22);
                    if (activity.isACTIVITYSMART()){
                        bundle.putString("DeviceName",getString(R.string.pairing_activity_smart_start_product));
                    }else {
                        bundle.putString("DeviceName",getString(R.string.pairing_activity_partner_start_product));
                    }
                    deviceDetectedFragment.setArguments(bundle);
                    activity.goFragment(deviceDetectedFragment);
                    activity.HideFragment(SmartScanStep1Fragment.this);
                }
            }
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        // A null status text clears the prompt shown over the viewfinder.
        smartScanStep1Camer.setStatusText(null);
    }

    private void innitEvent() {
        smartScanStep1Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });
        smartScanStep1Help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("content", getString(R.string.url_help));
                startActivity(intent);
            }
        });
    }

    private void initView() {
        smartScanStep1Back = mRootView.findViewById(R.id.smart_scan_step1_back);
        smartScanStep1Camer = mRootView.findViewById(R.id.smart_scan_step1_camer);
        smartScanStep1Help = mRootView.findViewById(R.id.smart_scan_step1_help);
    }


    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
        // Only the first resume asks for CAMERA (request code CAMERAQUEST), and it starts the camera only
        // once that is granted. onceOPen flips whether or not permission is given, so later
        // resumes start the camera directly.
        if (!onceOPen){
            PermissionUtils.checkAndRequestPermission(activity, Manifest.permission.CAMERA, activity.CAMERAQUEST, new PermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    smartScanStep1Camer.resume();
                }
            });
            onceOPen = !onceOPen;
        }else{
            CamerResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the fragment is paused; onResume starts it again.
        smartScanStep1Camer.pause();
    }
    /**
     * The null check guards calls made before initView has looked up the view, since this method
     * is public.
     */
    public void CamerResume(){
        if (smartScanStep1Camer != null){
            smartScanStep1Camer.resume();
        }
    }
}
