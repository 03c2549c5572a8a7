/*
 * Stand-in for HealthDataService of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which
 * is not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Entry point to Samsung Health. The stand-in holds one store per application instance, so what the app
 * wrote stays there for the rest of the run.
 */
public class HealthDataService {

    private static final Map<Context, HealthDataStore> STORES = new WeakHashMap<>();

    public static synchronized HealthDataStore getStore(Context context) {
        Context application = context.getApplicationContext();
        HealthDataStore store = STORES.get(application);
        if (store == null) {
            store = new HealthDataStore();
            STORES.put(application, store);
        }
        return store;
    }
}
