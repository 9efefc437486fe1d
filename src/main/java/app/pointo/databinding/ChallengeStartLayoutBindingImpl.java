/*
 * The concrete binding for that dialog, with no variable to observe or copy into views.
 */
package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * dialog_stars_awarded has no variables, so there is nothing to bind.
 */
public class ChallengeStartLayoutBindingImpl extends ChallengeStartLayoutBinding {

    public ChallengeStartLayoutBindingImpl(DataBindingComponent component, View root) {
        super(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // A false return tells the caller that no variable id belongs to this layout.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
