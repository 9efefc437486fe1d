/*
 * Usage counts for one user, sent to the stats endpoint inside a StatsRequest. Each number is kept
 * as its decimal string, so the JSON carries strings, not numbers.
 */
package app.pointo.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stats implements Serializable {
    @Expose
    @SerializedName("user_id")
    private final String id;

    @Expose
    @SerializedName("start_date")
    private final String startDate;

    @Expose
    @SerializedName("memories_count")
    private final String memoriesCount;

    @Expose
    @SerializedName("recordings_count")
    private final String recordingsCount;

    @Expose
    @SerializedName("progress_challenge_affirmations")
    private final String progressAffirmations;

    @Expose
    @SerializedName("progress_challenge_gratitudes")
    private final String progressGratitudes;

    @Expose
    @SerializedName("progress_challenge_self_discovery")
    private final String progressSelfDiscovery;


    /**
     * Each numeric argument is turned into text once here. For example, memories 12 becomes "12"
     * under memories_count, and a startDate of 0 becomes "0". id is stored as given.
     */
    public Stats(String id, long startDate, int memories, int recordings, int progressAffirmations,
                 int progressGratitudes, int progressSelfDiscovery) {
        this.id = id;
        this.startDate = String.valueOf(startDate);
        this.memoriesCount = String.valueOf(memories);
        this.recordingsCount = String.valueOf(recordings);
        this.progressAffirmations = String.valueOf(progressAffirmations);
        this.progressGratitudes = String.valueOf(progressGratitudes);
        this.progressSelfDiscovery = String.valueOf(progressSelfDiscovery);
    }
}
