// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, a Google
// service not served here): the registration token is issued locally once and kept in private
// preferences of the default FirebaseApp's context. No network.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private final SharedPreferences store;

    private FirebaseMessaging(SharedPreferences store) {
        this.store = store;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_messaging", 0));
    }

    /**
     * The same token on every call, until the app's data is cleared.
     */
    public Task<String> getToken() {
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
