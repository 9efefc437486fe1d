/*
 * Holds a tag name with two integer ids and travels inside Recording parcels; joinNames flattens a
 * list of tags into one space-separated string.
 */
package app.pointo.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Named tag kept on a recording; it is parceled as tagId, recordingId, name in that order.
 */
public class Tag implements Parcelable {
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
    public int tagId;
    public int recordingId;
    public String name;

    public Tag() {
    }

    public Tag(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(tagId);
        out.writeInt(recordingId);
        out.writeString(name);
    }

    @Override
    public String toString() {
        // A null name gives an empty string rather than the text null.
        return (name == null) ? "" : name;
    }

    protected Tag(Parcel in) {
        tagId = in.readInt();
        recordingId = in.readInt();
        name = in.readString();
    }

    public static String joinNames(List<Tag> tags) {
        StringBuilder stringBuilder = new StringBuilder();
        if (tags != null) {
            // Each name is followed by one space, so two tags a and b give "a b " with a trailing
            // space; a null list gives an empty string, and a null name appends the text null.
            for (Tag tag : tags) stringBuilder.append(tag.name).append(" ");
        }
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
