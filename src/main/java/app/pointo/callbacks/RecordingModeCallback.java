/*
 * Single-method callback that receives a RecordingMode when the mode changes.
 */
package app.pointo.callbacks;

import app.pointo.recorder.RecordingMode;

public interface RecordingModeCallback {
    void onModeChanged(RecordingMode mode);
}
