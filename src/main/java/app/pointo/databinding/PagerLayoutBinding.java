package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * activity_onboarding has no variables, so there is nothing to bind.
 */
public class PagerLayoutBinding extends PagerLayoutBindingBase {

    public PagerLayoutBinding(DataBindingComponent component, View root) {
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
