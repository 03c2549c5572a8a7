/*
 * Reuses the location-permission layout to ask for notification-listener access for
 * NotificationService. Access is detected by checking that the secure setting
 * "enabled_notification_listeners" contains both the app's package name and the service class
 * name. Next opens the system listener settings when access is missing. onResume moves on to
 * MainActivity once access is present, or when the setting reads null. Cancel goes to MainActivity
 * and forwards the incoming menu value.
 */
package com.landato.wellnesscoach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovia.ble.message.NotificationService;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.DisplayUtil;

/**
 * 系统通知权限
 */
public class SystemNoticationActivity extends BaseActivity{

    ImageView commonBack;
    TextView commonTitle;
    TextView bluescaleStep1Next;
    TextView bluescaleStep1Cancel;
    ImageView  bluescaleStep1Img;
    /**
     * Taken from the "Loaction" extra, defaulting to 1, and forwarded as "SystemNotifcation" only
     * when Cancel is pressed.
     */
    int defaultmenu;

    /**
     * On a matching permission result, onRequestPermissionsResult repeats the same listener check
     * as Next.
     */
    private final int READPHONEQUEST = 0x2002;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_location_permission);
        initView();
        initEvent();
        commonTitle.setText(R.string.pairing_activity_partner_notification);
        bluescaleStep1Next.setText(R.string.pairing_activity_partner_notification_ok);
        bluescaleStep1Cancel.setText(R.string.pairing_activity_partner_notification_cancel);

       // The image is given a fixed 228 by 218 dp size, centred, with a 20 dp top margin. These
       // params replace whatever the shared layout gave it.
       LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DisplayUtil.dip2px(this,228), DisplayUtil.dip2px(this,218));
       params.gravity= Gravity.CENTER_HORIZONTAL;
       defaultmenu=getIntent().getIntExtra("Loaction",1);
       params.topMargin= DisplayUtil.dip2px(this,20);
       bluescaleStep1Img.setLayoutParams(params);
       bluescaleStep1Img.setBackgroundResource(R.drawable.allow_notication_icon);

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
                // The check uses plain substring matches on the setting string. When the setting
                // is null, or access is already present, pressing Next does nothing.
                String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                if (enabledListeners != null) {
                    //判断我们的通知监听服务有没有开启
                    if (!enabledListeners.contains(getApplication().getPackageName())
                            ||!enabledListeners.contains(NotificationService.class.getName())) {
                        //若没有开启，则跳转到系统开启 Notification Access 的设置界面
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(intent);
                    }
                }
            }
        });

        bluescaleStep1Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the automatic exits in onResume, this path passes defaultmenu to
                // MainActivity.
                Intent intent=new Intent(SystemNoticationActivity.this,MainActivity.class);
                intent.putExtra("SystemNotifcation",defaultmenu);
                startActivity(intent);
                finish();
            }
        });

    }

    private void initView() {
        commonBack=(ImageView)findViewById(R.id.common_back);
        commonTitle=(TextView)findViewById(R.id.common_title);
        bluescaleStep1Next=(TextView)findViewById(R.id.bluescale_step1_next);
        bluescaleStep1Cancel=(TextView)findViewById(R.id.bluescale_step1_cancel);
        bluescaleStep1Img=(ImageView)findViewById(R.id.bluescale_step1_img);
    }


    @Override
    public void onResume() {
        whiteTheme(true);
        // Runs on each return to the screen, including the return from the settings screen that
        // Next opened. Granting access there therefore leads straight to MainActivity without any
        // extra. A null setting is treated the same way as granted access.
        String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (enabledListeners != null) {
            //通知监听服务已开启时直接进入主界面
            if (enabledListeners.contains(getApplication().getPackageName())
                    && enabledListeners.contains(NotificationService.class.getName())) {
                startActivity(new Intent(SystemNoticationActivity.this,MainActivity.class));
                finish();
            }
        }else{
            startActivity(new Intent(SystemNoticationActivity.this,MainActivity.class));
            finish();
        }
        // super.onResume still runs after finish(), because finish only schedules the close.
        super.onResume();
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == READPHONEQUEST) {
            String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            if (enabledListeners != null) {
                //判断我们的通知监听服务有没有开启
                if (!enabledListeners.contains(getApplication().getPackageName())
                        ||!enabledListeners.contains(NotificationService.class.getName())) {
                    //若没有开启，则跳转到系统开启 Notification Access 的设置界面
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

}
