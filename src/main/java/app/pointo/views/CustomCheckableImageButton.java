package app.pointo.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.internal.CheckableImageButton;

/**
 * Image button with a checked state (state_checked in its drawables). A click doesn't toggle it;
 * the owner calls setChecked.
 */
public class CustomCheckableImageButton extends CheckableImageButton {

    public CustomCheckableImageButton(Context context) {
        super(context);
    }

    public CustomCheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
