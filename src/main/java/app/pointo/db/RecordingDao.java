package app.pointo.db;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import java.util.List;

public interface RecordingDao {
    Recording findById(int recordingId);

    List<Recording> getAll();

    int countByKey(String key);

    int countAll();

    int countActive();

    int countByName(String key);

    long getOldestTimeAdded();

    List<Recording> findRange(int start, int end);

    DataSource.Factory<Integer, Recording> getPagingFactory();

    LiveData<Recording> observeById(int id);

    LiveData<Integer> observeCount();

    /**
     * RecordingTasks.setFavorite calls this inside a transaction, passing the current time.
     */
    void updateStarred(int id, int favorite, long timestamp);

    void updateImagePath(int id, String imagePath, long timestamp);

    long insert(Recording recording);

    void update(Recording recording);

    /**
     * RecordingTasks deletes the matching sync, search and tag rows in the same transaction as
     * this call.
     */
    void delete(Recording recording);

    void clearSyncFlags(long id);

    void markAllForSync();

    /**
     * Deletes the voice entries that hold no sound: an audio file name but no duration. Entries
     * without audio (written ones) are kept.
     */
    void removeStale();
}
