/*
 * Stand-in for ScanIntervalConfig of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * Scan settings handed to LsBleManager#setCustomConfig; the stand-in does not scan, so it only keeps them.
 */
public class ScanIntervalConfig {
    private final boolean enable;

    public ScanIntervalConfig(boolean enable) {
        this.enable = enable;
    }
}
