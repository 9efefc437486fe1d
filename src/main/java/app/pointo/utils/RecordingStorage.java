/*
 * Moves recordings in and out of single zip files kept under a scratch folder in the app's private
 * files directory. Export writes the recording's metadata JSON into a per-recording folder, then
 * zips that folder with the recording's audio and image files into a .pointo archive. Import
 * unzips a stream into a fresh folder, picks a JSON entry, parses it into a Recording and points
 * the recording at that folder. saveDownload copies a stream into a fresh downloads folder while
 * posting progress to the main thread.
 */
package app.pointo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.pointo.callbacks.IndexListener;
import app.pointo.callbacks.ProgressUpdate;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.drive.RecordingJson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveException;

public class RecordingStorage {

    /**
     * Shared by every instance; only the first constructor call in the process clears the legacy
     * folders and recreates it, and later instances reuse it as is.
     */
    private static File storageRoot;
    private final Context context;
    private final JsonParser jsonParser;

    public RecordingStorage(Context context) {
        this.context = context;
        jsonParser = new JsonParser();

        if (storageRoot == null) {
            File oldRoot = new File(context.getFilesDir(), "pointos");
            File oldCacheRoot = new File(context.getFilesDir(), "cache");

            if (oldRoot.exists()) FileUtils.deleteDirectory(oldRoot);
            if (oldCacheRoot.exists()) FileUtils.deleteDirectory(oldCacheRoot);

            storageRoot = new File(context.getFilesDir(), "temp");
            if (storageRoot.exists()) FileUtils.deleteDirectory(storageRoot);
            storageRoot.mkdir();
        }
    }

    public File exportRecording(Context context, Recording recording) throws IOException, ArchiveException {
        // Tags are loaded before the metadata is written so the JSON includes them; the lookup key
        // passed is the recording's storageType.
        recording.setTags(AppDatabase.getInstance(context).getTagDao().findByRecordingId(recording.storageType));
        writeMetadata(recording);
        File outputFile = getArchiveFile(recording);
        File recordingFolder = getRecordingFolder(recording);
        zipRecording(recording, recordingFolder, outputFile);
        return outputFile;
    }

    public Recording importRecording(InputStream inputStream) throws IOException, ArchiveException {
        File tempFolder = unzipToTemp(inputStream);
        File[] tempFiles = tempFolder.listFiles();
        // ArchiveException is used to signal an archive that extracted no files or has no JSON
        // entry.
        if (tempFiles == null || tempFiles.length == 0) throw new ArchiveException("zip");
        File jsonFile = null;
        for (File file : tempFiles) {
            // Any name ending in json counts; if several match, the last one in the listing wins.
            if (file.getName().endsWith("json")) jsonFile = file;
        }
        if (jsonFile == null) throw new ArchiveException("zip");
        Recording recording = readRecordingJson(jsonFile);
        recording.storeTo(tempFolder);
        return recording;
    }

