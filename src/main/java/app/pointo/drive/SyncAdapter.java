/*
 * Runs Android's background sync for the app. Each pass first checks a three-hour timer and
 * network connectivity, then posts usage stats once a day. When Drive sync is enabled and the
 * network type is allowed, it also downloads from and uploads to Google Drive. The times of the
 * last successful Drive sync and stats upload are kept in the drive_sync shared preferences and
 * gate later passes, and an authentication failure disconnects the Drive account and posts a
 * notification.
 */
package app.pointo.drive;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.pointo.R;
import app.pointo.activities.PreferenceActivity;
import app.pointo.utils.Connectivity;

import com.google.android.gms.auth.GoogleAuthException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    static final String TAG = "PointoSync";
    static final String STATS_TAG = "PointoStats";

    SyncAdapter(Context context, boolean autoInitialize) {
        // Parallel syncs are disallowed, so the framework does not run two onPerformSync calls of
        // this adapter at once.
        super(context, autoInitialize, false);
    }


    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Context appContext = getContext();
        Log.d(TAG, "Sync started...");

        if (isSyncDue(appContext) && Connectivity.isNetworkConnected(appContext)) {
            try {
                // Any exception from the stats step is caught below and ignored, so it never
                // prevents the Drive sync that follows.
                if (isDailySyncDue(appContext)) {
                    boolean isSuccess = StatsUploader.sendStats(appContext);
                    if (isSuccess) {
                        saveLastStatsUpload(appContext);
                    }
                }
            } catch(Exception e) {
                // do nothing
            }
            if (DriveAccounts.isSyncEnabled(appContext)
                    && isNetworkAllowed(appContext)) {
                performDriveSync(syncResult);
            }
        }
    }

    private void performDriveSync(SyncResult syncResult) {
        Log.d(TAG, "Syncing to GDrive: start");
        boolean isSuccess = false;
        Context appContext = getContext();

        try {
            if (appContext == null) {
                throw new Exception("Context is null");
            }

            DriveSyncer syncer = new DriveSyncer(appContext);
            GoogleDriveDownloader downloader = new GoogleDriveDownloader(appContext);
            Log.i(SyncAdapter.TAG, "Downloading all");
            // Download runs before upload and both always run; the non-short-circuit & combines
            // results that are already computed, and the pass succeeds only if both did.
            boolean isSuccessDownload = downloader.downloadAll();
            Log.i(SyncAdapter.TAG, " ...done downloading");
            Log.i(SyncAdapter.TAG, "Uploading all");
            boolean isSuccessUpload = syncer.syncFiles();
            isSuccess = isSuccessUpload & isSuccessDownload;
            Log.i(SyncAdapter.TAG, "...done uploading");
        } catch (GoogleAuthException ex) {
            DriveAccounts.disconnectAccount(getContext());
            Log.e(SyncAdapter.TAG, "Cannot authenticate", ex);
            NotificationManager notificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "10001", "Pointo", NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager == null)
                    return;
                notificationManager.createNotificationChannel(channel);
            }
            int id = 1;
            if (notificationManager == null)
                return;
            notificationManager.notify(id, buildErrorNotification(appContext));
        } catch (Exception ex) {
            Log.e(SyncAdapter.TAG, "Encountered errors", ex);
            // Other failures ask the framework for a full sync; isSuccess stays false, so the sync
            // time is not stamped.
            syncResult.fullSyncRequested = true;
        }


        // Only a fully successful pass stamps last_sync_end; after a partial failure isSyncDue
        // stays true and the next triggered pass retries.
        if (isSuccess) {
            Log.i(SyncAdapter.TAG, "Syncing completed successfully");
            markSyncFinished();
        } else {
            Log.i(SyncAdapter.TAG, "Syncing completed with some errors");
        }
    }

    private void markSyncFinished() {
        final Context context = getContext();
        if (context != null) {
            saveLastSyncEnd(context);
        }
    }

    /**
     * Allowed when the user preference forces syncing on metered networks; otherwise only an
     * unmetered connection qualifies.
     */
    private boolean isNetworkAllowed(Context context) {
        Resources resources = context.getResources();
        String key = resources.getString(R.string.pref_key_sync_network);
        boolean isForceMetered = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, false);
        return isForceMetered || Connectivity.isUnmeteredConnection(context);
    }

    private static void saveLastSyncEnd(Context context) {
        context.getSharedPreferences("drive_sync", Context.MODE_PRIVATE)
                .edit()
                .putLong("last_sync_end", System.currentTimeMillis())
                .apply();
    }

    public static long getLastSyncEnd(Context context) {
         return context.getSharedPreferences("drive_sync", Context.MODE_PRIVATE)
                .getLong("last_sync_end", 0);
    }

    private static void saveLastStatsUpload(Context context) {
        context.getSharedPreferences("drive_sync", Context.MODE_PRIVATE)
                .edit()
                .putLong("last_stats_upload", System.currentTimeMillis())
                .apply();
    }

    public static long getLastStatsUpload(Context context) {
        return context.getSharedPreferences("drive_sync", Context.MODE_PRIVATE)
                .getLong("last_stats_upload", 0);
    }

    /**
     * Storing 0 makes isSyncDue treat the last sync as long past, so the next pass with a network
     * connection goes on to the Drive step.
     */
    public static void resetLastSyncEnd(Context context) {
        context.getSharedPreferences("drive_sync", Context.MODE_PRIVATE)
                .edit()
                .putLong("last_sync_end", 0)
                .apply();
    }

    /**
     * Example: a last_sync_end one hour ago gives an elapsed time of 3,600,000 ms, which is not
     * above 10,800,000, so the sync is not due and "7200 remaining" is logged. A stored 0 is
     * always due.
     */
    static boolean isSyncDue(Context context) {
        if (context == null)
            return false;
        long oneHourMillis = 60 * 60 * 1000;
        long elapsedTime = getLastSyncEnd(context);
        long nowTime = System.currentTimeMillis();
        elapsedTime = nowTime - elapsedTime;
        boolean isDue = elapsedTime > (3 * oneHourMillis);
        if (isDue) {
            Log.i(SyncAdapter.TAG, "Timer: Sync to to GDrive");
        } else {
            Log.i(SyncAdapter.TAG, "Timer: " + (((3 * oneHourMillis) - elapsedTime) / 1000)  + " remaining");
        }
        return isDue;
    }

    static boolean isDailySyncDue(Context context) {
        // In debug mode stats are never sent.
        if (DriveSettings.isDebugMode()) {
            return false;
        }
        // 60L forces long arithmetic for the 86,400,000 ms day; a stored 0 makes the stats upload
        // due at once.
        long oneDayMillis = 60L * 60 * 1000 * 24;
        long elapsedTime = getLastStatsUpload(context);
        long nowTime = System.currentTimeMillis();
        elapsedTime = nowTime - elapsedTime;
        boolean isDue = elapsedTime > (oneDayMillis);

        return isDue;
    }

    /**
     * Uses the same channel ID that performDriveSync creates on newer Android versions. Tapping
     * opens the preference screen with its parent stack, and the notification is dismissed on tap.
     */
    private Notification buildErrorNotification(Context appContext) {
        Intent notificationIntent = new Intent(appContext, PreferenceActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);
        PendingIntent pendingIntent = stackBuilder
                .getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(appContext, "10001")
                .setContentTitle(appContext.getString(R.string.error_sync_title))
                .setContentText(appContext.getString(R.string.error_sync_credentials))
                .setColor(appContext.getColor(R.color.p_pink))
                .setChannelId("10001")
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setAutoCancel(true)
                .build();
    }
}
