/*
 * Stand-in for ICBleCharacteristicModel of the galvilio scale SDK (cn.galvilio.icdevicemanager),
 * which can't be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

/**
 * A characteristic of a scale, by UUID.
 */
public class ICBleCharacteristicModel {

    public String characteristic;
}