    private void writeMetadata(Recording rec) throws IOException {
        File file = getMetadataFile(rec);
        String json = RecordingJson.toJson(rec, false);
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write(json);
        } finally {
            writer.close();
        }
    }

    private Recording readRecordingJson(File jsonFile) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(jsonFile));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            reader.close();
        }
        Recording recording;
        // Any exception from RecordingJson.fromJson sends the same text to parseRecordingJson,
        // which throws IOException if that parse fails too.
        try {
            recording = RecordingJson.fromJson(builder.toString());
        } catch (Exception e) {
            recording = parseRecordingJson(builder.toString());
        }
        return recording;
    }

    private Recording parseRecordingJson(String recData) throws IOException {
        Recording rec = new Recording();
        JsonObject data = jsonParser.parse(recData).getAsJsonObject();
        JsonElement name = data.get("name");
        JsonElement audio = data.get("recording");
        JsonElement image = data.get("image");
        JsonElement notes = data.get("location");
        JsonElement size = data.get("duration");
        JsonElement start = data.get("timeAdded");
        JsonElement end = data.get("timeUser");

        // Every field except timeUser is required; a missing field or a value of the wrong type
        // becomes a bare IOException, and a missing timeUser makes endTime equal startTime.
        if (name == null || audio == null || image == null || notes == null || size == null || start == null) {
            throw new IOException();
        }

        try {
            rec.uid = name.getAsString();
            rec.setAudioFileName(audio.getAsString());
            rec.setImageFileName(image.getAsString());
            rec.notes = notes.getAsString();
            rec.size = size.getAsInt();
            rec.startTime = start.getAsLong();
            if (end != null) {
                rec.endTime = end.getAsLong();
            } else {
                rec.endTime = rec.startTime;
            }
        } catch (Exception e) {
            throw new IOException();
        }
        return rec;
    }

    private File getMetadataFile(Recording rec) {
        File folder = getRecordingFolder(rec);
        return new File(folder, "recording.json");
    }

    private void zipRecording(Recording rec, File folder, File outputFile) throws IOException, ArchiveException {
        ZipArchiver archiver = new ZipArchiver(outputFile);
        archiver.addDirectory(folder);
        // Audio and image files are stored next to the folder's metadata under their bare names,
        // so the archive has no folders.
        if (rec.hasAudio()) archiver.addFile(rec.audioFile(context));
        if (rec.hasImage()) archiver.addFile(rec.imageFile(context));
        archiver.closeArchive();
    }

    private File unzipToTemp(InputStream inputStream) throws IOException, ArchiveException {
        File tempFile = getDecompressDir();
        ArchiveExtractor extractor = new ArchiveExtractor(inputStream, tempFile);
        try {
            extractor.extractEntries();
        } finally {
            extractor.closeStream();
        }
        return tempFile;
    }

    private static File getRecordingFolder(Recording rec) {
        // One folder per storage type value, created on demand; mkdir does not create storageRoot,
        // which the constructor has already made.
        File root = new File(storageRoot, String.valueOf(rec.getStorageType()));
        if (!root.exists()) root.mkdir();
        return root;
    }

    private static File getArchiveFile(Recording rec) {
        String uidSanitized = "";
        for (char chr : rec.getUid().toCharArray()) {
            // Keeps only letters and digits, then at most ten of them: a uid of ab-12_cd34efgh56
            // becomes ab12cd34ef, giving ab12cd34ef.pointo. Uids that share those first ten
            // characters map to the same file.
            if (Character.isLetterOrDigit(chr)) uidSanitized += chr;
        }
        if (uidSanitized.length() > 10) uidSanitized = uidSanitized.substring(0, 10);
        return new File(storageRoot, uidSanitized + ".pointo");
    }

    private static File getDecompressDir() {
        File decompressFolder = new File(storageRoot, "decompressed");
        // Removed and remade on every call, so each import starts from an empty folder and the
        // previous extraction is gone.
        if (decompressFolder.exists()) FileUtils.deleteDirectory(decompressFolder);
        decompressFolder.mkdir();
        return decompressFolder;
    }

    private static File getDownloadDir() {
        File downloadFolder = new File(storageRoot, "downloads");
        // Like the decompress folder, remade on every call, so only the latest download is kept.
        if (downloadFolder.exists()) FileUtils.deleteDirectory(downloadFolder);
        downloadFolder.mkdir();
        return downloadFolder;
    }

    public File saveDownload(IndexListener listener, InputStream inputStream, long total, String fileName) throws IOException {
        File outputFile = new File(getDownloadDir(), fileName);
        OutputStream outputStream = null;

        // Progress updates are posted to the main looper so the listener runs on the UI thread
        // while the copy runs on the calling thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            byte[] buffer = new byte[4096];
            int read;
            long progress = 0;
            outputStream = new FileOutputStream(outputFile);
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
                progress += read;
                // One update per read of at most 4096 bytes; total is passed through unchanged, so
                // the listener receives raw byte counts.
                handler.post(new ProgressUpdate(listener, progress, total));
            }
            outputStream.flush();
        } finally {
            // The caller's stream is closed here even when the copy fails.
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
        }

        if (!outputFile.exists()) throw new IOException();
        return outputFile;
    }
}
