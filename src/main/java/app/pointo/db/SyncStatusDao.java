/*
 * Operations on sync_status records keyed by local id and user: writes, lookups by id or meta
 * drive id, and setting or clearing the upload-deleted flag.
 */
package app.pointo.db;

import java.util.List;

public interface SyncStatusDao {

    long insert(SyncStatusItem statusItem);

    void delete(SyncStatusItem statusItem);

    void update(SyncStatusItem statusItem);

    SyncStatusItem findByIdAndUser(int id, String user);

    void markDeleted(int id);

    void clearUploadDeleted(int id);

    SyncStatusItem findByMetaDriveIdAndUser(String driveId, String user);

    List<SyncStatusItem> findUploadDeletedByUser(String user);
}
