/*
 * Records microphone audio to a new MPEG-4/AAC file, reports the live level, elapsed time and mode
 * to callbacks, and saves the finished clip as a database Recording. startRecording prepares a
 * MediaRecorder and starts a thread that polls amplitude while the volatile isRecording flag is
 * true. It also starts a one-second Timer that stops the recording once the duration preference is
 * reached. stopRecording first calls stopRecorder to halt the timer and recorder, then inserts the
 * file on a background thread, or reports a missing file through StopTask. The state, time, level
 * and save listeners are all called without null checks, so they need to be set before
 * startRecording.
 */
package app.pointo.recorder;

import static app.pointo.recorder.RecordingMode.IDLE;
import static app.pointo.recorder.RecordingMode.RECORDING;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.preference.PreferenceManager;

import app.pointo.R;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.callbacks.IndexCallback;
import app.pointo.callbacks.IntCallback;
import app.pointo.callbacks.LongBooleanCallback;
import app.pointo.callbacks.RecordingModeCallback;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.utils.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingController {

    private MediaRecorder mediaRecorder;
    /**
     * Counts whole seconds since the start. The Timer thread increments it, stopRecording resets
     * it to 0, and the stored duration is derived from it.
     */
    private int elapsedSeconds;
    private TimerTask timerTask;
    private Timer tickTimer;
    private Context context;
    /**
     * first is the output file; second is a Long from Recording.newMediaFile that is passed twice
     * to the Recording constructor. It is null when no file has been allocated.
     */
    private Pair<File, Long> currentFile;
    private IntCallback levelListener;
    private RecordingModeCallback stateListener;
    private IndexCallback timeListener;
    private LongBooleanCallback saveListener;
    private AppDatabase db;
    private Thread recordingThread;
    /**
     * volatile so the monitor thread sees the false written by stopRecorder and leaves its loop.
     */
    private volatile boolean isRecording;
    private RecordingMode mode;

    public RecordingController(Context c, AppDatabase db) {
        elapsedSeconds = 0;
        timerTask = null;
        currentFile = null;
        recordingThread = null;
        isRecording = false;
        mode = IDLE;
        context = c;
        this.db = db;
    }

    /**
     * Start recording and notify listeners about state changes
     */
    public synchronized void startRecording() {
        if (mediaRecorder != null)
            return; // Recording already in progress

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setAudioSamplingRate(16000);
        currentFile = Recording.newMediaFile(context, Recording.TMediaType.RECORDING);

        mediaRecorder.setOutputFile(currentFile.first.getAbsolutePath());
        try {
            // Prepare media recorder
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Prepare monitor thread
            isRecording = true;
            // isRecording was set just above, so the new thread's loop condition holds on its
            // first check. startMonitorThread only creates the thread, and the next line starts
            // it.
            startMonitorThread();
            recordingThread.start();
            mode = RECORDING;

            stateListener.onModeChanged(mode);

            startTimer();
        }
        catch (Exception ex) {
            // A failure in any step of the try releases the recorder and sets it to null, so the
            // guard at the top does not block a later startRecording. An error dialog is then
            // shown.
            try {
                mediaRecorder.release();
            }
            catch (Exception e) {}

            mediaRecorder = null;
            new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.PointoAlertDialogTheme))
                    .setTitle(context.getResources().getString(R.string.dialog_title_error_mic))
                    .setMessage(context.getResources().getString(R.string.dialog_msg_error_mic))
                    .setNeutralButton(context.getResources().getString(R.string.button_ok), (dialog, which) -> onErrorDismissed(dialog, which))
                    .create()
                    .show();
        }
    }

    private void startTimer() {

        Timer timer = new Timer();

        int duration = getDurationSetting(context);

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread once per second, so elapsedSeconds counts full
                // seconds. E.g. with a duration of 120, the 120th tick stops the recording.
                ++elapsedSeconds;
                timeListener.onIndexSelected(elapsedSeconds);

                if (elapsedSeconds >= duration) {
                    // Passing false saves the clip and reports its id to the save listener.
                    // stopRecording also cancels this timer, which is allowed from inside run.
                    stopRecording(false);
                    ContentSelectTracker.logContentSelect(context, "NEW_RECORDING", "rec_end_by_timer");
                }
            }
        };
        // The first tick comes after 1000 ms, then one every 1000 ms at a fixed rate.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
        tickTimer = timer;
    }

    private void startMonitorThread() {
        recordingThread = new Thread(() -> monitorAmplitude());
    }

    private void monitorAmplitude() {

        // Poll the recorder amplitude and report it in dB
        while(isRecording && mediaRecorder != null) {
            try {
                // 1_000 / 60 is integer division, so each poll sleeps 16 ms, about 60 level
                // updates per second.
                Thread.sleep(1_000 / 60);

                int v = mediaRecorder.getMaxAmplitude();
                // getMaxAmplitude gives the largest amplitude sampled since the previous call, and
                // it is converted to dB: e.g. v = 1000 gives 20 * log10(1000) = 60. Values of 0 or
                // 1 report 0, which avoids log10 of 0.
                int dB = v > 1 ? (int)(20.f * Math.log10(v)) : 0;
                levelListener.onValue(dB);
            }
            catch (Exception ex) {
                // Ignore for now
            }
        }

        // Reset visualization
        levelListener.onValue(-1);
    }

    /**
     * Stops recording and saves it, or notifies listeners if there is no recording file
     * @param deleteMedia if true, the saved recording is stored as the last recording
     *                    instead of being reported to the save listener
     */
    public synchronized void stopRecording(boolean deleteMedia) {

        // Stop recording
        stopRecorder(false);
        // Converts whole seconds to milliseconds, e.g. 45 ticks give 45000. stopRecorder has
        // already cancelled the timer above, so elapsedSeconds no longer changes here.
        long duration = elapsedSeconds * 1_000;

        // Reset state
        mode = IDLE;
        elapsedSeconds = 0;

        // Save recording to db, or notify listeners if there is no file
        if (currentFile != null && currentFile.first != null && currentFile.first.exists()) {
            // saveRecording later replaces recording.size with the file's measured duration when
            // that measurement succeeds.
            Recording recording = new Recording(
                    "",
                    currentFile.first.getName(),
                    currentFile.second,
                    currentFile.second,
                    (int)duration);

            // Saving continues on another thread. currentFile is cleared right after, while the
            // Recording keeps its own copy of the file name.
            saveRecording(context, recording, this, deleteMedia);
        }
        else {
            // Something went very wrong
            boolean hasFile = currentFile != null;
            stateListener.onModeChanged(IDLE);
            // hasFile is true when a file was allocated but is missing on disk, and false when
            // none was allocated. StopTask passes it to the save listener after a short delay.
            new StopTask(this, hasFile).execute();
        }

        currentFile = null;
    }

    /**
     * Stops the recorder and timer without saving the recording, notifies the state listener
     * @param deleteMedia should the media file be deleted?
     */
    public synchronized void stopRecorder(boolean deleteMedia) {

        // Reset state
        mode = IDLE;

        // Stop timers immediately
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            // Ends the Timer's own thread too, as each recording starts a new Timer.
            tickTimer.cancel();
        }

        // Stop recording and release resources
        if (mediaRecorder != null) {
            // The flag is cleared before stopping so the monitor thread leaves its loop. Errors
            // from stop and release are swallowed so cleanup still reaches the null assignments.
            isRecording = false;
            try { mediaRecorder.stop(); }
            catch (Exception e) {}
            try { mediaRecorder.release(); }
            catch (Exception e) {}
            mediaRecorder = null;
            recordingThread = null;
        }

        // Delete file if request
        if (deleteMedia && currentFile.first != null) {
            currentFile.first.delete();
        }

        // Notify listeners
        stateListener.onModeChanged(mode);
    }

    public RecordingMode getMode() {
        return mode;
    }

    public void setLevelListener(IntCallback levelListener) {
        this.levelListener = levelListener;
    }

    public void setStateListener(RecordingModeCallback stateListener) {
        this.stateListener = stateListener;
    }

    public void setTimeListener(IndexCallback timeListener) {
        this.timeListener = timeListener;
    }

    public void setSaveListener(LongBooleanCallback saveListener) {
        this.saveListener = saveListener;
    }

    private void saveRecording(Context context, Recording recording,
                               RecordingController controller, boolean deleteMedia) {

        // Save recording to db on separate thread, notify listeners
        new Thread() {
            @Override
            public void run() {

                // Try figure out duration
                try {
                    // Measures the audio duration in milliseconds from the saved file. If this
                    // throws, size keeps whatever the constructor set.
                    recording.size = FileUtils.getAudioDurationMs(recording.audioFile(context));
                }
                catch (Exception ex) { /* Ignore */ }

                // Remove stale recordings
                controller.db.getRecordingDao().removeStale();

                recording.markForSyncWithImage();
                // insert returns a long row id, cast to int here. Only ids above 0 count as a
                // successful save.
                int id = (int) controller.db.getRecordingDao().insert(recording);
                // All listener calls here run on this background thread, not the main thread.
                controller.stateListener.onModeChanged(IDLE);
                if (id > 0) {
                    recording.storageType = id;
                    if (deleteMedia) {
                        setLastRecording(controller.context, id);
                    }
                    else {
                        controller.saveListener.onLongValue(id);
                    }
                }
            }
        }.start();
    }

    /**
     * The duration is stored as a string of seconds and defaults to "120". A non-numeric value
     * makes parseInt throw NumberFormatException.
     */
    public static int getDurationSetting(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).
                getString("key_duration", "120"));
    }

    /**
     * lastRec holds the id saved when stopRecording ran with deleteMedia, and -1 means none is
     * stored, so any value of 0 or more counts.
     */
    public static boolean hasLastRecording(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("lastRec", -1) >= 0;
    }

    public static long getLastRecording(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("lastRec", -1);
    }

    private static void setLastRecording(Context context, long last) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("lastRec", last).apply();
    }

    public static void clearLastRecording(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("lastRec").apply();
    }

    /**
     * Background task for resetting state
     */
    private static class StopTask extends AsyncTask {

        private final RecordingController controller;
        private final boolean hasFile;

        StopTask(RecordingController controller, boolean hasFile){
            this.controller = controller;
            this.hasFile = hasFile;
        }

        /**
         * Runs off the main thread. After a 100 ms pause it reports IDLE again and tells the save
         * listener whether a file object had been allocated.
         */
        @Override
        protected Long doInBackground(Object... objects) {
            // Short delay before notifying listeners
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            controller.stateListener.onModeChanged(IDLE);
            controller.saveListener.onBooleanValue(hasFile);
            return null;
        }
    }

    private static void onErrorDismissed(DialogInterface dialog, int which) {
        // Do nothing
    }
}
