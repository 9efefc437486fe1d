/*
 * Edits one Recording held in a RecordingEditor view model. onCreate restores, loads or starts the
 * recording, and onCreateView wires the form and observes the model's recording, tag and bitmap
 * streams, rebinding the fields on each change. Date and time sheets change the model directly,
 * while the photo flow and the mood screen change it through activity results keyed by request
 * code. Each model refresh rewrites the text fields from the model, so typed text is copied back
 * with saveTextFields before each change, before state is saved and before the entry is saved. The
 * done menu item runs SaveTask, which saves in the background and then resets or closes the screen
 * depending on the host activity.
 */
package app.pointo.fragments.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.pointo.R;
import app.pointo.activities.ChallengeActivity;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.activities.GenericActivity;
import app.pointo.activities.MainActivity;
import app.pointo.activities.MoodActivity;
import app.pointo.db.Recording;
import app.pointo.db.Tag;
import app.pointo.fragments.challenges.ChallengeHelper;
import app.pointo.fragments.pickers.DatePickerSheet;
import app.pointo.fragments.pickers.TimePickerSheet;
import app.pointo.recorder.RecordingController;
import app.pointo.recording.RecordingEditor;
import app.pointo.tagging.FilteredArrayAdapter;
import app.pointo.tagging.TokenCompleteTextView;
import app.pointo.utils.ImageUtils;
import app.pointo.utils.PointoUtils;
import app.pointo.utils.TimeFormat;
import app.pointo.views.TagsCompletionView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the listener for both picker sheets, so onDateSet and onTimeSet come back here and write
 * the chosen moment into the model.
 */
public class EntryEditorFragment extends Fragment implements DatePickerSheet.OnDateSetListener, TimePickerSheet.OnTimeSetListener {

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it outlives view recreation and
     * configuration changes; every edit goes through it and its LiveData drives the form.
     */
    RecordingEditor viewModel;

    View rootView;
    EditText titleView, locationView;
    TagsCompletionView tagsView;
    ArrayAdapter<Tag> tagAdapter;
    private ImageView imageView;
    /**
     * Built once in onCreate, only when an activity is attached, and reused by showTimePicker for
     * each show with the current hour and minute.
     */
    private TimePickerSheet timePicker;
    /** Set once the user picks a date or time for the new entry, cleared when it is saved. */
    private boolean datePicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(RecordingEditor.class);
        Bundle arguments = getArguments();
        // When there are no arguments or they carry a challenge day, needsLoad is true and the
        // condition below short-circuits, so saved state is never restored and a new recording is
        // always started. Otherwise a fresh start, or a restoreState call that returns false,
        // loads the recording whose id is the editItemId argument.
        boolean needsLoad = arguments == null || ChallengeHelper.hasDay(arguments);
        if (needsLoad || savedInstanceState == null || !viewModel.restoreState(getActivity(), savedInstanceState)) {
            int editedId = -1;
            if (arguments != null && !needsLoad) {
                editedId = arguments.getInt("editItemId");
                viewModel.loadRecording(getActivity(), editedId);
            } else {
                viewModel.initNew(getActivity());
            }
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            timePicker = new TimePickerSheet(activity, this,
                    getString(R.string.editcard_change_time_title),
                    getString(R.string.editcard_action_save));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_writer, container, false);
        // Lets the background take focus, and the touch handler hides the keyboard when the user
        // taps outside a field.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnTouchListener(this::onRootTouch);

        View dateChangeButton = rootView.findViewById(R.id.date_change_button);
        dateChangeButton.setOnClickListener(this::onDateChangeClick);
        View timeChangeButton = rootView.findViewById(R.id.time_change_button);
        timeChangeButton.setOnClickListener(this::onTimeChangeClick);

        imageView = rootView.findViewById(R.id.editcard_image);
        // In October the default image is swapped for a seasonal placeholder; a loaded bitmap
        // still replaces it in showImage.
        if (PointoUtils.isOctober()) {
            imageView.setImageResource(R.drawable.image_placeholder_halloween);
        }

