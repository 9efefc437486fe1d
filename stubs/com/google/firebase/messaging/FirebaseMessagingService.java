// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, a Google
// service not served here): the base of the app's messaging service. No messages arrive here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /**
     * Called with a newly issued registration token.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
