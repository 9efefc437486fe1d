/*
 * Looks up a dialog's title, time picker and action button once, when the binding is built, and
 * exposes them as final fields. Nothing is bound, so callers use the views directly.
 */
package app.pointo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.databinding.ViewDataBinding;

import app.pointo.R;

/**
 * Binding of layout dialog_time_picker; the views are looked up by id.
 */
public abstract class TimePickerDialogBinding extends ViewDataBinding {

    public final TextView title;
    public final TimePicker picker;
    public final Button action;

    protected TimePickerDialogBinding(View root) {
        super(root);
        title = root.findViewById(R.id.title);
        picker = root.findViewById(R.id.picker);
        action = root.findViewById(R.id.action);
    }
}