        ImageButton photoButton = rootView.findViewById(R.id.editcard_photo_button);
        photoButton.setOnClickListener(this::onPhotoClick);
        ImageButton moodButton = rootView.findViewById(R.id.button_mood);
        moodButton.setOnClickListener(this::onMoodClick);

        TextView labelMood = rootView.findViewById(R.id.label_mood);
        // The bar's maximum is the duration setting in seconds; bindRecording sets its progress to
        // what is left of that total.
        int totalSeconds = RecordingController.getDurationSetting(getContext());
        final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setMax(totalSeconds);
        final TextView day = rootView.findViewById(R.id.day);
        final TextView monthYear = rootView.findViewById(R.id.month_year);
        final TextView weekday = rootView.findViewById(R.id.weekday);
        final TextView time = rootView.findViewById(R.id.time);

        titleView = rootView.findViewById(R.id.editcard_title_recordingname);
        titleView.setRawInputType(InputType.TYPE_CLASS_TEXT);
        titleView.setTag("TITLE_INPUT");
        locationView = rootView.findViewById(R.id.editcard_title_location);
        locationView.setRawInputType(InputType.TYPE_CLASS_TEXT);
        locationView.setTag("LOCATION_INPUT");
        // Tag suggestions start empty; SaveTask clears the adapter again after each save.
        tagAdapter = new TagArrayAdapter(getActivity(), R.layout.tags_layout, new Tag[0]);
        tagsView = rootView.findViewById(R.id.editcard_title_tags);
        // Duplicate tags are disallowed, and token events go straight to the view model, which is
        // the token listener.
        tagsView.allowDuplicates(false);
        tagsView.setAdapter(tagAdapter);
        tagsView.setTokenListener(viewModel);
        tagsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        // Observers follow the view lifecycle, so they stop when the view is destroyed and are
        // attached again on the next onCreateView. Each recording emission rewrites every field
        // from the model.
        viewModel.recordingLive.observe(getViewLifecycleOwner(), recording -> bindRecording(day, monthYear, weekday, time, progressBar, totalSeconds, moodButton, labelMood, recording));
        viewModel.tagsLive.observe(getViewLifecycleOwner(), this::applyTags);
        viewModel.bitmapLive.observe(getViewLifecycleOwner(), this::showImage);

        // Focus starts on the root, not on a text field.
        rootView.requestFocusFromTouch();

