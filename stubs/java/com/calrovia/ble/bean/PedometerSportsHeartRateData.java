/*
 * Stand-in for PedometerSportsHeartRateData of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not
 * served to this build. Not the vendor's code: written from the app's calls, with only the members the app
 * uses.
 */
package com.calrovia.ble.bean;

import java.util.List;

/**
 * Heart rates of a sports session. A measurement delivered by LsBleManager; its values come from the device a
 * run plays (see LsBleManager#playDevice).
 */
public class PedometerSportsHeartRateData {
    private List<Integer> heartRates;

    public List<Integer> getHeartRates() {
        return heartRates;
    }
}
