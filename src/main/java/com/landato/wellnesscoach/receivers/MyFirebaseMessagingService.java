/*
 * Handles Firebase Cloud Messaging callbacks. Every incoming message triggers a "NewData"
 * broadcast restricted to this package. A message with a data payload also posts a notification
 * when BaseActivity.IsForeground() reports false, and it enqueues a MyWorker job. A refreshed
 * device token is posted to the server together with the token of the user found by the saved
 * login. The notification payload is only logged, and sent or deleted messages go to the base
 * class.
 */
package com.landato.wellnesscoach.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.BaseActivity;
import com.landato.wellnesscoach.activity.WelcomeActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Log.w(TAG, "onMessageReceived: " + remoteMessage.getCollapseKey()
                + remoteMessage.getMessageId() + remoteMessage.getMessageType()
                + remoteMessage.getTo() + remoteMessage.getTtl() + "---" + remoteMessage.getData().size());
        // Sent for every message, even one with an empty data map; setPackage keeps it inside this
        // app, and receivers get only the WeightData flag, not the payload.
        Intent intent = new Intent();
        intent.setAction("NewData");
        intent.setPackage("com.landato.wellnesscoach");
        Bundle extras = new Bundle();
        extras.putBoolean("WeightData", true);
        intent.putExtras(extras);
        sendBroadcast(intent);

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            if (!BaseActivity.IsForeground()) {
                // A missing "body" or "title" key yields null, which leaves that part of the
                // notification empty.
                sendNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"));
            }
            // Enqueued whether or not a notification was shown.
            scheduleJob();
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onMessageSent(String s) {
        Log.w(TAG, "onMessageSent: ");
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance().beginWith(myWorkRequest).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Sends a refreshed device token to User/SetAccessToken for the stored login, if any. With no
     * stored login no database is opened: on a first start the token can come before the app has
     * copied its bundled database.
     */
    private void sendRegistrationToServer(String token) {
        String login = MTUtils.getSharedPreferenceValue(this, "landato_login");
        MTUser user = login.length() > 0 ? MTUserDAO.getUserWithEmail(this, login) : null;
        if (user == null) {
            return;
        }
        // The stored user token and the new device token go as form fields; the request is
        // asynchronous, and its outcome is only logged, with no retry.
        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("token", user.getToken());
        keyValues.put("token2", token);
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceUserSetAccessToken,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "Token sent");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Token not sent", e);
                    }
                }, keyValues);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    private void sendNotification(String messageBody, String title) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // CLEAR_TOP closes activities above an existing WelcomeActivity in the task instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From API 31 add FLAG_IMMUTABLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Request code 0 and an equal intent make every notification share one PendingIntent;
            // below API 31 FLAG_ONE_SHOT lets it be sent only once.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setSmallIcon(R.drawable.ic_notifyicon);
        // Opaque red in ARGB, used as the notification's accent colour.
        int color = 0xffff0000;
        notificationBuilder.setColor(color);

        // The channel must exist before notify on API 26 and later; recreating it each time keeps
        // the user's changes to the existing channel.
        notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                "news", NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed id 0 means each new message notification replaces the previous one.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
