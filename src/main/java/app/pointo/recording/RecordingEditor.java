package app.pointo.recording;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.pointo.activities.ContentSelectTracker;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingItem;
import app.pointo.db.Tag;
import app.pointo.tagging.TokenCompleteTextView;
import app.pointo.utils.ImageUtils;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every pending edit to one recording. It implements TokenListener so the tag editor's token
 * events arrive as addTag and removeTag calls.
 */
public class RecordingEditor extends ViewModel implements TokenCompleteTextView.TokenListener {

    /*
    All changes made in the editor are stored here.
    Changes are only committed to the database in save(), and this can be cancelled at any time as it's held in memory + a temp path for photos
     */

    private ArrayList<Tag> deletedTags;
    /**
     * Pending tag changes, applied in writeToDatabase. Deletions are applied before additions.
     */
    private ArrayList<Tag> addedTags;
    private ArrayList<Tag> tags;
    public MutableLiveData<List<Tag>> tagsLive;
    public MutableLiveData<Recording> recordingLive;
    public MutableLiveData<Bitmap> bitmapLive;

    private Recording recording;
    private String imagePath;

    private boolean imageChanged = false;
    private boolean locationChanged = false;
    private boolean notesChanged = false;

    /**
     * Creates new live holders, so anything observing the previous instances gets no further
     * updates.
     */
    private void reset() {
        tagsLive = new MutableLiveData<>();
        recordingLive = new MutableLiveData<>();
        bitmapLive = new MutableLiveData<>();

        recording = new Recording(Recording.TRecordingType.Blank);

        tags = new ArrayList<>();
        deletedTags = new ArrayList<>();
        addedTags = new ArrayList<>();
        imagePath = null;

        imageChanged = false;
        locationChanged = false;
        notesChanged = false;
    }

    public void loadRecording(Activity activity, int recordingId) {
        // Loads an existing recording asynchronously
        reset();
        // The id is kept in the blank recording's storageType, where LoadTask reads it to run its
        // query.
        recording.storageType = recordingId;
        (new LoadTask(activity, this)).start();
    }

    /**
     * Publishes the empty state right away, so addTag accepts tags without a load.
     */
    public void initNew(Activity activity) {
        reset();
        tags = new ArrayList<>();
        refreshLiveData(activity);
    }

    /**
     * Unlike reset, this keeps the same live holders and lists, so existing observers see the
     * cleared state.
     */
    public void clearEdits(Context context) {
        // Ensures any changes are reset between runs
        recording = new Recording(Recording.TRecordingType.Blank);
        tags.clear();
        deletedTags.clear();
        addedTags.clear();
        imagePath = null;
        imageChanged = false;
        locationChanged = false;
        notesChanged = false;
        refreshLiveData(context);
    }


    public int getRecordingId() {
        return recording.storageType;
    }

    public boolean hasImage() {
        return bitmapLive.getValue() != null;
    }


    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFilePath(Context context) {
        return recording.imageFile(context).getAbsolutePath();
    }

    /**
     * Does nothing when no path is set or the file name already matches. A null activity skips
     * writing the bitmap file.
     */
    public void importImage(Activity activity) {
        if (imagePath == null)
            return;

        String f = FilenameUtils.getName(imagePath);
        if (recording.matchesImageName(f))
            return; // does not need to change
        imageChanged = true;
        recording.setImageFileName(f);
        if (activity != null)
            ImageUtils.saveBitmapFile(imagePath, activity);
        refreshLiveData(activity);
    }

    /**
     * notes must not be null. The change flag is set only when the text differs, so trackEdits
     * skips unchanged notes.
     */
    public void setNotes(String notes) {
        if (!notes.equals(recording.uid)) {
            recording.uid = notes;
            notesChanged = true;
        }
    }


    /**
     * All three values are republished together. The bitmap is decoded on the calling thread.
     */
    private void refreshLiveData(Context context) {
        recordingLive.setValue(recording);
        tagsLive.setValue(tags);
        bitmapLive.setValue(ImageUtils.decodeSampledBitmap(recording.imageFile(context).getAbsolutePath()));
    }

    /**
     * friendlyName must not be null. It is stored in recording.notes.
     */
    public void setLocation(String friendlyName) {
        if (!friendlyName.equals(recording.notes)) {
            recording.notes = friendlyName;
            locationChanged = true;
        }
    }


    /**
     * Logs each changed category once. After restoreState, location and notes edits are not logged
     * because those flags are not saved.
     */
    public void trackEdits(Context context) {
        // NOTE: For tracking purposes only, the actual save happens in save()
        if (locationChanged)
            ContentSelectTracker.logContentSelect(context, "EDIT", "location");
        if (deletedTags.size() > 0 || addedTags.size() > 0)
            ContentSelectTracker.logContentSelect(context, "EDIT", "tags");
        if (imageChanged)
            ContentSelectTracker.logContentSelect(context, "EDIT", "photo_change");
        if (notesChanged)
            ContentSelectTracker.logContentSelect(context, "EDIT", "notes");
    }


    public void save(Context context) {
        // Saves the recording and tags

        AppDatabase db = AppDatabase.getInstance(context);
        recording.updatedAt = System.currentTimeMillis();

        if (imageChanged)
            recording.markForSyncWithImage();
        else
            recording.markForSync();

        // save returns before the write finishes. updatedAt and the mark are set before handing
        // off.
        db.runInBackground(() -> writeToDatabase(db));
    }


