/*
 * Binds a ChallengeDayItem to the challenge detail header. setCategory, called directly or through
 * setVariable with BR.category, stores the item, observes it and schedules a rebind.
 * executeBindings then copies its label and icon into the views that ChallengeListBinding found.
 */
package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.pointo.BR;
import app.pointo.fragments.challenges.ChallengeDetailFragment;

/**
 * Shows the category's label and icon.
 */
public class ChallengeItemBindingImpl extends ChallengeListBinding {

    public ChallengeItemBindingImpl(DataBindingComponent component, View root) {
        super(root);
        // Schedules a first bind so the header starts empty: a null label and icon resource 0.
        requestRebind();
    }

    @Override
    public void setCategory(ChallengeDetailFragment.ChallengeDayItem category) {
        mCategory = category;
        // Observes the item in slot 0, which replaces any item registered there before.
        updateRegistration(0, category);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // A false return tells the caller that this layout has no variable with that id.
        if (variableId != BR.category) {
            return false;
        }
        setCategory((ChallengeDetailFragment.ChallengeDayItem) value);
        return true;
    }

    @Override
    protected void executeBindings() {
        ChallengeDetailFragment.ChallengeDayItem category = mCategory;
        categoryLabel.setText(category != null ? category.getLabel() : null);
        ChallengeDetailFragment.ChallengeDayItem.setImageRes(categoryIcon, category != null ? category.getIconRes() : 0);
    }
}
