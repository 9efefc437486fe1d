package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * fragment_onboarding has no variables, so there is nothing to bind.
 */
public class OnboardingBindingImpl extends OnboardingBinding {

    public OnboardingBindingImpl(DataBindingComponent component, View root) {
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
