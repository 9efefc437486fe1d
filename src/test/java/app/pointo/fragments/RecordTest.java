/*
 * Robolectric tests that drive the main screen's tabs against the app's real database. Each test
 * seeds rows with save, either before or after startMain. When an audio name is given, save also
 * writes a small audio file and registers its length with ShadowMediaPlayer. The test then taps
 * cards, buttons and confirmation sheets, and checks rows (through row), started intents (through
 * started) or the views the timeline and player show. Views update asynchronously, so checks poll
 * with waitFor. shownTitles lays out the timeline's RecyclerView by hand, which must happen before
 * holder can return cards.
 */
package app.pointo.fragments;

import static app.pointo.TestSupport.field;
import static app.pointo.TestSupport.offMain;
import static app.pointo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.TestSupport;
import app.pointo.activities.GenericScrollableActivity;
import app.pointo.activities.MainActivity;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingItem;
import app.pointo.fragments.dialogs.PlaybackDialog;
import app.pointo.recorder.RecordingController;
import app.pointo.utils.TimeFormat;
import app.pointo.views.RecordingViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Record, browse, search, play, favourite and delete entries, from the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Set in setUp from the Robolectric application; it backs the database, the preferences and
     * the audio file paths.
     */
    private Context context;
    private AppDatabase db;
    /**
     * Null until startMain runs; the removeStale test never sets it, which is why tearDown checks
     * it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Each test starts from the state TestSupport.resetApp leaves, and tearDown resets again
        // afterwards.
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(context);
        // commit writes synchronously, so the value is stored before any activity built later in
        // the test reads it.
        context.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_status", false).commit();
    }

    @After
    public void tearDown() {
        if (activity != null) {
            activity.finish();
        }
        TestSupport.resetApp();
    }

    /**
     * Must run before any helper that touches activity. answerPermissions assumes setup has
     * already made a permission request.
     */
    private void startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(); // the timeline asks for INTERNET, which the system grants at once
    }

    /** The system's answer to the last permission request: granted. */
    private void answerPermissions() {
        // The shadow only records the request; nothing answers it until this method does.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).grantPermissions(request.requestedPermissions);
        // The results array matches the requested names one for one; for example, two names give
        // {GRANTED, GRANTED}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Dispatching under the "@android:requestPermissions:" key is how Activity routes a result
        // to onRequestPermissionsResult. The answer therefore reaches the activity, and from there
        // its fragments, as a real system reply would.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, answer);
    }

    /** The next activity the app started for the given screen, with its request code. */
    private ShadowActivity.IntentForResult started(Class<?> screen) {
        // A one-element array lets the lambda store the match it finds across polls.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Drains the queue of started activities and drops any that do not match, so those are
            // gone for later calls. The loop stops at the first match, leaving later intents
            // queued.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the card and returns the player it opens, once shown. */
    private PlaybackDialog openPlayer(int position) {
        // The player is shown as a fragment tagged "FullScreenDialog". The wait ends only once
        // that fragment has a view, so callers can search it at once.
        holder(position).getCardView().performClick();
        waitFor(() -> {
            Fragment player = activity.getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
            return player != null && player.getView() != null;
        });
        return (PlaybackDialog) activity.getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
    }

    /**
     * Returns the first fragment of the given type among the activity's fragments, and fails the
     * test if there is none.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Recording save(String title, long time, String audio, String tags) throws Exception {
        // An empty audio name marks a written entry, for which no file or media info is created.
        if (!audio.isEmpty()) {
            // A Recording with the same fields yields the same file path as the stored one, so the
            // file lands where the app will look.
            File file = new Recording(title, audio, time, time, 1000).audioFile(context);
            writeFile(file);
            // Registers a length of 1000 ms for the file's path, so the media player can open it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return offMain(() -> {
            Recording recording = new Recording(title, audio, time, time, 1000);
            // The insert's returned row id is stored in storageType; every test uses that field as
            // the entry's id.
            recording.storageType = (int) db.getRecordingDao().insert(recording);
            // The entry is also added to the search index with its tags; searchFindsEntriesByTag
            // relies on this.
            db.getSearchDao().addItem(new RecordingItem(recording, tags));
            return recording;
        });
    }

    private static void writeFile(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 64 zero bytes: the file only needs to exist and be non-empty, and the tests
            // check only its existence.
            out.write(new byte[64]);
        }
    }

    private RecyclerView timeline() {
        return tab(RecordingsFragment.class).getView().findViewById(R.id.recordingsRecyclerView);
    }

    /** Titles the timeline shows, top first, once it shows the given number of cards. */
    private List<String> shownTitles(int count) {
        RecyclerView list = timeline();
        waitFor(() -> {
            // The test does not lay out the timeline on its own. Measuring and laying it out at
            // 1080×1920 on each poll binds the cards, so that findViewHolderForAdapterPosition can
            // return them.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Waits until the adapter and the laid-out children both equal count, so all count
            // cards must fit on the 1920-pixel screen.
            return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The uid view shows each entry's title.
            titles.add(holder(i).getUidView().getText().toString());
        }
        return titles;
    }

    private RecordingViewHolder holder(int position) {
        // Returns null for a position that is not laid out, so call it only after shownTitles.
        return (RecordingViewHolder) timeline().findViewHolderForAdapterPosition(position);
    }

    private Recording row(int id) {
        // Null once the row is deleted; the waits in the delete tests depend on this.
        return offMain(() -> db.getRecordingDao().findById(id));
    }

    private void confirmDelete() {
        // Must be called straight after a delete tap, so the confirmation sheet is the latest
        // dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.dialog_delete_action_confirm).performClick();
    }

    @Test
    public void recordsAVoiceEntryAndOpensItsEditor() throws Exception {
        // The only entry, a written one, is deleted first: the recordings' folder stays
        Recording written = save("written", 1_000L, "", "");
        startMain();
        shownTitles(1);
        holder(0).getDeleteButton().performClick();
        confirmDelete();
        // The deletion runs asynchronously, so the test waits for the row to go before using the
        // recorder tab.
        waitFor(() -> row(written.storageType) == null);
        RecorderFragment recorder = tab(RecorderFragment.class);
        View button = recorder.getView().findViewById(R.id.record_button);

        // A first tap asks for the microphone; the answer reaches the fragment and starts recording
        button.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions();

        // field reads the private field "recorder" by reflection, and the next line reads that
        // controller's "mediaRecorder".
        RecordingController controller = (RecordingController) field(recorder, "recorder");
        MediaRecorder mediaRecorder = (MediaRecorder) field(controller, "mediaRecorder");
        File audio = new File(shadowOf(mediaRecorder).getOutputPath());
        // The shadow MediaRecorder records nothing, so a file is written by hand at its output
        // path before the stop tap.
        writeFile(audio);

        // The second tap stops recording and opens the editor for the new entry.
        button.performClick();
        ShadowActivity.IntentForResult started = started(GenericScrollableActivity.class);
        // FragmentActivity encodes a fragment's request code with the fragment's index in the
        // upper bits. Masking keeps the low 16 bits: 0x10001 & 0xffff gives 1.
        assertEquals(1, started.requestCode & 0xffff);
        // editItemId carries the new row's id; -1 would signal a missing extra.
        Recording saved = row(started.intent.getIntExtra("editItemId", -1));
        assertEquals(audio.getName(), saved.getAudioFileName());
    }

    @Test
    public void timelineListsEntriesNewestFirstOrShowsTheShortcutCards() throws Exception {
        startMain();
        View root = tab(RecordingsFragment.class).getView();
        // An empty timeline shows shortcut cards; the wait ensures they are inflated before the
        // write card is tapped.
        waitFor(() -> root.findViewById(R.id.start_card_record_title) != null);
        root.findViewById(R.id.start_card_write_title).performClick();
        // The write card switches the pager to page 2.
        assertEquals(2, activity.<androidx.viewpager.widget.ViewPager>findViewById(R.id.pager).getCurrentItem());

        save("older", 1_000L, "a.3gp", "");
        save("newer", 2_000L, "", "");
        // Newest first: the entry at time 2000 is listed above the one at 1000, whichever of them
        // has audio.
        assertEquals(List.of("newer", "older"), shownTitles(2));
        // Once entries exist, the shortcut cards are gone.
        assertNull(root.findViewById(R.id.start_card_challenge_title));
    }

    @Test
    public void searchFindsEntriesByTag() throws Exception {
        save("sea", 1_000L, "", "beach sun");
        save("desk", 2_000L, "", "work");
        startMain();
        assertEquals(2, shownTitles(2).size());

        tab(RecordingsFragment.class).filterRecordings("beach");
        // "beach" matches the tags "beach sun", so only "sea" remains.
        assertEquals(List.of("sea"), shownTitles(1));
        // A double quote, as typed to start a phrase, lists every entry as a blank search does
        tab(RecordingsFragment.class).filterRecordings("\"");
        assertEquals(2, shownTitles(2).size());
    }

    @Test
    public void aRowWithAudioPlaysAndARowWithoutOpensTheEditor() throws Exception {
        Recording voice = save("voice", 2_000L, "v.3gp", "");
        Recording written = save("written", 1_000L, "", "");
        // Replaces the 1000 ms length save registered with 65,000 ms. That is 65 s, one minute
        // five, so the player shows "1:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.audioFile(context).getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65_000, 0));
        startMain();
        shownTitles(2);

        // Position 1 is the written entry, since its time of 1000 is older; with no audio, a tap
        // opens the editor.
        holder(1).getCardView().performClick();
        Intent editor = started(GenericScrollableActivity.class).intent;
        assertEquals((int) written.storageType, editor.getIntExtra("editItemId", -1));

        // Position 0 is the voice entry, at time 2000, which plays in the dialog.
        PlaybackDialog player = openPlayer(0);
        View card = player.getView();
        assertEquals("voice", ((TextView) card.findViewById(R.id.playback_title)).getText().toString());
        assertEquals(TimeFormat.recordingFullDate(voice), ((TextView) card.findViewById(R.id.playback_subtitle)).getText().toString());
        assertEquals("1:05", ((TextView) card.findViewById(R.id.total_duration)).getText().toString());

        // While it plays the screen stays on; closed with back, the main screen may turn it off again
        assertEquals(FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        // Back on the dialog dismisses it, and the wait confirms its view is gone before the flag
        // is checked.
        player.getDialog().onBackPressed();
        waitFor(() -> player.getView() == null);
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void favouriteSetsStarredFromTheCardAndThePlayer() throws Exception {
        Recording first = save("first", 2_000L, "f.3gp", "");
        Recording second = save("second", 1_000L, "s.3gp", "");
        startMain();
        shownTitles(2);

        // Position 1 is "second", time 1000; the rotation column is the field the star sets to 1.
        holder(1).getFavoriteButton().performClick();
        waitFor(() -> row(second.storageType).rotation == 1);

        // The player's favourite action stars the entry it shows, here "first" at position 0.
        openPlayer(0).getView().findViewById(R.id.card_action_fav).performClick();
        waitFor(() -> row(first.storageType).rotation == 1);
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndItsFiles() throws Exception {
        Recording first = save("first", 2_000L, "f.3gp", "");
        Recording second = save("second", 1_000L, "s.3gp", "");
        startMain();
        shownTitles(2);

        holder(1).getDeleteButton().performClick();
        // The tap alone only opens the confirmation sheet, so the row survives until
        // confirmDelete.
        assertNotNull(row(second.storageType));
        confirmDelete();
        // Confirming removes both the row and its audio file; both must be gone before the wait
        // ends.
        waitFor(() -> row(second.storageType) == null && !second.audioFile(context).exists());

        // The player's delete action asks with the same sheet as the card's.
        openPlayer(0).getView().findViewById(R.id.card_action_delete).performClick();
        confirmDelete();
        waitFor(() -> row(first.storageType) == null && !first.audioFile(context).exists());
    }

    @Test
    public void removeStaleKeepsWrittenEntriesAndVoiceEntriesWithSound() throws Exception {
        Recording written = save("written", 1_000L, "", "");
        Recording voice = save("voice", 2_000L, "v.3gp", "");
        // Inserted without a search item. Its last constructor argument is 0, where save passes
        // 1000, and it names an audio file that is never written.
        Recording silent = offMain(() -> {
            Recording recording = new Recording("silent", "x.3gp", 3_000L, 3_000L, 0);
            recording.storageType = (int) db.getRecordingDao().insert(recording);
            return recording;
        });
        // removeStale drops only the silent row: the written entry has no audio name, and the
        // voice entry has a nonzero length.
        offMain(() -> db.getRecordingDao().removeStale());
        assertNotNull(row(written.storageType));
        assertNotNull(row(voice.storageType));
        assertNull(row(silent.storageType));
    }
}
