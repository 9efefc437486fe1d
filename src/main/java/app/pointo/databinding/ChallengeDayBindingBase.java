package app.pointo.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.pointo.fragments.challenges.ChallengeCalendarAdapter;
import app.pointo.fragments.challenges.ChallengeDetailFragment;

/**
 * Binding of layout item_challenge_cal, a button for one calendar day. Variables: item (BR.item,
 * a ChallengeCalendarData) and handler (the ChallengeDetailFragment that a tap goes to).
 */
public abstract class ChallengeDayBindingBase extends ViewDataBinding {

    protected ChallengeCalendarAdapter.ChallengeCalendarData mItem;
    protected ChallengeDetailFragment mHandler;

    protected ChallengeDayBindingBase(View root) {
        super(root);
    }

    public abstract void setItem(ChallengeCalendarAdapter.ChallengeCalendarData item);

    public abstract void setHandler(ChallengeDetailFragment handler);
}
