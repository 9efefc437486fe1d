/*
 * Lists the challenge cards and lets the user start or resume one. onCreateView calls
 * loadChallenges to build the fixed card list and the status LiveData, hands the list to
 * ChallengeCardAdapter, and observes the statuses to copy each progress text onto the matching
 * card. A click reads the last observed statuses. A challenge with no status opens a bottom sheet
 * whose start button inserts a status on a background thread and opens ChallengeActivity at day 1.
 * A challenge already started opens ChallengeActivity at its current streak day.
 */
package app.pointo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.activities.ChallengeActivity;
import app.pointo.databinding.ChallengeActionsBinding;
import app.pointo.databinding.ChallengesListBinding;
import app.pointo.db.AppDatabase;
import app.pointo.db.ChallengeStatus;
import app.pointo.decoration.ItemSpacingDecoration;
import app.pointo.fragments.challenges.ChallengeCardAdapter;
import app.pointo.fragments.challenges.ChallengeHelper;
import app.pointo.fragments.challenges.content.ChallengeHeadlineFactory;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChallengesFragment extends Fragment {

    private ChallengesListBinding binding;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Card list built by loadChallenges; the adapter and updateChallengeProgress share this same
     * list object.
     */
    private List<ChallengeCardAdapter.ChallengeCard> challenges;
    /**
     * The start sheet now showing, kept so a newer sheet can dismiss it and startChallenge can
     * close it.
     */
    private BottomSheetDialog dialog;
    private AppDatabase database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.database = AppDatabase.getInstance(getContext());
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_challenges, container, false);

        View rootView = this.binding.getRoot();

        rootView.setTag("ChallengesFragment");

        layoutManager = new LinearLayoutManager(getActivity());

        this.setupRecyclerView();
        // loadChallenges must run before the adapter is built and before the observe call below,
        // since it creates both the card list and challengesLiveData.
        this.loadChallenges();

        final ChallengeCardAdapter adapter = new ChallengeCardAdapter(this.challenges, this);
        binding.challengesRecyclerView.setAdapter(adapter);
        binding.challengesRecyclerView.setNestedScrollingEnabled(false);

        challengesLiveData.observe(getViewLifecycleOwner(), (x) -> updateChallengeProgress(x));

        this.setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Matches each status to the cards by key and sets the matching card's description to the
     * status progress text. Cards with no status keep their description, and a null list changes
     * nothing.
     */
    private void updateChallengeProgress(List x) {
        if(x == null) {
            return;
        }

        for (Object entry : x) {
            ChallengeStatus status = (ChallengeStatus) entry;
            for (ChallengeCardAdapter.ChallengeCard challenge : challenges) {
                if (challenge.key.equals(status.name)) {
                    challenge.setDescription(status.getProgressText());
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(!ChallengeHelper.hasDay(getArguments())) {
            MenuItem filterMenu = menu.findItem(R.id.search);
            if (filterMenu != null) {
                filterMenu.setVisible(false);
            }
        }
    }

    /**
     * Vertical list with default item animations and card_spacing pixels between cards.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = this.binding.challengesRecyclerView;
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacing = getResources().getDimensionPixelSize(R.dimen.card_spacing);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(spacing));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the five headline cards in a fixed display order, then opens the status stream that
     * both the click handlers and updateChallengeProgress read.
     */
    private void loadChallenges() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        ChallengeHeadlineFactory headlineFactory = new ChallengeHeadlineFactory();
        challenges = new ArrayList<>();
        challenges.add(ChallengeHeadlineFactory.affirmationsHeadline(context));
        challenges.add(ChallengeHeadlineFactory.gratitudesHeadline(context));
        challenges.add(ChallengeHeadlineFactory.selfDiscoveryHeadline(context));
        challenges.add(headlineFactory.creativityHeadline(context));
        challenges.add(headlineFactory.mindfulnessHeadline(context));

        challengesLiveData = database.getChallengeStatusDao().observeAll();
    }

    /**
     * Hidden cards ignore clicks. A level below 0 means the last observed list has no status for
     * this key, so the start sheet is offered. Otherwise the challenge opens at its streak day,
     * but only when that day is 1 or more.
     */
    public void onChallengeClick(ChallengeCardAdapter.ChallengeCard item) {

        if(!item.visible) { return; }

        int currentLevel = getChallengeProgress(item.key);

        if(currentLevel < 0) {
            showChallengeDialog(item);
        }
        else {
            int days = getChallengeStreakDays(item.key);

            if(days >= 1) {
                ChallengeActivity.start(getActivity(), item.key, days);
            }
        }
    }

    public void showChallengeDialog(ChallengeCardAdapter.ChallengeCard item) {

        final Context context = getContext();

        if(context == null) {
            return;
        }

        // Closes any sheet left from an earlier click so only one is shown; a failure while
        // dismissing is ignored.
        if(this.dialog != null) {
            try {
                this.dialog.dismiss();
            }
            catch(Exception ex) {}
        }

        // The start action is wrapped so runInBackground can perform it off the main thread.
        final Runnable runnable = () -> { startChallenge(item); };

        // Title, subtitle and image come from the factory's card for this key, not from the
        // clicked item.
        ChallengeCardAdapter.ChallengeCard challenge = ChallengeHeadlineFactory.forKey(item.key, getContext());

        this.dialog = new BottomSheetDialog(context);

        ChallengeActionsBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_challenge_start, null, false);

        binding.titleText.setText(challenge.title);
        binding.summaryText.setText(challenge.subtitle);
        binding.challengeImage.setImageResource(challenge.imageRes);

        binding.startButton.setOnClickListener((button) ->
        {
            runInBackground(runnable, button);
        });

        binding.cancelButton.setOnClickListener((button) ->
        {
            dismissDialog(button);
        });

        this.dialog.setContentView(binding.getRoot());

        BottomSheetBehavior<FrameLayout> behavior = this.dialog.getBehavior();

        // Opens fully expanded, skips the collapsed state and cannot be dragged hidden, so the
        // sheet is meant to close through its buttons.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.setFitToContents(true);
        behavior.setHideable(false);

        this.dialog.show();
    }

    /**
     * Runs on the thread started by runInBackground. It inserts a new status for the key with the
     * values 0 and 21, closes the sheet and opens ChallengeActivity at day 1.
     */
    private void startChallenge(ChallengeCardAdapter.ChallengeCard item) {
        this.database.getChallengeStatusDao().insert(new ChallengeStatus(item.key, 0, 21));
        this.dialog.dismiss();
        ChallengeActivity.start(getActivity(), item.key, 1);
    }

    private void runInBackground(Runnable runnable, View button) {
        // One start per sheet: a second tap before it closes starts nothing.
        button.setEnabled(false);
        // A new thread for each start, left to finish on its own.
        Thread backgroundExecutor = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };

        backgroundExecutor.start();
    }

    private void dismissDialog(View button) {
        this.dialog.dismiss();
    }

    // region Challenge progress

    LiveData<List<ChallengeStatus>> challengesLiveData;

    /**
     * Returns the currentLevel of the first status whose name equals the key. It returns -1 when
     * none matches or when the LiveData has not delivered a list yet, because getValue returns the
     * last emitted value without waiting.
     */
    private int getChallengeProgress(String challenge) {

        int currentLevel = -1;

        List<ChallengeStatus> challenges = challengesLiveData.getValue();

        if(challenges == null) {
            return currentLevel;
        }

        for (ChallengeStatus item : challenges) {
            if (item.name.equals(challenge)) {
                currentLevel = item.currentLevel;
                break;
            }
        }

        return currentLevel;
    }

    /**
     * Milliseconds in 24 hours: 86,400,000.
     */
    private static long DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Counts calendar days since the challenge started, with the start day as day 1. Returns -1
     * when no status matches or no list has arrived.
     */
    private int getChallengeStreakDays(String challenge) {
        int currentDays = -1;

        List<ChallengeStatus> challenges = challengesLiveData.getValue();

        if(challenges == null) {
            return currentDays;
        }

        for (ChallengeStatus item : challenges) {
            if (item.name.equals(challenge)) {
                // Both times are cut to local midnight so the hour of the click or of the start
                // does not change the count.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE,0);
                today.set(Calendar.SECOND,0);
                today.set(Calendar.MILLISECOND,0);
                long timeMillis = today.getTimeInMillis();

                Calendar then = Calendar.getInstance();
                then.setTimeInMillis(item.timeStarted);
                then.set(Calendar.HOUR_OF_DAY, 0);
                then.set(Calendar.MINUTE,0);
                then.set(Calendar.SECOND,0);
                then.set(Calendar.MILLISECOND,0);

                long difference = timeMillis - then.getTimeInMillis();

                // Rounding absorbs days of 23 or 25 hours around clock changes. Started today: 0 /
                // DAY_MILLIS + 1 = 1. Started two days ago: 2 + 1 = 3. If an hour was lost, the
                // gap is 47 hours, and 1.958 + 1 rounds to 3.
                int day = (int) Math.round(difference * 1.0 / DAY_MILLIS + 1);

                currentDays = day;

                break;
            }
        }

        return currentDays;
    }

    // endregion
}
