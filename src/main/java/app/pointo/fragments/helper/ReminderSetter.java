/*
 * Lets the user pick a daily reminder time and stores it, together with the reminder's title and
 * message, in a private SharedPreferences file. show() saves the message texts first, then opens a
 * time picker preset to the current time. onTimeSet writes the chosen hour and minute and then
 * runs the caller's callback. The static methods read the same keys back, with 20:00 as the
 * default time.
 */
package app.pointo.fragments.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import app.pointo.R;
import app.pointo.fragments.pickers.TimePickerSheet;
import app.pointo.utils.TimeFormat;

import java.util.Calendar;

public class ReminderSetter implements TimePickerSheet.OnTimeSetListener {
    private final Context context;
    private final Runnable callback;
    private final TimePickerSheet timePicker;
    private final TReminderType reminderType;

    /**
     * The picker is built once here and reused on every show(). Only the daily type exists, so
     * reminderType is fixed.
     */
    public ReminderSetter(Activity context, Runnable callback) {
        this.context = context;
        this.callback = callback;
        this.reminderType = TReminderType.DAILY_REMINDER;
        this.timePicker = new TimePickerSheet(context, this, context.getString(R.string.pref_title_remind_1), context.getString(R.string.pref_remind_action));
    }

    public void show() {
        saveReminderText(reminderType, context);

        final Calendar now = Calendar.getInstance();
        timePicker.show(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new values, so the callback can read them through getReminderTime at once.
        SharedPreferences prefs = getPreferences(reminderType, context);
        prefs.edit()
                .putInt("reminder_hour", hour)
                .putInt("reminder_min", minute)
                .apply();

        callback.run();
    }

    /**
     * Uses today's date with the stored hour and minute and zeroed seconds. With nothing stored it
     * gives 20:00:00.000 today, which may already lie in the past.
     */
    public static Calendar getReminderTime(Context context, TReminderType type) {
        SharedPreferences prefs = getPreferences(type, context);
        final int hour = prefs.getInt("reminder_hour", 20);
        final int minute = prefs.getInt("reminder_min", 0);
        final Calendar newTime = Calendar.getInstance();
        newTime.set(Calendar.HOUR_OF_DAY, hour);
        newTime.set(Calendar.MINUTE, minute);
        newTime.set(Calendar.SECOND, 0);
        newTime.set(Calendar.MILLISECOND, 0);
        return newTime;
    }

    public static String getReminderTimeText(TReminderType type, Context context) {
        Calendar now = getReminderTime(context, type);
        return TimeFormat.formatHourMinute(now.getTimeInMillis());
    }

    /**
     * Every type maps to the file "reminder_daily", because the switch has only a default branch.
     */
    private static SharedPreferences getPreferences(TReminderType type, Context context) {
        switch (type) {
            default:
                return context.getSharedPreferences("reminder_daily", Context.MODE_PRIVATE);
        }
    }

    public static void saveReminderText(TReminderType type, Context context) {
        String title = context.getResources().getString(R.string.remind_1_message_title);
        String content = context.getResources().getString(R.string.remind_1_message_content);
        getPreferences(type, context).edit()
                .putString("reminder_title", title)
                .putString("reminder_content", content)
                .apply();
    }

    public static Pair<String, String> getReminderText(TReminderType type, Context context) {
        SharedPreferences prefs = getPreferences(type, context);
        String title = prefs.getString("reminder_title", "");
        String msg = prefs.getString("reminder_content", "");
        return new Pair<>(title, msg);
    }

    public enum TReminderType {
        DAILY_REMINDER
    }
}
