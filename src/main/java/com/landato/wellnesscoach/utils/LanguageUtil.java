/*
 * Reads a string resource in a chosen language. It fetches the app package's Resources from the
 * PackageManager, sets their configuration locale, then reads the id.
 */
package com.landato.wellnesscoach.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {

    public static final String TAG = "LanguageUtil";

    public static final String ERROR_LABEL = "";

    private static final String APPNAME = "com.landato.wellnesscoach";
    private static final String DEFAULT_LANGUAGE = "en";
    private static final String DEFAULT_COUNTRY = "US";

    public static String getStringByLocale(Context ctx, int resId,
                                           String language, String country) {
        // Returned unchanged when the package is not found or the id lookup throws.
        String rc = ERROR_LABEL;
        Resources res = getApplicationResource(ctx.getApplicationContext().getPackageManager(),
                APPNAME, new Locale(language, country));
        if (res == null)
            return rc;
        try {
            rc = res.getString(resId);
        } catch (Exception e) {

        }
        return rc;
    }

    private static Resources getApplicationResource(PackageManager pm,
                                                    String pkg_name, Locale locale) {
        Resources res = null;
        try {
            res = pm.getResourcesForApplication(pkg_name);
            // The locale is applied before the string is read, so the result follows the requested
            // language and country.
            updateResource(res, locale);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return res;
    }

    private static void updateResource(Resources resource, Locale locale) {
        Configuration conf = resource.getConfiguration();
        conf.locale = locale;
        resource.updateConfiguration(conf, null);
    }

    /**
     * Fixed to language "en" and country "US".
     */
    public static String getStringToEnglish(Context ctx, int resId) {
        return getStringByLocale(ctx, resId, DEFAULT_LANGUAGE, DEFAULT_COUNTRY);
    }
}
