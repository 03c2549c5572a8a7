/*
 * Stand-in for ICLoggerHandler of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't
 * be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.common;

import android.util.Log;

/**
 * The SDK's log: each line goes to the Android log under the given tag (a scale address or a
 * class name).
 */
public class ICLoggerHandler {

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
