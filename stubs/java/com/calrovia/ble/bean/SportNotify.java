/*
 * Stand-in for SportNotify of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * A tracker's notice that a sport mode started or stopped. A measurement delivered by LsBleManager; its
 * values come from the device a run plays (see LsBleManager#playDevice).
 */
public class SportNotify {
}
