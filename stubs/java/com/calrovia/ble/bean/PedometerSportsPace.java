/*
 * Stand-in for PedometerSportsPace of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PedometerSportsType;

import java.util.List;

/**
 * Paces of a sports session. A measurement delivered by LsBleManager; its values come from the device a run
 * plays (see LsBleManager#playDevice).
 */
public class PedometerSportsPace {
    private PedometerSportsType sportsMode;
    private List<Float> paces;

    public PedometerSportsType getSportsMode() {
        return sportsMode;
    }

    public List<Float> getPaces() {
        return paces;
    }
}
