/*
 * Drives a single record button: it checks the microphone permission, toggles a
 * RecordingController between idle and recording, and mirrors the controller's state in the
 * button, a countdown timer, a draining progress bar and a halo scaled by input level. The
 * controller gets this fragment as its level, state, time and save listener, and each callback is
 * posted to the UI thread through the host activity before it touches views. A save result either
 * opens a scrollable results screen or, when the arguments carry a challenge day, records day
 * progress and opens the editor in ChallengeActivity. Start and stop clips from a SoundPool play
 * only once both have loaded. The duration setting is re-read on create and on resume.
 */
package app.pointo.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.pointo.R;
import app.pointo.activities.ChallengeActivity;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.activities.GenericScrollableActivity;
import app.pointo.activities.MainActivity;
import app.pointo.callbacks.IndexCallback;
import app.pointo.callbacks.IntCallback;
import app.pointo.callbacks.LongBooleanCallback;
import app.pointo.callbacks.RecordingModeCallback;
import app.pointo.db.AppDatabase;
import app.pointo.fragments.challenges.ChallengeHelper;
import app.pointo.fragments.helper.ScaleAnimator;
import app.pointo.recorder.RecordingController;
import app.pointo.recorder.RecordingMode;
import app.pointo.utils.UiUtils;
import app.pointo.utils.TimeFormat;
import app.pointo.views.MicrophoneView;

import com.google.android.material.snackbar.Snackbar;

public class RecorderFragment extends Fragment implements IntCallback, RecordingModeCallback, LongBooleanCallback, IndexCallback {

    /**
     * Requested when a recording is started without microphone access; the request code 1 used
     * with it is checked again in onRequestPermissionsResult.
     */
    private static String[] permissions = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Request code for the results screen; onActivityResult compares against it before resetting
     * views.
     */
    int resultRequestCode = 1;
    private MicrophoneView micButton;
    private RecordingController recorder;
    private FragmentActivity hostActivity;
    /**
     * Copied from the progress bar's max in onCreateView; the countdown animates from this value
     * down to 0.
     */
    private int maxProgress = 0;
    private TextView timerView;

    // scaled with the current input level
    private ImageView micHalo;

    /**
     * Incremented once per load-complete callback; playback waits until it reaches 2, the number
     * of clips loaded.
     */
    private int loadedSoundCount;
    private SoundPool soundPool;
    private int successSoundId;
    private int openSoundId;
    /**
     * Stream of the start clip, kept so toggleRecording can stop it after the pre-start wait.
     */
    private int openStreamId;

    /**
     * Recording length in seconds, 120 until the setting is read; it drives both the timer text
     * and the animation length.
     */
    private int durationSeconds = 120;

    /**
     * Stored so a listener set before the view exists can still be applied to micButton in
     * onCreateView.
     */
    private View.OnClickListener clickListener;
    ObjectAnimator progressAnimator;
    ProgressBar progressBar;

