/*
 * Stand-in for MessageType of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the constants the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Phone events a tracker can remind of.
 */
public enum MessageType {
    SMS, INCOMING_CALL
}
