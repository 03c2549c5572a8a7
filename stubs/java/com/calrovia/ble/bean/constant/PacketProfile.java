/*
 * Stand-in for PacketProfile of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the constants the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Kinds of packet an activity tracker sends.
 */
public enum PacketProfile {
    DAILY_MEASUREMENT_DATA, PER_HOUR_MEASUREMENT_DATA, SLEEP_DATA, SPORTS_STATUS_DATA, SPORTS_HEART_RATE_DATA,
    SPORTS_CALORIE_DATA, SPORTS_PACE_DATA, RUNNING_HEART_RATE_DATA, RUNNING_CALORIE_DATA
}
