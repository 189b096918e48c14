/*
 * Stand-in for the Firebase messaging service, a Google service on a device. A start intent is a
 * delivered push message: its string extras become the RemoteMessage's data, "from" its sender and
 * "gcm.notification.body" its notification body, and onMessageReceived gets it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    static final String FROM = "from";
    static final String NOTIFICATION_BODY = "gcm.notification.body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Map<String, String> data = new HashMap<>();
        String from = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (FROM.equals(key)) {
                    from = String.valueOf(value);
                } else if (NOTIFICATION_BODY.equals(key)) {
                    body = String.valueOf(value);
                } else if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
        onMessageReceived(new RemoteMessage(from, data, body == null ? null : new RemoteMessage.Notification(body)));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
