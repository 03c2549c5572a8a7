/*
 * Screen that asks for location permission. Next requests fine and coarse location through
 * PermissionUtils, and a granted first result closes the screen. Cancel opens WebViewActivity with
 * the gps_help string.
 */
package com.landato.wellnesscoach.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.PermissionUtils;

public class LocationActivity extends BaseActivity{

    ImageView commonBack;
    TextView commonTitle;
    TextView bluescaleStep1Next;
    TextView bluescaleStep1Cancel;
    /**
     * Read from the "A5" extra; false when the extra is absent.
     */
    boolean bindA5;

    /**
     * Request code that onRequestPermissionsResult matches, so results for other requests fall
     * through to super.
     */
    private final int LOCATIONQUEST = 0x1001;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_location_permission);

        initView();
        initEvent();
        commonTitle.setText(R.string.pairing_weight_localisation_title);
        bindA5=getIntent().getBooleanExtra("A5",false);

    }

    private void initEvent() {

        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        bluescaleStep1Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] permission=new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                // The callback body is empty, so if PermissionUtils calls onHasPermission, this
                // screen stays open. It closes only through onRequestPermissionsResult.
                PermissionUtils.checkAndRequestMorePermissions(LocationActivity.this,permission, LOCATIONQUEST, new PermissionUtils.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onHasPermission() {
                    }
                });
            }
        });

        bluescaleStep1Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(LocationActivity.this,WebViewActivity.class);
                // WebViewActivity loads the "content" extra as a URL, so gps_help must hold a
                // loadable address.
                intent.putExtra("content",getString(R.string.gps_help));
                startActivity(intent);
            }
        });

    }

    private void initView() {
        commonBack=(ImageView)findViewById(R.id.common_back);
        commonTitle=(TextView)findViewById(R.id.common_title);
        bluescaleStep1Next=(TextView)findViewById(R.id.bluescale_step1_next);
        bluescaleStep1Cancel=(TextView)findViewById(R.id.bluescale_step1_cancel);
    }


    @Override
    public void onResume() {
        // Runs after setContentView has already happened in onCreate, as whiteTheme requires, and
        // reapplies the style on every return to the screen.
        whiteTheme(true);
        super.onResume();
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == LOCATIONQUEST) {
            // Only grantResults[0], the fine-location result, decides the outcome; the coarse
            // result is ignored. An empty array, as when the request is interrupted, leaves the
            // screen open.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

}
