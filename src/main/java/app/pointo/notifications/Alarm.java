/*
 * Shows a daily reminder notification and manages the repeating alarm that triggers it.
 * setupReminder reads the reminder-enabled preference and can force it on. It returns early if the
 * preference is off or isAlarmScheduled finds the broadcast PendingIntent already present;
 * otherwise it can save reminder text through ReminderSetter and then calls scheduleDailyAlarm.
 * The alarm sends a broadcast to this receiver, whose onReceive creates the notification channel
 * on Android O and later and posts a notification built from ReminderSetter's saved title and
 * text. Scheduling, checking and cancelling all build the same explicit Intent with request code
 * 0, so they all refer to one PendingIntent.
 */
package app.pointo.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import app.pointo.R;
import app.pointo.activities.MainActivity;
import app.pointo.fragments.helper.ReminderSetter;

import java.util.Calendar;

public class Alarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("Reminders", "Showing reminder");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O onward; the channel is created on each
        // delivery so it exists before notify posts to CH_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CH_ID,
                    "Pointo",
                    NotificationManager.IMPORTANCE_HIGH
            );
            if (notificationManager == null) return;
            notificationManager.createNotificationChannel(notificationChannel);
        }
        if (notificationManager == null) return;
        // The notification id is fixed at 0, so a new reminder replaces an earlier one that is
        // still shown.
        notificationManager.notify(0, buildNotification(context));
    }

    public static void scheduleDailyAlarm(Context context) {

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            Log.i("Reminders", "Cannot get alaram manager");
            return;
        }
        Intent intent = new Intent(context, Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Create alarm time
        Calendar scheduledTime = ReminderSetter.getReminderTime(context, ReminderSetter.TReminderType.DAILY_REMINDER);
        // If the reminder time has already passed, the first trigger moves one day ahead; e.g. if
        // getReminderTime returns 20:00 today and it is now 21:00, the first alarm fires at 20:00
        // tomorrow.
        if (Calendar.getInstance().compareTo(scheduledTime) > 0) {
            scheduledTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        Log.i("Reminders", "Scheduled reminder for " + scheduledTime.getTime().toLocaleString() + " " + scheduledTime.getTimeInMillis());
        // RTC_WAKEUP wakes the device at that wall-clock time, and INTERVAL_DAY repeats the alarm
        // every 24 hours after it. Setting an alarm for the same PendingIntent replaces any
        // earlier alarm for it.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, scheduledTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * AutoStart calls this. forcePref is false, so a reminder the user has turned off stays off.
     */
    public static void rescheduleReminder(Context context, boolean createText) {
        setupReminder(context, createText, false);
    }

    /**
     * Schedule alarm if not already scheduled
     * @param createText set to true if the reminder text should be saved again
     * @param forcePref set to true if pref should be forced to true
     */
    public static void setupReminder(Context context, boolean createText, boolean forcePref) {
        Resources res = context.getResources();
        String enabledKey = res.getString(R.string.pref_key_reminder_1);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = preferences.getBoolean(enabledKey, false);

        // forcePref can only switch the preference on. An already enabled preference is left as it
        // is, and nothing here ever turns it off.
        if (!enabled && forcePref) {
            // Force enable the preference.
            preferences.edit().putBoolean(enabledKey, true).apply();
            enabled = true;
        }

        // Returning when the PendingIntent already exists leaves the current repeat schedule
        // untouched, and createText is ignored in that case.
        if (!enabled || isAlarmScheduled(context)) {
            Log.i("Reminders", "Notifications not enabled or reminder already scheduled");
            return;
        }
        if (createText) {
            ReminderSetter.saveReminderText(ReminderSetter.TReminderType.DAILY_REMINDER, context);
        }
        scheduleDailyAlarm(context);
    }

    public static void cancelAlarm(Context context) {

        Intent intent = new Intent(context, Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        manager.cancel(pendingIntent);
        // Cancelling the PendingIntent too lets isAlarmScheduled report false afterwards.
        pendingIntent.cancel();
    }

    public static boolean isAlarmScheduled(Context context) {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result
        // means the one from scheduleDailyAlarm still exists.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), PendingIntent.FLAG_NO_CREATE) != null;
    }

    private Notification buildNotification(Context context) {

        final Intent defaultIntent = new Intent(context, MainActivity.class);
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(defaultIntent);
        final PendingIntent defaultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // first is used as the notification title and second as its body text.
        Pair<String, String> msgs = ReminderSetter.getReminderText(ReminderSetter.TReminderType.DAILY_REMINDER,
                context);

        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(context, CH_ID)
                .setContentTitle(msgs.first)
                .setContentText(msgs.second)
                .setSmallIcon(R.drawable.ic_heart_filled)
                .setColor(context.getColor(R.color.p_pink))
                .setChannelId(CH_ID)
                .setContentIntent(defaultPendingIntent)
                .setAutoCancel(true);

        return builder.build();
    }

    /**
     * Both the channel created in onReceive and the notification builder use this id, so they must
     * match.
     */
    private static String CH_ID = "10001";
}
