/*
 * Stand-in for the push-messaging library's service base class. The real library (and the
 * Play Services behind it) cannot be had in this build, so this plain Service keeps the app's
 * subclass compiling and lets a host or a test hand it a message through onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called with each message that arrives; the app's subclass overrides it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
