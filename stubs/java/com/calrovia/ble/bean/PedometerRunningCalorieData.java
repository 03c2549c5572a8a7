/*
 * Stand-in for PedometerRunningCalorieData of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not
 * served to this build. Not the vendor's code: written from the app's calls, with only the members the app
 * uses.
 */
package com.calrovia.ble.bean;

import java.util.Date;
import java.util.List;

/**
 * Calories of a running session. A measurement delivered by LsBleManager; its values come from the device a
 * run plays (see LsBleManager#playDevice).
 */
public class PedometerRunningCalorieData {
    private List<Float> calories;
    private Date measureTime;

    public List<Float> getCalories() {
        return calories;
    }

    public Date getMeasureTime() {
        return measureTime;
    }
}
