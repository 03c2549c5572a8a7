/*
 * Stand-in for PedometerHeartRateAlert of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served
 * to this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * Heart rate alert limits sent to a tracker.
 */
public class PedometerHeartRateAlert {
    private boolean enable;
    private int minHeartRate;
    private int maxHeartRate;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }
}
