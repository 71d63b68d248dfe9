// Stands in for Firebase Cloud Messaging's FirebaseMessagingService: a Service the host hands tokens and messages to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
