/*
 * Robolectric tests for the entry editor, in the main screen's write tab and in
 * GenericScrollableActivity, and for MoodActivity's sticker picker. Entries are seeded directly
 * into AppDatabase or typed into the editor's views. Answers from other activities, such as the
 * mood and the gallery photo, are fed back with receiveResult. Saving is triggered by the done
 * menu item. Writes are asynchronous, so tests then poll the search, via search, which builds a
 * fresh RecordingSearchViewModel each call, until the expected rows appear.
 */
package app.pointo.fragments.edit;

import static app.pointo.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.TestSupport;
import app.pointo.activities.GenericScrollableActivity;
import app.pointo.activities.MainActivity;
import app.pointo.activities.MoodActivity;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.Tag;
import app.pointo.recording.RecordingSearchViewModel;
import app.pointo.views.TagsCompletionView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void setUp() {
        // Each test starts and ends with the app reset by TestSupport.
        TestSupport.resetApp();
    }

    @After
    public void tearDown() {
        TestSupport.resetApp();
    }

    /** Taps the sticker at the position of the grid's current set. */
    private static void tapSticker(Activity activity, int position) {
        // The grid is not laid out by the test on its own. idle runs pending work, and measure
        // plus layout bind the sticker holders, so the position must fit on a 1080×1920 screen.
        RecyclerView grid = activity.findViewById(R.id.mood_recycler_view);
        idle();
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the click's consequences, such as finishing the activity, run before the caller
        // checks them.
        idle();
    }

    /**
     * JUnit builds a new instance for each test, so each test gets this context afresh.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static <T extends View> T view(Fragment fragment, int id) {
        // requireView fails if the fragment has no view yet.
        return fragment.requireView().findViewById(id);
    }

    /**
     * Returns the first EntryEditorFragment the activity holds, and fails the test if there is
     * none.
     */
    private static EntryEditorFragment editorIn(androidx.fragment.app.FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EntryEditorFragment) {
                return (EntryEditorFragment) fragment;
            }
        }
        throw new AssertionError("no editor");
    }

    /** The entries the search shows for the query ("" lists all). */
    private List<Recording> search(String query) {
        // A new model per call, so each search reflects the database at that moment.
        RecordingSearchViewModel model = new RecordingSearchViewModel();
        model.init(context);
        model.setQuery(query);
        // The predicate accepts the first list delivered for the query.
        PagedList<Recording> list = TestSupport.await(model.results, l -> true);
        List<Recording> found = new ArrayList<>();
        for (Recording recording : list) {
            found.add(recording);
        }
        return found;
    }

    private static List<String> names(List<Tag> tags) {
        List<String> names = new ArrayList<>();
        for (Tag tag : tags) {
            names.add(tag.name);
        }
        return names;
    }

    /** Stores an entry with a tag, as a saved one is, and opens it as the timeline's edit button does. */
    private GenericScrollableActivity openStoredEntry(String title) {
        AppDatabase db = AppDatabase.getInstance(context);
        int id = TestSupport.offMain(() -> {
            long time = System.currentTimeMillis();
            // An entry with no audio name and a length of 0, linked to one tag, "run", through
            // recordingId.
            Recording recording = new Recording(title, "", time, time, 0);
            int rowId = (int) db.getRecordingDao().insert(recording);
            Tag tag = new Tag("run");
            tag.recordingId = rowId;
            db.getTagDao().insert(tag);
            return rowId;
        });
        // A plain activity calls GenericScrollableActivity.start, so the intent it builds with the
        // id is captured from the shadow and used to launch the editor.
        Activity timeline = Robolectric.buildActivity(Activity.class).setup().get();
        GenericScrollableActivity.start(timeline, id);
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        GenericScrollableActivity editor = Robolectric.buildActivity(GenericScrollableActivity.class, intent).setup().get();
        EditText titleView = view(editorIn(editor), R.id.editcard_title_recordingname);
        // The entry loads asynchronously; the title appearing shows the editor is filled before
        // tests use it.
        TestSupport.waitFor(() -> titleView.getText().toString().equals(title));
        return editor;
    }

    @Test
    public void writeTabSavesTitlePlaceDateTimeTagsAndMoodAndAnEmptyEntryToo() {
        // commit stores the value before MainActivity is built on the next line.
        context.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean("onboarding_status", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.showWriteTab();
        idle();
        EntryEditorFragment editor = editorIn(main);
        view(editor, R.id.date_change_button).performClick();
        // The date sheet is the latest dialog. Calendar months count from zero, so MAY is 4.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((DatePicker) sheet.findViewById(R.id.date_picker)).updateDate(2020, Calendar.MAY, 17);
        sheet.findViewById(R.id.action).performClick();
        view(editor, R.id.time_change_button).performClick();
        sheet = ShadowDialog.getLatestDialog();
        TimePicker timePicker = sheet.findViewById(R.id.picker);
        timePicker.setHour(9);
        timePicker.setMinute(30);
        // The action button applies the picked time, 9:30, to the entry.
        sheet.findViewById(R.id.action).performClick();
        ((EditText) view(editor, R.id.editcard_title_recordingname)).setText("Beach day");
        ((EditText) view(editor, R.id.editcard_title_location)).setText("Brighton");

        // The mood button asks MoodActivity, which answers as in the mood test; meanwhile the main
        // screen is stopped, and it starts again before the answer arrives
        view(editor, R.id.button_mood).performClick();
        // The mood button opens MoodActivity for a result.
        ShadowActivity.IntentForResult moodRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MoodActivity.class.getName(), moodRequest.intent.getComponent().getClassName());
        // Stops and restarts the main screen, as leaving for MoodActivity does, so the result
        // arrives after a restart and before resume.
        controller.pause().stop().restart();
        shadowOf(main).receiveResult(moodRequest.intent, Activity.RESULT_OK, new Intent().putExtra("mood", "calm"));
        controller.resume();
        // The label shows the resource string for "calm", so the answer survived the restart.
        assertEquals(context.getString(R.string.mood_label_calm), ((android.widget.TextView) view(editor, R.id.label_mood)).getText().toString());
        TagsCompletionView tags = view(editor, R.id.editcard_title_tags);
        tags.addObject(new Tag("sun"));
        tags.addObject(new Tag("sea"));
        idle();

        shadowOf(main).clickMenuItem(R.id.action_menu_done);
        // "sun" is found once the entry and its tags are stored.
        TestSupport.waitFor(() -> search("sun").size() == 1);
        int id = search("sea").get(0).storageType;
        Recording saved = TestSupport.offMain(() -> AppDatabase.getInstance(context).getRecordingDao().findById(id));
        // The title is stored in uid and the place in notes.
        assertEquals("Beach day", saved.uid);
        assertEquals("Brighton", saved.notes);
        assertEquals("calm", saved.mood);
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(saved.endTime);
        // The stored endTime, read in the default zone, gives back the picked date and time;
        // seconds are not compared.
        assertEquals(List.of(2020, Calendar.MAY, 17, 9, 30), List.of(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE)));
        // Tags come back in the order they were added.
        assertEquals(List.of("sun", "sea"), names(TestSupport.offMain(() -> AppDatabase.getInstance(context).getTagDao().findByRecordingId(saved.storageType))));

        // Saved, the timeline shows; back on the write tab the editor starts afresh, and saving it
        // untouched stores a second, empty entry
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        main.showWriteTab();
        idle();
        assertEquals("", ((EditText) view(editor, R.id.editcard_title_recordingname)).getText().toString());
        // With no date picked, the main screen started again a little later gives it a later time
        long shown = editor.viewModel.recordingLive.getValue().endTime;
        // Waits until the clock passes the form's time, so a later save can be told apart from it.
        TestSupport.waitFor(() -> System.currentTimeMillis() > shown);
        // No date was picked, so restarting the screen moves the entry's time forward.
        controller.pause().stop().restart().resume();
        shadowOf(main).clickMenuItem(R.id.action_menu_done);
        TestSupport.waitFor(() -> search("").size() == 2);
        // Still one match for "sun": the second entry has no tags.
        assertEquals(1, search("sun").size());
        for (Recording entry : search("")) {
            // Every entry is either the first one or has a time later than the one shown before
            // the restart.
            assertTrue(entry.storageType == id || entry.endTime > shown);
        }
    }

    @Test
    public void editingAnEntryUpdatesItsRowAndFinishesOk() {
        GenericScrollableActivity activity = openStoredEntry("Morning");
        EntryEditorFragment editor = editorIn(activity);
        TagsCompletionView tags = view(editor, R.id.editcard_title_tags);
        idle();
        // The editor loads the stored tag.
        assertEquals(List.of("run"), names(tags.getObjects()));
        // The tag removed and typed again stays
        tags.removeObject(tags.getObjects().get(0));
        idle();
        tags.addObject(new Tag("run"));
        idle();

        ((EditText) view(editor, R.id.editcard_title_recordingname)).setText("Morning run");
        shadowOf(activity).clickMenuItem(R.id.action_menu_done);
        // Saving finishes the activity, asynchronously.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Recording> all = search("");
        // One row only: editing updates the stored entry rather than adding one.
        assertEquals(1, all.size());
        assertEquals("Morning run", all.get(0).uid);
        // The retyped tag still finds the entry.
        assertEquals(1, search("run").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws
    public void aGalleryPhotoBecomesTheEntrysImageWithAThumbnail() {
        GenericScrollableActivity activity = openStoredEntry("Walk");
        EntryEditorFragment editor = editorIn(activity);
        // No photo yet: the sheet offers the gallery, which answers request 4 with a picture
        view(editor, R.id.editcard_photo_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_photo_gallery).performClick();
        // The gallery is asked with ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64×48 bitmap encoded as PNG serves as the picked picture's content.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registering the stream lets the content resolver open the URI as if it held that
        // picture.
        shadowOf(context.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        Recording recording = editor.viewModel.recordingLive.getValue();
        assertTrue(recording.hasImage());
        // The picture is copied into the entry's image file, and a thumbnail file is written
        // beside it.
        assertTrue(recording.imageFile(context).isFile());
        assertTrue(recording.thumbnailFile(context).isFile());
        assertTrue(editor.viewModel.hasImage());

        shadowOf(activity).clickMenuItem(R.id.action_menu_done);
        TestSupport.waitFor(activity::isFinishing);
        // The saved row keeps the image file name the editor assigned.
        assertEquals(recording.getImageFileName(), search("").get(0).getImageFileName());
    }

    @Test
    public void moodPickerReturnsAFreeStickerAndKeepsAPremiumOneLocked() {
        // Recreated (as on a rotation) it shows one sticker grid: the one its tabs drive
        MoodActivity activity = Robolectric.buildActivity(MoodActivity.class).setup().recreate().get();
        // After the recreate, one fragment remains.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        BottomNavigationView tabs = activity.findViewById(R.id.stickerNavi);

        // Activity stickers (act_*) belong to a product nobody owns here: the tap asks for the
        // purchase and picks nothing.
        tabs.setSelectedItemId(R.id.stickers_personal);
        tapSticker(activity, 0);
        // A locked sticker neither finishes the picker nor sets a result.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());

        tabs.setSelectedItemId(R.id.stickers_main);
        tapSticker(activity, 0);
        // A free sticker on the main tab finishes the picker with RESULT_OK and the mood name
        // "calm".
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("calm", shadowOf(activity).getResultIntent().getStringExtra("mood"));
    }
}
