/*
 * Stand-in for the Play Services result codes. Play Services cannot be had in this build; only
 * the code the app reads is here.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    /** Play Services is present and usable. */
    public static final int SUCCESS = 0;
}
