/*
 * Stand-in for ICSkipData of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be had:
 * written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * A reading of the SDK's skipping rope (the app does not read it).
 */
public class ICSkipData {
}
