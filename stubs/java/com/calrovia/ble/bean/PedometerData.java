/*
 * Stand-in for PedometerData of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import java.util.Date;

/**
 * Step record of an activity tracker. A measurement delivered by LsBleManager; its values come from the
 * device a run plays (see LsBleManager#playDevice).
 */
public class PedometerData {
    private String deviceId;
    private String date;
    private Date measureTime;
    private int walkSteps;
    private int runSteps;
    private double calories;
    private double distance;
    private double exerciseTime;
    private int intensityLevel;
    private int sleepStatus;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public double getCalories() {
        return calories;
    }

    public double getDistance() {
        return distance;
    }

    public double getExerciseTime() {
        return exerciseTime;
    }

    public int getIntensityLevel() {
        return intensityLevel;
    }

    public int getSleepStatus() {
        return sleepStatus;
    }
}
