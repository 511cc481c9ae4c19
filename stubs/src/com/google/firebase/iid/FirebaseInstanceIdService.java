/*
 * Stand-in for the push library's token service base class. The real library (and the Play
 * Services behind it) cannot be had in this build; this plain Service keeps the app's subclass
 * compiling, with onTokenRefresh for it to override.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the device's push token is made or changed; the app's subclass overrides it.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
