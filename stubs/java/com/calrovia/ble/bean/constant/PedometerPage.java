/*
 * Stand-in for PedometerPage of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the constants the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Pages a tracker can show.
 */
public enum PedometerPage {
    TIME, STEP, CALORIE, DISTANCE, HEARTRATE, BATTERY, WEATHER, STOPWATCH, RUNNING, INDOOR_RUNNING, WALKING,
    CYCLING, SWIMMING, BADMINTON, BASKETBALL, FOOTBALL, VOLLEYBALL, PING_PONG, YOGA, ELLIPTICAL,
    STRENGTH_TRAINING
}
