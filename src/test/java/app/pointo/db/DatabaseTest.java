/*
 * Exercises the Room database and the Recording model under Robolectric: search by tag prefix,
 * favourites, removal with its sync row, challenge rows, media file names, parcelling, and shared
 * media files. Each test starts and ends with a reset app, so every test gets a fresh database
 * from AppDatabase.getInstance. The save helper writes an entry the way the editor does (row,
 * tags, then search row), and titles drives RecordingSearchViewModel and reads back the first list
 * it delivers. Database calls go through offMain, and asynchronous tasks are awaited with waitFor.
 */
package app.pointo.db;

import static app.pointo.TestSupport.await;
import static app.pointo.TestSupport.offMain;
import static app.pointo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.util.Pair;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.pointo.TestSupport;
import app.pointo.recording.RecordingSearchViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Context context;
    private AppDatabase db;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        TestSupport.resetApp();
    }

    /** Stores an entry with its tags and search row, as the entry editor writes it. */
    private Recording save(String title, long time, String audio, String image, String... tags) {
        // Runs on a background thread, since the DAOs are called off the main thread here.
        return offMain(() -> {
            Recording recording = new Recording(title, audio, time, time, 1000);
            recording.setImageFileName(image);
            // The inserted row id is stored in storageType and used as the entry's id for tags,
            // search and lookups below.
            recording.storageType = (int) db.getRecordingDao().insert(recording);
            for (String name : tags) {
                Tag tag = new Tag(name);
                tag.recordingId = recording.storageType;
                db.getTagDao().insert(tag);
            }
            // Tags are read back after insertion so the search row gets the names exactly as
            // stored.
            List<Tag> all = db.getTagDao().findByRecordingId(recording.storageType);
            db.getSearchDao().addItem(new RecordingItem(recording, Tag.joinNames(all)));
            return recording;
        });
    }

    /** Sets the query and returns the titles of the list that the search then delivers. */
    private List<String> titles(RecordingSearchViewModel model, String query) {
        List<PagedList<Recording>> delivered = new ArrayList<>();
        Observer<PagedList<Recording>> observer = delivered::add;
        model.results.observeForever(observer);
        // observeForever can hand over the current list at once; clearing drops it so only the
        // list for the new query counts.
        delivered.clear();
        model.setQuery(query);
        waitFor(() -> !delivered.isEmpty());
        model.results.removeObserver(observer);
        List<String> titles = new ArrayList<>();
        // The first list delivered after the query; its uid fields are what the assertions compare
        // with the saved titles.
        for (Recording r : delivered.get(0)) {
            titles.add(r.uid);
        }
        return titles;
    }

    private String starLabel(int id) {
        return offMain(() -> {
            // Reads the starred text straight from the searchable2 table, whose rowid equals the
            // entry id.
            try (Cursor c = db.query("SELECT starred_string FROM searchable2 WHERE rowid=?", new Object[]{id})) {
                c.moveToFirst();
                return c.getString(0);
            }
        });
    }

    @Test
    public void searchFindsEntriesByTagPrefixAndListsAllNewestFirstOnEmptyQuery() {
        save("Beach day", 1000, "a.3gp", null, "sunny", "beach");
        save("Office", 2000, "b.3gp", null, "work");
        RecordingSearchViewModel model = new RecordingSearchViewModel();
        model.init(context);

        // A blank query lists every entry, newest first: Office at time 2000 comes before Beach
        // day at 1000.
        assertEquals(List.of("Office", "Beach day"), titles(model, "  "));
        // "sun" finds Beach day through the prefix of its tag "sunny".
        assertEquals(List.of("Beach day"), titles(model, "sun"));
        // Each word matches a different entry, "beach" one and "wor" (from "work") the other, and
        // the result holds both.
        assertEquals(List.of("Office", "Beach day"), titles(model, "beach wor"));
        assertEquals(List.of(), titles(model, "holiday"));
    }

    @Test
    public void favouriteSetsStarredAndTheFavSearchTerm() {
        Recording r = save("Walk", 1000, "a.3gp", null, "park");
        // Flag 1 sets the entry's rotation field to 1 and its search label to "fav"; flag 0 below
        // sets them back to 0 and "".
        RecordingTasks.markFavorite(db, r.storageType, 1);
        waitFor(() -> offMain(() -> db.getRecordingDao().findById(r.storageType)).rotation == 1);
        assertEquals("fav", starLabel(r.storageType));

        RecordingTasks.markFavorite(db, r.storageType, 0);
        waitFor(() -> offMain(() -> db.getRecordingDao().findById(r.storageType)).rotation == 0);
        assertEquals("", starLabel(r.storageType));
    }

    @Test
    public void removingAnEntryDropsItFromListAndSearchAndMarksItsSyncRowDeleted() {
        Recording gone = save("Gone", 1000, "a.3gp", null, "park");
        save("Kept", 2000, "b.3gp", null, "park");
        // A sync row for the entry to be removed, keyed by its id and a user, so the removal can
        // be seen to mark it.
        offMain(() -> db.getSyncStatusDao().insert(SyncStatusItem.builder().setId(gone.storageType)
                .setUser("me@example.org").setMetaDriveId("meta1").build()));

        RecordingTasks.removeRecording(db, gone);
        // Removal runs on another thread; the test waits until the row is gone.
        waitFor(() -> offMain(() -> db.getRecordingDao().findById(gone.storageType)) == null);

        RecordingSearchViewModel model = new RecordingSearchViewModel();
        model.init(context);
        assertEquals(List.of("Kept"), titles(model, ""));
        assertEquals(List.of("Kept"), titles(model, "park"));
        // The removed entry's tags go with it, while its sync row stays and is marked deleted,
        // listed once among the user's pending deletions.
        assertEquals(0, (int) offMain(() -> db.getTagDao().findByRecordingId(gone.storageType).size()));
        SyncStatusItem sync = offMain(() -> db.getSyncStatusDao().findByIdAndUser(gone.storageType, "me@example.org"));
        assertTrue(sync.pointoDeleted);
        assertEquals(1, offMain(() -> db.getSyncStatusDao().findUploadDeletedByUser("me@example.org")).size());
    }

    @Test
    public void challengeStatusAndDayEntriesAreStored() {
        offMain(() -> {
            db.getChallengeStatusDao().insert(new ChallengeStatus("gratitude", 1, 21));
            db.getAcceptedChallengeDao().insert(new Entry("gratitude", 1, true));
            // markAccepted raises day 1's count from 0 to 1; the enabled flag stored as true reads
            // back as 1.
            db.getAcceptedChallengeDao().markAccepted("gratitude", 1);
        });
        ChallengeStatus status = offMain(() -> db.getChallengeStatusDao().findByName("gratitude"));
        assertEquals(1, status.currentLevel);
        assertEquals(21, status.maxLevel);
        assertNull(offMain(() -> db.getChallengeStatusDao().findByName("dreams")));
        Entry day = offMain(() -> db.getAcceptedChallengeDao().findEntry("gratitude", 1));
        assertEquals(1, day.enabled);
        assertEquals(1, day.count);
        assertEquals(1, (int) offMain(() -> db.getAcceptedChallengeDao().countByTag("gratitude")));
        // await waits for the observed list to satisfy the condition and returns it.
        assertEquals(1, await(db.getChallengeStatusDao().observeAll(), l -> !l.isEmpty()).size());
    }

    @Test
    public void newMediaFileNamesAreTimestampedAndNeverReused() throws Exception {
        Pair<File, Long> audio = Recording.newMediaFile(context, Recording.TMediaType.RECORDING);
        // Names are eight digits, an underscore, six digits and .3gp, inside the recs folder.
        assertTrue(audio.first.getName().matches("\\d{8}_\\d{6}\\.3gp"));
        assertEquals("recs", audio.first.getParentFile().getName());
        // Creating the first file makes its name taken, so the next call must pick a different
        // one.
        assertTrue(audio.first.createNewFile());
        Pair<File, Long> next = Recording.newMediaFile(context, Recording.TMediaType.RECORDING);
        assertNotEquals(audio.first, next.first);
        Pair<File, Long> image = Recording.newMediaFile(context, Recording.TMediaType.IMAGE);
        assertTrue(image.first.getName().endsWith(".jpg"));
        assertEquals("images", image.first.getParentFile().getName());
    }

    @Test
    public void anEntryWithoutIdKeepsItsFilesInTheAppFoldersAcrossAParcel() {
        // This constructor gives no id, so storageType stays null before and after the parcel
        // round trip.
        Recording entry = new Recording("Walk", "a.3gp", "b.jpg", 5);
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Recording read = Recording.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        for (Recording r : new Recording[]{entry, read}) {
            assertNull(r.storageType);
            // Audio resolves under recs and images under images in the app's files folder.
            assertEquals(new File(context.getFilesDir(), "recs/a.3gp"), r.audioFile(context));
            assertEquals(new File(context.getFilesDir(), "images/b.jpg"), r.imageFile(context));
        }
    }

    @Test
    public void deleteFilesKeepsMediaThatAnotherEntryStillUses() throws Exception {
        File audio = Recording.newMediaFile(context, Recording.TMediaType.RECORDING).first;
        File image = Recording.newMediaFile(context, Recording.TMediaType.IMAGE).first;
        assertTrue(audio.createNewFile());
        assertTrue(image.createNewFile());
        // Two entries point at the same audio and image files.
        Recording first = save("First", 1000, audio.getName(), image.getName());
        Recording copy = save("Copy", 2000, audio.getName(), image.getName());

        // The row is deleted before deleteFiles, so the lookup of other users of the files sees
        // only the copy; both files must survive.
        offMain(() -> db.getRecordingDao().delete(first));
        offMain(() -> Recording.deleteFiles(context, first, db.getRecordingDao(), false));
        assertTrue(audio.exists());
        assertTrue(image.exists());

        // With the last entry gone, its files are deleted as well.
        offMain(() -> db.getRecordingDao().delete(copy));
        offMain(() -> Recording.deleteFiles(context, copy, db.getRecordingDao(), false));
        assertFalse(audio.exists());
        assertFalse(image.exists());
    }
}
