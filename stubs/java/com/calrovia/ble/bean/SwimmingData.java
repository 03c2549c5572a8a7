/*
 * Stand-in for SwimmingData of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * Summary of a swimming session; times in seconds since 1970. A measurement delivered by LsBleManager; its
 * values come from the device a run plays (see LsBleManager#playDevice).
 */
public class SwimmingData {
    private long startTime;
    private long endTime;
    private int laps;
    private int totalTime;
    private float totalCalories;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLaps() {
        return laps;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public float getTotalCalories() {
        return totalCalories;
    }
}
