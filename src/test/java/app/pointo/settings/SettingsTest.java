/*
 * Robolectric tests that drive the settings screen the way a user would and check the effects
 * outside it: the scheduled reminder alarm and its notification, the recorder's time limit, the
 * app language, the purchase gate on the dark theme, and the PIN lock. Each test opens the
 * settings activity through openSettings, which keeps the controller in a field. pref and choose
 * read that field, so they work only after openSettings has run. setUp and tearDown reset the app,
 * and tearDown also restores the default locale and night mode, so a setting changed in one test
 * does not carry into the next.
 */
package app.pointo.settings;

import static app.pointo.TestSupport.field;
import static app.pointo.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import app.pointo.R;
import app.pointo.TestSupport;
import app.pointo.activities.MainActivity;
import app.pointo.callbacks.LongBooleanCallback;
import app.pointo.activities.PinActivity;
import app.pointo.activities.PreferenceActivity;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.fragments.settings.PreferencesFragment;
import app.pointo.notifications.Alarm;
import app.pointo.recorder.RecordingController;
import app.pointo.recorder.RecordingMode;
import app.pointo.utils.Authentication;
import app.pointo.utils.TimeFormat;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Keeps the current settings controller so pref and choose can reach the activity on screen.
     * language reads it again after a locale change because the activity object is replaced then.
     */
    private ActivityController<PreferenceActivity> settings;
    /**
     * Default locale saved before each test, because choosing a language can change it for the
     * whole process.
     */
    private Locale locale;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // The default night mode is static in AppCompatDelegate, so it is put back here for the
        // tests that follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        TestSupport.resetApp();
    }

    private PreferenceActivity openSettings() {
        settings = Robolectric.buildActivity(PreferenceActivity.class).setup();
        // Lets work posted during setup finish before any preference is looked up.
        idle();
        return settings.get();
    }

    private Preference pref(int key) {
        // The preferences fragment sits in container_generic. Keys are string resources, so the id
        // is turned into its string before findPreference.
        PreferencesFragment fragment = (PreferencesFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.container_generic);
        return fragment.findPreference(fragment.getString(key));
    }

    /** Opens a list setting and taps the entry with this value in its dialog. */
    private void choose(int key, String value) {
        ListPreference list = (ListPreference) pref(key);
        list.performClick();
        idle();
        // After the click, the list's dialog is the latest dialog. Its rows follow the order of
        // the entry values, so the index from findIndexOfValue picks the matching row, for example
        // "60" in recordingLength.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int index = list.findIndexOfValue(value);
        // performItemClick needs a row view. getView builds one from the adapter, so the click
        // goes through the same item listener as a tap.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        idle();
    }

    /** Presses the keypad buttons of the PIN screen, as the user taps them. */
    private static void typePin(Activity activity, String pin) {
        // Each digit's button is found by its label anywhere in the window and clicked, with idle
        // after each click so the screen handles one digit before the next. "1234" gives four
        // clicks.
        for (char digit : pin.toCharArray()) {
            findButton(activity.getWindow().getDecorView(), String.valueOf(digit)).performClick();
            idle();
        }
    }

    /**
     * Depth-first search that returns the first Button whose text equals the label, or null when
     * no view in the tree matches.
     */
    private static View findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The PIN screen that the activity started (the recorder asks for permissions first). */
    private static Intent startedPin(Activity activity) {
        Intent intent;
        // Takes intents off the started-activity queue until one targets PinActivity, which skips
        // permission requests started earlier. The component is null for implicit intents, hence
        // the check. Every intent it reads is consumed, and an empty queue ends in an
        // AssertionError.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (PinActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("no PIN screen");
    }

    private static PinActivity startPin(Intent intent) {
        // setup creates, starts and resumes the PIN screen with the intent it was launched with.
        return Robolectric.buildActivity(PinActivity.class, intent).setup().get();
    }

    @Test
    public void dailyReminder() throws Exception {
        Context context = openSettings();
        // The shadow records scheduled alarms instead of firing them, so the test can inspect and
        // trigger them itself.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // Switching it on asks for the time
        pref(R.string.pref_key_reminder_1).performClick();
        idle();
        // The time sheet is the latest dialog. Its action button confirms the picked time.
        Dialog sheet = ShadowDialog.getLatestDialog();
        TimePicker picker = sheet.findViewById(R.id.picker);
        picker.setHour(20);
        picker.setMinute(30);
        sheet.findViewById(R.id.action).performClick();
        idle();
        assertTrue(((SwitchPreference) pref(R.string.pref_key_reminder_1)).isChecked());
        assertDailyAt2030(alarms.peekNextScheduledAlarm());

        // The alarm posts the reminder, which opens the main screen
        alarms.peekNextScheduledAlarm().operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0.
        Notification reminder = shadowOf(notifications).getNotification(0);
        assertEquals(context.getString(R.string.remind_1_message_title),
                reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // A reboot drops the alarm; AutoStart sets it again
        alarms.peekNextScheduledAlarm().operation.cancel();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertDailyAt2030(alarms.peekNextScheduledAlarm());

        // Switching it off cancels it
        pref(R.string.pref_key_reminder_1).performClick();
        idle();
        // The second click turns the switch off. The shadow no longer holds the alarm, and the
        // app's own check agrees.
        assertEquals(null, alarms.peekNextScheduledAlarm());
        assertFalse(Alarm.isAlarmScheduled(context));
    }

    private static void assertDailyAt2030(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The Calendar uses the default time zone, so the trigger must fall at 20:30 local time on
        // some day, repeat every INTERVAL_DAY and use RTC_WAKEUP.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    }

    @Test
    public void recordingLength() {
        Context context = openSettings();
        // Sets the recording limit to the value "60". The loop below treats that value as sixty
        // ticks of one second each.
        choose(R.string.pref_key_duration, "60");
        RecordingController controller = new RecordingController(context, AppDatabase.getInstance(context));
        // Empty listeners, because this test checks only the controller's mode.
        controller.setStateListener(mode -> { });
        controller.setTimeListener(seconds -> { });
        controller.setLevelListener(level -> { });
        controller.setSaveListener(new LongBooleanCallback() {
            @Override
            public void onLongValue(long value) {
            }

            @Override
            public void onBooleanValue(boolean value) {
            }
        });
        controller.startRecording();
        // The controller's own once-a-second tick, run here instead of waiting a minute
        TimerTask tick = (TimerTask) field(controller, "timerTask");
        tick.cancel();
        // Runs the tick 59 times, for seconds 1 to 59, and the recording is still going. The run
        // on the next line is tick 60, which reaches the limit and returns the controller to IDLE.
        for (int second = 1; second < 60; second++) {
            tick.run();
        }
        assertEquals(RecordingMode.RECORDING, controller.getMode());
        tick.run();
        assertEquals(RecordingMode.IDLE, controller.getMode());
    }

    @Test
    public void language() {
        // Writes false for onboarding_status before MainActivity is built. pinLock and ShareTest
        // do the same before they open the main screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_status", false).commit();
        // The main screen is paused, as if the settings screen were in front of it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        MainActivity mainBefore = main.get();
        PreferenceActivity before = openSettings();
        choose(R.string.pref_key_app_lang, "fr");
        // Choosing a language recreates the settings activity, so the controller now returns a
        // different object than before.
        PreferenceActivity after = settings.get();
        assertTrue(before != after);
        assertEquals("fr", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Resuming applies the new language to the main screen, which is recreated as well.
        main.resume();
        idle();
        assertTrue(mainBefore != main.get());
        assertEquals("fr", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // 1 January 2024 was a Monday
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JANUARY, 1, 12, 0);
        // Only the timestamp matters for the weekday; the other arguments are placeholders.
        Recording recording = new Recording("", null, day.getTimeInMillis(), day.getTimeInMillis(), 0);
        assertEquals("lundi", TimeFormat.recordingWeekday(recording));

        // "System language" gives the dates the system's language (English here) again
        main.pause();
        choose(R.string.pref_key_app_lang, "default");
        main.resume();
        idle();
        assertEquals("en", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Monday", TimeFormat.recordingWeekday(recording));
    }

    @Test
    public void darkThemeNeedsPurchase() {
        Context context = openSettings();
        // Cleared so that only log lines written by this choice are matched.
        ShadowLog.clear();
        choose(R.string.pref_key_darkmode, "dark");
        // Choosing dark writes a ContentSelect log naming the purchase flow, while the preference,
        // the stored value and the night mode all stay on light.
        assertTrue(ShadowLog.getLogsForTag("ContentSelect").stream()
                .anyMatch(log -> log.msg.contains("item_id=purchase_flow")));
        assertEquals("light", ((ListPreference) pref(R.string.pref_key_darkmode)).getValue());
        assertEquals("light", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_darkmode), "light"));
        assertFalse(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
    }

    @Test
    public void pinLock() {
        Activity host = openSettings();
        // Clicking the PIN setting starts the PIN screen, found among the started activities.
        pref(R.string.pref_key_pin).performClick();
        PinActivity setup = startPin(startedPin(host));

        // Four digits open the secret question; its answer is stored with the PIN
        typePin(setup, "1234");
        // After four digits, the secret question appears as a platform DialogFragment tagged
        // secret_question.
        DialogFragment question = (DialogFragment) setup.getFragmentManager().findFragmentByTag("secret_question");
        View questionView = question.getView();
        ((EditText) questionView.findViewById(R.id.secret_question_answer)).setText("Rex");
        questionView.findViewById(R.id.secret_question_action).performClick();
        idle();
        // Confirming the answer closes the setup screen, and a PIN is now stored.
        assertTrue(setup.isFinishing());
        assertTrue(Authentication.isPinSet(setup));

        // On return after the lock time the main screen asks for the PIN
        host.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_status", false).apply();
        // pin_closed_time is set to now minus twice LOCK_TIMEOUT_MS, so the time since closing is
        // past the timeout whatever its value.
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putLong("pin_closed_time", System.currentTimeMillis() - 2 * Authentication.LOCK_TIMEOUT_MS).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Verify: a wrong PIN is refused and offers the reset, the right one lets the user in
        PinActivity verify = startPin(startedPin(main));
        // With a wrong PIN the screen stays open and shows the reset button.
        typePin(verify, "4321");
        assertFalse(verify.isFinishing());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.pin_reset_button).getVisibility());
        typePin(verify, "1234");
        assertTrue(verify.isFinishing());

        // Forgotten PIN: a wrong answer shows the error, the right one clears the PIN
        PinActivity.startPinVerify(host);
        // startPinVerify starts a new PIN screen from the settings activity, taken here as the
        // next started intent.
        PinActivity reset = startPin(shadowOf(host).getNextStartedActivity());
        // A wrong PIN first, so the reset button can be pressed.
        typePin(reset, "0000");
        reset.findViewById(R.id.pin_reset_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText answer = dialog.findViewById(R.id.input);
        // A wrong answer sets an error on the input layout, leaves the PIN stored and keeps the
        // dialog open.
        answer.setText("Max");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(((TextInputLayout) dialog.findViewById(R.id.input_layout)).getError());
        assertTrue(Authentication.isPinSet(reset));
        // "rex " differs from the stored answer only in case and a trailing space, and it is
        // accepted, so the comparison ignores both.
        answer.setText("rex ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The accepted answer clears the PIN, finishes the screen and dismisses the dialog.
        assertFalse(Authentication.isPinSet(reset));
        assertTrue(reset.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
