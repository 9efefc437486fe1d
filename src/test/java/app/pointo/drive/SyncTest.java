/*
 * Runs the Google Drive sync and the daily stats upload the way Android's sync framework would,
 * against local Drive and backend stubs started for each test. setUp starts the servers, resets
 * the app and clears SyncService's static adapter; connect signs in, adds the sync account and
 * sets the sync preferences. sync binds SyncService, calls startSync through the adapter binder as
 * the system uid and blocks until onFinished, retrying while the previous run still reports itself
 * in progress. The tests then check Drive files, sync rows, local rows and files, notifications,
 * and the backend's stats.
 */
package app.pointo.drive;

import static app.pointo.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.pointo.R;
import app.pointo.TestSupport;
import app.pointo.activities.PreferenceActivity;
import app.pointo.db.AppDatabase;
import app.pointo.db.ChallengeStatus;
import app.pointo.db.Recording;
import app.pointo.db.RecordingTasks;
import app.pointo.db.SyncStatusItem;
import app.pointo.db.Tag;
import app.pointo.net.PointoFBMessagingService;
import app.pointo.stubs.LocalServers;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.model.File;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Drive sync and the stats upload, run as the sync framework runs them: through SyncService's binder. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Address used for the Google sign-in, the sync account name and the sync rows' user.
     */
    private static final String EMAIL = "me@example.com";
    private LocalServers servers;
    private Context context;
    private AppDatabase db;

    @Before
    public void setUp() throws IOException {
        // The local servers start before the app is reset and are stopped in tearDown.
        servers = new LocalServers().start();
        TestSupport.resetApp();
        // Clears SyncService's static adapter field so no instance from an earlier test carries
        // over.
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
        context = RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        servers.stop();
        TestSupport.resetApp();
    }

    /** Signed in, the sync account added, Drive sync and its network switch on, every entry marked for sync. */
    private void connect() {
        TestSupport.signIn(DriveAccounts.getSignInClient(context).getSignInIntent(), EMAIL);
        assertTrue(DriveAccounts.addAccount(context, EMAIL));
        setPrefs(true);
        // Marks every stored entry for sync, so the next sync uploads all of them.
        offMain(() -> db.getRecordingDao().markAllForSync());
    }

    private void setPrefs(boolean drive) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_key_sync_gdrive), drive)
                .putBoolean(context.getString(R.string.pref_key_sync_network), true).commit();
    }

    /** Binds SyncService and starts a sync as the framework does; waits for it to finish. */
    private SyncResult sync() throws Exception {
        SyncAdapter.resetLastSyncEnd(context);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID); // the sync framework
        SyncResult[] result = new SyncResult[1];
        do { // the last sync's thread tells it finished a moment before it ends
            // A new latch for each attempt, since a latch cannot be reset.
            CountDownLatch done = new CountDownLatch(1);
            adapter.startSync(new ISyncContext.Stub() {
                @Override public void sendHeartbeat() {}
                @Override public void onFinished(SyncResult r) {
                    result[0] = r;
                    done.countDown();
                }
            }, "app.pointo.drive.provider", new Account(EMAIL, "app.pointo.accounts"), new Bundle());
            // Fails the test after 30 seconds rather than hanging if the sync never reports back.
            assertTrue(done.await(30, TimeUnit.SECONDS));
        } while (result[0].syncAlreadyInProgress);
        return result[0];
    }

    /** An entry with an audio file, optionally a photo, and tags, as the app stores one. */
    private Recording save(String title, long time, boolean photo, String... tags) throws IOException {
        // The audio is named after the title, with content "audio of <title>", which later checks
        // read back from Drive.
        Recording r = new Recording(title, title + ".m4a", time, time, 1000);
        Files.write(r.audioFile(context).toPath(), ("audio of " + title).getBytes(StandardCharsets.UTF_8));
        if (photo) {
            r.setImageFileName(title + ".jpg");
            try (FileOutputStream out = new FileOutputStream(r.imageFile(context))) {
                // A 4 × 4 bitmap saved as JPEG gives a real, non-empty photo file.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return offMain(() -> {
            r.storageType = (int) db.getRecordingDao().insert(r);
            for (String name : tags) {
                Tag tag = new Tag(name);
                tag.recordingId = r.storageType;
                db.getTagDao().insert(tag);
            }
            return r;
        });
    }

    private String content(String id) {
        // Decodes a stored Drive file's bytes as UTF-8 text.
        return new String(servers.drive.file(id).content, StandardCharsets.UTF_8);
    }

    @Test
    public void driveSwitchConnectsAndDisconnects() throws Exception {
        save("walk", 1_600_000_000_000L, false);
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_generic);
        SwitchPreference drive = fragment.findPreference(context.getString(R.string.pref_key_sync_gdrive));
        SwitchPreference network = fragment.findPreference(context.getString(R.string.pref_key_sync_network));

        // Turning the Drive switch on starts Google sign-in for a result.
        drive.performClick();
        ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
        TestSupport.waitFor(() -> (signIn[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // Only the low 16 bits are compared, where the request code sits when the call is started
        // through a fragment.
        assertEquals(9001, signIn[0].requestCode & 0xffff);
        Activity screen = TestSupport.signIn(signIn[0].intent, EMAIL);
        // Hands the sign-in screen's result back to the preference screen, as the system would.
        shadowOf(activity).receiveResult(signIn[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertTrue(drive.isChecked());
        assertTrue(network.isVisible());
        Account account = AccountManager.get(context).getAccountsByType("app.pointo.accounts")[0];
        assertEquals(EMAIL, account.name);
        // Connecting registers a periodic sync for the account; it may appear after a moment,
        // hence the wait.
        TestSupport.waitFor(() -> !ContentResolver.getPeriodicSyncs(account, "app.pointo.drive.provider").isEmpty());
        // Connecting does not sync by itself, so the entry is still stored locally.
        assertEquals(1, offMain(() -> db.getRecordingDao().getAll()).size());

        // Clicking the switch again signs out and removes the sync account.
        drive.performClick();

        assertFalse(drive.isChecked());
        assertFalse(DriveAccounts.isSignedIn(context));
        assertEquals(0, AccountManager.get(context).getAccountsByType("app.pointo.accounts").length);
    }

    @Test
    public void syncUploadsEntriesAndThenTheirDeletion() throws Exception {
        Recording withPhoto = save("walk", 1_600_000_000_000L, true, "park");
        Recording plain = save("talk", 1_600_000_100_000L, false);
        connect();

        sync();

        // Five files: audio, photo and metadata for the entry with a photo, and audio and metadata
        // for the plain one.
        assertEquals(5, servers.drive.files().size());
        // After this sync the DAO's getAll returns no entries.
        assertTrue(offMain(() -> db.getRecordingDao().getAll()).isEmpty());
        SyncStatusItem status = offMain(() -> db.getSyncStatusDao().findByIdAndUser(withPhoto.storageType, EMAIL));
        assertEquals("META", servers.drive.file(status.metaDriveId).properties.get("TYPE"));
        assertEquals("audio of walk", content(status.recordingDriveId));
        assertTrue(servers.drive.file(status.imageDriveId).content.length > 0);
        // The metadata file is JSON naming the audio file's Drive id and the entry's tags.
        JsonObject meta = com.google.gson.JsonParser.parseString(content(status.metaDriveId)).getAsJsonObject();
        assertEquals(status.recordingDriveId, meta.get("gRecId").getAsString());
        assertEquals("park", meta.getAsJsonArray("tags").get(0).getAsString());
        assertNotNull(offMain(() -> db.getSyncStatusDao().findByIdAndUser(plain.storageType, EMAIL)).metaDriveId);

        CountDownLatch deleted = new CountDownLatch(1);
        // The callback signals when the local removal is done, so the next sync sees it.
        RecordingTasks.removeRecording(db, withPhoto, deleted::countDown);
        assertTrue(deleted.await(5, TimeUnit.SECONDS));
        servers.drive.unavailableOnce(status.recordingDriveId); // the photo goes, the audio waits for the next sync
        // This sync leaves the audio in place because the stub refused it once.
        sync();
        assertNotNull(servers.drive.file(status.recordingDriveId));
        // The next sync finishes the job: the metadata is marked deleted and both media files are
        // gone.
        sync();

        assertTrue(content(status.metaDriveId).contains("\"deleted\":true"));
        assertNull(servers.drive.file(status.recordingDriveId));
        assertNull(servers.drive.file(status.imageDriveId));
    }

    @Test
    public void withoutMobileDataTheDriveSyncWaitsForWifi() throws Exception {
        save("walk", 1_600_000_000_000L, false);
        connect();
        // With the network switch off, Drive sync must wait for Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_key_sync_network), false).commit();

        sync(); // on mobile data, the network here by default
        assertTrue(servers.drive.files().isEmpty());

        // Switching the active network to a connected Wi-Fi lets the next sync upload.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        sync();
        // Two files: the entry's audio and its metadata.
        assertEquals(2, servers.drive.files().size());
    }

    @Test
    public void syncBringsInRemoteEntriesTheirChangesAndDeletions() throws Exception {
        save("walk", 1_600_000_000_000L, true, "park", "sun");
        save("talk", 1_600_000_100_000L, false);
        connect();
        sync();
        // Another device: a fresh database and no files, the same Google account
        TestSupport.resetApp();
        // Deletes the database file and, below, every stored media file, keeping the Drive files
        // and the signed-in account.
        context.deleteDatabase("pointo.db");
        for (String dir : new String[]{"recs", "images"}) {
            for (java.io.File f : new java.io.File(context.getFilesDir(), dir).listFiles()) f.delete();
        }
        db = AppDatabase.getInstance(context);

        // The first sync on the empty device brings both entries down from Drive.
        sync();

        assertEquals(2, (int) offMain(() -> db.getRecordingDao().countAll()));
        // A fresh database gives ids 1 and 2, but which entry gets which is not fixed, so they are
        // told apart by uid.
        List<Recording> local = List.of(offMain(() -> db.getRecordingDao().findById(1)), offMain(() -> db.getRecordingDao().findById(2)));
        Recording walk = local.get(0).uid.equals("walk") ? local.get(0) : local.get(1);
        Recording talk = walk == local.get(0) ? local.get(1) : local.get(0);
        assertEquals("audio of walk", new String(Files.readAllBytes(walk.audioFile(context).toPath()), StandardCharsets.UTF_8));
        assertTrue(walk.imageFile(context).length() > 0);
        List<String> tags = new ArrayList<>();
        for (Tag t : offMain(() -> db.getTagDao().findByRecordingId(walk.storageType))) tags.add(t.name);
        Collections.sort(tags);
        assertEquals(List.of("park", "sun"), tags);

        // Changed elsewhere: a newer copy of walk, and talk deleted
        SyncStatusItem walkStatus = offMain(() -> db.getSyncStatusDao().findByIdAndUser(walk.storageType, EMAIL));
        SyncStatusItem talkStatus = offMain(() -> db.getSyncStatusDao().findByIdAndUser(talk.storageType, EMAIL));
        // A second in the past, far later than the saved time of 1_600_000_000_000, so the remote
        // copy counts as newer.
        long now = System.currentTimeMillis() - 1000;
        walk.uid = "walk by the lake";
        walk.setUpdatedAt(now);
        walk.setTitle(walkStatus.recordingDriveId);
        walk.setDescription(walkStatus.imageDriveId);
        walk.setTags(new ArrayList<>());
        talk.setUpdatedAt(now);
        talk.setPinned(true);
        talk.setTags(new ArrayList<>());
        // Rewrites the two metadata files on Drive, as another device would.
        putMeta(walkStatus.metaDriveId, walk);
        putMeta(talkStatus.metaDriveId, talk);

        sync();

        // The newer remote copy replaces walk's local uid, and talk's local row is gone.
        assertEquals("walk by the lake", offMain(() -> db.getRecordingDao().findById(walk.storageType)).uid);
        assertNull(offMain(() -> db.getRecordingDao().findById(talk.storageType)));
    }

    private void putMeta(String id, Recording r) throws Exception {
        // The properties carry the update time as TS and the type META, as the synced metadata
        // files do.
        File metadata = new File().setProperties(java.util.Map.of("TS", String.valueOf(r.getUpdatedAt()), "TYPE", "META"));
        // Goes through the app's own Drive client, which reaches the same local Drive server the
        // sync reads.
        DriveAccounts.buildDriveService(context).files()
                .update(id, metadata, ByteArrayContent.fromString(null, RecordingJson.toJson(r))).execute();
    }

    @Test
    public void syncSendsTheStatsOnceADay() throws Exception {
        save("walk", 1_600_000_000_000L, false);
        save("talk", 1_600_000_100_000L, false);
        offMain(() -> db.getChallengeStatusDao().insert(new ChallengeStatus("gratitude", 4, 21)));
        // Stores "token-1" through the messaging service; the stats report it as user_id.
        Robolectric.buildService(PointoFBMessagingService.class).create().get().onNewToken("token-1");
        // Drive sync off: only the stats part of the sync runs.
        setPrefs(false);

        sync();
        // A second sync on the same day must not send the stats again.
        sync();

        assertEquals(1, servers.backend.stats().size());
        JsonObject stats = servers.backend.stats().get(0);
        assertEquals("token-1", stats.get("user_id").getAsString());
        // start_date is the earliest entry's time, memories_count the number of entries.
        assertEquals("1600000000000", stats.get("start_date").getAsString());
        assertEquals("2", stats.get("memories_count").getAsString());
        // The gratitude level is sent as stored; affirmations, with no status row, is sent as 0.
        assertEquals("4", stats.get("progress_challenge_gratitudes").getAsString());
        assertEquals("0", stats.get("progress_challenge_affirmations").getAsString());
    }

    @Test
    public void refusedCredentialsSignOutAndNotify() throws Exception {
        save("walk", 1_600_000_000_000L, false);
        connect();
        // Signing out of Google while the account and preferences stay makes the next sync's
        // credentials fail.
        DriveAccounts.getSignInClient(context).signOut();

        sync();

        // The failed sync turns Drive sync off, removes the account and posts notification 1,
        // which opens the preference screen.
        assertFalse(DriveAccounts.isSyncEnabled(context));
        assertEquals(0, AccountManager.get(context).getAccountsByType("app.pointo.accounts").length);
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(context.getString(R.string.error_sync_title), shadowOf(n).getContentTitle());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PreferenceActivity.class.getName(), opens.getComponent().getClassName());
    }
}
