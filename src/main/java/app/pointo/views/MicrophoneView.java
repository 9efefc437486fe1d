package app.pointo.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The record button: checked while recording. RecorderFragment sets the state itself.
 */
public class MicrophoneView extends CustomCheckableImageButton {

    public MicrophoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
