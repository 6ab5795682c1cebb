// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the Service base class the project's
// GoatFirebaseMessagingService extends. The callbacks do nothing here; subclasses override them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onDeletedMessages() {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
