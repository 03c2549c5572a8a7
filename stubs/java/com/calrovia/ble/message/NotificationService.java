/*
 * Stand-in for NotificationService of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.message;

import android.service.notification.NotificationListenerService;

/**
 * The SDK's notification listener, which would pass the phone's messages on to a tracker. The app only
 * looks up whether the user enabled it (by its class name).
 */
public class NotificationService extends NotificationListenerService {
}
