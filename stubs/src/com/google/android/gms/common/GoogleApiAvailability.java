/*
 * Stand-in for the Play Services availability check. Play Services cannot be had in this
 * build; push messages come through the stand-in messaging classes instead, which need nothing
 * on the device, so this reports Play Services as present.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No code this stand-in gives is an error the user could mend.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * A plain dialog naming the error code (never reached while every check succeeds).
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
