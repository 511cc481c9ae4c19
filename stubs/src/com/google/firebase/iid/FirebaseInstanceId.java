/*
 * Stand-in for the push library's device token provider. The real library (and the Play
 * Services that issue tokens) cannot be had in this build, so this one makes the token on the
 * device itself: a random id, made once and kept in the app's SharedPreferences, so the device
 * keeps the same token until the app's data is cleared, as a device would. The real library
 * finds the app's context by itself at start-up; this one is handed it.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid.stand-in";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance(Context context) {
        return new FirebaseInstanceId(context);
    }

    /**
     * The device's token, made on first use.
     */
    public synchronized String getToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
