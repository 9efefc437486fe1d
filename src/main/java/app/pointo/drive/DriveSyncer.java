/*
 * Pushes local recordings to Google Drive and removes the Drive copies of recordings the user
 * deleted. The Drive file IDs for each recording are kept in a sync status row for each account.
 * syncFiles first walks every recording from the recording DAO and sends its image, audio and a
 * JSON meta file. It then walks the status rows marked as deleted and removes or rewrites their
 * Drive files. Each failure is logged and counted without stopping the loop, and the Drive client
 * built in the constructor is shared by every call.
 */
package app.pointo.drive;

import android.content.Context;
import android.util.Log;

import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingDao;
import app.pointo.db.SyncStatusDao;
import app.pointo.db.SyncStatusItem;
import app.pointo.db.TagDao;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DriveSyncer {
    private final AppDatabase database;
    private final RecordingDao recordingDao;
    private final Context context;
    private final SyncStatusDao syncStatusDao;
    private final TagDao tagDao;
    /**
     * Built once in the constructor; if building it throws GoogleAuthException no syncer exists,
     * which SyncAdapter handles by disconnecting the account.
     */
    final Drive driveService;

    DriveSyncer(Context context) throws GoogleAuthException {
        this.context = context;
        this.database = AppDatabase.getInstance(context);
        this.recordingDao = database.getRecordingDao();
        this.syncStatusDao = database.getSyncStatusDao();
        this.tagDao = database.getTagDao();
        this.driveService = DriveAccounts.buildDriveService(context);
    }

    /**
     * Returns true only when no upload and no delete threw an IOException; any other exception
     * escapes to the caller. Uploads run before deletes, and both loops keep going after a failure
     * so one bad item does not block the rest.
     */
    boolean syncFiles() {
        // The current account name keys every sync status lookup, so another account's status rows
        // are neither reused nor deleted here.
        String accountName = DriveAccounts.getCurrentUser(context);
        boolean hasErrors = false;
        List<Recording> recordings = recordingDao.getAll();

        Log.i(SyncAdapter.TAG, recordings.size() + " files to upload");
        for (Recording r : recordings) {
            // Tags are attached before serialisation because the meta JSON is built from this
            // Recording object; storageType.intValue() is used as the recording ID here and in
            // every status lookup.
            r.setTags(tagDao.findByRecordingId(r.storageType.intValue()));
            Log.i(SyncAdapter.TAG, "Uploading " + r.getUid());
            try {
                uploadRecording(accountName, r);
            } catch (IOException e) {
                Log.e(SyncAdapter.TAG, "Error uploading " + r.getUid(), e);
                hasErrors = true;
            }
            Log.i(SyncAdapter.TAG, "Finished " + r.getUid());
        }

        List<SyncStatusItem> filesToDelete = syncStatusDao.findUploadDeletedByUser(accountName);
        Log.i(SyncAdapter.TAG, filesToDelete.size() + " files to delete");
        for (SyncStatusItem s : filesToDelete) {
            Log.i(SyncAdapter.TAG, "Deleting " + s.id);
            try {
                deleteRemoteFiles(s);
            } catch (IOException e) {
                Log.e(SyncAdapter.TAG, "Error deleting " + s.id, e);
                hasErrors = true;
            }
            Log.i(SyncAdapter.TAG, "Finished " + s.id);
        }

        return !hasErrors;
    }

    /**
     * Remote image and audio are deleted outright, but the meta file is overwritten with the
     * current JSON rather than deleted. The local deletion mark is cleared only after every Drive
     * call succeeds. If one throws, the mark stays set and the next sync retries the item; a file
     * already deleted has its ID cleared at once, so the retry does not delete it again.
     */
    private void deleteRemoteFiles(SyncStatusItem syncStatusItem) throws IOException {
        // The recording for the meta JSON is built from the status row before any Drive ID on it
        // is cleared.
        Recording recording = SyncStatusItem.toRecording(syncStatusItem);
        if (syncStatusItem.imageDriveId != null) {
            driveService.files().delete(syncStatusItem.imageDriveId).execute();
            syncStatusItem.imageDriveId = null;
            syncStatusDao.update(syncStatusItem);
        }
        if (syncStatusItem.recordingDriveId != null) {
            driveService.files().delete(syncStatusItem.recordingDriveId).execute();
            syncStatusItem.recordingDriveId = null;
            syncStatusDao.update(syncStatusItem);
        }
        if (syncStatusItem.metaDriveId != null) {
            Log.d(SyncAdapter.TAG, "Updating for deletion " + syncStatusItem.metaDriveId);
            String content = RecordingJson.toJson(recording);
            updateMetaFile(syncStatusItem.metaDriveId, null, content, recording.updatedAt); // a null name keeps the file's own
        }

        Log.d(SyncAdapter.TAG, "Finished " + syncStatusItem.metaDriveId);
        syncStatusDao.clearUploadDeleted(syncStatusItem.id);
    }

    /**
     * Finds or creates the status row, sends the image and audio that need it, writes the meta
     * JSON, and only at the end saves the collected Drive IDs.
     */
    private void uploadRecording(String userId, Recording recording) throws IOException {
        SyncStatusItem recordingInfo = syncStatusDao.findByIdAndUser(
                recording.storageType.intValue(), userId);
        if (recordingInfo == null) {
            Log.i(SyncAdapter.TAG, "Creating sync status for new recording");
            recordingInfo = SyncStatusItem.builder()
                    .setId(recording.storageType.intValue())
                    .setUser(userId)
                    .build();
            // The value returned by insert is kept in seq on the in-memory item, which is the
            // object later passed to update in markRecordingSynced.
            recordingInfo.seq = syncStatusDao.insert(recordingInfo);
        }

        // The image is sent only when flagged and present on disk; an existing Drive ID means its
        // content is replaced in place instead of a second copy being created.
        if (recording.needsImageUpload()) {
            File imageFile = recording.imageFile(context);
            if (imageFile.exists()) {
                if (recordingInfo.isImageDriveIdMissing()) {
                    Log.i(SyncAdapter.TAG, "Uploading new image");
                    recordingInfo.imageDriveId = uploadMediaFile(imageFile, recording.updatedAt);
                } else {
                    Log.i(SyncAdapter.TAG, "Updating image");
                    updateImageFile(recordingInfo.imageDriveId, imageFile, recording.updatedAt);
                }
            }
        }

        File audioFile = recording.audioFile(context);
        // Audio is created once: when a Drive ID already exists nothing is sent, so later changes
        // to the local audio file are not uploaded again.
        if (recording.hasAudio() && audioFile.exists()) {
            if (recordingInfo.isRecordingDriveIdMissing()) {
                Log.i(SyncAdapter.TAG, "Uploading new recording");
                recordingInfo.recordingDriveId = uploadMediaFile(recording.audioFile(context), recording.updatedAt);
            }
        }

        recording.setTitle(recordingInfo.recordingDriveId);
        recording.setDescription(recordingInfo.imageDriveId);
        String content = RecordingJson.toJson(recording);

        // Example: startTime 1000 and size 42 give the meta name "1000:42"; the name is passed on
        // update too, so the remote name follows these values.
        String name = recording.startTime + ":" + recording.size;
        if (recordingInfo.isMetaDriveIdMissing()) {
            Log.i(SyncAdapter.TAG, "Uploading meta");
            recordingInfo.metaDriveId = uploadMetaFile(
                    driveService,
                    name, content,
                    recording.updatedAt);
        } else {
            Log.i(SyncAdapter.TAG, "Updating meta");
            updateMetaFile(recordingInfo.metaDriveId, name, content, recording.updatedAt);
        }

        SyncStatusItem finalRecordingInfo = recordingInfo;
        // Saving the Drive IDs and clearing the recording's sync flags in one transaction keeps
        // them from diverging; this point is reached only after every Drive call above succeeded,
        // because an IOException leaves the method first.
        database.runInTransaction(() -> markRecordingSynced(finalRecordingInfo, recording));
    }

    private void markRecordingSynced(SyncStatusItem recordingInfo, Recording recording) {
        syncStatusDao.update(recordingInfo);
        recordingDao.clearSyncFlags(recording.storageType.intValue());
    }

    /**
     * Returns the ID Drive assigns to the new file. The TS property holds updatedAt as a decimal
     * string, for example 12345 becomes "12345"; no MIME type is given.
     */
    private String uploadMediaFile(File localFileName, long updatedAt) throws IOException {
        Map<String, String> props = new HashMap<>();
        props.put("TS", String.valueOf(updatedAt));

        com.google.api.services.drive.model.File metadata = buildDriveFile(null, localFileName.getName());
        metadata.setProperties(props);
        FileContent mediaContent = new FileContent(null, localFileName);

        com.google.api.services.drive.model.File createdFile = driveService.files().create(metadata, mediaContent).execute();

        return createdFile.getId();
    }

    /**
     * Sends the same TS property as uploadMediaFile, but passes the existing file ID so that
     * buildDriveFile leaves the parents unset.
     */
    private void updateImageFile(String fileId, File localFileName, long updatedAt) throws IOException {
        Map<String, String> props = new HashMap<>();
        props.put("TS", String.valueOf(updatedAt));

        com.google.api.services.drive.model.File metadata = buildDriveFile(fileId, localFileName.getName());
        metadata.setProperties(props);
        FileContent mediaContent = new FileContent(null, localFileName);

        driveService.files().update(fileId, metadata, mediaContent).execute();
    }

    /**
     * The meta JSON is sent from memory as a string. Within this class the TYPE=META property is
     * added only to meta files, which separates them from image and audio files that carry just
     * TS.
     */
    private String uploadMetaFile(Drive driveService, String remoteFileName,
                                  String content, long updatedAt) throws IOException {
        Map<String, String> props = new HashMap<>();
        props.put("TS", String.valueOf(updatedAt));
        props.put("TYPE", "META");

        com.google.api.services.drive.model.File metadata = buildDriveFile(null, remoteFileName);
        metadata.setProperties(props);
        com.google.api.services.drive.model.File createdFile = driveService
                .files()
                .create(metadata, ByteArrayContent.fromString(null, content))
                .execute();

        return createdFile.getId();
    }

    /**
     * Called with a null name from deleteRemoteFiles and with the startTime:size name from
     * uploadRecording.
     */
    private void updateMetaFile(String fileId, String remoteFileName,
                                String content, long updatedAt) throws IOException {
        Map<String, String> props = new HashMap<>();
        props.put("TS", String.valueOf(updatedAt));
        props.put("TYPE", "META");

        com.google.api.services.drive.model.File metadata = buildDriveFile(fileId, remoteFileName);
        metadata.setProperties(props);
        driveService.files().update(fileId, metadata, ByteArrayContent.fromString(null, content)).execute();
    }

    /**
     * Shared by all four Drive writers; a null fileId marks a file about to be created.
     */
    private static com.google.api.services.drive.model.File buildDriveFile(String fileId, String name) {
        com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                .setName(name);

        // Parents are only set for new files
        if (fileId == null) {
            metadata.setParents(DriveSettings.getSpaces());
        }
        return metadata;
    }
}
