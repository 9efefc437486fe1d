/*
 * Sets up process-wide services when the app starts: Firebase, the shared PurchaseStore, the saved
 * theme, Stetho, Crashlytics collection and the messaging token. The token arrives asynchronously
 * and is saved only when the fetch succeeds with a non-empty value.
 */
package app.pointo;

import android.app.Application;
import android.util.Log;

import app.pointo.billing.PurchaseStore;
import app.pointo.drive.DriveSettings;
import app.pointo.net.PointoFBMessagingService;
import app.pointo.utils.ThemeUtils;

import com.facebook.stetho.Stetho;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class Pointo extends Application {

    /**
     * Assigned in onCreate, so getDataManager returns null before the application has been
     * created.
     */
    private static PurchaseStore dataManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // FirebaseApp.initializeApp runs first, ahead of the PurchaseStore, theme and messaging setup that follows.
        FirebaseApp.initializeApp(this);

        dataManager = new PurchaseStore(getApplicationContext());

        ThemeUtils.applyTheme(ThemeUtils.getSavedTheme(this));

        Stetho.initializeWithDefaults(this);

        configureCrashlytics();

        // Asynchronous; handleFcmToken runs when the token task finishes, after onCreate has
        // returned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> handleFcmToken(task));
    }

    private void handleFcmToken(Task<String> task) {
        // A failed fetch is logged with its exception and nothing is saved.
        if (!task.isSuccessful()) {
            Log.w("PointoFirebase", "Fetching FCM registration token failed",
                    task.getException());
            return;
        }

        String token = task.getResult();
        // Null or empty tokens are skipped, so only a real token reaches PointoFBMessagingService.
        if (token != null && token.length() > 0) {
            PointoFBMessagingService.saveToken(this, token);
        }
    }

    private void configureCrashlytics() {
        // Either DriveSettings flag passes false to setCrashlyticsCollectionEnabled; only when both are off does it pass
        // true.
        if (DriveSettings.isRootFolder() || DriveSettings.isDebugMode()) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        } else {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
    }

    public static PurchaseStore getDataManager() {
        return dataManager;
    }
}
