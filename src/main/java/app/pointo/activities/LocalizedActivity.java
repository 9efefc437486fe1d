package app.pointo.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.pointo.R;
import app.pointo.utils.LocaleUtils;

/**
 * Base of the app's screens: each one is shown in the language chosen in the settings, and a
 * screen made before the language changed is made again when it is returned to.
 */
public class LocalizedActivity extends AppCompatActivity {
    private String language;

    @Override
    protected void attachBaseContext(Context newBase) {
        language = language(newBase);
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!language(this).equals(language)) {
            recreate();
        }
    }

    private static String language(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_app_lang), "default");
    }
}
