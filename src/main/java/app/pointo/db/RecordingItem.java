/*
 * Holds a snapshot of one Recording's values for display, copied at construction together with a
 * caller-supplied header string.
 */
package app.pointo.db;

public class RecordingItem {

    private final long recordingId;
    public String name;
    private final String imagePath; // IMAGE_PATH
    private final String recordingPath; // RECORDING_PATH
    private final String mood;
    private final long starred; // starred
    public final long timeAdded; // time_added
    public final long timeUser; // time_user
    public final long version;
    private final String starLabel;
    private final String header;

    public RecordingItem(Recording audioThumbNail, String header) {
        // storageType must be non-null here because intValue() is called on it. The int is then
        // widened to long.
        this.recordingId = audioThumbNail.storageType.intValue();
        this.name = audioThumbNail.uid;
        this.imagePath = audioThumbNail.getImageFileName();
        this.recordingPath = audioThumbNail.getAudioFileName();
        this.mood = audioThumbNail.mood;
        // starred is copied from rotation, which holds the starred column.
        this.starred = audioThumbNail.rotation;
        this.timeAdded = audioThumbNail.startTime;
        this.timeUser = audioThumbNail.endTime;
        this.version = audioThumbNail.schemaVersion;
        // Any positive rotation gives "fav", so 2 shows the same label as 1. Zero or a negative
        // value gives an empty string.
        this.starLabel = audioThumbNail.rotation > 0 ? "fav" : "";
        this.header = header;
    }

    public long getRecordingId() {
        return recordingId;
    }

    public String getHeader() {
        return header;
    }

    public String getStarLabel() {
        return starLabel;
    }

    public long getStarred() {
        return starred;
    }

    public String getMood() {
        return mood;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getRecordingPath() {
        return recordingPath;
    }
}
