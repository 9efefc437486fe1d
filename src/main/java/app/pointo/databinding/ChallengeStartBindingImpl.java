package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * dialog_challenge_nopremission has no variables, so there is nothing to bind.
 */
public class ChallengeStartBindingImpl extends ChallengeStartBinding {

    public ChallengeStartBindingImpl(DataBindingComponent component, View root) {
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
