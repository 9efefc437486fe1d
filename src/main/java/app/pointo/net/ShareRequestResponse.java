package app.pointo.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to POST share: the upload path (appended to the upload host) and the share id
 * (appended to the share link base).
 */
public class ShareRequestResponse {
    @Expose
    @SerializedName("putUrl")
    private String putUrl;

    @Expose
    @SerializedName("getUrl")
    private String getUrl;

    public String getPutUrl() {
        return putUrl;
    }

    public String getGetUrl() {
        return getUrl;
    }
}
