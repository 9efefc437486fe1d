package app.pointo.utils;

import android.content.Context;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import app.pointo.R;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Applies the language stored under pref_key_app_lang: it becomes the default locale (dates
     * and day names follow it) and the returned context carries it. With no language stored, or
     * "default", the context is returned unchanged and its (the system's) language becomes the
     * default locale again.
     */
    public static Context wrapContext(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_app_lang), "default");
        if (language == null || language.isEmpty() || language.equals("default")) {
            Locale.setDefault(context.getResources().getConfiguration().getLocales().get(0));
            return context;
        }

        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
