/*
 * Robolectric tests for sharing an entry as a link and for opening a received link, run against
 * local servers started in setUp and stopped in tearDown. save writes an entry's files and
 * database row. share opens the player, taps share, confirms, signs in, and takes the link from
 * the ACTION_SEND text inside the chooser intent. open then launches SharedLinkPlayerActivity with
 * that link, and the tests check which dialog or message it shows. Further tests cover a stopped
 * backend, an unknown id, a screen left during the download, a 204 answer, and archives that
 * import must refuse.
 */
package app.pointo.utils;

import static app.pointo.TestSupport.offMain;
import static app.pointo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.pointo.R;
import app.pointo.TestSupport;
import app.pointo.activities.MainActivity;
import app.pointo.activities.SharedLinkPlayerActivity;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.drive.DriveAccounts;
import app.pointo.fragments.dialogs.PlaybackDialog;
import app.pointo.fragments.dialogs.SharedEntryDialog;
import app.pointo.stubs.LocalServer;
import app.pointo.stubs.LocalServers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Sharing an entry as a link, and opening a received link, against the local backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Started before the app reset and stopped in tearDown, so each test gets fresh servers.
     */
    private LocalServers servers;
    private Context context;
    private AppDatabase db;
    /**
     * Set by shareFromPlayer and read by nextStarted, which therefore works only after a share has
     * begun.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        servers = new LocalServers().start();
        TestSupport.resetApp();
        // Clears RecordingStorage's static storageRoot so no value from an earlier test carries
        // over.
        ReflectionHelpers.setStaticField(RecordingStorage.class, "storageRoot", null);
        context = RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(context);
        context.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_status", false).commit();
    }

    @After
    public void tearDown() {
        servers.stop();
        TestSupport.resetApp();
    }

    private Recording save(String title, String audio, String image) throws IOException {
        // Fixed epoch-millisecond time. Audio and image files of 2048 and 512 zero bytes are
        // written only when a name is given, so empty names make an entry with no files.
        Recording r = new Recording(title, audio, 1_600_000_000_000L, 1_600_000_000_000L, 1000);
        r.setImageFileName(image);
        r.setNotes("by the lake");
        if (!audio.isEmpty()) Files.write(r.audioFile(context).toPath(), new byte[2048]);
        if (!image.isEmpty()) Files.write(r.imageFile(context).toPath(), new byte[512]);
        // The DAO insert runs through offMain, off the main thread.
        return offMain(() -> {
            r.storageType = (int) db.getRecordingDao().insert(r);
            return r;
        });
    }

    /** Opens the player on the entry and taps its share button. */
    private PlaybackDialog shareFromPlayer(Recording r) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlaybackDialog player = PlaybackDialog.newInstance(r, activity);
        player.show(activity.getSupportFragmentManager(), "FullScreenDialog");
        // The dialog builds its view later, so the test waits for it before tapping share.
        waitFor(() -> player.getView() != null);
        player.getView().findViewById(R.id.card_action_share).performClick();
        return player;
    }

    /** The next activity started for the given request code (the main screen starts others). */
    private ShadowActivity.IntentForResult nextStarted(int requestCode) {
        // A one-element array lets the lambda store the intent it polled.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && (started[0].requestCode & 0xffff) == requestCode);
        return started[0];
    }

    /** Shares, signing in on the way, and returns the link the share text holds. */
    private String share(Recording r) {
        PlaybackDialog player = shareFromPlayer(r);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.action_confirm).performClick();
        // 9002 is the sign-in request started after the confirm tap.
        ShadowActivity.IntentForResult signIn = nextStarted(9002);
        // The sign-in screen asks the account chooser, signs the account in, then answers
        Activity screen = TestSupport.signIn(signIn.intent, "me@example.com");
        // Passes the sign-in screen's result back to the main activity, as the platform would when
        // that screen finishes.
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // 199 is the share chooser. Its EXTRA_INTENT carries the ACTION_SEND with the text.
        ShadowActivity.IntentForResult chooser = nextStarted(199);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(context.getString(R.string.share_email_expiry)));
        // The link is shareLinkBase followed by word characters, and the matched part is returned.
        // The text is the failure message, so a miss prints it.
        Matcher link = Pattern.compile(Pattern.quote(PointoUtils.shareLinkBase) + "\\w+").matcher(text);
        assertTrue(text, link.find());
        assertTrue(DriveAccounts.isSignedIn(context));
        return link.group();
    }

    private SharedLinkPlayerActivity open(String link) {
        return Robolectric.buildActivity(SharedLinkPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void shareSendsALinkThatOpensTheEntryWithoutSavingIt() throws Exception {
        Recording voice = save("walk", "walk.m4a", "walk.jpg");
        String link = share(voice);
        // Count taken before opening the link; the later equal count shows that opening saved no
        // new row.
        int count = offMain(() -> db.getRecordingDao().countAll());

        SharedLinkPlayerActivity receiver = open(link);
        DialogFragment[] shown = new DialogFragment[1];
        // Waits until the fragment tagged player exists and has built its view.
        waitFor(() -> (shown[0] = (DialogFragment) receiver.getSupportFragmentManager().findFragmentByTag("player")) != null
                && shown[0].getView() != null);

        assertTrue(shown[0] instanceof PlaybackDialog);
        assertEquals("walk", ((TextView) shown[0].getView().findViewById(R.id.playback_title)).getText().toString());
        assertEquals(count, (int) offMain(() -> db.getRecordingDao().countAll()));
    }

    @Test
    public void aSharedWrittenEntryOpensInTheEntryDialog() throws Exception {
        // An entry with no audio and no image opens in SharedEntryDialog instead of the player.
        SharedLinkPlayerActivity receiver = open(share(save("note", "", "")));
        waitFor(() -> receiver.getSupportFragmentManager().findFragmentByTag("player") instanceof SharedEntryDialog
                && ((DialogFragment) receiver.getSupportFragmentManager().findFragmentByTag("player")).getView() != null);
    }

    @Test
    public void aDialogGivenNoEntryClosesWithoutAView() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Given null, each dialog removes itself, so after idle neither tag is found.
        PlaybackDialog.newInstance(null, activity).show(activity.getSupportFragmentManager(), "player");
        SharedEntryDialog.newInstance(null, activity).show(activity.getSupportFragmentManager(), "entry");
        TestSupport.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("player"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("entry"));
    }

    @Test
    public void shareWithTheBackendDownShowsCannotConnect() throws Exception {
        Recording voice = save("walk", "walk.m4a", "");
        // Signed in beforehand, and the backend is then stopped, so the share request fails.
        TestSupport.signIn(DriveAccounts.getSignInClient(context).getSignInIntent(), "me@example.com");
        servers.backend.stop();

        shareFromPlayer(voice);

        String message = context.getString(R.string.share_cannot_connect);
        // Searches the whole window for the message, wherever it is shown.
        waitFor(() -> hasText(activity.getWindow().getDecorView(), message));
    }

    /**
     * Depth-first search for any TextView whose text equals the given string.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void unknownLinkShowsExpired() {
        // An id the backend does not know ends with the expired message.
        assertEndsWith(open(PointoUtils.shareLinkBase + "nosuchshare"), R.string.share_received_expired);
    }

    private void assertEndsWith(SharedLinkPlayerActivity receiver, int message) {
        TextView shown = receiver.findViewById(R.id.shared_link_message);
        // Waits for the message, then checks its text and that the download progress is hidden.
        waitFor(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(message), shown.getText().toString());
        assertEquals(View.GONE, receiver.findViewById(R.id.shared_link_download_progress).getVisibility());
    }

    @Test
    public void aLinkThatCannotBeOpenedEndsTheWaitWithAMessage() throws Exception {
        // Left while the entry downloads, the screen can't show the player then, and says so on return
        ActivityController<SharedLinkPlayerActivity> left = Robolectric.buildActivity(SharedLinkPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(share(save("walk", "walk.m4a", ""))))).setup().pause().stop();
        // Checked while the screen is stopped and again after start and resume, so the message is
        // still there on return.
        assertEndsWith(left.get(), R.string.share_received_invalid);
        assertEndsWith(left.start().resume().get(), R.string.share_received_invalid);

        // The share API answers the lookup with no content
        LocalServer noContent = new LocalServer() {
            @Override
            protected void handle(HttpExchange ex) throws IOException {
                // Every request is answered with 204; a length of -1 sends no body.
                ex.sendResponseHeaders(204, -1);
            }

            @Override
            protected String errorBody(String message) {
                // Error bodies are the plain message.
                return message;
            }
        };
        // The address returned by start goes into the system property before the link opens, so
        // the lookup reaches this server. finally stops the server even if the assertion fails.
        System.setProperty("pointo.host.share-api.example", noContent.start());
        try {
            assertEndsWith(open(PointoUtils.shareLinkBase + "walk"), R.string.share_received_invalid);
        } finally {
            noContent.stop();
        }
    }

    /**
     * Builds a zip in memory with one entry of the given name holding "{}".
     */
    private static ByteArrayInputStream zipOf(String entry) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("{}".getBytes());
            out.closeEntry();
        }
        return new ByteArrayInputStream(zip.toByteArray());
    }

    @Test
    public void archivesThatCannotBeImportedAreRefused() throws Exception {
        RecordingStorage storage = new RecordingStorage(context);
        try {
            // An entry name that climbs out of the target folder must raise IOException and must
            // not create evil.json in the files directory.
            storage.importRecording(zipOf("../../evil.json"));
            fail();
        } catch (IOException expected) {
            assertFalse(new File(context.getFilesDir(), "evil.json").exists());
        }
        try { // no recording.json in it
            // An archive without recording.json is refused with an ArchiveException.
            storage.importRecording(zipOf("walk.m4a"));
            fail();
        } catch (ArchiveException expected) {
        }
    }
}
