/*
 * Data access contract for entries keyed by tag name and entry index: insert, mark accepted, count
 * per tag, and one-shot or LiveData lookups.
 */
package app.pointo.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface EntryDao {
    void insert(Entry entry);

    void markAccepted(String tagName, int entryIndex);

    int countByTag(String tagName);

    Entry findEntry(String tagName, int entryIndex);

    LiveData<Entry> observeEntry(String tagName, int entryIndex);

    LiveData<List<Entry>> observeByTag(String tagName);
}
