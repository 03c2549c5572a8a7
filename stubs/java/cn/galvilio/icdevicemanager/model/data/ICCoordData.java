/*
 * Stand-in for ICCoordData of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be had:
 * written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * Position data of the SDK's measuring ruler (the app does not read it).
 */
public class ICCoordData {
}
