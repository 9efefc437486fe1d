/*
 * Pulls recordings from Google Drive into the local database. downloadAll pages through Drive
 * files tagged with the property TYPE=META, and processFile compares each with the sync status row
 * stored for that file id and the current user to choose insert, update or nothing. Inserts and
 * updates download the metadata JSON and then the audio and image onto disk, and only afterwards
 * write the recording, its tags, its search entry and its sync status in one database transaction.
 * A failure on one file is logged and the loop goes on; only a failed listing call makes
 * downloadAll return false.
 */
package app.pointo.drive;

import android.content.Context;
import android.util.Log;

import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingDao;
import app.pointo.db.RecordingItem;
import app.pointo.db.RecordingRepository;
import app.pointo.db.SyncStatusDao;
import app.pointo.db.SyncStatusItem;
import app.pointo.db.Tag;
import app.pointo.db.TagDao;
import app.pointo.utils.ImageUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

class GoogleDriveDownloader {
    private enum TUpdateType {
        NONE,
        INSERT,
        UPDATE
    }

    /**
     * Thrown by downloadMedia for HTTP 404 and 416, so the media methods can drop a missing audio
     * or image without failing the whole file.
     */
    private static class GFileNotFoundException extends Exception{}
    private static class GFileEmptyException extends Exception{}

    private final Context context;
    private final AppDatabase database;
    final Drive drive;
    private final RecordingDao recordingDao;
    private final SyncStatusDao syncRecordDao;
    private final RecordingRepository recordingEventDao;
    private final TagDao tagDao;

    GoogleDriveDownloader(Context context) throws GoogleAuthException {
        database = AppDatabase.getInstance(context);
        this.context = context;

        this.recordingDao = database.getRecordingDao();
        this.syncRecordDao = database.getSyncStatusDao();
        this.recordingEventDao = database.getSearchDao();
        this.tagDao = database.getTagDao();
        this.drive = DriveAccounts.buildDriveService(context);
    }

    boolean downloadAll() {
		FileList pList;
		String pageToken = null;
		String user = DriveAccounts.getCurrentUser(context);

		String q = getMetaQuery();
		final String spaces = GoogleDriveDownloader.getSpaces();

		// Pages of up to 100 files are fetched until Drive returns no next page token; a null or
		// empty page also ends the loop with success.
		do{
			try {
				pList = drive.files().list()
						.setPageSize(100)
						.setFields("nextPageToken, files(id, name, modifiedByMeTime, properties)")
						.setQ(q)
						.setSpaces(spaces)
						.setPageToken(pageToken)
						.execute();
			}catch (IOException e){
				Log.i("PointoSync", "Downloading error " + e.toString());
				e.printStackTrace();
				return false;
			}

			if(pList == null) return true;

			List<File> files = pList.getFiles();
			if(files == null || files.size() == 0){
				return true;
			}

			for(File file:files){
				// The query already filters on TYPE=META, but isMetaFile also requires a
				// modifiedByMeTime value, which isRemoteNewer reads.
				if(isMetaFile(file)){
					this.processFile(file, user);
				}
			}

			pageToken = pList.getNextPageToken();
		}while(pageToken != null);

		return true;
	}

	private void processFile(File file, String user){
		try{
			if(isMetaFile(file)){
				TUpdateType updateType = determineUpdate(user, file);

				if(updateType == TUpdateType.INSERT){
					this.insertFile(user, file);
				}

				else if(updateType == TUpdateType.UPDATE){
					this.updateFile(user, file);
				}
			}
		}
		catch(Exception e){
			// Any exception, such as a non-numeric TS property or a media error other than 404 or
			// 416, skips only this file.
			Log.e("PointoSync", "Error encountered while downloading file " + file.getName() + ":" + file.getId() + " " + e.getClass().getName(), e);
		}
	}

	private TUpdateType determineUpdate(String user, File file)  {
		SyncStatusItem status = syncRecordDao.findByMetaDriveIdAndUser(file.getId(), user);
		
		// No status row means the file was never seen for this user; a row marked pointoDeleted
		// makes the file be ignored.
		if(status == null){
			return TUpdateType.INSERT;
		}

		if(status.pointoDeleted){
			return TUpdateType.NONE;
		}

		Recording recording = recordingDao.findById(status.id);

		// A status row without its recording is dropped and the file is inserted again from
		// scratch.
		if(recording == null){
			syncRecordDao.delete(status); //save was unsuccessful, lets restart everything
			return TUpdateType.INSERT;
		}

		if(isRemoteNewer(recording, file)){
			return TUpdateType.UPDATE;
		}
		else{
			return TUpdateType.NONE;
		}
	}