    ScaleAnimator haloHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the view is built, because onCreateView already formats the timer from this
        // value.
        durationSeconds = RecordingController.getDurationSetting(getContext());
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recorder, null);

        micHalo = view.findViewById(R.id.mic_halo);
        haloHelper = new ScaleAnimator(micHalo);

        timerView = view.findViewById(R.id.timer_textview);

        // progress bar counting down the remaining time
        progressBar = view.findViewById(R.id.progressBar);

        maxProgress = progressBar.getMax();
        // Initial animator from full to empty; applyRecordingState replaces it on every start, so
        // this one only serves cancel calls before the first recording.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", maxProgress, 0);

        // initial timer value
        updateTimer(0);

        micButton = view.findViewById(R.id.record_button);
        // Any listener stored earlier is applied first, then replaced right away by the fragment's
        // own handler.
        micButton.setOnClickListener(clickListener);
        setRecordClickListener(v -> onRecordClick(v));

        // init recorder
        Context context = getContext();

        // A new controller is created with every view, bound to the shared app database.
        recorder = new RecordingController(context, AppDatabase.getInstance(context));
        // The fragment registers for every event type; the matching callbacks below each hop to
        // the UI thread.
        recorder.setLevelListener(this);
        recorder.setStateListener(this);
        recorder.setTimeListener(this);
        recorder.setSaveListener(this);

        // init button state
        applyRecordingState(RecordingMode.IDLE);

        // clips are only played once both have finished loading
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // onSoundLoaded only counts completions; playback checks that count.
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> onSoundLoaded(pool, sampleId, status));
        openSoundId = soundPool.load(getContext(), R.raw.open, 1);
        successSoundId = soundPool.load(getContext(), R.raw.success, 1);

        // The options menu is used only outside challenge mode, the same case in which
        // onPrepareOptionsMenu hides three items.
        if (!ChallengeHelper.hasDay(getArguments())) {
            setHasOptionsMenu(true);
        }

        return view;
    }

    /**
     * Permission is checked only when starting (recorder missing or idle); stopping skips it. If
     * it is missing, the request is sent and the toggle resumes from onRequestPermissionsResult
     * once it is granted.
     */
    private void onRecordClick(View v) {

        // check record permission
        FragmentActivity activity = getActivity();

        if (activity != null && (recorder == null || recorder.getMode() == RecordingMode.IDLE)) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);
                return;
            }
        }

        toggleRecording();
    }

    /**
     * Counts completions; the pool, sample id and status arguments are not used.
     */
    private void onSoundLoaded(SoundPool soundPool, int sampleId, int status) {
        loadedSoundCount++;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        if (!ChallengeHelper.hasDay(getArguments())) {
            MenuItem search = menu.findItem(R.id.search);
            MenuItem stars = menu.findItem(R.id.stars);
            MenuItem setting = menu.findItem(R.id.menuitem_settings);

            // Null checks cover menus that lack any of these items.
            if (search != null) search.setVisible(false);
            if (stars != null) stars.setVisible(false);
            if (setting != null) setting.setVisible(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only a single granted result counts; anything else shows a five-second snackbar in
            // the host's container view.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleRecording();
            } else {
                View parent = hostActivity.findViewById(R.id.container);
                Snackbar snackbar = Snackbar.make(parent,
                        R.string.notif_missing_persmission, 5000);
                UiUtils.styleSnackbar(hostActivity, snackbar, 3).show();
            }
        }
    }

    /**
     * The button is flipped up front, then the branch follows the recorder's mode;
     * applyRecordingState later sets the checked state from the mode the recorder reports.
     */
    private void toggleRecording() {
        // toggle the button
        micButton.setChecked(!micButton.isChecked());

        // A missing recorder counts as idle, and startRecording then does nothing.
        RecordingMode mode = recorder == null ? RecordingMode.IDLE : recorder.getMode();

        switch (mode) {
            case RECORDING:
                // end recording
                try {
                    // Waits 500 ms on the calling thread before stopping.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The user stop passes false, while onPause passes true.
                recorder.stopRecording(false);

                // The success clip plays only if both clips have loaded.
                if (loadedSoundCount >= 2)
                    soundPool.play(successSoundId, 1.0f, 1.0f, 0, 0, 1.0f);

                ContentSelectTracker.logContentSelect(getContext(), "NEW_RECORDING", "rec_end_by_user");

                break;

            case IDLE:
                // start recording
                updateTimer(0);

                // play the start sound before recording
                if (loadedSoundCount >= 2)
                    openStreamId = soundPool.play(openSoundId, 1.0f, 1.0f, 0, 0, 1.0f);

                // The start clip plays during a 500 ms pause and is stopped before recording
                // begins.
                try {
                    // wait before starting
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                soundPool.stop(openStreamId);

                startRecording();

                // log the event
                ContentSelectTracker.logContentSelect(getContext(), "NEW_RECORDING", "rec_start");

                break;
            // Any other mode leaves the recorder untouched; only the button was flipped above.
            default:
                // other state - do nothing
                break;
        }

    }

    /**
     * Does nothing when no recorder exists.
     */
    protected void startRecording() {
        if (recorder != null)
            recorder.startRecording();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setting may have changed while the fragment was away, so it is re-read before the
        // views are reset to full duration.
        durationSeconds = RecordingController.getDurationSetting(getContext());
        resetViews();
    }

    @Override
    public void onPause() {
        super.onPause();

        // end recording if currently running
        if (recorder != null && recorder.getMode() == RecordingMode.RECORDING) {
            try {
                recorder.stopRecording(true);
                ContentSelectTracker.logContentSelect(getContext(), "NEW_RECORDING", "rec_end_by_sys");
            } catch (Exception e) {
                // no action
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each new view loads its own sound pool.
        soundPool.release();
    }

    @Override
    public void onValue(int value) {
        // run on UI thread
        if (hostActivity != null)
            hostActivity.runOnUiThread(() -> updateLevel(value));
    }

    /**
     * The halo's scale follows the reported input level.
     */
    private void updateLevel(int value) {
        haloHelper.setScale(value);
    }

    @Override
    public void onIndexSelected(int index) {
        // run on UI thread
        if (hostActivity != null)
            hostActivity.runOnUiThread(() -> refreshTimer(index));
    }

    private void refreshTimer(int index) {
        updateTimer(index);
    }

    @Override
    public void onModeChanged(RecordingMode mode) {
        if (hostActivity != null) {
            hostActivity.runOnUiThread(() -> updateState(mode));
        }
    }

    private void updateState(RecordingMode mode) {
        // Update UI controls
        if (micButton != null) {
            applyRecordingState(mode);
        }
    }

    /**
     * On RECORDING it builds a fresh linear animator from maxProgress to 0 lasting durationSeconds
     * × 1000 ms, for example 120 s gives 120000 ms, so the bar drains at a constant rate. Any
     * other mode unchecks the button, cancels the animation and clears the keep-screen-on flag.
     */
    private void applyRecordingState(RecordingMode mode) {
        if (mode == RecordingMode.RECORDING) {
            // recording in progress - keep the screen on
            micButton.setChecked(true);

            progressAnimator.setIntValues(maxProgress);
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", maxProgress, 0);
            progressAnimator.setDuration(durationSeconds * 1000);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();

            Activity activity = getActivity();
            if (activity != null)
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            micButton.setChecked(false);
            progressAnimator.cancel();

            Activity activity = getActivity();
            if (activity != null)
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Shows the remaining time: with duration 120 and 45 elapsed, 75 seconds is formatted.
     */
    private void updateTimer(int timeInSeconds) {
        if (timerView != null) {
            int timeRemaining = durationSeconds - timeInSeconds;
            timerView.setText(TimeFormat.formatSeconds(timeRemaining));
        }
    }

    /**
     * Stores the listener and applies it at once if the button already exists.
     */
    public void setRecordClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (micButton != null)
            micButton.setOnClickListener(clickListener);
    }

    @Override
    public void onLongValue(long value) {
        // open scrollable activity
        if (hostActivity != null)
            hostActivity.runOnUiThread(() -> openResults(value));
    }

    /**
     * The value is narrowed to int. Outside challenge mode the results screen opens for a result
     * that onActivityResult handles. In challenge mode it acts only if the host is a
     * ChallengeActivity, recording day progress before opening the editor.
     */
    private void openResults(long value) {
        if (!ChallengeHelper.hasDay(getArguments())) {
            GenericScrollableActivity.startForResult(this, (int) value, resultRequestCode);
        } else {
            if (hostActivity instanceof ChallengeActivity) {
                ChallengeHelper.recordDayProgress(getArguments(), hostActivity);
                ((ChallengeActivity) hostActivity).showEditRecording((int) value);
            }
        }
    }

    @Override
    public void onBooleanValue(boolean value) {
        if (hostActivity != null)
            hostActivity.runOnUiThread(() -> showResult(value));
    }

    private void showResult(boolean failed) {
        // Bar and timer reset in both cases; the error dialog appears only on failure.
        progressBar.setProgress(progressBar.getMax());
        updateTimer(0);

        if (failed) {
            // show recording failed dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.PointoAlertDialogTheme));
            builder.setMessage(R.string.unknown_error);
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == resultRequestCode) {
            resetViews();

            MainActivity activity = (MainActivity) getActivity();
            if (activity != null)
                activity.onTabsReady(true);
        }
    }

    /**
     * Shows the full duration, a full bar and the halo at unit scale; it uses the views, so it
     * needs onCreateView to have run.
     */
    private void resetViews() {
        timerView.setText(TimeFormat.formatSeconds(durationSeconds));
        progressBar.setProgress(progressBar.getMax());
        micHalo.setScaleX(1);
        micHalo.setScaleY(1);
    }
}
