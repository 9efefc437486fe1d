/*
 * Maps the saved theme preference to the app-wide night mode: getSavedTheme reads the string under
 * the dark-mode key, defaulting to light, and applyTheme turns exactly light into night mode off
 * and any other value into night mode on.
 */
package app.pointo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.pointo.R;

public class ThemeUtils {

    public static void applyTheme(String value) {
        if (value.equals("light")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    public static String getSavedTheme(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String mode = context.getString(R.string.pref_key_darkmode);
        return appSharedPrefs.getString(mode, "light");
    }
}
