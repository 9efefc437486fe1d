/*
 * Gson model for a response body holding a single "url" field, as returned by getShare.
 */
package app.pointo.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareLink {
    @Expose
    @SerializedName("url")
    public String url;
}
