package app.pointo.db;

public class RecordingTasks {
    /**
     * Starts a new thread on every call and returns before the delete happens. No result or error
     * reaches the caller.
     */
    public static void removeRecording(final AppDatabase appDatabase, final Recording recording) {
        removeRecording(appDatabase, recording, null);
    }

    /**
     * As above; then, when given, runs on the same thread after the rows are gone (deleting the
     * files, which counts the rows still naming them).
     */
    public static void removeRecording(final AppDatabase appDatabase, final Recording recording, final Runnable then) {
        new Thread() {
            @Override
            public void run() {
                // All four changes share one transaction, so either every table changes or none
                // does.
                appDatabase.runInTransaction(() -> removeRecordingData(appDatabase, recording));
                if (then != null) {
                    then.run();
                }
            }
        }.start();
    }

    // Deletes the recording together with its rows in the related tables.
    private static void removeRecordingData(AppDatabase database,
                                            Recording recording) {
        RecordingDao recordingDao = database.getRecordingDao();
        SyncStatusDao syncStatusDao = database.getSyncStatusDao();
        RecordingRepository searchDao = database.getSearchDao();
        TagDao tagDao = database.getTagDao();

        recordingDao.delete(recording);
        // Related rows are removed by the recording's getStorageType() value, not by its id.
        syncStatusDao.markDeleted(recording.getStorageType());
        searchDao.deleteById(recording.getStorageType());
        tagDao.deleteByRecordingId(recording.getStorageType());
    }

    /**
     * Starts a new thread and returns at once. Both the recording update and the tag update commit
     * together in one transaction.
     */
    public static void markFavorite(final AppDatabase appDatabase, final int recordingId,
                                    final int favorite) {
        new Thread() {
            @Override
            public void run() {
                appDatabase.runInTransaction(() -> setFavorite(appDatabase, recordingId, favorite));
            }
        }.start();
    }

    // A positive favorite value also stores the "fav" tag, otherwise the tag is cleared.
    private static void setFavorite(AppDatabase appDatabase, int recordingId, int favorite) {
        RecordingDao recordingDao = appDatabase.getRecordingDao();
        RecordingRepository searchDao = appDatabase.getSearchDao();

        // This single timestamp is written to the recording in the same transaction as the tag
        // change.
        long timestamp = System.currentTimeMillis();
        recordingDao.updateStarred(recordingId, favorite, timestamp);
        searchDao.updateStarred(recordingId, favorite, favorite>0?"fav":"");
    }
}