        return rootView;
    }

    /**
     * Returns false while detached. Otherwise, when an AppCompatEditText holds focus, it hides the
     * keyboard and clears that focus, then reports a click so accessibility services see the
     * touch, and consumes the event.
     */
    private boolean onRootTouch(View view, MotionEvent event) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus instanceof AppCompatEditText) {
            hideKeyboard((TextView) currentFocus);
        }
        view.performClick();
        return true;
    }

    private void onDateChangeClick(View view) {
        showDatePicker();
    }

    private void onTimeChangeClick(View view) {
        showTimePicker();
    }

    private void onPhotoClick(View view) {
        editPhoto();
    }

    private void onMoodClick(View view) {
        openMoodPicker();
    }

    /**
     * Copies the recording's date parts, time, texts, remaining length and mood onto the views. It
     * runs on every recordingLive emission, so any unsaved text in the two fields is replaced.
     */
    private void bindRecording(TextView dayView, TextView monthYearView,
                               TextView weekdayView, TextView timeView,
                               ProgressBar audioLengthView, int totalSeconds,
                               ImageButton moodButton, TextView moodText, Recording recording) {
        assert recording != null;
        dayView.setText(TimeFormat.recordingDayOfMonth(recording));
        monthYearView.setText(TimeFormat.recordingMonthYear(recording));
        weekdayView.setText(TimeFormat.recordingWeekday(recording));
        timeView.setText(TimeFormat.formatTimeText(recording.endTime));
        titleView.setText(recording.uid);
        locationView.setText(recording.notes);
        // Progress is the total minus size/1000, rounded: with 60 total and a size of 12400,
        // round(12.4) is 12 and the bar shows 48.
        audioLengthView.setProgress(totalSeconds - (int) Math.round(recording.size / 1000.0));

        // getMoodIcon gives the drawable resource in first and the label text in second.
        Pair<Integer,String> drawableMood = recording.getMoodIcon(getContext());
        moodButton.setImageResource(drawableMood.first);
        moodText.setText(drawableMood.second);
    }

    /**
     * A null bitmap leaves the current image, such as the placeholder, in place.
     */
    private void showImage(@Nullable Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        // In MainActivity a new entry's date becomes now on every start, until the user picks a
        // date or time for it. The refresh shows the model's texts again, so typed text goes
        // into the model first.
        if (activity instanceof MainActivity && !datePicked) {
            saveTextFields();
            long now = System.currentTimeMillis();
            viewModel.setRecordingDate(now, activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 2 reloads the image path set by capturePhoto, 4 imports a picked Uri, 3
        // takes the "imageFile" extra from the photo editor, and 5 takes the "mood" extra.
        // Each refreshes the fields from the model, so typed text goes into the model first.
        saveTextFields();
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    reloadRecording();
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    handlePhotoResult(data);
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    handleImageFile(data);
                }
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    handleMoodResult(data);
                }
                break;
        }
    }

    private void reloadRecording() {
        viewModel.importImage(getActivity());
    }

    private void handlePhotoResult(final Intent data) {
        Uri sourceImageUri = data.getData();
        File imageFile = ImageUtils.importImage(getActivity(), sourceImageUri);
        // The model's image path changes only when the import left an existing file; otherwise the
        // result is dropped.
        if (imageFile.exists()) {
            viewModel.setImagePath(imageFile.getAbsolutePath());
            viewModel.importImage(getActivity());
        }
    }

    private void handleImageFile(final Intent data) {
        // The photo editor sends back the path to use, which the model then loads.
        viewModel.setImagePath(data.getStringExtra("imageFile"));
        viewModel.importImage(getActivity());
    }

    private void handleMoodResult(final Intent data) {
        String mood = data.getStringExtra("mood");
        viewModel.setMood(mood, getContext());
    }

    /**
     * fakeFocus is set to FOCUSED before the emitted tags are added as tokens one by one, and
     * refreshTokens runs once after the loop.
     */
    private void applyTags(List<Tag> fileLabels) {
        tagsView.fakeFocus = TokenCompleteTextView.FakeFocus.FOCUSED;
        for (Tag filelabel : fileLabels) {
            tagsView.addObject(filelabel);
        }
        tagsView.refreshTokens();
    }

    /**
     * Closes the soft keyboard for the field's window when the input method service is available,
     * and does nothing while detached.
     */
    private void hideKeyboard(TextView edittext) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
        // Make sure logical focus is also cleared
        edittext.clearFocus();
    }

    /**
     * Typed text is copied into the model first so the background save includes it.
     */
    private void saveAndExit() {
        saveTextFields();
        new SaveTask(this, viewModel).execute();
    }

    /**
     * Keeps the date, seconds and milliseconds of the current end time and replaces only the hour
     * and minute: an end time of 14:05:30 with 9 and 45 becomes 09:45:30 on the same day. Nothing
     * changes while detached or before a recording is loaded. Setting datePicked stops onStart
     * from resetting the date to now.
     */
    @Override
    public void onTimeSet(int hour, int minute) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Recording recording = viewModel.recordingLive.getValue();
        if (recording == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(recording.getEndTime());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        long timeMillis = cal.getTimeInMillis();
        // The refresh shows the model's texts again, so typed text goes into the model first.
        saveTextFields();
        datePicked = true;
        viewModel.setRecordingDate(timeMillis, context);
    }

    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {
        Calendar cal;
        Context context = getContext();
        if (context == null) {
            return;
        }
        Recording recording = viewModel.recordingLive.getValue();
        if (recording == null) {
            return;
        }
        cal = Calendar.getInstance();
        cal.setTimeInMillis(recording.getEndTime());
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        long timeMillis = cal.getTimeInMillis();
        // The refresh shows the model's texts again, so typed text goes into the model first.
        saveTextFields();
        datePicked = true;
        viewModel.setRecordingDate(timeMillis, context);
    }

    /**
     * Without an image, it offers gallery or camera in a bottom sheet and logs the selection. With
     * one, it opens GenericActivity with the Fragment, editItemId and imageFile extras; that
     * result returns as request 3 and is read by handleImageFile.
     */
    private void editPhoto() {
        if (!viewModel.hasImage()) {
            showPhotoSourceDialog();
            ContentSelectTracker.logContentSelect(getContext(), "EDIT", "photo_edit");
        } else {
            Intent photoEditIntent = new Intent(getActivity(), GenericActivity.class);
            Bundle photoEditArguments = new Bundle();
            photoEditArguments.putInt("Fragment", 0);
            photoEditArguments.putInt("editItemId", viewModel.getRecordingId());
            photoEditArguments.putString("imageFile", viewModel.getFilePath(getContext()));
            photoEditIntent.putExtras(photoEditArguments);
            startActivityForResult(photoEditIntent, 3);
        }
    }

    /**
     * Opens the mood screen, whose result arrives as request 5 and passes its mood extra to the
     * model. Does nothing while detached.
     */
    private void openMoodPicker() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ContentSelectTracker.logContentSelect(context, "EDIT", "mood");
        Intent moodIntent = new Intent(getActivity(), MoodActivity.class);
        startActivityForResult(moodIntent, 5);
    }

    /**
     * Each button starts its flow and then closes the sheet; the results arrive in
     * onActivityResult.
     */
    private void showPhotoSourceDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_photo, null);
        Button galleryButton = dialogView.findViewById(R.id.add_photo_gallery);
        Button photoButton = dialogView.findViewById(R.id.add_photo_photo);
        galleryButton.setOnClickListener(view -> pickFromGallery(dialog, view));
        photoButton.setOnClickListener(view -> capturePhoto(dialog, view));
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void pickFromGallery(BottomSheetDialog dialog, View view) {
        ImageUtils.pickImage(this);
        dialog.dismiss();
    }

    private void capturePhoto(BottomSheetDialog dialog, View view) {
        // The path returned by captureImage is stored in the model before the camera runs, since
        // the request-2 branch reads the image from the model's path and not from the result
        // intent.
        viewModel.setImagePath(ImageUtils.captureImage(this));
        dialog.dismiss();
    }

    /**
     * Seeds the sheet with the current end time's year, zero-based month and day; the choice
     * returns through onDateSet.
     */
    private void showDatePicker() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Recording recording = viewModel.recordingLive.getValue();
        if (recording == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(recording.getEndTime());
        new DatePickerSheet(activity,
                this,
                getString(R.string.editcard_change_date_title),
                getString(R.string.editcard_action_save),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    /**
     * Skipped until a recording is loaded.
     */
    private void showTimePicker() {
        Recording recording = viewModel.recordingLive.getValue();
        if (recording == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(recording.getEndTime());
        timePicker.show(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the host activity's menu inflater rather than the one passed in.
        FragmentActivity activity = getActivity();
        activity.getMenuInflater().inflate(R.menu.menu_save, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Unless the arguments carry a challenge day, the search, stars and settings items are
        // hidden. Each is null-checked, because findItem returns null for items this menu lacks.
        if (!ChallengeHelper.hasDay(getArguments())) {
            MenuItem timelineItem = menu.findItem(R.id.search);
            MenuItem starsItem = menu.findItem(R.id.stars);
            MenuItem menuitemSettings = menu.findItem(R.id.menuitem_settings);
            if (timelineItem != null) {
                timelineItem.setVisible(false);
            }
            if (starsItem != null) {
                starsItem.setVisible(false);
            }
            if (menuitemSettings != null) {
                menuitemSettings.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_done:
                saveAndExit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Typed text goes into the model before the model writes its state, which onCreate reads
        // back through restoreState.
        saveTextFields();
        viewModel.saveState(bundle);
        super.onSaveInstanceState(bundle);
    }

    /**
     * An empty title is skipped so it does not clear the value already in the model, while the
     * location is always written, empty or not.
     */
    private void saveTextFields() {
        if (!titleView.getText().toString().isEmpty()) {
            viewModel.setNotes(titleView.getText().toString());
        }
        viewModel.setLocation(locationView.getText().toString());
    }

    /**
     * Supplies tag suggestions, with each row showing the tag's name.
     */
    private static class TagArrayAdapter extends FilteredArrayAdapter<Tag> {

        public TagArrayAdapter(Context context, int viewId, Tag[] objects) {
            super(context, viewId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; only a null convertView is inflated.
            if (convertView == null) {
                LayoutInflater l = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = l.inflate(R.layout.tags_layout, parent, false);
            }
            Tag tag = getItem(position);
            if (tag != null) {
                TextView name = convertView.findViewById(R.id.label);
                name.setText(tag.name);
            }
            return convertView;
        }

        @Override
        protected boolean matches(Tag value, String prefix) {
            // Case-insensitive prefix match: a tag named Work matches the typed prefix wo but not
            // ork.
            return value.name.toLowerCase().startsWith(prefix.toLowerCase());
        }
    }

    /**
     * Saves the recording in the background, then finishes the edit on the main thread. Weak
     * references keep the pending task from holding the fragment and view model. doInBackground
     * returns early if either has been collected or the fragment is detached, and onPostExecute
     * skips the view model steps when the model is gone.
     */
    private static class SaveTask extends AsyncTask<Void, Void, Void> {

        /**
         * Used only to show the stars dialog in a ChallengeActivity.
         */
        private ChallengeHelper challengeHelper = new ChallengeHelper();
        final WeakReference<EntryEditorFragment> fragmentRef;
        final WeakReference<RecordingEditor> viewModelRef;

        private SaveTask(EntryEditorFragment fragment, RecordingEditor viewModel) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.viewModelRef = new WeakReference<>(viewModel);
        }

        @Override
        protected Void doInBackground(Void... params) {
            EntryEditorFragment fragment = fragmentRef.get();
            RecordingEditor viewModel = viewModelRef.get();
            if (fragment == null || viewModel == null) {
                return null;
            }
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return null;
            }

            // Runs on a background thread, so the save does not block the UI.
            viewModel.save(activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EntryEditorFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Post-save cleanup
            fragment.tagsView.clear();
            fragment.tagAdapter.clear();

            // From here the host activity decides what follows; nothing more happens once the
            // fragment is detached.
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }

            RecordingEditor recordingEditor = viewModelRef.get();
            if (recordingEditor != null) {
                // trackEdits runs for every host before the branch below.
                recordingEditor.trackEdits(activity);
            }

            boolean shouldFinish = false;
            // In MainActivity the screen stays open: edits are cleared, datePicked is reset so
            // onStart again sets the date to now, and onTabsReady(true) is called. In a
            // ChallengeActivity, day progress is recorded in write mode, and the activity finishes
            // once the stars dialog calls back.
            if (activity instanceof MainActivity) {
                if (recordingEditor != null) {
                    recordingEditor.clearEdits(activity);
                }
                fragment.datePicked = false;
                ((MainActivity) activity).onTabsReady(true);
            } else if (activity instanceof ChallengeActivity) {
                if (ChallengeHelper.isWriteMode(fragment.getArguments())) {
                    ChallengeHelper.recordDayProgress(fragment.getArguments(), activity);
                }
                Runnable callback = () -> finishActivity(activity);
                challengeHelper.showStarsDialog(fragment, callback);
            } else {
                // Any other host activity: finish with an OK result
                shouldFinish = true;
            }

            if (shouldFinish) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        }

        /**
         * Finishes with result code 9999 rather than RESULT_OK; only the challenge path uses it.
         */
        private static void finishActivity(Activity activity) {
            activity.setResult(9999, new Intent());
            activity.finish();
        }

    }
}