	private void insertFile(String user, File remoteFile) throws IOException {
		Log.d("PointoSync", "Downloading meta " + remoteFile.getId());
		Recording remote = downloadMetadata(remoteFile);

		SyncStatusItem item = SyncStatusItem.builder()
				.setUser(user)
				.setMetaDriveId(remoteFile.getId())
				.build();

		// A remote whose pinned flag is set, which fromJson fills from the JSON deleted field,
		// gets only a status row with pointoDeleted set and no recording.
		if(!remote.isPinned()){
			downloadRecording(item, remote, null);
			downloadImage(item, remote, null);

			// Media are downloaded before the transaction, so no network call runs inside it; the
			// download methods also fill the Drive ids on item.
			this.database.runInTransaction(() -> saveNewRecording(remote, item));
		}
		else{ //deleted item
			item.pointoDeleted = true;
			syncRecordDao.insert(item);
		}
	}

	private void saveNewRecording(Recording remote, SyncStatusItem item){
		// The generated row id is cast to int and stored through setStorageType, then reused as
		// the recording id for the tags, the sync status row and the search entry.
		int id = (int)this.recordingDao.insert(remote);
		remote.setStorageType(id);

		item.id = id;
		this.saveTags(remote);
		this.syncRecordDao.insert(item);

		this.recordingEventDao.addItem(new RecordingItem(remote, Tag.joinNames(remote.getTags())));
	}

	private void updateFile(String user, File remoteFile) throws IOException {
		SyncStatusItem item = syncRecordDao.findByMetaDriveIdAndUser(remoteFile.getId(), user);
		Recording local = this.recordingDao.findById(item.id);

		Recording remote = downloadMetadata(remoteFile);
		// The local storageType is copied onto the freshly parsed remote, so tags and the search
		// entry stay tied to the existing local id.
		remote.setStorageType(local.getStorageType());

		if(remote.isPinned()){	//remote copy was deleted
			Log.d("PointoSync", "Deleting " + remote.getUid());

			item.markDeleted();
			// The database rows are removed in one transaction, while the status row is kept and
			// updated rather than deleted.
			this.database.runInTransaction(() -> deleteRecording(item, local));
		}
		else{
			Log.d("PointoSync", "Updating " + remote.getUid());

			downloadImage(item, remote, local);
			downloadRecording(item, remote, local);

			this.database.runInTransaction(() -> applyUpdate(remote, item));
		}
	}

	private void deleteRecording(SyncStatusItem item, Recording local){
		this.syncRecordDao.update(item);
		this.recordingDao.delete(local);
		this.tagDao.deleteByRecordingId(local.getStorageType());
		this.recordingEventDao.deleteById(local.getStorageType());

		// Deleting files from disk comes last, and its exceptions do not reach the transaction.
		try {
			Recording.deleteFiles(context, local, this.recordingDao,false);
		}catch(Exception e){}
	}

	private void applyUpdate(Recording remote, SyncStatusItem item){
		recordingDao.update(remote);
		this.saveTags(remote);
		this.recordingEventDao.addItem(new RecordingItem(remote, Tag.joinNames(remote.getTags())));
		this.syncRecordDao.update(item);
	}

	private void saveTags(Recording remote){
		// Existing tags for the recording are deleted first, so the stored set becomes exactly the
		// remote list, or empty when the remote has none.
		this.tagDao.deleteByRecordingId(remote.storageType);

		List<Tag> tags = remote.getTags();
		if(tags == null || tags.isEmpty())
			return;

		for(Tag tag: remote.getTags()){
			tag.recordingId = remote.getStorageType();
		}

		this.tagDao.insertAll(remote.getTags());
	}

	private Recording downloadMetadata(File remoteFile) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The body is decoded as UTF-8 JSON, and the metadata file's Drive id is kept as the
		// recording's source.
		drive.files().get(remoteFile.getId()).executeMediaAndDownloadTo(out);

		Recording item = RecordingJson.fromJson(out.toString("UTF-8"));
		item.setSource(remoteFile.getId());

