package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout fragment_challenge_detail_old, which nothing shows any more; it has no views
 * or variables.
 */
public class ChallengeBindingImpl extends ViewDataBinding {

    public ChallengeBindingImpl(DataBindingComponent component, View root) {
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
