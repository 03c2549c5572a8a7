/*
 * Notification listener that receives posted and removed status-bar notifications and only passes
 * each one to the base class, taking no other action.
 */
package com.landato.wellnesscoach.receivers;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class NLService extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}
