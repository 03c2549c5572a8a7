/*
 * Stand-in for PedometerSportsType of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Sports an activity tracker records. The app stores a sport either by its name or by its numeric
 * sport mode; the numbers here are the stand-in's own, one per sport.
 */
public enum PedometerSportsType {
    WALKING(1), RUNNING(2), RUNNABLE_NEW(3), CYCLING(4), SWIMMING(5), BADMINTON(6), BASKETBALL(7),
    FOOTBALL(8), VOLLEYBALL(9), PING_PONG(10), YOGA(11), BODY_BUILDING(12);

    private final int sportMode;

    PedometerSportsType(int sportMode) {
        this.sportMode = sportMode;
    }

    public int getSportMode() {
        return sportMode;
    }
}
