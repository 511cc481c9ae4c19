/*
 * Keeps the app's session and cached server data in the default SharedPreferences and reads it
 * back. Each save method stores a raw JSON string under an INTENTS key inherited from AppConstant,
 * and the matching getter parses that same key with Gson into a model object or list. The key name
 * is the only link between a writer and its reader, so a save and its getter must use the same
 * INTENTS constant. clearUserDetails blanks only part of that state. The class also reports the
 * device ID and the app's installed version, each with a fixed fallback.
 */
package info.renmeren.bdbmember.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.CountryList;
import info.renmeren.bdbmember.model.LoginResponse;
import info.renmeren.bdbmember.model.NotificationResponse;
import info.renmeren.bdbmember.model.ParkingDetails;
import info.renmeren.bdbmember.model.Settings;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorProof;

import java.util.ArrayList;

/**
 * Every member is static, so the context passed in only serves to reach the default preference
 * file or system services, and the class holds no state of its own.
 */
public class Dependices implements AppConstant {

    public static void saveDeviceToken(Context mContext, String deviceToken) {
        SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPreference
                .edit();
        editor.putString(INTENTS.DEVICE_TOKEN.toString(), deviceToken);
        // commit() writes synchronously on the calling thread, so a getDeviceToken call that
        // follows sees the new value.
        editor.commit();
    }

    public static String getDeviceToken(Context mContext) {
        SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Returns an empty string, not null, when no token has been saved.
        return mSharedPreference.getString(INTENTS.DEVICE_TOKEN.toString(), "");
    }

