/*
 * Gives the detail screen LiveData streams for one recording and its tags, both observed from the
 * app database by recording id.
 */
package app.pointo.recording;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingDao;
import app.pointo.db.Tag;
import app.pointo.db.TagDao;

import java.util.List;

public class RecordingDetailViewModel extends ViewModel {
    public LiveData<List<Tag>> tagsLive;
    public LiveData<Recording> recordingLive;
    public int recordingId;

    /**
     * Call this before observing tagsLive or recordingLive, because both stay null until then.
     * Calling it again replaces both objects, so observers must subscribe to the new ones.
     */
    public void load(Context context, int recordingId) {

        AppDatabase db = AppDatabase.getInstance(context);
        RecordingDao recordingDao = db.getRecordingDao();
        TagDao tagDao = db.getTagDao();

        this.recordingId = recordingId;
        tagsLive = tagDao.observeByRecordingId(recordingId);
        recordingLive = recordingDao.observeById(recordingId);
    }
}
