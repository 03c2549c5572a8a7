/*
 * Stand-in for ICWUploadEvent of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't
 * be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.notify.worker;

/**
 * An event a worker sends up to the manager.
 */
public class ICWUploadEvent {

    public enum ICWUploadEventType {
        ICWUploadEventTypeConnected,
        ICWUploadEventTypeDisConnected,
        ICWUploadEventTypeUploadData,
        ICWUploadEventTypeUploadDataEx
    }
}
