/*
 * Insert, delete and look up tags by recording, once or as observed LiveData.
 */
package app.pointo.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface TagDao {

    void insert(Tag tag);
    void insertAll(List<Tag>list);

    void delete(Tag tag);
    void deleteByRecordingId(int seq);

    List<Tag> findByRecordingId(int seq);

    LiveData<List<Tag>> observeByRecordingId(int seq);

}