		return item;
	}

	private void downloadImage(SyncStatusItem item, Recording remote, Recording local) throws IOException {
		// The image's Drive id comes from the description; the download runs only when the remote
		// has an image and that id, and is skipped when the local copy already matches.
		java.io.File localImageFile = remote.hasImage() ? remote.imageFile(this.context) : null;
		if(localImageFile != null && remote.getDescription() != null){
			//Check if file on disk is up to date
			if(local != null && local.matchesImage(remote)){
				Log.d("PointoSync", "Remote and local have same image. Skipping image download");
				item.imageDriveId = remote.getDescription();
			}
			else{
				try{
					Log.d("PointoSync", "Downloading remote");
					downloadMedia(remote.getDescription(), localImageFile);
					ImageUtils.saveBitmapFile(localImageFile.getAbsolutePath(), this.context);
					item.imageDriveId = remote.getDescription();
				}catch (GFileNotFoundException | GFileEmptyException e){
					Log.e("PointoSync", "Remote image not found.");

					item.imageDriveId = null;
					if(local != null)
						local.setImageFileName("");
					remote.setImageFileName("");
				}
			}
		}
		else {
			Log.d("PointoSync", "No image on remote");
		}
	}

	private void downloadRecording(SyncStatusItem item, Recording remote, Recording local) throws IOException {
		java.io.File localFile = remote.hasAudio() ? remote.audioFile(this.context) : null;
		if(localFile != null && remote.getTitle() != null){
			//Check if file on disk is up to date
			if(local != null && local.matchesAudio(remote)){
				Log.d("PointoSync", "Remote and local have same recording. Skipping recording download");
				item.recordingDriveId = remote.getTitle();
			}
			else{
				try{
					Log.d("PointoSync", "Downloading remote");
					downloadMedia(remote.getTitle(), localFile);
					item.recordingDriveId = remote.getTitle();
				}catch (GFileNotFoundException | GFileEmptyException e){
					// A missing or empty audio file clears the stored audio id, which the title
					// otherwise holds, and marks the remote through markForSyncWithImage.
					Log.e("PointoSync", "Remote recording not found. Requested resync");

					item.recordingDriveId = null; //Rerequest sync
					remote.markForSyncWithImage();
				}
			}
		}
		else {
			Log.d("PointoSync", "No recording on remote");
		}
	}

	private void downloadMedia(String driveId, java.io.File outputFile) throws GFileEmptyException, GFileNotFoundException, IOException {
		try{
			FileOutputStream out;

			out = new FileOutputStream(outputFile);
			try{
				drive.files().get(driveId).executeMediaAndDownloadTo(out);
			}finally{
				// The stream is closed even when the download throws, before the HTTP status is
				// mapped.
				out.close();
			}
		}
		catch (HttpResponseException e){
			// 404 becomes GFileNotFoundException, 416 becomes GFileEmptyException, and other HTTP
			// errors are rethrown unchanged.
			if(e.getStatusCode() == 404){
				Log.e("PointoSync", "Remote file not found: 404",e);
				throw new GFileNotFoundException();
			}
			else if(e.getStatusCode() == 416) {
				Log.e("PointoSync", "Remote file empty: 416",e);
				throw new GFileEmptyException();
			}
			else{
				throw e;
			}
		}
	}


	private static boolean isMetaFile(File file){
		Map<String, String> properties = file.getProperties();
		boolean result = (properties != null);

		if(result){
			String type = properties.get("TYPE");
			result = ((type != null) && (type.equalsIgnoreCase("META")));
		}

		return result && file.getModifiedByMeTime() != null;
	}

	private static boolean isRemoteNewer(Recording recording, File remoteFile){
		String remoteUpdatedAt = remoteFile.getProperties().get("TS");

		if(remoteUpdatedAt != null){
			long modifiedTime = remoteFile.getModifiedByMeTime().getValue();
			long remoteTime = Long.parseLong(remoteUpdatedAt);

			// Both the TS property and the modification time by this user must be later than the
			// local updatedAt; for example updatedAt 1000 with TS 2000 and modification time 1500
			// gives true, while TS 900 gives false.
			return recording.updatedAt < remoteTime && recording.updatedAt < modifiedTime;
		}

		// Without a TS property the remote is never treated as newer.
		return false;
	}

	public static String getSpaces(){
		// Space name for the list call: drive for the root folder, otherwise appDataFolder.
		return DriveSettings.isRootFolder() ? "drive" : "appDataFolder";
	}

	private String getMetaQuery(){
		StringBuilder sb = new StringBuilder();
		// Drive query matching files whose custom property TYPE has the value META.
		sb.append("properties has { key='TYPE' and value='META'}");
		return sb.toString();
	}
}
