/*
 * Wraps a Stats object under the "stats" key, so the posted JSON has the form {"stats": {...}}.
 */
package app.pointo.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatsRequest implements Serializable {

    @Expose
    @SerializedName("stats")
    private final Stats stats;

    public StatsRequest(Stats stats) {
        this.stats = stats;
    }
}
