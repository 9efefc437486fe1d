/*
 * Looks up a dialog's title, date picker and action button once, when the binding is built, and
 * exposes them as final fields. Nothing is bound, so callers work with the views directly.
 */
package app.pointo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.pointo.R;

/**
 * Binding of layout dialog_date_picker; the views are looked up by id.
 */
public abstract class DatePickerDialogBinding extends ViewDataBinding {

    public final TextView title;
    public final DatePicker datePicker;
    public final Button action;

    protected DatePickerDialogBinding(View root) {
        super(root);
        title = root.findViewById(R.id.title);
        datePicker = root.findViewById(R.id.date_picker);
        action = root.findViewById(R.id.action);
    }
}
