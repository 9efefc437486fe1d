package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout fragment_writer. EntryEditorFragment inflates that layout plainly and finds
 * its views by id, so the binding holds none and has no variables.
 */
public class EditCardBinding extends ViewDataBinding {

    public EditCardBinding(DataBindingComponent component, View root) {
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
