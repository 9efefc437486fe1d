package app.pointo.drive;

import app.pointo.db.Recording;
import app.pointo.db.Tag;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Converts a Recording to and from the JSON stored in a Drive metadata file. Keys differ from the
 * model: notes go to location, size to duration, the pinned flag to deleted, rotation to starred,
 * and the title and description carry the Drive ids gRecId and gImageId of the audio and image.
 */
public class RecordingJson {
    public static String toJson(Recording recording){
        return toJson(recording, true);
    }

    /**
     * When includeTags is false, tags is written as an empty array.
     */
    public static String toJson(Recording recording, boolean includeTags){
        JsonObject json = new JsonObject();
        json.addProperty("name", recording.uid);
        // Only the last path part of each media file name is written, so /x/y/a.m4a is stored as
        // a.m4a.
        json.addProperty("recording", org.apache.commons.io.FilenameUtils.getName(recording.getAudioFileName()));
        json.addProperty("image", org.apache.commons.io.FilenameUtils.getName(recording.getImageFileName()));
        json.addProperty("location", recording.getNotes());
        json.addProperty("duration", recording.getSize());
        json.addProperty("timeAdded", recording.getStartTime());
        json.addProperty("timeUser", recording.getEndTime());
        json.addProperty("timeModified", recording.getUpdatedAt());
        json.addProperty("mood", recording.getMood());
        json.addProperty("starred", recording.getRotation());
        json.addProperty("deleted", recording.isPinned());

        JsonArray tags = new JsonArray();

        if(includeTags){
            for(Tag t: recording.getTags()){
                tags.add(t.name);
            }
        }

        json.add("tags", tags);

        // The two Drive ids are left out when null, and fromJson leaves the fields unset when they
        // are absent.
        if(recording.getTitle() != null)
            json.addProperty("gRecId", recording.getTitle());
        if(recording.getDescription() != null)
            json.addProperty("gImageId", recording.getDescription());

        return json.toString();
    }

    public static Recording fromJson(String json){
        JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();

        Recording r = new Recording();
        // Required keys: a missing name, recording, image, location, duration, timeAdded,
        // timeModified, mood, deleted or tags makes the lookup return null and the call after it
        // throw.
        r.uid = jsonObject.get("name").getAsString();
        r.setAudioFileName(org.apache.commons.io.FilenameUtils.getName(jsonObject.get("recording").getAsString()));
        r.setImageFileName(org.apache.commons.io.FilenameUtils.getName(jsonObject.get("image").getAsString()));
        r.notes = jsonObject.get("location").getAsString();
        r.size = jsonObject.get("duration").getAsInt();
        r.startTime = jsonObject.get("timeAdded").getAsLong();
        r.updatedAt = jsonObject.get("timeModified").getAsLong();

        // starred is optional and leaves the rotation untouched when absent.
        JsonElement starred = jsonObject.get("starred");
        if(starred != null)
            r.setRotation(starred.getAsInt());

        r.mood = jsonObject.get("mood").getAsString();
        r.setPinned(jsonObject.get("deleted").getAsBoolean());

        // Tags are rebuilt as new Tag objects from their names alone; their recording id is set
        // later by the downloader.
        r.setTags(new ArrayList<>());
        JsonArray tags = jsonObject.getAsJsonArray("tags");
        for(JsonElement e:tags){
            r.getTags().add(new Tag(e.getAsString()));
        }

        if(jsonObject.has("gRecId")) r.setTitle(jsonObject.get("gRecId").getAsString());
        if(jsonObject.has("gImageId")) r.setDescription(jsonObject.get("gImageId").getAsString());

        // When timeUser is absent, endTime falls back to startTime.
        JsonElement eParsedTime = jsonObject.get("timeUser");
        if(eParsedTime != null)
            r.endTime = eParsedTime.getAsLong();
        else
            r.endTime = r.startTime;

        return r;
    }

}
