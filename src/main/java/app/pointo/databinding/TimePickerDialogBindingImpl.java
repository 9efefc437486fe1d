package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * dialog_time_picker has no variables, so there is nothing to bind.
 */
public class TimePickerDialogBindingImpl extends TimePickerDialogBinding {

    public TimePickerDialogBindingImpl(DataBindingComponent component, View root) {
        super(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
