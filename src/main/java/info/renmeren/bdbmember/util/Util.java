package info.renmeren.bdbmember.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import info.renmeren.bdbmember.MyApplication;
import info.renmeren.bdbmember.model.CountryList;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    /**
     * The field's text as typed (not trimmed).
     */
    public static String getText(EditText editText) {
        return editText.getText().toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The resources in the language the member chose.
     */
    public static Resources getCurrentResource(Context context) {
        return LocaleHelper.onAttach(context).getResources();
    }

    /**
     * A key that tells apart visitors not yet saved (they have no id yet): the names and a random
     * part, different on every call.
     */
    public static String getDummyText(String firstName, String lastName) {
        return firstName + " " + lastName + " " + UUID.randomUUID().toString();
    }

    /**
     * The dialling code of the country of that name in the stored country list, or "" when the
     * name is not found.
     */
    public static String getIsdCodeForCountry(Context context, String countryName) {
        ArrayList<CountryList> countries = Dependices.getCountryList(context);
        if (countries != null && countryName != null) {
            for (CountryList country : countries) {
                if (country.getCountryName() != null && country.getCountryName().trim().equalsIgnoreCase(countryName.trim())) {
                    return country.getCountryDailingCode() == null ? "" : country.getCountryDailingCode();
                }
            }
        }
        return "";
    }

    /**
     * A new file in the app's cache to copy a picked document (a PDF) into.
     */
    public static File getOutputFile() {
        File directory = new File(MyApplication.getAppContext().getCacheDir(), "documents");
        directory.mkdirs();
        return new File(directory, "document_" + System.currentTimeMillis() + ".pdf");
    }

    /**
     * Takes the app's notifications off the status bar once the member is looking at the app; the
     * stored notification list stays as it is.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
