/*
 * Base binding for the day card. It finds the reward text, scratch text, reveal prompt and the two
 * action buttons by id, and keeps the challenge variable in mChallenge, which the subclass sets
 * and reads when it binds.
 */
package app.pointo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.pointo.R;
import app.pointo.fragments.challenges.ChallengeDayFragment;

import com.cooltechworks.views.ScratchTextView;

/**
 * Binding of layout fragment_challenge_day: the day's title and, under a scratch layer, its task.
 * Variable: challenge (a ChallengeDayData).
 */
public abstract class ChallengeCompletedBinding extends ViewDataBinding {

    public final TextView reward;
    public final ScratchTextView scratchText;
    public final TextView revealPrompt;
    public final Button writeAction;
    public final Button shareAction;

    /**
     * Null until setChallenge runs; the subclass shows null texts in that case.
     */
    protected ChallengeDayFragment.ChallengeDayData mChallenge;

    protected ChallengeCompletedBinding(View root) {
        super(root);
        reward = root.findViewById(R.id.reward);
        scratchText = root.findViewById(R.id.scratch_text);
        revealPrompt = root.findViewById(R.id.reveal_prompt);
        writeAction = root.findViewById(R.id.write_action);
        shareAction = root.findViewById(R.id.share_action);
    }

    public abstract void setChallenge(ChallengeDayFragment.ChallengeDayData challenge);
}
