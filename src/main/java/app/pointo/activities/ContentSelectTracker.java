package app.pointo.activities;

import android.content.Context;
import android.util.Log;

/**
 * Records a select-content event (what kind of content, which item). No analytics library is
 * available, so each event is written to the log. Safe from any thread and with a null context.
 */
public class ContentSelectTracker {

    private static final String TAG = "ContentSelect";

    public static void logContentSelect(Context context, String contentType, String itemId) {
        Log.i(TAG, "select_content content_type=" + contentType + " item_id=" + itemId);
    }
}
