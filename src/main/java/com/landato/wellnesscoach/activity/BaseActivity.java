/*
 * Base class for the app's activities. On create it opens QueriesLibrary and makes the status bar
 * translucent. It also provides a status bar style helper, a reusable loading dialog that
 * dismisses itself after 20 seconds, and a connectivity receiver that is registered on the first
 * onStart and unregistered in onDestroy. A static flag with an identity hash records whether one
 * of its activities is visible. getResources is overridden so that every lookup applies a default
 * Configuration, which keeps the font scale at its default.
 */
package com.landato.wellnesscoach.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.sqlite.QueriesLibrary;
import com.landato.wellnesscoach.utils.StatusBarUtil;

/**
 *
 * activity内的基类用于做网络判断
 */
public class BaseActivity  extends AppCompatActivity {

    /**
     * Set once the receiver is registered. It stops startCheckingConnexion from registering a
     * second receiver on later starts, and it tells onDestroy whether there is anything to
     * unregister.
     */
    private  boolean registed;
    private NetworkChangeReceiver receiver;

    /**
     * Created on the first showProgress call and reused after that.
     */
    private ProgressDialog progressDialog;

    protected String TAG;
    /**
     * Written by the receiver's isNetworkAvailable on each connectivity broadcast, or by
     * setConnected. It stays false until one of those runs.
     */
    private boolean isConnected=false;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the activity. It
     * runs the 20-second dialog timeout.
     */
    protected Handler BaseHandler =new Handler();

    /**
     * Static, so it is shared by every activity using this base class. It is set by each onStart
     * and cleared only by the onStop of the activity that started last.
     */
    private static boolean isForeground = false;

    /**
     * Identity hash of the activity that ran onStart most recently. Example: A starts, then B
     * starts (the value is now B's hash), then A stops; A's hash does not match, so isForeground
     * stays true.
     */
    private static int foregroundActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves to the runtime subclass name, for example "WebViewActivity", which
        // WebViewActivity uses in its log call.
        TAG= getClass().getSimpleName();
        // Runs right after super.onCreate, so it has already been called when a subclass's
        // onCreate reaches its own code.
        QueriesLibrary.open(this);
        //导航栏透明化，必须放在setContentView之前加载
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
    }


    /**
     * 必须放在setContentView后面加载,防止白色主题清除掉
     * @param isEdit  是否是主题模式，为false是正常展示(隐藏导航栏)，为true时顶部显示黑色
     */
    public void whiteTheme(boolean isEdit){
        // With true, setStatusBarDarkTheme is tried first, and the flags below are applied only if
        // it returns false. With false, only LAYOUT_FULLSCREEN is set, which clears
        // LIGHT_STATUS_BAR. Each setSystemUiVisibility call replaces the whole flag set.
        if(isEdit){
            if(StatusBarUtil.setStatusBarDarkTheme(this,true)){
            }else{
                //黑色
                View decorView = this.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
            }
        }else{
            View decorView = this.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }


    public void showProgress() {
        if (progressDialog == null) {
            progressDialog=new ProgressDialog(this);
        }
        // The message is only set while the dialog is hidden, so a second call during display
        // keeps the current text.
        if(!progressDialog.isShowing()){
            progressDialog.setMessage(getString(R.string.loading));
        }
        progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        // The dialog is shown only when the activity is not destroyed and the dialog is not
        // already visible. Each show removes any pending timeout and posts a fresh 20 000 ms one,
        // so the timeout counts from the latest show.
        if (progressDialog != null && !isDestroyed() && !progressDialog.isShowing()) {
            progressDialog.show();
            BaseHandler.removeCallbacks(displayProgress);
            BaseHandler.postDelayed(displayProgress, 20000);
        }
    }

    /**
     * Same steps as showProgress(), but with the caller's text, which is ignored if the dialog is
     * already visible.
     */
    public void showProgress(String messgae) {
        if (progressDialog == null) {
            progressDialog=new ProgressDialog(this);
        }
        if(!progressDialog.isShowing()){
            progressDialog.setMessage(messgae);
        }
        progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        if (progressDialog != null && !isDestroyed() && !progressDialog.isShowing()) {
            progressDialog.show();
            BaseHandler.removeCallbacks(displayProgress);
            BaseHandler.postDelayed(displayProgress, 20000);
        }
    }

    /**
     * Fires 20 seconds after a show and calls hideProgress(true). That method only dismisses the
     * dialog; the activity stays open.
     */
    private Runnable displayProgress=new Runnable() {
        @Override
        public void run() {
            hideProgress(true);
        }
    };

    public void hideProgress() {
        // The pending timeout is removed only when the dialog was still showing. If Back cancelled
        // the dialog first, the timeout stays posted and finds nothing to dismiss when it fires.
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
            if(BaseHandler!=null){
                BaseHandler.removeCallbacks(displayProgress);
            }
        }
    }

    public void hideProgress(boolean finshActivity) {
        // Dismisses only when the flag is true. It neither removes the posted timeout nor finishes
        // the activity.
        if(progressDialog!=null&&progressDialog.isShowing()&&finshActivity){
            progressDialog.dismiss();
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    @Override
    protected void onStart() {
        // Runs on every onStart. The receiver is registered only once, and onDestroy
        // unregisters it.
        startCheckingConnexion();
        // Marks this activity as the latest one started, so only its own onStop can clear
        // isForeground.
        foregroundActivity = System.identityHashCode(this);
        isForeground = true;
        super.onStart();
    }

    /**
     * 注册网络监听
     */
    public void startCheckingConnexion()
    {
        if (registed) return;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, filter);
        registed = true ;
    }


    /**
     * 网络通断状态接收器
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is also stored in isConnected. Only a MainActivity is told through
            // updateConnexionStatus; other subclasses just have the field updated.
            boolean net = isNetworkAvailable(context);
            if(BaseActivity.this instanceof  MainActivity){
                ((MainActivity)BaseActivity.this).updateConnexionStatus(net);
            }
        }

        /**
         * Returns true on the first entry from getAllNetworkInfo that is in the CONNECTED state. A
         * null manager, a null array or no connected entry gives false.
         */
        private boolean isNetworkAvailable(Context context) {
            isConnected=false;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            if(!isConnected){
                                isConnected=true;
                            }
                            return true;
                        }
                    }
                }
            }
            isConnected=false;
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        try
        {
            // Errors from unregisterReceiver are logged instead of thrown, so super.onDestroy
            // still runs.
            if (registed) unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            Log.e("WellnessCoach","exception", e);
        }
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        if (foregroundActivity == System.identityHashCode(this)) isForeground = false;
        super.onStop();
    }

    /**
     * Static, so it can be read without an activity instance. It is true from an onStart until the
     * onStop of the latest-started activity.
     */
    public static boolean IsForeground()
    {
        return isForeground;
    }


    public interface MyCallBack{
        void callBack(String resp);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The return value is discarded. The call is made only for getResources' side effect of
        // reapplying the default configuration.
        if (newConfig.fontScale != 1.0f) {
            //字体缩放变化时，把Resources重置为默认配置
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A fresh default Configuration, with fontScale 1.0, is applied on every call, including
        // the calls made internally by getString and view inflation.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

}
