package app.pointo.db;

/**
 * Writes take RecordingItem values, while paged reads return Recording rows.
 */
public interface RecordingRepository {

    void addItem(RecordingItem item);

    void deleteById(long recordingId);

    void updateTimeAndPath(long recordingId, long newTimeAdded, String newImagePath);

    androidx.paging.DataSource.Factory<Integer, Recording> getPagedRecordingsByName(String name);
}
