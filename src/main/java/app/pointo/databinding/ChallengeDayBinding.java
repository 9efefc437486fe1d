/*
 * Binds one calendar day to its root AppCompatButton. setItem observes the day and schedules a
 * rebind, and executeBindings writes the label and background. The click listener is set once in
 * the constructor and reads mItem and mHandler when tapped, so later setters change what a tap
 * reports without new listeners.
 */
package app.pointo.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;

import app.pointo.BR;
import app.pointo.fragments.challenges.ChallengeCalendarAdapter;
import app.pointo.fragments.challenges.ChallengeDetailFragment;

/**
 * Shows the day's label on its background (which the day notifies when it is enabled or taken);
 * a tap calls handler.onDayClicked(item).
 */
public class ChallengeDayBinding extends ChallengeDayBindingBase {

    public ChallengeDayBinding(DataBindingComponent component, View root) {
        super(root);
        // A tap before setHandler does nothing; with a handler but no item, it passes null.
        root.setOnClickListener(view -> {
            if (mHandler != null) {
                mHandler.onDayClicked(mItem);
            }
        });
        requestRebind();
    }

    @Override
    public void setItem(ChallengeCalendarAdapter.ChallengeCalendarData item) {
        mItem = item;
        updateRegistration(0, item);
        requestRebind();
    }

    @Override
    public void setHandler(ChallengeDetailFragment handler) {
        mHandler = handler;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.item) {
            setItem((ChallengeCalendarAdapter.ChallengeCalendarData) value);
        } else if (variableId == BR.handler) {
            setHandler((ChallengeDetailFragment) value);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        ChallengeCalendarAdapter.ChallengeCalendarData item = mItem;
        // The root must be an AppCompatButton; on any other root view this cast fails.
        AppCompatButton button = (AppCompatButton) getRoot();
        button.setText(item != null ? item.getLabel() : null);
        // A null item passes background 0 to setButtonBackground.
        ChallengeCalendarAdapter.ChallengeCalendarData.setButtonBackground(button, item != null ? item.getBackgroundRes() : 0);
    }
}
