package app.pointo.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.pointo.db.Recording;

/**
 * Texts for durations, dates and times, in the default locale and time zone.
 */
public class TimeFormat {

    /**
     * Minutes and seconds, e.g. 120 gives "2:00".
     */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatMillis(int millis) {
        return formatSeconds(millis / 1000);
    }

    /**
     * The entry's full date and time, followed by its location when it has one.
     */
    public static String recordingFullDate(Recording recording) {
        String date = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)
                .format(new Date(recording.endTime));
        if (recording.notes != null && !recording.notes.trim().isEmpty()) {
            return date + " · " + recording.notes.trim();
        }
        return date;
    }

    public static String recordingDayOfMonth(Recording recording) {
        return pattern("d", recording.endTime);
    }

    public static String recordingMonthYear(Recording recording) {
        return pattern("MMMM yyyy", recording.endTime);
    }

    public static String recordingWeekday(Recording recording) {
        return pattern("EEEE", recording.endTime);
    }

    /**
     * Time of day.
     */
    public static String formatTimeText(long millis) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(millis));
    }

    public static String formatShortDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(millis));
    }

    public static String formatHourMinute(long millis) {
        return pattern("HH:mm", millis);
    }

    /**
     * Date and time, e.g. for an expiry.
     */
    public static String formatShortDateLabel(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    private static String pattern(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
