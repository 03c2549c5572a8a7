package com.landato.wellnesscoach;

import android.app.Application;
import android.content.Context;

/**
 * The application class of the manifest. It keeps the running instance so that code without a
 * Context of its own can reach the application context, and names the shared preference keys
 * under which the paired Wi-Fi scale is remembered.
 */
public class MyApplication extends Application {

    /**
     * Shared preference keys of the paired Wi-Fi scale: whether one is bound, its device id, its
     * serial number, the time of its last upload and the scale user it reports for.
     */
    public static final String BINDWIFI = "BindWifi";
    public static final String WIFIID = "WifiId";
    public static final String WIFISN = "WifiSN";
    public static final String WIFITIME = "WifiTime";
    public static final String WIFIUSERID = "WifiUserId";

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
