/*
 * Stand-in for ICWeightCenterData of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be had:
 * written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * Balance (centre of gravity) data of a measurement (the app does not read it).
 */
public class ICWeightCenterData {
}
