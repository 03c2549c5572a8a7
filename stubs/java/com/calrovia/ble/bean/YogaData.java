/*
 * Stand-in for YogaData of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this build.
 * Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import java.util.List;

/**
 * Summary of a yoga session. A measurement delivered by LsBleManager; its values come from the device a run
 * plays (see LsBleManager#playDevice).
 */
public class YogaData {
    private int avgHeartRate;
    private int maxHeartRate;
    private int sportTime;
    private float totalCalories;
    private List<SportsWalkingState> stateList;

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getSportTime() {
        return sportTime;
    }

    public float getTotalCalories() {
        return totalCalories;
    }

    public List<SportsWalkingState> getStateList() {
        return stateList;
    }
}
