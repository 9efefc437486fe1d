/*
 * Models a recorded entry with audio and image file names, times, notes, a mood key and tags,
 * serialised through an Android Parcel. File names are turned into real files by audioFile,
 * imageFile and thumbnailFile, which choose a directory from the storage type and schema version.
 * A storage type of -1 uses a directory set by storeTo, versions below 3 keep full paths, and
 * later versions use images and recs directories under the app files dir, created lazily and
 * cached in static fields. newMediaFile picks a fresh name in those directories, and deleteFiles
 * removes files whose RecordingDao counts are zero. Sync state lives in two int flags, and
 * getMoodIcon maps the mood key to a drawable and a label.
 */
package app.pointo.db;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.pointo.R;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class Recording implements Parcelable {
    /**
     * Selects the extension and directory in newMediaFile: RECORDING gives .3gp in the recs
     * directory, IMAGE gives .jpg in the images directory.
     */
    public enum TMediaType {
        RECORDING,
        IMAGE
    }

    /**
     * Only value is Blank, which the matching constructor turns into an entry with storage type -2
     * and equal start and end times.
     */
    public enum TRecordingType {
        Blank
    }

    /**
     * Rebuilds a Recording through the Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Recording> CREATOR = new Parcelable.Creator<Recording>() {
        @Override
        public Recording createFromParcel(Parcel in) {
            return new Recording(in);
        }

        @Override
        public Recording[] newArray(int size) {
            return new Recording[size];
        }
    };

    /**
     * Treated as a flag: markForSyncWithImage sets it to 1, and needsImageUpload only tests
     * for a value above zero.
     */
    public int playCount;
    /**
     * Set to 1 by markForSync and markForSyncWithImage; nothing in this class clears it. It is
     * parceled next to playCount.
     */
    public int synced;
    public String uid = "";
    /**
     * Empty by default so hasAudio is false; before schema 3 it holds a full path, later a name
     * resolved against the recs directory or the storeTo directory.
     */
    private String audioFileName = "";
    /**
     * Under schema 3 and later only its last path segment is used by imageFile, so a value with
     * directories still resolves into the images directory.
     */
    private String imageFileName = "";
    /**
     * title, description, source and pinned below are neither parceled nor copied by copy, so they
     * come back as defaults after either.
     */
    private String title;
    private String description;
    public String notes = "";
    /**
     * Default mood key; getMoodIcon maps it to the happy icon and label.
     */
    public String mood = "happy";
    private String source;
    public int size;
    public int rotation;
    public long startTime;
    public long endTime;
    /**
     * Null when unset, -1 for a stored file (see storeTo), -2 for a Blank recording; other values
     * are passed through untouched by this class.
     */
    public Integer storageType;
    private boolean pinned;
    /**
     * Versions below 3 make the file getters treat names as full paths; every constructor that
     * takes no version sets 5.
     */
    public int schemaVersion;
    public long updatedAt;
    public byte[] thumbnail;
    public int length;
    private List<Tag> tags;
    /**
     * Created on first use and cached for the whole process by getImagesDir and getRecordsDir.
     */
    private static File imagesDir;
    private static File recordsDir;
    public Recording() {
        // Other fields keep their declared defaults: empty uid and file names, mood happy, storage
        // type null.
        schemaVersion = 5;
    }

    public Recording(TRecordingType recordingType) {
        schemaVersion = 5;
        switch (recordingType) {
            case Blank:
                // -2 marks a recording with no files; hasStorageType still reports true for it
                // because only null and -1 are excluded.
                storageType = -2;
                startTime = System.currentTimeMillis();
                endTime = startTime;
                break;
        }
    }

    public Recording(String uid, String audioFileName, long startTime,
                     long endTime, int size) {
        this.uid = uid;
        this.audioFileName = audioFileName;
        this.startTime = startTime;
        this.updatedAt = startTime;
        this.endTime = endTime;
        this.size = size;
        schemaVersion = 5;
    }

    /**
     * Leaves times, updatedAt and size at zero and storage type null; passing a version below 3
     * makes the file getters use the names as full paths.
     */
    public Recording(String uid, String audioFileName, String imageFileName, int schemaVersion) {
        this.uid = uid;
        this.audioFileName = audioFileName;
        this.imageFileName = imageFileName;
        this.schemaVersion = schemaVersion;
    }

    /**
     * Copies storage type, uid, file names, notes, size, rotation, times, updatedAt, version and
     * mood only; sync flags, tags, title, description, source, pinned, thumbnail and length keep
     * their defaults in the copy.
     */
    public static Recording copy(Recording original) {
        Recording recording = new Recording();
        recording.storageType = original.storageType;
        recording.uid = original.uid;
        recording.audioFileName = original.audioFileName;
        recording.imageFileName = original.imageFileName;
        recording.notes = original.notes;
        recording.size = original.size;
        recording.rotation = original.rotation;
        recording.startTime = original.startTime;
        recording.endTime = original.endTime;
        recording.updatedAt = original.updatedAt;
        recording.schemaVersion = original.schemaVersion;
        recording.mood = original.mood;
        // outputFile is private and not in the copied list, so storeTo is called again to carry
        // the directory; it also sets storageType to -1, matching the value already copied.
        if (original.isStoredFile()) {
            recording.storeTo(original.outputFile);
        }
        return recording;
    }

    public Integer getStorageType() {
        return storageType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStorageType(Integer storageType) {
        this.storageType = storageType;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    protected Recording(Parcel in) {
        // A null storage type arrives as null; -1 would make it a stored file with no directory.
        storageType = (Integer) in.readValue(Integer.class.getClassLoader());
        // Reads in exactly the order writeToParcel writes; a new field must go at the same
        // position in both, or every later value is read from the wrong offset.
        uid = in.readString();
        audioFileName = in.readString();
        imageFileName = in.readString();
        notes = in.readString();
        size = in.readInt();
        rotation = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        schemaVersion = in.readInt();
        mood = in.readString();
        updatedAt = in.readLong();
        synced = in.readInt();
        playCount = in.readInt();
        // The int written before the array says whether tags follow; 0 leaves tags null, so an
        // empty list on the writing side arrives as null.
        if (in.readInt() > 0) {
            Parcelable[] paramList = in.readParcelableArray(Tag.class.getClassLoader());
            if (paramList != null) {
                tags = new ArrayList<>();
                for (Parcelable parcelable : paramList) {
                    // Elements that are not Tag are skipped rather than failing the read.
                    if (parcelable instanceof Tag) {
                        tags.add((Tag) parcelable);
                    }
                }
            }
        }
    }

    public String getUid() {
        return uid;
    }

    public String getAudioFileName() {
        return audioFileName;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNotes() {
        return notes;
    }

    public int getSize() {
        return size;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getMood() {
        return mood;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue keeps null apart from every id and from -1 and -2, and leaves the field as it is.
        out.writeValue(storageType);
        out.writeString(uid);
        out.writeString(audioFileName);
        out.writeString(imageFileName);
        out.writeString(notes);
        out.writeInt(size);
        out.writeInt(rotation);
        out.writeLong(startTime);
        out.writeLong(endTime);
        out.writeInt(schemaVersion);
        out.writeString(mood);
        out.writeLong(updatedAt);
        out.writeInt(synced);
        out.writeInt(playCount);
        // A null or empty list writes only the 0 marker; otherwise 1 followed by the tags copied
        // into a Parcelable array, e.g. two tags write 1 and then an array of length 2.
        if (tags != null && tags.size() != 0) {
            out.writeInt(1);
            Parcelable[] l_tags = new Parcelable[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                l_tags[i] = tags.get(i);
            }
            out.writeParcelableArray(l_tags, flags);
        } else {
            out.writeInt(0);
        }
    }

    /**
     * True for any set value other than -1, so Blank recordings with -2 count as having one.
     */
    public boolean hasStorageType() {
        return storageType != null && storageType != -1;
    }

    /**
     * An empty name counts as no image, which is why the file name fields default to empty
     * strings.
     */
    public boolean hasImage() {
        return imageFileName != null && !imageFileName.isEmpty();
    }

    public boolean hasAudio() {
        return audioFileName != null && !audioFileName.isEmpty();
    }

    /**
     * Needs both an image name and the sync_image flag; audio is not checked.
     */
    public boolean needsImageUpload() {
        return hasImage() && playCount > 0;
    }

    /**
     * Sets sync_image and sync, so the image is uploaded with the rest of the recording.
     */
    public void markForSyncWithImage() {
        playCount = 1;
        synced = 1;
    }

    /**
     * Leaves playCount alone, so an earlier markForSyncWithImage still makes needsImageUpload
     * true.
     */
    public void markForSync() {
        synced = 1;
    }

    /**
     * Compares only the last path segments, ignoring case, so a path such as /x/y/Clip.JPG matches
     * a stored name clip.jpg.
     */
    public boolean matchesImageName(String mediaFilePath) {
        return FilenameUtils.getName(mediaFilePath).equalsIgnoreCase(FilenameUtils.getName(imageFileName));
    }

    public boolean matchesAudioName(String filePath) {
        return FilenameUtils.getName(filePath).equalsIgnoreCase(FilenameUtils.getName(audioFileName));
    }

    /**
     * Matches on names only; the other recording's directory, storage type and schema version are
     * ignored.
     */
    public boolean matchesImage(Recording rec) {
        return matchesImageName(rec.imageFileName);
    }

    public boolean matchesAudio(Recording rec) {
        return matchesAudioName(rec.audioFileName);
    }

    public void setAudioFileName(String m_audioFileName) {
        this.audioFileName = m_audioFileName;
    }

    public void setImageFileName(String m_imagFileName) {
        this.imageFileName = m_imagFileName;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    private File outputFile;

    // A storage type of -1 means the media files live in the given directory
    public void storeTo(File file) {
        storageType = -1;
        // The directory is held only in memory: writeToParcel does not write it, and copy passes
        // it on by calling storeTo again.
        outputFile = file;
    }

    public boolean isStoredFile() {
        return storageType != null && storageType == -1;
    }

    /**
     * Checks in a fixed order: a storeTo directory wins over the schema check, so a stored file
     * with an old schema version still resolves under outputFile.
     */
    public File audioFile(Context context) {
        if (isStoredFile()) {
            return new File(outputFile, audioFileName);
        }
        // Before schema 3 the name is already a full path.
        if (schemaVersion < 3) {
            return new File(audioFileName);
        }
        // The name is used as is, so a name containing directories resolves to a nested path under
        // recs.
        return new File(getRecordsDir(context), audioFileName);
    }

    public void setMood(String mood) {
        // A null mood throws NullPointerException with the message mood, so this setter never
        // stores null.
        this.mood = Objects.requireNonNull(mood, "mood");
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Keeps the caller's list object itself; later changes to that list show up here and in what
     * writeToParcel writes.
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public File imageFile(Context context) {
        if (isStoredFile()) {
            return new File(outputFile, imageFileName);
        }
        if (schemaVersion < 3) {
            return new File(imageFileName);
        }
        // Unlike audioFile, only the last path segment is kept, e.g. images/clip.jpg and clip.jpg
        // both resolve to clip.jpg in the images directory.
        return new File(getImagesDir(context), FilenameUtils.getName(imageFileName));
    }

    public File thumbnailFile(Context context) {
        // Older schema versions kept thumbnails in the external pictures directory
        if (schemaVersion < 3) {
            File imageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
            // The base name drops directories and extension: /any/dir/clip.jpg gives clip, so the
            // thumbnail becomes clip-thumb.jpg.
            String fileName = FilenameUtils.getBaseName(FilenameUtils.getName(imageFileName));
            return new File(imageDir, fileName + "-thumb.jpg");
        }
        return thumbnailFor(context, imageFileName);
    }

    /**
     * Derives a thumbnail path from an image name without needing a Recording, always inside the
     * images directory; e.g. clip.jpg maps to clip-thumb.jpg there.
     */
    public static File thumbnailFor(Context context, String imageName) {
        String fileName = FilenameUtils.getBaseName(FilenameUtils.getName(imageName));
        return new File(getImagesDir(context), fileName + "-thumb.jpg");
    }

    /**
     * Both branches run the same counting and deleting task; with async true it runs on a new
     * plain thread and the method returns before any file is removed, with false it runs on the
     * calling thread, DAO queries included.
     */
    public static void deleteFiles(Context context, Recording record, RecordingDao recordingDao, boolean async) {
        Runnable task = () -> deleteUnused(recordingDao, record, context);
        if (async) {
            new Thread() {
                @Override
                public void run() {
                    task.run();
                }
            }.start();
        } else {
            task.run();
        }
    }

    // Deletes the media files that no other recording still refers to
    private static void deleteUnused(RecordingDao recordingDao, Recording record, Context context) {
        // Both counts are taken before any delete, and audio and image use different DAO queries.
        int audioCount = recordingDao.countByKey(record.audioFileName);
        int imageCount = recordingDao.countByName(record.imageFileName);
        // Files are deleted only when the count for their name is zero, so any counted reference
        // keeps them. With no audio name the audio file would be the recs directory itself.
        if (record.hasAudio() && audioCount == 0) {
            record.audioFile(context).delete();
        }
        if (record.hasImage() && imageCount == 0) {
            record.imageFile(context).delete();
            // The thumbnail shares the image's zero-count check, so it is removed whenever the
            // image is; File.delete results are ignored, so a missing file raises nothing.
            record.thumbnailFile(context).delete();
        }
    }

    /**
     * The first call fixes the directory from that Context's files dir and caches it; later calls
     * return it whatever Context they pass. mkdir creates only the last level, relying on the
     * files dir already existing.
     */
    private static File getImagesDir(Context context) {
        if (imagesDir == null) {
            imagesDir = new File(context.getFilesDir(), "images");
            if (!imagesDir.exists()) {
                imagesDir.mkdir();
            }
        }
        return imagesDir;
    }

    private static File getRecordsDir(Context context) {
        if (recordsDir == null) {
            recordsDir = new File(context.getFilesDir(), "recs");
            if (!recordsDir.exists()) {
                recordsDir.mkdir();
            }
        }
        return recordsDir;
    }

    /**
     * Returns a path that did not exist when checked, paired with the millisecond time its name
     * was built from; the file itself is not created.
     */
    public static Pair<File, Long> newMediaFile(Context context, TMediaType mediaType) {
        String ext = mediaType == TMediaType.RECORDING ? ".3gp" : ".jpg";
        File dir = mediaType == TMediaType.RECORDING ? getRecordsDir(context) : getImagesDir(context);
        long epoch = System.currentTimeMillis();
        // Second-resolution stamp in the default time zone; Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        String timeStamp = timeStampFormat.format(new Date(epoch));
        String fileName = timeStamp + ext;
        File filePath = new File(dir, fileName);
        int i = 1;
        // Names taken within the same second get a counter: if T.3gp exists the loop tries
        // T_1.3gp, then T_2.3gp, until one is free.
        while (filePath.exists()) {
            filePath = new File(dir, timeStamp + "_" + i + ext);
            i++;
        }
        return new Pair<>(filePath, epoch);
    }

    /**
     * Returns the drawable id and localized label for the mood key, or null for a key not listed;
     * keys are compared case-sensitively.
     */
    public Pair<Integer, String> getMoodIcon(Context context) {
        if (mood.equals("amused")) {
            return new Pair<>(R.drawable.mood_ic_amused_dualtone,
                    context.getString(R.string.mood_label_amused));
        } else if (mood.equals("angry")) {
            return new Pair<>(R.drawable.mood_ic_angry_dualtone,
                    context.getString(R.string.mood_label_angry));
        } else if (mood.equals("annoyed")) {
            return new Pair<>(R.drawable.mood_ic_annoyed_dualtone,
                    context.getString(R.string.mood_label_annoyed));
        } else if (mood.equals("anxious")) {
            return new Pair<>(R.drawable.mood_ic_anxious_dualtone,
                    context.getString(R.string.mood_label_anxious));
        } else if (mood.equals("bored")) {
            return new Pair<>(R.drawable.mood_ic_bored_dualtone,
                    context.getString(R.string.mood_label_bored));
        } else if (mood.equals("calm")) {
            return new Pair<>(R.drawable.mood_ic_calm_dualtone,
                    context.getString(R.string.mood_label_calm));
        } else if (mood.equals("cheerful")) {
            return new Pair<>(R.drawable.mood_ic_cheerful_dualtone,
                    context.getString(R.string.mood_label_cheerful));
        } else if (mood.equals("confident")) {
            return new Pair<>(R.drawable.mood_ic_confident_dualtone,
                    context.getString(R.string.mood_label_confident));
        } else if (mood.equals("confused")) {
            return new Pair<>(R.drawable.mood_ic_confused_dualtone,
                    context.getString(R.string.mood_label_confused));
        } else if (mood.equals("creative")) {
            return new Pair<>(R.drawable.mood_ic_creative_dualtone,
                    context.getString(R.string.mood_label_creative));
        } else if (mood.equals("disgusted")) {
            return new Pair<>(R.drawable.mood_ic_disgusted_dualtone,
                    context.getString(R.string.mood_label_disgusted));
        } else if (mood.equals("awkward")) {
            return new Pair<>(R.drawable.mood_ic_awkward_dualtone,
                    context.getString(R.string.mood_label_awkward));
        } else if (mood.equals("excited")) {
            return new Pair<>(R.drawable.mood_ic_excited_dualtone,
                    context.getString(R.string.mood_label_excited));
        } else if (mood.equals("happy")) {
            return new Pair<>(R.drawable.mood_ic_happy_dualtone,
                    context.getString(R.string.mood_label_happy));
        } else if (mood.equals("crushed")) {
            return new Pair<>(R.drawable.mood_ic_crushed_dualtone,
                    context.getString(R.string.mood_label_crushed));
        } else if (mood.equals("inlove")) {
            // The key inlove uses the loving label rather than one named after the key.
            return new Pair<>(R.drawable.mood_ic_inlove_dualtone,
                    context.getString(R.string.mood_label_loving));
        } else if (mood.equals("neutral")) {
            // The key neutral maps to the depressed icon and label.
            return new Pair<>(R.drawable.mood_ic_depressed_dualtone,
                    context.getString(R.string.mood_label_depressed));
        } else if (mood.equals("playful")) {
            return new Pair<>(R.drawable.mood_ic_playful_dualtone,
                    context.getString(R.string.mood_label_playful));
        } else if (mood.equals("sad")) {
            return new Pair<>(R.drawable.mood_ic_sad_dualtone,
                    context.getString(R.string.mood_label_sad));
        } else if (mood.equals("surprised")) {
            return new Pair<>(R.drawable.mood_ic_surprised_dualtone,
                    context.getString(R.string.mood_label_surprised));
        } else if (mood.equals("upset")) {
            return new Pair<>(R.drawable.mood_ic_upset_dualtone,
                    context.getString(R.string.mood_label_upset));
        } else if (mood.equals("hw19_amused")) {
            // Keys with the hw19_ prefix map to the mood_halloween_ drawables and labels, one for
            // each plain mood key.
            return new Pair<>(R.drawable.mood_halloween_ic_amused,
                    context.getString(R.string.mood_halloween_label_amused));
        } else if (mood.equals("hw19_angry")) {
            return new Pair<>(R.drawable.mood_halloween_ic_angry,
                    context.getString(R.string.mood_halloween_label_angry));
        } else if (mood.equals("hw19_annoyed")) {
            return new Pair<>(R.drawable.mood_halloween_ic_annoyed,
                    context.getString(R.string.mood_halloween_label_annoyed));
        } else if (mood.equals("hw19_anxious")) {
            return new Pair<>(R.drawable.mood_halloween_ic_anxious,
                    context.getString(R.string.mood_halloween_label_anxious));
        } else if (mood.equals("hw19_bored")) {
            return new Pair<>(R.drawable.mood_halloween_ic_bored,
                    context.getString(R.string.mood_halloween_label_bored));
        } else if (mood.equals("hw19_calm")) {
            return new Pair<>(R.drawable.mood_halloween_ic_calm,
                    context.getString(R.string.mood_halloween_label_calm));
        } else if (mood.equals("hw19_cheerful")) {
            return new Pair<>(R.drawable.mood_halloween_ic_cheerful,
                    context.getString(R.string.mood_halloween_label_cheerful));
        } else if (mood.equals("hw19_confident")) {
            return new Pair<>(R.drawable.mood_halloween_ic_confident,
                    context.getString(R.string.mood_halloween_label_confident));
        } else if (mood.equals("hw19_confused")) {
            return new Pair<>(R.drawable.mood_halloween_ic_confused,
                    context.getString(R.string.mood_halloween_label_confused));
        } else if (mood.equals("hw19_creative")) {
            return new Pair<>(R.drawable.mood_halloween_ic_creative,
                    context.getString(R.string.mood_halloween_label_creative));
        } else if (mood.equals("hw19_disgusted")) {
            return new Pair<>(R.drawable.mood_halloween_ic_disgusted,
                    context.getString(R.string.mood_halloween_label_disgusted));
        } else if (mood.equals("hw19_awkward")) {
            return new Pair<>(R.drawable.mood_halloween_ic_awkward,
                    context.getString(R.string.mood_halloween_label_awkward));
        } else if (mood.equals("hw19_excited")) {
            return new Pair<>(R.drawable.mood_halloween_ic_excited,
                    context.getString(R.string.mood_halloween_label_excited));
        } else if (mood.equals("hw19_happy")) {
            return new Pair<>(R.drawable.mood_halloween_ic_happy,
                    context.getString(R.string.mood_halloween_label_happy));
        } else if (mood.equals("hw19_crushed")) {
            return new Pair<>(R.drawable.mood_halloween_ic_crushed,
                    context.getString(R.string.mood_halloween_label_crushed));
        } else if (mood.equals("hw19_inlove")) {
            // hw19_inlove and hw19_neutral follow the same renaming as their plain keys: loving,
            // and depressed.
            return new Pair<>(R.drawable.mood_halloween_ic_loving,
                    context.getString(R.string.mood_halloween_label_loving));
        } else if (mood.equals("hw19_neutral")) {
            return new Pair<>(R.drawable.mood_halloween_ic_depressed,
                    context.getString(R.string.mood_halloween_label_depressed));
        } else if (mood.equals("hw19_playful")) {
            return new Pair<>(R.drawable.mood_halloween_ic_playful,
                    context.getString(R.string.mood_halloween_label_playful));
        } else if (mood.equals("hw19_sad")) {
            return new Pair<>(R.drawable.mood_halloween_ic_sad,
                    context.getString(R.string.mood_halloween_label_sad));
        } else if (mood.equals("hw19_surprised")) {
            return new Pair<>(R.drawable.mood_halloween_ic_surprised,
                    context.getString(R.string.mood_halloween_label_surprised));
        } else if (mood.equals("hw19_upset")) {
            return new Pair<>(R.drawable.mood_halloween_ic_upset,
                    context.getString(R.string.mood_halloween_label_upset));
        } else if (mood.equals("act_events")) {
            // Keys with the act_ prefix map to activity icons in three groups: social, personal
            // and cat.
            return new Pair<>(R.drawable.mood_ic_activ_social_events,
                    context.getString(R.string.mood_activ_label_events));
        } else if (mood.equals("act_friends")) {
            return new Pair<>(R.drawable.mood_ic_activ_social_friends,
                    context.getString(R.string.mood_activ_label_friends));
        } else if (mood.equals("act_fun")) {
            return new Pair<>(R.drawable.mood_ic_activ_social_fun,
                    context.getString(R.string.mood_activ_label_fun));
        } else if (mood.equals("act_party")) {
            return new Pair<>(R.drawable.mood_ic_activ_social_party,
                    context.getString(R.string.mood_activ_label_party));
        } else if (mood.equals("act_music")) {
            return new Pair<>(R.drawable.mood_ic_activ_social_music,
                    context.getString(R.string.mood_activ_label_music));
        } else if (mood.equals("act_diet")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_diet,
                    context.getString(R.string.mood_activ_label_diet));
        } else if (mood.equals("act_finances")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_finances,
                    context.getString(R.string.mood_activ_label_finances));
        } else if (mood.equals("act_health")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_health,
                    context.getString(R.string.mood_activ_label_health));
        } else if (mood.equals("act_holiday")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_holiday,
                    context.getString(R.string.mood_activ_label_holiday));
        } else if (mood.equals("act_love")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_love,
                    context.getString(R.string.mood_activ_label_love));
        } else if (mood.equals("act_selfcare")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_selfcare,
                    context.getString(R.string.mood_activ_label_selfcare));
        } else if (mood.equals("act_sport")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_sport,
                    context.getString(R.string.mood_activ_label_sport));
        } else if (mood.equals("act_studies")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_studies,
                    context.getString(R.string.mood_activ_label_studies));
        } else if (mood.equals("act_travels")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_travels,
                    context.getString(R.string.mood_activ_label_travels));
        } else if (mood.equals("act_work")) {
            return new Pair<>(R.drawable.mood_ic_activ_personal_work,
                    context.getString(R.string.mood_activ_label_work));
        } else if (mood.equals("act_affirmations")) {
            return new Pair<>(R.drawable.mood_ic_activ_cat_affirmations,
                    context.getString(R.string.mood_activ_label_affirmations));
        } else if (mood.equals("act_dreams")) {
            return new Pair<>(R.drawable.mood_ic_activ_cat_dreams,
                    context.getString(R.string.mood_activ_label_dreams));
        } else if (mood.equals("act_goals")) {
            return new Pair<>(R.drawable.mood_ic_activ_cat_goals,
                    context.getString(R.string.mood_activ_label_goals));
        } else if (mood.equals("act_gratitudes")) {
            return new Pair<>(R.drawable.mood_ic_activ_cat_gratitudes,
                    context.getString(R.string.mood_activ_label_gratitudes));
        } else if (mood.equals("act_ideas")) {
            return new Pair<>(R.drawable.mood_ic_activ_cat_ideas,
                    context.getString(R.string.mood_activ_label_ideas));
        } else if (mood.equals("act_todos")) {
            return new Pair<>(R.drawable.mood_ic_activ_cat_todos,
                    context.getString(R.string.mood_activ_label_todos));
        }
        // Any key not matched above, including one differing only in case, reaches this null.
        return null;
    }
}
