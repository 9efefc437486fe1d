package app.pointo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The PIN lock: the PIN, the secret answer that resets a forgotten PIN, and the time the app was
 * last left, all kept in the app's preferences.
 */
public class Authentication {

    private static final String KEY_PIN = "pin_code";
    private static final String KEY_SECRET = "pin_secret_answer";
    private static final String KEY_CLOSED_TIME = "pin_closed_time";

    /**
     * The app must have been left this long before the PIN is asked again.
     */
    public static final long LOCK_TIMEOUT_MS = 60 * 1000;

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isPinSet(Context context) {
        return getPreferences(context).getString(KEY_PIN, null) != null;
    }

    public static boolean verifyPin(Context context, String pin) {
        String saved = getPreferences(context).getString(KEY_PIN, null);
        return saved != null && saved.equals(pin);
    }

    public static void clearPin(Context context) {
        getPreferences(context).edit().remove(KEY_PIN).remove(KEY_SECRET).apply();
    }

    public static void recordClosedTime(Context context) {
        getPreferences(context).edit().putLong(KEY_CLOSED_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * True when a PIN is set and the app was left more than LOCK_TIMEOUT_MS ago (or never
     * recorded as left).
     */
    public static boolean isLockDue(Context context) {
        long closedTime = getPreferences(context).getLong(KEY_CLOSED_TIME, 0);
        return isPinSet(context) && System.currentTimeMillis() - closedTime > LOCK_TIMEOUT_MS;
    }

    /**
     * PIN setup: stores the new PIN with its secret answer.
     */
    public static void resetPinWithSecret(Activity activity, String pin, String answer) {
        getPreferences(activity).edit()
                .putString(KEY_PIN, pin)
                .putString(KEY_SECRET, answer.trim())
                .apply();
        recordClosedTime(activity);
    }

    /**
     * Forgotten PIN: with the right secret answer the PIN is cleared and the PIN screen closes.
     *
     * @return false when the answer does not match
     */
    public static boolean resetPinWithSecret(Activity activity, String answer) {
        String saved = getPreferences(activity).getString(KEY_SECRET, null);
        if (saved == null || answer == null || !saved.equalsIgnoreCase(answer.trim())) {
            return false;
        }
        clearPin(activity);
        recordClosedTime(activity);
        activity.finish();
        return true;
    }
}
