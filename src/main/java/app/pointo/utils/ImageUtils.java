/*
 * Moves photos between the camera, the gallery and the app's images folder, and makes their JPEG
 * thumbnails. captureImage and pickImage start activities whose results come back to the fragment
 * as requests 2 and 4, and importImage copies a picked image into a new media file. decode samples
 * a file down by powers of two, and writeThumbnail scales the result to a width and stores it as
 * JPEG. saveBitmapFile uses writeThumbnail for one image; generateThumbnails uses it for many on a
 * background thread.
 */
package app.pointo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.paging.PagedList;

import app.pointo.db.Recording;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking, capturing and importing photos, and the "-thumb.jpg" thumbnails next to them.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";
    /** Declared in the manifest's FileProvider. */
    private static final String FILE_PROVIDER = "app.pointo.fileprovider";
    /**
     * The thumbnail width used by saveBitmapFile; generateThumbnails uses the screen's shorter
     * side instead.
     */
    private static final int THUMBNAIL_WIDTH = 720;
    /**
     * Images for display are halved until neither side would still reach this after one more
     * halving.
     */
    private static final int MAX_DECODE_SIDE = 1440;

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Writes, off the UI thread, the thumbnails missing for the loaded entries with a photo.
     */
    public static void generateThumbnails(PagedList<Recording> recordings, Point screenSize, FragmentActivity activity) {
        Context context = activity.getApplicationContext();
        List<Recording> missing = new ArrayList<>();
        for (Recording recording : recordings) {
            // Null entries are placeholders the paged list has not loaded yet. Entries whose
            // thumbnail already exists, or whose photo file is gone, are skipped.
            if (recording != null && recording.hasImage() && !recording.thumbnailFile(context).exists()
                    && recording.imageFile(context).exists()) {
                missing.add(recording);
            }
        }
        // When nothing is missing, no thread is started.
        if (missing.isEmpty()) {
            return;
        }
        // The screen's shorter side, so a 1080x2340 screen gives thumbnails 1080 wide.
        int width = Math.min(screenSize.x, screenSize.y);
        // The entries are chosen on the calling thread; only the decoding and writing run on the
        // new thread.
        new Thread(() -> {
            for (Recording recording : missing) {
                writeThumbnail(recording.imageFile(context), recording.thumbnailFile(context), width);
            }
        }).start();
    }

    /** Gallery pick, answered with request 4. */
    public static void pickImage(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, 4);
    }

    /**
     * Asks the camera (request 2) to write a new file in the images folder and returns its path.
     */
    public static String captureImage(Fragment fragment) {
        Context context = fragment.requireContext();
        File file = Recording.newMediaFile(context, Recording.TMediaType.IMAGE).first;
        // The camera app writes through a FileProvider content URI, and the grant flags below give
        // it access to that URI.
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, 2);
        // The camera's result does not carry the path, so it is returned now; the caller has to
        // keep it until request 2 comes back.
        return file.getAbsolutePath();
    }

    /**
     * Copies the picked image into a new file of the images folder. The file doesn't exist when
     * the copy failed.
     */
    public static File importImage(Activity activity, Uri source) {
        File file = Recording.newMediaFile(activity, Recording.TMediaType.IMAGE).first;
        try (InputStream in = activity.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.w(TAG, "could not import " + source, e);
            // Removing the partly written file keeps a broken copy from passing as a complete
            // image.
            file.delete();
        }
        return file;
    }

    /**
     * Writes the thumbnail of a stored image.
     */
    public static void saveBitmapFile(String imagePath, Context context) {
        writeThumbnail(new File(imagePath), Recording.thumbnailFor(context, imagePath), THUMBNAIL_WIDTH);
    }

    /**
     * The image scaled down by a power of two to fit the maximum side; null when it can't be read.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        return decode(new File(path), MAX_DECODE_SIDE);
    }

    private static Bitmap decode(File file, int maxSide) {
        // A missing path or a directory returns null before BitmapFactory is called.
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while either halved side still reaches maxSide. For 4000x3000 with
        // 1440: 4000/2=2000 reaches 1440, so sample becomes 2; then 4000/4=1000 and 3000/4=750
        // fall short, so the decode is 2000x1500. An unreadable file leaves both sizes at -1, so
        // the loop doesn't run and the second decode returns null.
        while (options.outWidth / (sample * 2) >= maxSide || options.outHeight / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static void writeThumbnail(File image, File thumbnail, int width) {
        Bitmap bitmap = decode(image, width);
        // A null bitmap means the file could not be decoded; a zero width would divide by zero in
        // the height formula below.
        if (bitmap == null || bitmap.getWidth() == 0) {
            return;
        }
        if (bitmap.getWidth() > width) {
            // Keeps the aspect ratio with integer division, so 2000x1500 at width 720 becomes
            // 720x540. Narrower bitmaps are written unchanged and never enlarged.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        }
        try (OutputStream out = new FileOutputStream(thumbnail)) {
            // Writes JPEG at quality 85 and overwrites any thumbnail file already there.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception e) {
            Log.w(TAG, "could not write " + thumbnail, e);
        }
    }
}