    /**
     * A non-negative storageType means an existing row, so it is updated. Anything else is
     * inserted.
     */
    private void writeToDatabase(AppDatabase db) {
        // Automatically run in background
        if (recording.storageType >= 0)
            db.getRecordingDao().update(recording);
        else {
            // A newly added recording is marked for sync with its image
            recording.markForSyncWithImage();
            recording.storageType = null;
            // The returned row id, narrowed to int, becomes the id that the tags below are linked
            // to.
            recording.storageType = (int) db.getRecordingDao().insert(recording);
        }

        // Deleting before inserting means a tag removed and then re-added in one session is still
        // present after save.
        for (Tag t: deletedTags) {
            db.getTagDao().delete(t);
        }
        for (Tag t: addedTags) {
            // For a new recording the id exists only after the insert above.
            t.recordingId = recording.storageType;
            db.getTagDao().insert(t);
        }

        // Tags are read back after the changes, so the item holds the final joined names.
        List<Tag> allTags = db.getTagDao().findByRecordingId(recording.storageType);
        db.getSearchDao().addItem(new RecordingItem(recording, Tag.joinNames(allTags)));
    }

    /**
     * Ignored until tagsLive has a value. The duplicate check is on exact, case-sensitive names.
     */
    public void addTag(Tag t) {
        if (tagsLive.getValue() != null)
        {
            // Duplicate checking
            for (Tag existing : tags ) {
                if (existing.name.equals(t.name)) {
                    return;
                }
            }
            addedTags.add(t);
            tags.add(t);
        }
    }

    /**
     * Always records a deletion. Pending additions with the same name, ignoring case, are dropped.
     * The tag also leaves the shown list, so the same name can be added again.
     */
    public void removeTag(Tag t) {
        deletedTags.add(t);
        tags.remove(t);

        // Remove if added and deleted in same session
        List<Tag> removals = new ArrayList<>();
        for (Tag added: addedTags) {
            if (added.name.equalsIgnoreCase(t.name)) {
                removals.add(added);
            }
        }
        // Removal happens in a second pass because removing from addedTags while iterating it
        // would throw ConcurrentModificationException.
        for (Tag toDelete: removals) {
            addedTags.remove(toDelete);
        }
    }

    //region State saving/restoring
    public void saveState(Bundle outState) {
        // These keys must match those read in restoreState.
        outState.putParcelable("keySavedRecording", recording);
        outState.putParcelableArrayList("keyDeletedTags", deletedTags);
        outState.putParcelableArrayList("keyAddedTags", addedTags);
        outState.putParcelableArrayList("keyTags", tags);
        outState.putBoolean("keyImageNeedsSaving", imageChanged);

        // Save the state of our current photo object
        outState.putString("keyImagePathTmp", imagePath);

        // locationChanged / notesChanged are not saved
    }

    /**
     * Returns false, leaving a reset blank editor, when no recording was saved or it has no
     * storage type.
     */
    public boolean restoreState(Activity activity, Bundle savedState) {
        reset();
        recording = savedState.getParcelable("keySavedRecording");
        if (recording == null || !recording.hasStorageType())
            return false;

        deletedTags = savedState.getParcelableArrayList("keyDeletedTags");
        addedTags = savedState.getParcelableArrayList("keyAddedTags");
        tags = savedState.getParcelableArrayList("keyTags");
        imageChanged = savedState.getBoolean("keyImageNeedsSaving");

        // Restore the state of our current photo object
        imagePath = savedState.getString("keyImagePathTmp");
        refreshLiveData(activity);
        return true;
    }

    // Callbacks from tag editor, in this case signature is determined by interface
    @Override
    public void onTokenRemoved(Object token) {
        // Tokens must be Tag instances, or the cast throws ClassCastException.
        this.removeTag((Tag) token);
    }

    @Override
    public void onTokenAdded(Object token) {
        this.addTag((Tag) token);
    }

    //endregion

    public void setMood(String mood, Context context) {
        // A null mood is ignored. No change flag is set, so trackEdits never logs this edit.
        if (mood != null && !mood.equals(recording.mood)) {
            recording.mood = mood;
            refreshLiveData(context);
        }
    }

    public void setRecordingDate(long endTime, Context context) {
        recording.setEndTime(endTime);
        refreshLiveData(context);
    }


    // Initial load of an existing recording on a background thread
    private static class LoadTask extends Thread
    {
        private final Activity activity;
        private final RecordingEditor editor;

        LoadTask(Activity activity, RecordingEditor editor) {
            this.activity = activity;
            this.editor = editor;
        }

        /**
         * Runs on a worker thread and replaces recording and tags before publishing.
         */
        @Override
        public void run() {
            AppDatabase db = AppDatabase.getInstance(activity);
            editor.recording = db.getRecordingDao().findById(editor.recording.storageType);
            editor.tags = new ArrayList<>(db.getTagDao().findByRecordingId(editor.recording.storageType));

            // Publishing is posted to the UI thread, where refreshLiveData also decodes the
            // bitmap.
            activity.runOnUiThread(this::publish);
        }

        private void publish() {
            editor.refreshLiveData(activity);
        }

    }



}