    /**
     * Starts from a fixed fallback string and keeps it whenever the telephony lookup throws, for
     * example a SecurityException when the phone-state permission is missing. A null returned by
     * getDeviceId is passed through as is.
     */
    public static String getDeviceImei(Context mContext) {
        String imei = "12345678";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            imei = "12345678";
            e.printStackTrace();
        }
        return imei;
    }


    /**
     * mData is stored unparsed. getUserDetails later reads it as a LoginResponse, so the string
     * must be that response's JSON, not a bare UserDetails.
     */
    public static void saveUserDetails(Context mContext, String mData) {
        SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPreference
                .edit();
        editor.putString(INTENTS.USER_DETAILS.toString(), mData);
        editor.commit();
    }

    public static void saveNotificationDetails(Context mContext, String mData) {
        SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPreference
                .edit();
        editor.putString(INTENTS.NOTIFICATION_DETAILS.toString(), mData);
        editor.commit();
    }

    /**
     * Parses the stored string as a JSON array of NotificationResponse. A missing key gives an
     * empty string, which Gson turns into null, so callers get null both when nothing is stored
     * and when the JSON is malformed.
     */
    public static ArrayList<NotificationResponse> getNotificationDetails(Context mContext) {
        ArrayList<NotificationResponse> notifications = null;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            Gson gson = new Gson();
            String json = prefs.getString(INTENTS.NOTIFICATION_DETAILS.toString(), "");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // NotificationResponse objects rather than untyped maps.
            notifications = gson.fromJson(json, new TypeToken<ArrayList<NotificationResponse>>() {
            }.getType());
            if (notifications != null) {
                return notifications;
            } else {
                return null;
            }
        } catch (JsonSyntaxException e) {

        }
        return notifications;
    }


    /**
     * Unwraps the stored LoginResponse and returns only getValidUser(). A missing key, cleared
     * data or a JSON syntax error all yield null, so check for null before use.
     */
    public static UserDetails getUserDetails(Context mContext) {
        LoginResponse loginResponse = null;
        UserDetails mUserDetails = null;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            Gson gson = new Gson();
            String json = prefs.getString(INTENTS.USER_DETAILS.toString(), "");
            loginResponse = gson.fromJson(json, LoginResponse.class);
            if (loginResponse != null) {
                return loginResponse.getValidUser();
            } else {
                return null;
            }
        } catch (JsonSyntaxException e) {

        }
        return mUserDetails;
    }

    /**
     * Holds the JSON array read back by getIdProofList. clearUserDetails resets this key at
     * logout.
     */
    public static void saveIdProofDetails(Context mContext, String mData) {
        SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPreference
                .edit();
        editor.putString(INTENTS.ID_PROOF_DETAILS.toString(), mData);
        editor.commit();
    }

    /**
     * Holds the JSON array read back by getCountryList. This key is also blanked by
     * clearUserDetails.
     */
    public static void saveCountryList(Context mContext, String mData) {
        SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPreference
                .edit();
        editor.putString(INTENTS.COUNTRY_LIST.toString(), mData);
        editor.commit();
    }

    /**
     * Settings live under their own key, which clearUserDetails leaves in place, so they survive a
     * logout.
     */
    public static void saveSettings(Context mContext, String mData) {
        SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPreference
                .edit();
        editor.putString(INTENTS.SETTINGS.toString(), mData);
        editor.commit();
    }

    /**
     * Same pattern as getUserDetails, but the stored JSON maps straight onto Settings. The result
     * is null when nothing has been saved or the JSON fails to parse.
     */
    public static Settings getSettings(Context mContext) {
        Settings mSettings = null;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            Gson gson = new Gson();
            String json = prefs.getString(INTENTS.SETTINGS.toString(), "");
            mSettings = gson.fromJson(json, Settings.class);
            if (mSettings != null) {
                return mSettings;
            } else {
                return null;
            }
        } catch (JsonSyntaxException e) {

        }
        return mSettings;
    }

    /**
     * Returns null rather than an empty list when nothing is stored, after clearUserDetails, or
     * when parsing fails.
     */
    public static ArrayList<VisitorProof> getIdProofList(Context mContext) {
        ArrayList<VisitorProof> mVisitorProof = null;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            Gson gson = new Gson();
            String json = prefs.getString(INTENTS.ID_PROOF_DETAILS.toString(), "");
            mVisitorProof = gson.fromJson(json, new TypeToken<ArrayList<VisitorProof>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }
        return mVisitorProof;
    }

    /**
     * After clearUserDetails the key holds "", so this returns null until saveCountryList is
     * called again.
     */
    public static ArrayList<CountryList> getCountryList(Context mContext) {
        ArrayList<CountryList> mCountryList = null;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            Gson gson = new Gson();
            String json = prefs.getString(INTENTS.COUNTRY_LIST.toString(), "");
            mCountryList = gson.fromJson(json, new TypeToken<ArrayList<CountryList>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }
        return mCountryList;
    }

    /**
     * Parking data is not reset by clearUserDetails, so it outlives a logout.
     */
    public static void saveParkingDetails(Context mContext, String mData) {
        SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPreference
                .edit();
        editor.putString(INTENTS.PARKING_DETAILS.toString(), mData);
        editor.commit();
    }

    /**
     * Like getIdProofList, this gives null for a missing, blank or unparsable value, and otherwise
     * a list of ParkingDetails.
     */
    public static ArrayList<ParkingDetails> getParkingDetailsList(Context mContext) {
        ArrayList<ParkingDetails> mParkingDetails = null;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            Gson gson = new Gson();
            String json = prefs.getString(INTENTS.PARKING_DETAILS.toString(), "");
            mParkingDetails = gson.fromJson(json, new TypeToken<ArrayList<ParkingDetails>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }
        return mParkingDetails;
    }


    public static void saveApiToken(Context mContext, String mData) {
        // Null or empty input is ignored, so a failed response cannot wipe a stored token.
        // Clearing it must go through clearUserDetails, which writes "" directly.
        if (mData != null && !mData.isEmpty()) {
            SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = mSharedPreference.edit();
            editor.putString(INTENTS.API_TOKEN.toString(), mData);
            editor.commit();
        }
    }

    public static String getApiToken(Context mContext) {
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        return mSharedPreference.getString(INTENTS.API_TOKEN.toString(), "");
    }

    /**
     * Blanks four keys in one edit: API token, user details, ID proofs and country list. The
     * device token, settings, notifications and parking details stay as they were.
     */
    public static void clearUserDetails(Context mContext) {
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(INTENTS.API_TOKEN.toString(), "");
        editor.putString(INTENTS.USER_DETAILS.toString(), "");
        editor.putString(INTENTS.ID_PROOF_DETAILS.toString(), "");
        editor.putString(INTENTS.COUNTRY_LIST.toString(), "");
        editor.commit();
    }

    /**
     * versionCode is an int widened to long. If the package cannot be found, the method logs the
     * error and returns 1.
     */
    public static long getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Returns the versionName from the manifest, or "1.0" if the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0";
    }

}
