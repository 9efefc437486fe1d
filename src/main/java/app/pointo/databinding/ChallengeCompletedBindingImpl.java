/*
 * Binds a ChallengeDayData to the card's two texts. Setting it observes the data and schedules a
 * rebind, and each executeBindings pass copies the reward and hint again.
 */
package app.pointo.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.pointo.BR;
import app.pointo.fragments.challenges.ChallengeDayFragment;

/**
 * Shows the challenge's reward (the day's title) and hint (the task under the scratch layer).
 */
public class ChallengeCompletedBindingImpl extends ChallengeCompletedBinding {

    public ChallengeCompletedBindingImpl(DataBindingComponent component, View root) {
        super(root);
        // Schedules a first pass, so the texts are cleared to null before any challenge is set.
        requestRebind();
    }

    @Override
    public void setChallenge(ChallengeDayFragment.ChallengeDayData challenge) {
        mChallenge = challenge;
        // Slot 0 watches the data, so its change notifications rebind the texts.
        updateRegistration(0, challenge);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId != BR.challenge) {
            return false;
        }
        setChallenge((ChallengeDayFragment.ChallengeDayData) value);
        return true;
    }

    @Override
    protected void executeBindings() {
        ChallengeDayFragment.ChallengeDayData challenge = mChallenge;
        reward.setText(challenge != null ? challenge.getReward() : null);
        scratchText.setText(challenge != null ? challenge.getHint() : null);
    }
}
