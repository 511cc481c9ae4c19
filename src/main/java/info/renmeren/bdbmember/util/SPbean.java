package info.renmeren.bdbmember.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single text settings (such as the chosen language) in the app's default
 * SharedPreferences.
 */
public class SPbean {

    private final SharedPreferences mPreferences;

    public SPbean(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPreference(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void setPreference(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }
}
