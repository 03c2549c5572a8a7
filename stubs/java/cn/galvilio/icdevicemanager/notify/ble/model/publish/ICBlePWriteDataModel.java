/*
 * Stand-in for ICBlePWriteDataModel of the galvilio scale SDK (cn.galvilio.icdevicemanager), which
 * can't be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

/**
 * A write to a scale's characteristic.
 */
public class ICBlePWriteDataModel {

    /** Whether the scale acknowledges the write. */
    public enum ICBlePWriteDataType {
        ICBlePWriteDataTypeWriteWithResponse,
        ICBlePWriteDataTypeWriteWithoutResponse
    }
}
