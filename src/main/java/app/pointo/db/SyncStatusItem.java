/*
 * Plain record of one sync_status row, with a partial builder, a conversion to a Recording, and
 * helpers that blank and test the drive ids.
 */
package app.pointo.db;

import java.util.ArrayList;

public class SyncStatusItem {
    /**
     * Boxed so it can be null; a null seq makes the seq-keyed delete and update in the DAO match
     * nothing.
     */
    public Long seq;

    public String user;

    public int id;

    public String recordingDriveId;
    public String imageDriveId;
    public String metaDriveId;

    public boolean pointoDeleted;

    public long uploadDeleted;
    public static SyncStatusItemBuilder builder() {
        return new SyncStatusItemBuilder();
    }

    public SyncStatusItem(Long seq, String user, int id, String recordingDriveId, String imageDriveId,
                          String metaDriveId, boolean pointoDeleted, long uploadDeleted) {
        this.seq = seq;
        this.user = user;
        this.id = id;
        this.recordingDriveId = recordingDriveId;
        this.imageDriveId = imageDriveId;
        this.metaDriveId = metaDriveId;
        this.pointoDeleted = pointoDeleted;
        this.uploadDeleted = uploadDeleted;
    }

    public SyncStatusItem() {
    }
    /**
     * Only id, user and metaDriveId have setters, so build leaves seq null, the recording and
     * image drive ids null, pointoDeleted false and uploadDeleted 0.
     */
    public static class SyncStatusItemBuilder {
        private Long seq;
        private String user;
        private int id;
        private String recordingDriveId;
        private String imageDriveId;
        private String metaDriveId;
        private boolean pointoDeleted;
        private long uploadDeleted;

        SyncStatusItemBuilder() {
        }

        public SyncStatusItemBuilder setId(int id) {
            this.id = id;
            return this;
        }

        public SyncStatusItemBuilder setUser(String user) {
            this.user = user;
            return this;
        }

        public SyncStatusItem build() {
            return new SyncStatusItem(seq, user, id, recordingDriveId, imageDriveId, metaDriveId, pointoDeleted, uploadDeleted);
        }

        public SyncStatusItemBuilder setMetaDriveId(String metaDriveId) {
            this.metaDriveId = metaDriveId;
            return this;
        }

        @Override
        public String toString() {
            return "SyncStatusItem.SyncStatusItemBuilder(seq=" + this.seq + ", user=" + this.user + ", id=" + this.id + ", recordingDriveId=" + this.recordingDriveId + ", imageDriveId=" + this.imageDriveId + ", metaDriveId=" + this.metaDriveId + ", pointoDeleted=" + this.pointoDeleted + ", uploadDeleted=" + this.uploadDeleted + ")";
        }
    }

    /**
     * Maps id to storageType, metaDriveId to source, recordingDriveId to title and imageDriveId to
     * description. The other text fields become empty strings, tags becomes an empty list,
     * updatedAt becomes the current time and pinned becomes true.
     */
    public static Recording toRecording(SyncStatusItem local) {
        Recording recording = new Recording();
        recording.storageType = local.id;
        recording.setSource(local.metaDriveId);
        recording.setTitle(local.recordingDriveId);
        recording.setDescription(local.imageDriveId);
        recording.setTags(new ArrayList<>());
        recording.setAudioFileName("");
        recording.setImageFileName("");
        recording.setMood("");
        recording.setNotes("");
        recording.setUpdatedAt(System.currentTimeMillis());
        recording.setPinned(true);
        return recording;
    }

    /**
     * Blanks the recording and image ids to empty strings, so isRecordingDriveIdMissing and
     * isImageDriveIdMissing both report true afterwards. metaDriveId and uploadDeleted are left
     * unchanged.
     */
    public void markDeleted() {
        pointoDeleted = true;
        recordingDriveId = "";
        imageDriveId = "";
    }

    /**
     * Only null counts as missing here, so an empty metaDriveId is treated as present, unlike in
     * the two checks below.
     */
    public boolean isMetaDriveIdMissing() {
        return metaDriveId == null;
    }

    public boolean isImageDriveIdMissing() {
        return imageDriveId == null || imageDriveId.isEmpty();
    }

    public boolean isRecordingDriveIdMissing() {
        return recordingDriveId == null || recordingDriveId.isEmpty();
    }
}
