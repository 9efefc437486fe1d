/*
 * Declares operations on recordings by item or id, plus a paged lookup that takes a match string.
 */
package app.pointo.db;

public interface RecordingRepository {

    void addItem(RecordingItem item);

    void deleteById(long recordingId);

    void updateStarred(long recordingId, long starred, String starredString);

    androidx.paging.DataSource.Factory<Integer, Recording> searchByTags(String match);
}
