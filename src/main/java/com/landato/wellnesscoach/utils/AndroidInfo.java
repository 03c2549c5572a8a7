package com.landato.wellnesscoach.utils;

import android.os.Build;

/**
 * The phone's maker, model and Android release, as written into the subject of support e-mails.
 */
public class AndroidInfo {

    public static String getPhoneProducer() {
        return Build.MANUFACTURER;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
