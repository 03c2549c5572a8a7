/*
 * Stand-in for PedometerSleepData of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import java.util.List;

/**
 * Sleep record of an activity tracker: one value per slot of getDeltaUtc() seconds from getUtc() (seconds
 * since 1970). A measurement delivered by LsBleManager; its values come from the device a run plays (see
 * LsBleManager#playDevice).
 */
public class PedometerSleepData {
    private String deviceId;
    private int remainCount;
    private long utc;
    private int deltaUtc;
    private List<Integer> sleeps;

    public String getDeviceId() {
        return deviceId;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public long getUtc() {
        return utc;
    }

    public int getDeltaUtc() {
        return deltaUtc;
    }

    public List<Integer> getSleeps() {
        return sleeps;
    }
}
