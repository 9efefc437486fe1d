/*
 * Plays one recording's audio with MediaPlayer in a full-screen dialog that switches between two
 * inflated layouts, a playing view and a paused view, by removing one from their shared parent and
 * adding the other. onCreate copies the Recording from the arguments and starts a view-model load.
 * onCreateView wires both views, loads artwork, shows tags and, unless a pause was recorded,
 * starts playback and returns the playing view. A Timer posts updateProgress to the UI thread to
 * move the position text and seek bar, while keepScreenOn and allowScreenOff follow playback. The
 * wasPaused flag carries pause state across onPause, onResume and view creation.
 */
package app.pointo.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.pointo.R;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.activities.GenericScrollableActivity;
import app.pointo.activities.SharedLinkPlayerActivity;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingTasks;
import app.pointo.db.Tag;
import app.pointo.recording.RecordingDetailViewModel;
import app.pointo.utils.ImageUtils;
import app.pointo.utils.PointoUtils;
import app.pointo.utils.ShareController;
import app.pointo.utils.TimeFormat;
import app.pointo.views.TagsCompletionView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.internal.CheckableImageButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackDialog extends DialogFragment {

    /**
     * Captured in onCreate only when a Recording arrived, then used for inflating layouts, Glide
     * requests and analytics.
     */
    private Activity activity;

    /**
     * Private copy made in onCreate; onRecordingChanged writes changed fields back into it, so
     * later comparisons run against the latest values.
     */
    private Recording recording;
    /**
     * Optional pending bitmap handed in through newInstance. When it is set, ArtworkLoadTask waits
     * on it off the UI thread instead of loading the image file, and clears it after a successful
     * fetch.
     */
    private FutureTarget<Bitmap> sourceBitmap;

    private ShareController shareHelper;

    private View playingView;
    private View pausedView;

    private CheckableImageButton playingFavButton;
    private CheckableImageButton pausedFavButton;

    private ImageView playingImage;
    private ImageView pausedImage;

    private TextView playingTitle;
    private TextView pausedTitle;

    private TextView playingSubtitle;
    private TextView pausedSubtitle;

    private TextView playingPosition;
    private TextView pausedPosition;

    private TextView playingDuration;
    private TextView pausedDuration;

    private AppDatabase database;

    private MediaPlayer mediaPlayer;
    private TimerTask progressTask;
    /**
     * Set by onPause (once a player exists) and by pausePlayback; decides which view onCreateView
     * returns and whether onResume re-applies the paused layout.
     */
    private boolean wasPaused = false;

    private Timer progressTimer;

    private SeekBar playingSeekBar;
    private SeekBar pausedSeekBar;

    private TagsCompletionView tagsView;

    private RecordingDetailViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            Parcelable parcelableRecording=arguments.getParcelable("recordingItem");
            if(parcelableRecording instanceof Recording){
                // Works on a copy so that edits made in onRecordingChanged stay inside this
                // dialog.
                recording = Recording.copy((Recording)parcelableRecording);
                activity=getActivity();
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme);
                database =  AppDatabase.getInstance(getContext());

                viewModel = new ViewModelProvider(this).get(RecordingDetailViewModel.class);
                wasPaused=false;
                // Feeds recordingLive and tagsLive, which observeData subscribes to once the view
                // exists.
                viewModel.load(getContext(), recording.storageType);
            }


        }

        // Any exception from dismiss at this early stage is swallowed; onCreateView then returns
        // null because recording is still null.
        if (recording == null) {
            try {
                dismiss();
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // With STYLE_NO_FRAME set in onCreate, this stretches the dialog window to cover
                // the whole screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onPause() {
        // Only the audio is paused here; the switch to the paused layout happens in onResume
        // through pausePlayback. wasPaused is set even when nothing was playing.
        if(this.mediaPlayer!=null){
            wasPaused=true;
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(wasPaused){
            pausePlayback();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Closing was only scheduled in onCreate, so without a recording there is no view.
        if (recording == null)
            return null;
        // Both layouts are inflated up front; one is returned, and the other is swapped in later
        // under the same parent.
        playingView = activity.getLayoutInflater().inflate(R.layout.fragment_playback_playing, container, false);
        pausedView = activity.getLayoutInflater().inflate(R.layout.fragment_playback_paused, container, false);

        AppCompatImageButton editFromPlayingButton = playingView.findViewById(R.id.card_action_edit);
        AppCompatImageButton editFromPausedButton = pausedView.findViewById(R.id.card_action_edit);

        editFromPlayingButton.setOnClickListener(this::openEditPlaying);
        editFromPausedButton.setOnClickListener(this::openEditPaused);
        // Stored-file recordings hide edit here and delete below, and bindCard also hides their
        // favourite button.
        if(recording.isStoredFile()){
            editFromPlayingButton.setVisibility(View.GONE);
            editFromPausedButton.setVisibility(View.GONE);
        }

        AppCompatImageButton removeFromPlayingButton = playingView.findViewById(R.id.card_action_delete);
        AppCompatImageButton removeFromPausedButton = pausedView.findViewById(R.id.card_action_delete);

        removeFromPlayingButton.setOnClickListener(this::deleteFromPlaying);
        removeFromPausedButton.setOnClickListener(this::deleteFromPaused);
        if(recording.isStoredFile()){
            removeFromPlayingButton.setVisibility(View.GONE);
            removeFromPausedButton.setVisibility(View.GONE);
        }

        playingSeekBar = playingView.findViewById(R.id.seek_bar);
        pausedSeekBar = pausedView.findViewById(R.id.seek_bar);

        playingPosition = playingView.findViewById(R.id.current_position);
        pausedPosition = pausedView.findViewById(R.id.current_position);

        playingImage = playingView.findViewById(R.id.playback_image);
        pausedImage = pausedView.findViewById(R.id.playback_image);

        if(PointoUtils.isOctober()) {
            playingImage.setImageResource(R.drawable.image_placeholder_playback_halloween);
            pausedImage.setImageResource(R.drawable.image_placeholder_playback_halloween);
        }

        playingImage.setOnClickListener(this::swapToPausedView);

        playingTitle = playingView.findViewById(R.id.playback_title);
        pausedTitle = pausedView.findViewById(R.id.playback_title);

        playingSubtitle = playingView.findViewById(R.id.playback_subtitle);
        pausedSubtitle = pausedView.findViewById(R.id.playback_subtitle);

        playingDuration = playingView.findViewById(R.id.total_duration);
        pausedDuration = pausedView.findViewById(R.id.total_duration);

        playingFavButton = playingView.findViewById(R.id.card_action_fav);
        pausedFavButton = pausedView.findViewById(R.id.card_action_fav);

        // Card Actions
        bindCard(playingView, 0);
        // State 0 makes a tap on the playing artwork pause playback; state 1 makes the paused
        // view's play button resume it.
        bindCard(pausedView, 1);

        // A pre-fetched bitmap is awaited on a background thread; without one, artwork comes from
        // the recording's image file.
        if(this.sourceBitmap!=null){
            new ArtworkLoadTask(this)
                    .execute();
        }else{
            loadArtwork();
        }

        tagsView = pausedView.findViewById(R.id.playback_tags);
        // Tags are display-only in this dialog.
        tagsView.setEnabled(false);

        // Stored-file recordings show the tags they carry; other recordings get live title, image,
        // favourite and tag updates from the view model.
        if(recording.isStoredFile()){
            showTags(recording.getTags());
        } else {
            observeData();
        }

        // Only a first, unpaused creation starts audio; after a pause the paused view is returned
        // and playback is not restarted here.
        if(!wasPaused) {
            startPlaying(recording);
            return playingView;
        } else {
            return pausedView;
        }
    }

    private void openEditPlaying(View v) {
        GenericScrollableActivity.start(activity,recording.storageType);
        ContentSelectTracker.logContentSelect(getContext(),"EDIT","edit_playback");
    }

    private void openEditPaused(View v) {
        GenericScrollableActivity.start(activity,recording.storageType);
        ContentSelectTracker.logContentSelect(getContext(),"EDIT","edit_pause");
    }

    private void deleteFromPlaying(View v) {
        showDeleteDialog(recording);
    }

    private void deleteFromPaused(View v) {
        showDeleteDialog(recording);
    }

    private void swapToPausedView(View v) {
        ViewGroup playingViewParent = (ViewGroup) playingView.getParent();

        playingViewParent.removeView(playingView);
        playingViewParent.addView(pausedView);
    }

    /**
     * Fills one layout: title from recording.uid, subtitle from the full date, favourite checked
     * when rotation is non-zero. Each call builds a new ShareController, so the one from the
     * second call is kept.
     */
    private void bindCard(View currentView, int elementState) {
        // Text
        TextView tvTitle = currentView.findViewById(R.id.playback_title);
        tvTitle.setText(recording.uid);

        TextView tvSubtitle = currentView.findViewById(R.id.playback_subtitle);
        tvSubtitle.setText(TimeFormat.recordingFullDate(recording));

        // Buttons
        CheckableImageButton buttonFavorite = currentView.findViewById(R.id.card_action_fav);
        if(recording.isStoredFile()){
            buttonFavorite.setVisibility(View.GONE);
        }
        buttonFavorite.setChecked(recording.rotation != 0);
        buttonFavorite.setOnClickListener(v -> toggleFavorite(buttonFavorite, v));

        ImageButton buttonShare = currentView.findViewById(R.id.card_action_share);
        shareHelper = new ShareController(getActivity(),PlaybackDialog.this);
        buttonShare.setOnClickListener(this::onShareClicked);

        ImageView artwork = currentView.findViewById(R.id.playback_image);
        if (elementState == 0)
            artwork.setOnClickListener(this::onArtworkClicked);
        else if (elementState == 1) {
            ImageButton playButton = currentView.findViewById(R.id.playback_play_button);
            playButton.setOnClickListener(this::onPlayButtonClicked);
        }
    }

    /**
     * The new state is the inverse of the tapped button and is mirrored to both layouts; for
     * example a checked button gives isLiked false and stores rating 0.
     */
    private void toggleFavorite(CheckableImageButton v, View clickTarget) {
        boolean isLiked = !v.isChecked();
        playingFavButton.setChecked(isLiked);
        pausedFavButton.setChecked(isLiked);

        int rating = isLiked ? 1 : 0;
        RecordingTasks.markFavorite(database, recording.storageType, rating);
    }

    private void onShareClicked(View tappedItem) {
        shareRecording();
    }

    private void onArtworkClicked(View tappedItem) {
        pausePlayback();
    }

    private void onPlayButtonClicked(View tappedItem) {
        resumePlayback();
    }

    /**
     * Any previous player is stopped and released so only one player owns the audio. prepare()
     * runs synchronously, so the duration in milliseconds is known before the labels, seek bar
     * maxima and start.
     */
    private void startPlaying(Recording recording) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();

            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        try {
            File audioFile = recording.audioFile(getContext());
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            mediaPlayer.prepare();

            int duration = mediaPlayer.getDuration();
            String timeFormat = TimeFormat.formatMillis(duration);

            playingDuration.setText(timeFormat);
            pausedDuration.setText(timeFormat);

            mediaPlayer.start();
            startProgressTimer();
            // The listener captures this duration, so completion shows the exact total instead of
            // the last tick's position.
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(duration, mp));

            playingSeekBar.setMax(duration);
            pausedSeekBar.setMax(duration);
            playingSeekBar.setProgress(mediaPlayer.getCurrentPosition());

            // One listener serves both seek bars and is bound to this player instance, so a later
            // startPlaying creates a fresh one.
            PlaybackSeekListener seekListener = new PlaybackSeekListener(mediaPlayer);
            playingSeekBar.setOnSeekBarChangeListener(seekListener);
            pausedSeekBar.setOnSeekBarChangeListener(seekListener);

            updateProgress();
        } catch (Exception ex) {
            // Cannot open file
            ex.printStackTrace();
        }
    }

    /**
     * Pins the seek bar and position text to the end and then shows the paused view;
     * resumePlayback then finds the progress within 100 ms of the end and restarts from 0.
     */
    private void onPlaybackCompleted(int duration, MediaPlayer mp) {
        playingSeekBar.setProgress(playingSeekBar.getMax());

        String time = TimeFormat.formatMillis(duration);
        playingPosition.setText(time);

        pausePlayback();
    }

    /**
     * Any earlier timer is cancelled first so only one timer ticks at a time.
     */
    private void startProgressTimer() {
        cancelProgressTimer();

        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; once the fragment is detached there is no activity to
                // post to, so the tick is skipped.
                if(getActivity()==null) return;

                getActivity().runOnUiThread(this::tick);
            }

            private void tick() {
                PlaybackDialog.this.updateProgress();
            }
        };

        // First update after 45 ms, then every 35 ms.
        progressTimer.schedule(progressTask, 45, 35);
        keepScreenOn();
    }

    /**
     * Cancels task and timer, then draws one last position so the labels match where the player
     * stopped.
     */
    private void stopProgressTimer() {
        if(progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        updateProgress();
    }

    /**
     * Does nothing before the views or the player exist. A failing getCurrentPosition leaves the
     * position at 0. Only the playing seek bar follows the timer; the paused one is set in
     * pausePlayback.
     */
    private void updateProgress() {
        if (playingPosition == null || mediaPlayer == null)
            return;

        int position = 0;
        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (Throwable ignored) {

        }

        playingPosition.setText(TimeFormat.formatMillis(position));
        pausedPosition.setText(TimeFormat.formatMillis(position));

        playingSeekBar.setProgress(position);
    }

    /**
     * wasPaused is set before the attachment check, so it holds even when the playing view has no
     * parent, for example when the paused view is already shown; in that case the player is left
     * untouched.
     */
    private void pausePlayback() {
        wasPaused = true;

        ViewGroup pausingViewParent = (ViewGroup) playingView.getParent();
        if(pausingViewParent==null)
            return;

        pausingViewParent.removeView(playingView);
        pausingViewParent.addView(pausedView);

        if(mediaPlayer!=null) {
            if(mediaPlayer.isPlaying())
                mediaPlayer.pause();

            // Copies the current position to the paused seek bar, which resumePlayback reads back
            // as the resume point.
            pausedSeekBar.setProgress(mediaPlayer.getCurrentPosition());
        }

        allowScreenOff();
    }

    /**
     * The progress timer is not stopped by pausePlayback, so it keeps running and is not restarted
     * here.
     */
    private void resumePlayback() {
        ViewGroup viewParent = (ViewGroup) pausedView.getParent();
        viewParent.removeView(pausedView);
        viewParent.addView(playingView);

        int position = pausedSeekBar.getProgress();

        if (mediaPlayer != null) {
            // Positions within 100 ms of the end restart from the beginning: with a max of 60000,
            // progress 30000 seeks to 30000 but 59950 seeks to 0.
            if (position < pausedSeekBar.getMax() - 100) {
                mediaPlayer.seekTo(position);
            } else {
                mediaPlayer.seekTo(0);
            }
        }

        updateProgress();
        if(mediaPlayer!=null && !mediaPlayer.isPlaying()){
            mediaPlayer.start();
            keepScreenOn();
        }

    }

    /**
     * A null list is ignored; clearing before adding keeps repeated LiveData emissions from
     * duplicating tags.
     */
    private void showTags(List<Tag> tags) {
        if(tags == null)
            return;

        tagsView.clear();
        for(Tag tag: tags) {
            tagsView.addObject(tag);
        }
    }

    @Override
    public void onDestroyView() {
        // The player and timer are freed before the views go away.
        releasePlayer();
        super.onDestroyView();
    }

    private void releasePlayer() {
        // The final updateProgress inside stopProgressTimer runs while the player still exists.
        stopProgressTimer();

        if (this.mediaPlayer != null) {
            // The host's window would otherwise keep the screen on after the dialog is gone.
            allowScreenOff();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void observeData() {
        // Bound to the view lifecycle, so both observers stop when the view is destroyed.
        viewModel.recordingLive.observe(getViewLifecycleOwner(), this::onRecordingChanged);
        viewModel.tagsLive.observe(getViewLifecycleOwner(), this::showTags);
    }

    /**
     * Compares the update with the local copy field by field and redraws only what changed,
     * storing each new value into the copy.
     */
    private void onRecordingChanged(Recording updatedRecording) {
        if(updatedRecording == null)
            return;

        // Artwork is reloaded only when the image differs.
        if(!updatedRecording.matchesImage(recording)) {
            recording.setImageFileName(updatedRecording.getImageFileName());
            loadArtwork();
        }

        if(updatedRecording.uid.compareTo(recording.uid) != 0) {
            recording.uid = updatedRecording.uid;
            playingTitle.setText(recording.uid);
            pausedTitle.setText(recording.uid);
        }

        // A change in notes re-renders the subtitle, whose text comes from recordingFullDate of
        // the update.
        if(updatedRecording.notes.compareTo(recording.notes) != 0) {
            recording.notes = updatedRecording.notes;
            String subtitle = TimeFormat.recordingFullDate(updatedRecording);

            playingSubtitle.setText(subtitle);
            pausedSubtitle.setText(subtitle);
        }

        // rotation drives the favourite state on both buttons and logs one edit event per layout.
        if(updatedRecording.rotation != recording.rotation) {
            playingFavButton.setChecked(updatedRecording.rotation != 0);
            ContentSelectTracker.logContentSelect(activity,"EDIT", "fav_playback");

            pausedFavButton.setChecked(updatedRecording.rotation != 0);
            ContentSelectTracker.logContentSelect(activity,"EDIT", "fav_pause");
            recording.rotation = updatedRecording.rotation;
        }
    }

    /**
     * Loads only when the recording has an image and the file exists, sized to the screen: full
     * artwork into the playing view and a blurred copy (radius 25, sampling 3) into the paused
     * view.
     */
    private void loadArtwork() {
        try {
            File imageFile = recording.imageFile(getContext());

            if (recording.hasImage() && imageFile.exists()) {
                Point screenSize = ImageUtils.getScreenSize(activity);

                Glide.with(activity)
                        .load(imageFile)
                        .apply(new RequestOptions()
                                .override(screenSize.x, screenSize.y)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        )
                        .into(playingImage);


                Glide.with(activity)
                        .load(imageFile)
                        .apply(RequestOptions
                                .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3))
                                .override(screenSize.x, screenSize.y)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        )
                        .into(pausedImage);
            }
        } catch (Exception ex) {
            // Cannot load file
            ex.printStackTrace();
        }
    }

    /**
     * Sets the flag both on the playing view and on the host window; it does nothing once the
     * fragment is detached.
     */
    private void keepScreenOn() {
        Activity activity = getActivity();
        if(activity==null) {
            return;
        }
        playingView.setKeepScreenOn(true);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//so it does not turn off while playing
    }

    /**
     * Counterpart to keepScreenOn, clearing both flags; it does nothing once detached.
     */
    private void allowScreenOff() {
        Activity activity = getActivity();
        if(activity==null) {
            return;
        }
        playingView.setKeepScreenOn(false);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity =getActivity();
        // Dismissing also finishes a SharedLinkPlayerActivity host.
        if(activity instanceof SharedLinkPlayerActivity){
            activity.finish();
        }
        super.onDismiss(dialog);
    }

    public static PlaybackDialog newInstance(Recording recordingItem, Context context) {
        // Without a pre-fetched bitmap, onCreateView loads artwork from the recording's image
        // file.
        return newInstance(recordingItem, context, null);
    }

    public static PlaybackDialog newInstance(Recording recordingItem, Context context, FutureTarget<Bitmap> sourceBitmap) {
        PlaybackDialog dialog = new PlaybackDialog();
        // The bitmap goes into a field, not the arguments Bundle, so a fragment recreated by the
        // system starts without it.
        dialog.setSourceBitmap(sourceBitmap);
        Bundle args = new Bundle();
        args.putParcelable("recordingItem",recordingItem);
        dialog.setArguments(args);
        if(context!=null) {
            ContentSelectTracker.logContentSelect(context, "PLAYBACK", "rec_play");
        }
        return dialog;
    }

    private void setSourceBitmap(FutureTarget<Bitmap> sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    private void shareRecording() {
        // Uses the ShareController kept by the last bindCard call.
        shareHelper.onItemClick(recording);
        ContentSelectTracker.logContentSelect(activity,"SHARE", "share_play");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9002 is handled, by retrying the share; other results are ignored.
        if (requestCode == 9002) {
            shareHelper.retryAfterSignIn();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the timer again in case one is still set when the fragment itself is destroyed.
        cancelProgressTimer();
        super.onDestroy();
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            // Exceptions from cancel are swallowed and the field is cleared either way.
            try {
                progressTimer.cancel();
            } catch (Exception ignored) {

            }
            progressTimer = null;
        }
    }

    /**
     * Seeks only on user drags; the programmatic setProgress calls from updateProgress and
     * pausePlayback are ignored, so they never seek the player.
     */
    private static class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
        private MediaPlayer player;

        PlaybackSeekListener(MediaPlayer mediaPlayer) {
            this.player = mediaPlayer;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser)
                return;

            player.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private static class ArtworkLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak, so a pending fetch does not keep a closed dialog in memory.
         */
        final WeakReference<PlaybackDialog> ownerRef;

        ArtworkLoadTask(PlaybackDialog dialog) {
            this.ownerRef = new WeakReference<>(dialog);
        }

        /**
         * Runs on the background thread through doInBackground, where the blocking get() on the
         * Glide target is allowed.
         */
        protected Void prepareArtwork(Void... params) {
            PlaybackDialog dialog = this.ownerRef.get();
            if(dialog == null)
                return null;

            Activity activity = dialog.getActivity();
            if(activity == null)
                return null;

            try{
                Point screenSize= ImageUtils.getScreenSize(activity);
                Bitmap src = dialog.sourceBitmap.get(); // can return null
                if(src == null)
                    return null;

                // Views may only be touched on the UI thread, so the bitmap is handed over there.
                activity.runOnUiThread(() -> setArtwork(dialog, src, activity, screenSize));
            } catch (Exception ignored) {

            }

            // Reached after a successful hand-off or a failed fetch; the early returns above leave
            // the field as it is.
            dialog.sourceBitmap = null;
            return null;
        }

        /**
         * Shows the raw bitmap in both views at once, then Glide replaces the paused image with a
         * blurred, screen-sized copy.
         */
        private static void setArtwork(PlaybackDialog dialog, Bitmap src, Activity activity, Point screenSize) {
            dialog.playingImage.setImageBitmap(src);
            dialog.pausedImage.setImageBitmap(src);

            Glide.with(activity)
                    .load(src)
                    .apply(RequestOptions
                            .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 3))
                            .override(screenSize.x, screenSize.y)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    )
                    .into(dialog.pausedImage);
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            return prepareArtwork(objects);
        }
    }

    /**
     * Asks for confirmation in a bottom sheet; cancel only closes the sheet.
     */
    private void showDeleteDialog(Recording recording) {
        Context context = getContext();
        if(context == null)
            return;

        BottomSheetDialog sheet = new BottomSheetDialog(context);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_delete, null);

        Button actionCancel = dialogView.findViewById(R.id.dialog_delete_action_cancel);
        Button actionConfirm = dialogView.findViewById(R.id.dialog_delete_action_confirm);

        actionConfirm.setOnClickListener(v -> confirmDelete(recording, context, sheet, v));
        actionCancel.setOnClickListener(v -> dismissSheet(sheet, v));

        sheet.setContentView(dialogView);
        sheet.show();
    }

    private void confirmDelete(Recording recording, Context context, BottomSheetDialog sheet, View v) {
        // File deletion is passed to removeRecording as a callback. Only the sheet is dismissed
        // afterwards; the playback dialog stays open.
        RecordingTasks.removeRecording(database, recording,
                () -> Recording.deleteFiles(context, recording, database.getRecordingDao(), false));

        ContentSelectTracker.logContentSelect(context,"DELETE","delete");
        sheet.dismiss();
    }

    private static void dismissSheet(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
    }

}
