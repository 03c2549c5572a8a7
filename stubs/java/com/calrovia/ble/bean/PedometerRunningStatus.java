/*
 * Stand-in for PedometerRunningStatus of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served
 * to this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import java.util.List;

/**
 * Summary of a running session. A measurement delivered by LsBleManager; its values come from the device a
 * run plays (see LsBleManager#playDevice).
 */
public class PedometerRunningStatus {
    private int avgHeartRate;
    private int maxHeartRate;
    private int avgPitch;
    private int maxPitch;
    private float avgSpeed;
    private float maxSpeed;
    private float distance;
    private int runningTime;
    private int totalSteps;
    private float maxCalories;
    private List<RunningState> stateList;

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getAvgPitch() {
        return avgPitch;
    }

    public int getMaxPitch() {
        return maxPitch;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getDistance() {
        return distance;
    }

    public int getRunningTime() {
        return runningTime;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public float getMaxCalories() {
        return maxCalories;
    }

    public List<RunningState> getStateList() {
        return stateList;
    }
}
