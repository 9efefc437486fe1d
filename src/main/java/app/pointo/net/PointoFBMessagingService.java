/*
 * Keeps the Firebase messaging token in the private "firebase" preferences: onNewToken stores each
 * new token through saveToken, and getUserId reads it back.
 */
package app.pointo.net;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

public class PointoFBMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Context context = getApplicationContext();
        saveToken(context, token);
    }


    public static void saveToken(Context context, String token) {
        context.getSharedPreferences("firebase", MODE_PRIVATE).edit().putString("gsm_token", token).apply();
    }

    /**
     * Returns the token stored under "gsm_token", not a separate id, or an empty string if none
     * has been saved yet.
     */
    public static String getUserId(Context context) {
        return context.getSharedPreferences("firebase", MODE_PRIVATE).getString("gsm_token", "");
    }

}
