/*
 * Shows a 21-day calendar for one challenge type in a five-column grid, under a header taken from
 * ChallengeRegistry. onCreateView unlocks days up to the day passed in and hands the list to
 * ChallengeCalendarAdapter with this fragment as handler. It then observes the stored entries for
 * the type, and each entry marks its day taken; the observable day objects redraw themselves. Taps
 * arrive in onDayClicked: a locked day opens an explanatory bottom sheet, and an unlocked day asks
 * ChallengeActivity to show it. The reminder button opens ReminderSetter, whose confirmation
 * reschedules the reminder alarm.
 */
package app.pointo.fragments.challenges;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.BaseObservable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.activities.ChallengeActivity;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.databinding.ChallengeListBinding;
import app.pointo.db.AppDatabase;
import app.pointo.db.Entry;
import app.pointo.fragments.challenges.content.ChallengeRegistry;
import app.pointo.fragments.helper.ReminderSetter;
import app.pointo.notifications.Alarm;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class ChallengeDetailFragment extends Fragment {

    /**
     * A plain holder of a name, a label and an icon. Its binding adapter maps the imageRes
     * attribute to an image resource on an AppCompatImageView.
     */
    public static class ChallengeDayItem extends BaseObservable {
        @BindingAdapter("imageRes")
        public static void setImageRes(AppCompatImageView imageView, int imageRes) {
            imageView.setImageResource(imageRes);
        }

        private int iconRes;

        public int getIconRes() {
            return iconRes;
        }

        private String label;

        public String getLabel() {
            return label;
        }

        private String name;

        public String getName() {
            return name;
        }

        public ChallengeDayItem(String name, String label, int iconRes) {
            this.name = name;
            this.iconRes = iconRes;
            this.label = label;
        }
    }
    private ReminderSetter reminderSetter;

    private String challengeType;
    private BottomSheetDialog dialog;
    private AppDatabase database;
    private LiveData<List<Entry>> challengesLiveData;
    private List<ChallengeCalendarAdapter.ChallengeCalendarData> days;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChallengeListBinding binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_challenge_detail, container, false);
        View view = binding.getRoot();
        view.setTag("ChallengeCalendarFragment");

        RecyclerView list = binding.list;
        // The layout manager is set before the early returns, so the list has one even when
        // nothing else gets configured.
        list.setLayoutManager(new GridLayoutManager(getContext(), 5));

        Context context = getContext();
        if (context == null)
            return view;

        database = AppDatabase.getInstance(getContext());

        Bundle data = getArguments();
        if (data == null)
            return view;

        challengeType = data.getString("challenge_type", "");
        // A missing day key gives 1, so the first day is unlocked.
        int dayNumber = data.getInt("challenge_day", 1);
        // An empty type returns before any observer, adapter or header is set up.
        if (challengeType.isEmpty())
            return view;

        challengesLiveData = database.getAcceptedChallengeDao().observeByTag(challengeType);
        // markTakenDays indexes into days, which setupDays fills just below. LiveData delivers
        // values only once the view lifecycle is started, which comes later.
        challengesLiveData.observe(this.getViewLifecycleOwner(), daysList -> markTakenDays(daysList));

        setupDays(dayNumber);
        list.setAdapter(new ChallengeCalendarAdapter(days, this));

        // ReminderSetter calls enableReminder when the user confirms.
        reminderSetter = new ReminderSetter(getActivity(), this::enableReminder);

        ChallengeRegistry registry = new ChallengeRegistry(context);
        binding.setCategory(registry.getChallenge(challengeType));
        // closeButton opens the reminder sheet.
        binding.closeButton.setOnClickListener(this::onReminderClicked);

        return view;
    }

    private void onReminderClicked(View view) {
        showReminder();
    }

    /**
     * If the host is not a ChallengeActivity, an unlocked tap does nothing.
     */
    public void onDayClicked(ChallengeCalendarAdapter.ChallengeCalendarData data) {
        if (!data.isUnlocked()) {
            showNoPermissionDialog(data.getDay());
            return;
        }

        FragmentActivity activity = this.getActivity();
        if (activity instanceof ChallengeActivity)
        {
            ((ChallengeActivity) activity).showDay(challengeType, data.getDay());
        }
    }

    /**
     * Builds days numbered 1 to 21. With current 3, days 1 to 3 are enabled and days 4 to 21 stay
     * disabled. A value of 0 enables none, and any value of 21 or more enables all of them.
     */
    private void setupDays(int current)
    {
        days = new ArrayList<>();

        for (int i = 1; i <= 21; i++) {
            ChallengeCalendarAdapter.ChallengeCalendarData data = new ChallengeCalendarAdapter.ChallengeCalendarData(i);
            if (i <= current)
                data.enable();
            days.add(data);
        }
    }

    /**
     * Entry index is 1-based and must be 1 to 21. For example, index 5 marks days.get(4).
     */
    private void markTakenDays(List<Entry> entries)
    {
        if (entries == null)
            return;

        for(Entry entry : entries)
        {
            ChallengeCalendarAdapter.ChallengeCalendarData day = days.get(entry.index - 1);
            day.markTaken();
        }
    }

    private void showNoPermissionDialog(int day) {
        Context context = getContext();
        if (context == null)
            return;

        // Any earlier sheet is dismissed first, so only one is open at a time. Exceptions thrown
        // from dismiss are ignored.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
            }
        }

        dialog = new BottomSheetDialog(context);
        app.pointo.databinding.ChallengeStartBinding dialogBinding =
                DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_challenge_nopremission, null, false);

        // The locked day's number is formatted into the message.
        String msg = context.getString(R.string.dialog_msg_challenge_nopermission, day);
        dialogBinding.message.setText(msg);

        dialogBinding.actionPositive.setOnClickListener(this::dismissDialog);

        dialog.setContentView(dialogBinding.getRoot());
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        // The sheet opens fully expanded, skips the collapsed state and cannot be dragged away.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.setFitToContents(true);
        behavior.setHideable(false);

        dialog.show();
    }

    /**
     * Closes whichever sheet is currently stored in the dialog field.
     */
    private void dismissDialog(View view) {
        dialog.dismiss();
    }

    private void showReminder() {
        reminderSetter.show();
    }

    /**
     * Returns early if the fragment is no longer attached to an activity.
     */
    private void enableReminder() {
        FragmentActivity parent = getActivity();
        if (parent == null)
            return;

        ContentSelectTracker.logContentSelect(parent, "CHALLENGE", "reminder");
        // An alarm already scheduled would keep its old time, so the new one replaces it.
        Alarm.cancelAlarm(parent);
        Alarm.setupReminder(parent, true, true);
    }
}
