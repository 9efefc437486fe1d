package app.pointo.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.pointo.utils.LocaleUtils;

/**
 * Base of the app's screens: each one is shown in the language chosen in the settings.
 */
public class LocalizedActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }
}
