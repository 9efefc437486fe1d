package app.pointo.utils;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of the text.
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Duration of an audio file in milliseconds. Throws when the file can't be read or carries
     * no duration.
     */
    public static int getAudioDurationMs(File audioFile) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioFile.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                throw new IOException("no duration in " + audioFile);
            }
            return Integer.parseInt(duration);
        } finally {
            retriever.release();
        }
    }

    /**
     * Files under dir with one of the extensions (null: all), recursing into subfolders when asked.
     */
    public static Collection<File> listFiles(File dir, String[] extensions, boolean recursive) {
        return org.apache.commons.io.FileUtils.listFiles(dir, extensions, recursive);
    }

    /**
     * Deletes the directory and everything in it. A failure is logged, not thrown.
     */
    public static void deleteDirectory(File dir) {
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            Log.w(TAG, "could not delete " + dir, e);
        }
    }
}
