/*
 * Stand-in for ICDeviceManagerConfig of the galvilio scale SDK (cn.galvilio.icdevicemanager), which
 * can't be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.other;

import android.content.Context;

/**
 * What ICDeviceManager.initMgrWithConfig is set up with.
 */
public class ICDeviceManagerConfig {

    public Context context;
}
