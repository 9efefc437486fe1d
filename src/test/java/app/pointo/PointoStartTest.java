/*
 * Starts the application under Robolectric and checks the state that start-up leaves. A data
 * manager must exist and the Firebase messaging token must be stored as the user id. The manifest
 * must route messaging events to the app's service.
 */
package app.pointo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import app.pointo.net.PointoFBMessagingService;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointoStartTest {

    @Test
    public void startKeepsTheMessagingTokenForTheStats() {
        Pointo app = (Pointo) RuntimeEnvironment.getApplication();
        // Runs what start-up posted to the main looper, so queued work is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(Pointo.getDataManager());
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertFalse(token.isEmpty());
        // StatsUploader sends this as the user id
        assertEquals(token, PointoFBMessagingService.getUserId(app));
        // a new token reaches the service only through its MESSAGING_EVENT entry in the manifest
        ResolveInfo service = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // resolveService returns null when no service matches, so a missing entry stops the test
        // at the serviceInfo access.
        assertEquals(PointoFBMessagingService.class.getName(), service.serviceInfo.name);
    }
}
