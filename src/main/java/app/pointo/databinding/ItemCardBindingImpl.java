/*
 * Binds a ChallengeCard to the card views and sends taps to the fragment. setItem and setFragment,
 * called directly or through setVariable, store their value and schedule a rebind. executeBindings
 * then reads the item, and a null item empties every view.
 */
package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.pointo.BR;
import app.pointo.fragments.ChallengesFragment;
import app.pointo.fragments.challenges.ChallengeCardAdapter;

/**
 * Shows the card's title, subtitle, description (the progress line, which the card notifies) and
 * icon (imageRes) on its background colour (backgroundRes); a tap calls
 * fragment.onChallengeClick(item).
 */
public class ItemCardBindingImpl extends ItemCardBinding {

    public ItemCardBindingImpl(DataBindingComponent component, View root) {
        super(root);
        // The listener is installed once and reads both fields at tap time, so it follows later
        // setItem and setFragment calls. Before a fragment is set a tap does nothing, and a tap
        // with no item passes null.
        root.setOnClickListener(view -> {
            if (mFragment != null) {
                mFragment.onChallengeClick(mItem);
            }
        });
        requestRebind();
    }

    @Override
    public void setItem(ChallengeCardAdapter.ChallengeCard item) {
        mItem = item;
        // Only the item is observed, in slot 0; the fragment is just held for the listener.
        updateRegistration(0, item);
        requestRebind();
    }

    @Override
    public void setFragment(ChallengesFragment fragment) {
        mFragment = fragment;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.item) {
            setItem((ChallengeCardAdapter.ChallengeCard) value);
        } else if (variableId == BR.fragment) {
            setFragment((ChallengesFragment) value);
        } else {
            // Any id other than item or fragment is not this layout's, so the caller learns it was
            // not taken.
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        ChallengeCardAdapter.ChallengeCard item = mItem;
        cardTitle.setText(item != null ? item.title : null);
        cardSubtitle.setText(item != null ? item.subtitle : null);
        cardDescription.setText(item != null ? item.getDescription() : null);
        cardImage.setImageResource(item != null ? item.imageRes : 0);
        // With no item, resource 0 clears the image and is passed on as 0 for the background.
        ChallengeCardAdapter.ChallengeCard.setBackgroundRes(cardContent, item != null ? item.backgroundRes : 0);
    }
}
