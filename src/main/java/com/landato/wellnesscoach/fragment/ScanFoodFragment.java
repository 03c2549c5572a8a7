/*
 * Scans product barcodes with the camera and turns a scanned code into a food entry. The
 * DecoratedBarcodeView decodes continuously, and each non-null result pauses the camera and posts
 * a lookup against the food-info service. A status 1 response with a product object closes this
 * screen and opens the dashboard's add-data bottom sheet with the parsed product. A failed request
 * or any other status shows an error sheet, and dismissing that sheet resumes the camera. On the
 * first resume the camera starts after the permission check; later resumes, and showing the
 * fragment again, resume it directly.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTCookingProduct;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanFoodFragment extends BaseFragment {

    LinearLayout scanFoodLayout;
    ImageView scanFoodBack;
    DecoratedBarcodeView scanFoodCamer;
    MainActivity activity;
    PopupWindow mPopWindow;
    /**
     * False until the first onResume has asked for camera permission; later resumes skip the
     * permission helper.
     */
    boolean onceOPen = false;
    private MTCookingProduct product;


    @Override
    public int getContentViewId() {
        return R.layout.fragment_scan_food;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // Views are bound first because initEvent and the decode callback use them; activity is
        // assigned after initEvent, which works because the back listener reads it only when
        // clicked.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        scanFoodCamer.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Log.w("barcodeResult: ", result.getBarcodeFormat() + "---->" + result.getText());
                if (result.getText() != null) {
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    }
                    // Pausing stops the continuous decoder so the same code is not reported again
                    // while the lookup is pending; the lookup itself is posted to the view's
                    // message queue instead of running inside the decoder callback.
                    scanFoodCamer.pause();
                    scanFoodCamer.post(new Runnable() {
                        @Override
                        public void run() {
                            getFoodInfo(result.getText());
                        }
                    });
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });
        // A null status text clears the scanner overlay's prompt.
        scanFoodCamer.setStatusText(null);
    }

    private void initEvent() {
        scanFoodBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the scanner pops back to the previous fragment and, if the dashboard
                // fragment is attached, simulates a click on its dashboardAddLayout.
                activity.backFragment();
                if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()) {
                    activity.dashboardFragment.dashboardAddLayout.performClick();
                }
            }
        });
    }

    private void initView() {
        scanFoodLayout = (LinearLayout) mRootView.findViewById(R.id.scan_food_layout);
        scanFoodBack = (ImageView) mRootView.findViewById(R.id.scan_food_back);
        scanFoodCamer = (DecoratedBarcodeView) mRootView.findViewById(R.id.scan_food_camer);
    }

    private void getFoodInfo(final String codeNumber) {
        // Without a network the method returns early, and the camera stays paused until onResume,
        // onHiddenChanged or a dialog dismissal resumes it.
        if(!activity.getNetWork()){
            return;
        }
        activity.showProgress();

        // The scanned code is URI-encoded and placed between the service base path and a .json
        // suffix, so code 12345 requests the base path followed by 12345.json.
        OkHttpClientManager.getAsyn(ApiConstants.kServiceGetFoodInfo + Uri.encode(codeNumber) + ".json",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgress();
                        if (response != null && response.length() > 0) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                // Only status 1 counts as found, and a missing or different status
                                // shows the error sheet; an empty response, malformed JSON, or a
                                // product value that is not an object opens no dialog.
                                if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                                    if (jsonObject.get("product") instanceof JSONObject) {
                                        JSONObject product_json = jsonObject.getJSONObject("product");
                                        product = new MTCookingProduct(product_json, true);
                                        // 关闭当前扫描
                                        activity.backFragment();
                                        activity.dashboardFragment.bottomAddDataDialogFragment = BottomAddDataDialogFragment
                                                .showDialog(activity);
                                        activity.dashboardFragment.bottomAddDataDialogFragment.setmCookingProduct(product);
                                    }
                                } else {
                                    showCodeErrorDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        showCodeErrorDialog();
                        activity.hideProgress();
                    }
                });
    }

    /**
     * show code error dialog
     */

    private void showCodeErrorDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View popwindow_dialog = inflater.inflate(R.layout.barcode_error_popupwindow, null);
        BottomSheetDialog dialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        dialog.setContentView(popwindow_dialog);
        // Dismissing the error sheet resumes the paused camera so the user can scan again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CamerResume();
            }
        });
        dialog.show();
    }


    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
        if (!onceOPen) {
            // The preview is started only through onHasPermission. CAMERAQUEST is the request code passed
            // to the permission helper.
            PermissionUtils.checkAndRequestPermission(activity, Manifest.permission.CAMERA,
                    activity.CAMERAQUEST, new PermissionUtils.PermissionRequestSuccessCallBack() {
                        @Override
                        public void onHasPermission() {
                            scanFoodCamer.resume();
                        }
                    });
            // Flipped after the first request, so every later resume calls CamerResume directly.
            onceOPen = !onceOPen;
        } else {
            CamerResume();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding and showing a fragment does not call onResume, so the camera is resumed here once
        // the fragment is visible again.
        if (!hidden) {
            CamerResume();
        }
        super.onHiddenChanged(hidden);
    }

    private void bgAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Sets the alpha of the whole activity window, for example 0.5 for half opacity and 1.0
        // for fully opaque.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        scanFoodCamer.pause();
    }

    public void CamerResume() {
        // The null check covers calls made before initView has bound the scanner view.
        if (scanFoodCamer != null) {
            scanFoodCamer.resume();
        }
    }

}
