/*
 * Hosts PreferencesFragment under a toolbar and gives it enableReminders and disableReminders to
 * call, which schedule or cancel the daily alarm. onCreate also saves the daily reminder text. A
 * lockCheckPending flag decides whether leaving records the closed time. onResume sets it from
 * whether a PIN is set, onActivityResult forces it on, and onPause records the time and clears it.
 */
package app.pointo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.pointo.R;
import app.pointo.fragments.helper.ReminderSetter;
import app.pointo.fragments.settings.PreferencesFragment;
import app.pointo.notifications.Alarm;
import app.pointo.utils.Authentication;

/**
 * Generic activity holding PreferencesFragment
 */
public class PreferenceActivity extends LocalizedActivity {

    /**
     * Whether lock check is pending. Used jointly with
     * activity result to track whether pin was verified
     */
    private boolean lockCheckPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout (linear & scrollable)
        setContentView(R.layout.activity_generic_scrollable);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        // After recreation the FragmentManager restores the existing fragment, so adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            // Preference fragment
            final PreferencesFragment fragment = new PreferencesFragment();

            if (actionBar != null) {
                actionBar.setTitle(R.string.title_action_bar_pref);
            }

            // Add to activity container
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_generic, fragment).commit();
        }

        // Specific navigation handling
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // This runs on every creation, including recreation.
        ReminderSetter.saveReminderText(
                ReminderSetter.TReminderType.DAILY_REMINDER,
                this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            final Intent res = new Intent();
            // Up returns RESULT_OK with an empty intent.
            setResult(Activity.RESULT_OK, res);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Record closed time if user has pin active
        if (lockCheckPending) {
            // Example: with a PIN set, onResume sets the flag, leaving records the time and clears
            // it, and the next onResume reads isPinSet again.
            Authentication.recordClosedTime(this);
            lockCheckPending = false;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The guard keeps a true set by onActivityResult, which runs before onResume, from being
        // overwritten when no PIN is set.
        if (!lockCheckPending) {
            lockCheckPending = Authentication.isPinSet(this);
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is set regardless of isPinSet, so the next onPause records the closed time after
        // any returning activity.
        lockCheckPending = true;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Enable daily reminders
     */
    public void enableReminders() {
        Alarm.scheduleDailyAlarm(this);
    }

    /**
     * Disable daily reminders
     */
    public void disableReminders() {
        Alarm.cancelAlarm(this);
    }

}
