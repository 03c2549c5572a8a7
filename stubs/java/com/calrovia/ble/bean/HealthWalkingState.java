/*
 * Stand-in for HealthWalkingState of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * One stretch of a health-walking session; times in seconds since 1970.
 */
public class HealthWalkingState {
    private long startUTC;
    private long endUTC;

    public long getStartUTC() {
        return startUTC;
    }

    public long getEndUTC() {
        return endUTC;
    }
}
