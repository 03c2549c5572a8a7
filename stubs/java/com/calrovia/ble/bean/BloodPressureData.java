/*
 * Stand-in for BloodPressureData of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * Blood pressure reading. A measurement delivered by LsBleManager; its values come from the device a run
 * plays (see LsBleManager#playDevice).
 */
public class BloodPressureData {
    private String deviceId;
    private String broadcastId;
    private String date;
    private float systolic;
    private float diastolic;
    private float pulseRate;

    public String getDeviceId() {
        return deviceId;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public String getDate() {
        return date;
    }

    public float getSystolic() {
        return systolic;
    }

    public float getDiastolic() {
        return diastolic;
    }

    public float getPulseRate() {
        return pulseRate;
    }
}
