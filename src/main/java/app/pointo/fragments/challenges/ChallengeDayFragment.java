/*
 * Shows one challenge day as a scratch-off card. Scratching reveals the card and marks the day
 * completed in the database, and then shows two actions that hand off to ChallengeActivity.
 * onCreateView reads the name and the day, binds the day's text, hides the actions and starts
 * observing that day's entry, so later database changes arrive through onProgressChanged. The
 * scratch listener, the observer and setButtonsVisible share two flags. scratched means the user
 * scratched in this view, which turns on the animated transition. revealed keeps the listener from
 * writing completion a second time.
 */
package app.pointo.fragments.challenges;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.pointo.R;
import app.pointo.activities.ChallengeActivity;
import app.pointo.databinding.ChallengeCompletedBinding;
import app.pointo.db.AppDatabase;
import app.pointo.db.Entry;
import app.pointo.fragments.challenges.content.ChallengeDayTexts;

import com.cooltechworks.views.ScratchTextView;

public class ChallengeDayFragment extends Fragment {

    /**
     * Holds the day's name, reward and hint. Only the reward and the hint have getters, so the
     * layout can read only those.
     */
    public static class ChallengeDayData extends BaseObservable {
        private String challengeName;

        private String reward;

        private String hint;
        public String getHint() {
            return hint;
        }
        public String getReward() {
            return reward;
        }

        public ChallengeDayData(String challengeName, String reward, String hint) {
            this.challengeName = challengeName;
            this.reward = reward;
            this.hint = hint;
        }
    }
    private ChallengeCompletedBinding binding;
    private ViewGroup container;
    private String challengeName;
    private int dayNumber;
    private LiveData<Entry> dayLiveData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is kept so that setButtonsVisible can run a delayed transition on it.
        this.container = container;
        binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_challenge_day, container, false);
        View view = binding.getRoot();
        view.setTag("ChallengeDayFragment");

        Bundle data = getArguments();
        Context context = getContext();
        // If there is no context or no arguments, the bare inflated view is returned with no card,
        // listeners or observer.
        if (context == null || data == null)
            return view;

        challengeName = data.getString("name", "");
        // A missing day key gives 0.
        dayNumber = data.getInt("day", 0);

        ChallengeDayTexts registry = new ChallengeDayTexts(context);
        binding.setChallenge(registry.getDayCard(context, challengeName, dayNumber));
        // The actions stay hidden until the card is scratched or a stored entry arrives.
        setButtonsVisible(false);

        // writeAction opens the recorder and shareAction opens the writer.
        binding.writeAction.setOnClickListener(this::onRecordClicked);
        binding.shareAction.setOnClickListener(this::onWriteClicked);

        AppDatabase database = AppDatabase.getInstance(context);
        binding.scratchText.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView scratchTextView) {
            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView scratchTextView, float percent) {
                // Counts as revealed once more than three quarters are scratched off
                if (percent > 0.75 && !revealed) {
                    // scratched is set before setButtonsVisible runs, so the actions appear with
                    // the animated transition.
                    scratched = true;
                    revealed = true;

                    // The entry is inserted on a background thread, and the observer below then
                    // receives it.
                    ChallengeProgressUpdater.markCompletedAsync(database, challengeName, dayNumber);
                    setButtonsVisible(true);
                }
            }
        });

        dayLiveData = database.getAcceptedChallengeDao().observeEntry(challengeName, dayNumber);
        // The observer is tied to the view lifecycle, so it stops once the view is destroyed.
        dayLiveData.observe(this.getViewLifecycleOwner(), entry -> onProgressChanged(entry));

        return view;
    }
    private void onRecordClicked(View view) {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof ChallengeActivity) {
            ((ChallengeActivity) activity).showRecorder(challengeName, dayNumber);
        }
    }

    private void onWriteClicked(View view) {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof ChallengeActivity) {
            ((ChallengeActivity) activity).showWriter(challengeName, dayNumber);
        }
    }

    boolean revealed = false;
    boolean scratched = false;

    private void onProgressChanged(Entry entry) {
        if (entry == null)
            return;

        // A positive enabled value, for example on reopening a day completed earlier, shows the
        // actions. If the card was not scratched in this view, it also uncovers the scratch layer
        // in code.
        if (entry.enabled > 0) {
            setButtonsVisible(true);

            if (!scratched) {
                getActivity().runOnUiThread(this::clearScratch);
            }
        }

        // Once count is positive, the share button becomes a disabled "completed" label without an
        // icon, and the write action is removed from the layout.
        if (entry.count > 0) {
            binding.shareAction.setEnabled(false);
            binding.shareAction.setText(getResources().getString(R.string.challenge_msg_completed));
            binding.shareAction.setCompoundDrawables(null, null, null, null);
            binding.writeAction.setVisibility(View.GONE);
        }
    }

    private void clearScratch() {
        binding.scratchText.reveal();
    }

    /**
     * Showing the actions also sets revealed, so an entry arriving from the database stops the
     * scratch listener from writing again. The 600 ms transition runs only after a scratch, so
     * restored days show the actions without animation.
     */
    private void setButtonsVisible(boolean value) {
        if (value) {
            revealed = true;

            if (scratched) {
                Transition transitionSet = new AutoTransition();
                transitionSet.setDuration(600L);
                transitionSet.addTarget(binding.writeAction);
                transitionSet.addTarget(binding.shareAction);
                transitionSet.addTarget(binding.revealPrompt);
                TransitionManager.beginDelayedTransition(container, transitionSet);
            }

            binding.writeAction.setVisibility(View.VISIBLE);
            binding.shareAction.setVisibility(View.VISIBLE);
            binding.revealPrompt.setVisibility(View.GONE);
        }
        else {
            binding.writeAction.setVisibility(View.GONE);
            binding.shareAction.setVisibility(View.GONE);
        }
    }
}
