package app.pointo.adapters;

import app.pointo.db.Recording;

/**
 * Listens to user clicking on a recording item
 */

public interface RecordingClickListener {
    /**
     * Receives the recording bound to the clicked row or button.
     */
    void onItemClick(Recording item);
}
