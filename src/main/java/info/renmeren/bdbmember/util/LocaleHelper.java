package info.renmeren.bdbmember.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import info.renmeren.bdbmember.R;

import java.util.Locale;

/**
 * Applies the language the member chose (kept with SPbean under the language_code key, as the
 * login and settings screens write it) to a context's resources.
 */
public class LocaleHelper {

    /**
     * The context in the chosen language, or in the device's language when none was chosen.
     */
    public static Context onAttach(Context context) {
        return onAttach(context, Locale.getDefault().getLanguage());
    }

    /**
     * The context in the chosen language, or in defaultLanguage when none was chosen.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        return updateResources(context, getLanguage(context, defaultLanguage));
    }

    /**
     * Keeps language as the chosen one and returns the context in that language.
     */
    public static Context setLocale(Context context, String language) {
        new SPbean(context).setPreference(context.getString(R.string.language_code), language);
        return updateResources(context, language);
    }

    private static String getLanguage(Context context, String defaultLanguage) {
        return new SPbean(context).getPreference(context.getString(R.string.language_code), defaultLanguage);
    }

    /**
     * Sets the locale on the context's own resources and returns the same context, so that the
     * Application and every screen keep their usual base context.
     */
    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
