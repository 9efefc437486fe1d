/*
 * Shows the user's recordings as a paged, searchable list and handles the actions on each row. The
 * view model's paged results feed the adapter and thumbnail generation. A separate count stream
 * swaps in an empty-state view with shortcut cards when there are no recordings. Row callbacks
 * play or open a recording, attach a photo from the gallery or camera, share it, or delete it,
 * either after a confirmation sheet or by swiping with a timed undo. Photo results arrive in
 * onActivityResult and use imageFile and imageFileItemId, which survive recreation, to write the
 * new image path to the database in the background.
 */
package app.pointo.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.activities.GenericScrollableActivity;
import app.pointo.activities.MainActivity;
import app.pointo.adapters.RecordingAdapter;
import app.pointo.adapters.RecordingClickListener;
import app.pointo.adapters.RecycleListener;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingItem;
import app.pointo.db.RecordingTasks;
import app.pointo.decoration.ItemSpacingDecoration;
import app.pointo.fragments.dialogs.PlaybackDialog;
import app.pointo.fragments.helper.ItemTouchCallback;
import app.pointo.recording.RecordingSearchViewModel;
import app.pointo.utils.ImageUtils;
import app.pointo.utils.PointoUtils;
import app.pointo.utils.ShareController;
import app.pointo.views.RecordingViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.Calendar;

public class RecordingsFragment extends Fragment {

    private AppDatabase database;
    private RecordingAdapter adapter;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Current layout kind, saved in onSaveInstanceState and restored in onCreateView.
     */
    private LayoutManagerType layoutManagerType;
    private RecordingSearchViewModel viewModel;
    private Context appContext;
    private LiveData<Integer> recordingCount;
    private ShareController storageHelper;

    /**
     * Row id (a recording's storageType) of the recording receiving a new photo.
     * PhotoClickListener sets it before the photo sheet opens.
     */
    private int imageFileItemId;
    /**
     * Path of the image being attached. takePhoto or handleImageResult sets it, and
     * saveSelectedImage reads it.
     */
    private String imageFile;
    /**
     * Activity captured in onCreate, used for dialogs, Glide requests and the snackbar anchor.
     */
    private FragmentActivity hostActivity;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.INTERNET}, 0);
        // The view model outlives view recreation; init receives the context before any query is
        // set on it.
        viewModel = new ViewModelProvider(this).get(RecordingSearchViewModel.class);
        viewModel.init(getContext());
        appContext = getContext();
        hostActivity = getActivity();
        database = AppDatabase.getInstance(appContext);
        // Count stream that onCreateView observes to toggle the empty-state view.
        recordingCount = database.getRecordingDao().observeCount();
        storageHelper = new ShareController(this.hostActivity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recordings, container, false);
        rootView.setTag("RecordingsFragment");
        recyclerView = rootView.findViewById(R.id.recordingsRecyclerView);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // Restoring imageFile and the target row id lets a camera or gallery result that arrives
        // after recreation still reach the right recording.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            layoutManagerType = (LayoutManagerType)
                    savedInstanceState.getSerializable("layoutManager");
            imageFile = savedInstanceState.getString("imageFile");
            imageFileItemId = savedInstanceState.getInt("imageFileItemID");
        }
        setLayoutManagerType(layoutManagerType);

        // The adapter is built once per fragment instance and kept when only the view is
        // recreated, so its listeners are wired only here.
        if (adapter == null) {
            adapter = new RecordingAdapter(getActivity(), getContext(), container);

            final RecordingsFragment fragment = this;

            adapter.setItemClickListener(recording -> {
                fragment.onRecordingSelected(recording);
            });

            adapter.setEditListener(recording -> {
                fragment.openRecording(recording);
            });

            adapter.setPhotoListener(new PhotoClickListener());
            adapter.setRecycleListener(new SwipeDeleteCallback());
            adapter.setDeleteListener(new DeleteRecordingListener());
            adapter.setShareListener(storageHelper);

            adapter.setInsertListener(() -> {
                fragment.scrollToTop();
            });
        }

        observeRecordings();
        // Each time the view is created, the search resets to an empty query; filterRecordings
        // ignores only null queries.
        filterRecordings("");
        recyclerView.setAdapter(adapter);
        // Touch gestures on rows go through ItemTouchCallback, which receives the adapter.
        ItemTouchCallback touchCallback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The empty-state layout is inflated but not attached; updateEmptyState adds it to the
        // root only when the count is 0.
        View emptyView = inflater.inflate(R.layout.fragment_empty_recordings, container, false);

        emptyView.findViewById(R.id.start_card_challenge_title).setOnClickListener((v) -> {
            onChallengeCardClick(v);
        });
        emptyView.findViewById(R.id.start_card_record_title).setOnClickListener((v) -> {
            onRecordCardClick(v);
        });
        emptyView.findViewById(R.id.start_card_write_title).setOnClickListener((v) -> {
            onWriteCardClick(v);
        });
        recordingCount.observe(getViewLifecycleOwner(), (x) -> updateEmptyState(rootView, emptyView, x));

        recyclerView.setNestedScrollingEnabled(false);

        return rootView;
    }

    private void openRecording(Recording recording) {
        GenericScrollableActivity.start(hostActivity, recording.storageType);
    }

    private void scrollToTop() {
        this.recyclerView.scrollToPosition(0);
    }

    private void onChallengeCardClick(View v) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.showChallengesTab();
        }
    }

    private void onRecordCardClick(View v) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.showRecordTab();
        }
    }

    private void onWriteCardClick(View v) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.showWriteTab();
        }
    }

    /**
     * Adds the empty view to the root FrameLayout when the count is 0 and removes it otherwise; a
     * null count changes nothing. The catch absorbs the exception addView throws when the view
     * already has a parent, as when 0 is emitted twice in a row.
     */
    private static void updateEmptyState(View rootView, View view, Integer count) {
        try {
            if (count != null) {
                if (count == 0) {
                    ((FrameLayout) rootView).addView(view);
                }
                else {
                    ((FrameLayout) rootView).removeView(view);
                }
            }
        } catch (Exception ex) { }
    }

    // region Recording operations

    private void observeRecordings() {
        // Screen size is read once and reused for the thumbnails of every later list.
        final Point size = ImageUtils.getScreenSize(this.hostActivity);

        try {
            viewModel.results.observe(getViewLifecycleOwner(), (x) -> updateRecordings(size, x));
        }
        catch(Exception ex) {
        }
    }

    /**
     * Stores the old item count before submitList replaces the list, then generates thumbnails for
     * the new list at screen size.
     */
    private void updateRecordings(final Point screenSize, PagedList pagedList) {
        adapter.setPreviousCount(adapter.getItemCount());
        adapter.submitList(pagedList);
        ImageUtils.generateThumbnails(pagedList, screenSize, hostActivity);
    }

    // endregion

    // region Layouts

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setLayoutManagerType(LayoutManagerType layoutManagerType) {
        // GridLayoutManager extends LinearLayoutManager, so this cast works for either kind and
        // keeps the first fully visible item across a switch.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Two columns in grid mode.
                layoutManager = new GridLayoutManager(getActivity(), 2);
                this.layoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                layoutManager = new LinearLayoutManager(getActivity());
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                layoutManager = new LinearLayoutManager(getActivity());
                this.layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(scrollPosition);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacing = getResources().getDimensionPixelSize(R.dimen.card_spacing);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(spacing));
    }

    // endregion

    // region Callbacks

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the layout kind, the pending photo path and its row id under the keys that
        // onCreateView reads back.
        savedInstanceState.putSerializable("layoutManager", layoutManagerType);
        savedInstanceState.putString("imageFile",imageFile);
        savedInstanceState.putInt("imageFileItemID",imageFileItemId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Recordings without a storage type are ignored. Those without audio open the details screen,
     * and those with audio open PlaybackDialog; any exception while building or showing the dialog
     * is swallowed, so nothing appears.
     */
    private void onRecordingSelected(Recording recording) {
        if(!recording.hasStorageType()) {
            return;
        }
        if (! recording.hasAudio()) {
            // Open details view
            GenericScrollableActivity.start(getActivity(), recording.storageType);
            return;
        }

        FutureTarget<Bitmap> thumbnailRequest = null;

        try {
            File coverFile = recording.imageFile(getContext());
            // Only an existing cover file is loaded. The Glide request starts now, sized to the
            // screen with resource disk caching, and reaches the dialog as a FutureTarget, or as
            // null when there is no cover.
            if (recording.hasImage() && coverFile.exists()) {
                // Load the cover image
                final Point size = ImageUtils.getScreenSize(this.hostActivity);

                thumbnailRequest = Glide.with(this.hostActivity)
                        .asBitmap()
                        .load(recording.imageFile(this.hostActivity))
                        .apply(new RequestOptions().override(size.x,size.y).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .submit();
            }

            PlaybackDialog dialog = PlaybackDialog.newInstance(recording, getContext(), thumbnailRequest);
            dialog.show(hostActivity.getSupportFragmentManager().beginTransaction(), "FullScreenDialog");
        }
        catch(Exception ex) {
        }
    }

    // endregion

    // region Photo operations

    private void showAddPhotoSheet() {
        // Bottom sheet offering gallery or camera for the recording whose id PhotoClickListener
        // stored in imageFileItemId.
        Activity activity = getActivity();

        if(activity == null) {
            return;
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_add_photo, null);

        Button action_import_gallery = view.findViewById(R.id.add_photo_gallery);
        Button action_import_photo = view.findViewById(R.id.add_photo_photo);

        final RecordingsFragment fragment = this;

        action_import_gallery.setOnClickListener((v) -> {
            fragment.pickFromGallery(dialog, v);
        });

        action_import_photo.setOnClickListener((v) -> {
            fragment.takePhoto(dialog, v);
        });

        dialog.setContentView(view);
        dialog.show();
    }

    private void pickFromGallery(BottomSheetDialog dialog, View v) {
        // The picked image comes back through onActivityResult; the sheet closes right away.
        ImageUtils.pickImage(this);
        dialog.dismiss();
    }

    private void takePhoto(BottomSheetDialog dialog, View v) {
        // captureImage returns a path, which is kept in imageFile so saveSelectedImage can read it
        // when the result arrives.
        imageFile = ImageUtils.captureImage(this);
        dialog.dismiss();
    }

    // endregion

    // region Lifecycle

    @Override
    public void onResume() {
        // While the adapter is enabled, it is disabled and every row is rebound once the current
        // month field equals 10 and the day of month is 2 or later.
        if (adapter.isEnabled()) {
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.MONTH) == 10 && calendar.get(Calendar.DAY_OF_MONTH) >= 2) {
                adapter.disable();
                adapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // endregion

    // region Save & import photo

    private static class ImageUpdateTask extends AsyncTask {

        /**
         * Runs off the main thread. Parameters are positional and must come in this order:
         * database, recording id, image path.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return updateImage(objects);
        }

        protected Void updateImage(Object... params) {
            AppDatabase database = (AppDatabase) params[0];
            int recordingId = (int) params[1];
            String location = (String) params[2];
            // The current time in milliseconds is passed along with the new path.
            database.getRecordingDao().updateImagePath(recordingId, location, System.currentTimeMillis());
            return null;
        }
    }

    /**
     * Handles the request code 2 result. When the file at imageFile exists, its path is written to
     * the row in the background and the bitmap is saved. A missing file does nothing, and a null
     * path throws inside the try, where it is only printed.
     */
    private void saveSelectedImage() {
        try {
            File locationFile = new File(imageFile);
            if (locationFile.exists()) {
                new ImageUpdateTask().execute(database, imageFileItemId, imageFile);
                ImageUtils.saveBitmapFile(imageFile, getActivity());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the picked content URI into a local file through ImageUtils.importImage, then records
     * and saves it the same way saveSelectedImage does.
     */
    private void handleImageResult(Intent data) {
        Uri contentUri = data.getData();
        File file = ImageUtils.importImage(getActivity(), contentUri);
        imageFile = file.getAbsolutePath();
        if (file.exists()) {
            new ImageUpdateTask().execute(database, imageFileItemId, imageFile);
            ImageUtils.saveBitmapFile(imageFile, getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results reach the photo handlers: code 4 carries a picked image's URI,
        // and code 2 relies on the path already held in imageFile.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case 4:
                    handleImageResult(data);
                    break;
                case 2:
                    saveSelectedImage();
                    break;
            }


        // Code 9002 refreshes files whatever the result code was.
        if(requestCode == 9002) {
            refreshFiles();
        }
    }

    // endregion

    // region Save & Sync

    private void saveRecording(AppDatabase database, final Recording recording) {
        // Re-inserts a recording on a new thread, setting synced and playCount to 1 first.
        new Thread() {
            @Override
            public void run() {
                recording.synced = 1;
                recording.playCount = 1;

                // The transaction commits the recording and its search row together or
                // not at all.
                database.runInTransaction(() -> {
                    insertRecording(database, recording);
                });
            }
        }.start();
    }

    private static void insertRecording(AppDatabase database, Recording recording) {
        // insert returns the new row id, and only a positive id counts as inserted. That id
        // becomes storageType, which the rest of this class treats as the recording's id, before
        // the search row is built from the recording.
        long recordingId = database.getRecordingDao().insert(recording);
        if(recordingId > 0) {
            recording.storageType = (int) recordingId;
            RecordingItem searchItem = new RecordingItem(recording, "");
            database.getSearchDao().addItem(searchItem);
        }
    }

    // endregion

    // region SwipeDeleteCallback

    private class SwipeDeleteCallback implements RecycleListener {

        /**
         * After a swipe removes a row, a five-second snackbar offers undo. Files are deleted and
         * the delete is logged only when the snackbar times out. Undo re-inserts the recording,
         * and any other dismiss event, including the undo action itself, leaves the files in
         * place.
         */
        @Override
        public void onRecycled(RecyclerView.ViewHolder viewHolder) {

            final Recording recording = ((RecordingViewHolder) viewHolder).recording;

            Snackbar snackbar = Snackbar.make(hostActivity.findViewById(R.id.container), R.string.notif_recording_deleted, 5000)
                    .setAction(R.string.notif_recording_deleted_action, (v) -> {
                        undoDelete(recording, v);
                    })
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                                Recording.deleteFiles(getContext(), recording, database.getRecordingDao(), true);
                                ContentSelectTracker.logContentSelect(appContext, "DELETE", "delete");
                            }
                        }
                    });

            PointoUtils.styleSnackbar(appContext, snackbar, 2).show();
        }

        /**
         * Saves the recording back through saveRecording and rebinds every row.
         */
        private void undoDelete(Recording recording, View view) {
            saveRecording(database, recording);
            adapter.notifyDataSetChanged();
        }
    }

    // endregion

    // region PhotoClickListener

    private class PhotoClickListener implements RecordingClickListener {

        /**
         * Remembers which recording the photo belongs to before the sheet opens; the photo result
         * handlers later read it.
         */
        @Override
        public void onItemClick(Recording recording) {
            imageFileItemId = recording.storageType;
            showAddPhotoSheet();
        }
    }

    // endregion

    // region DeleteRecordingListener

    private class DeleteRecordingListener implements RecordingClickListener {
        /**
         * Asks for confirmation in a bottom sheet before deleting; cancel only closes the sheet.
         */
        @Override
        public void onItemClick(Recording recording) {
            BottomSheetDialog dialog = new BottomSheetDialog(appContext);
            LayoutInflater layoutInflater = hostActivity.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.dialog_delete, null);

            Button action_dialog_delete_action_cancel = view.findViewById(R.id.dialog_delete_action_cancel);
            Button action_dialog_delete_action_confirm = view.findViewById(R.id.dialog_delete_action_confirm);

            final DeleteRecordingListener listener = this;

            action_dialog_delete_action_confirm.setOnClickListener((v) -> {
                listener.confirmDelete(recording, dialog, v);
            });

            action_dialog_delete_action_cancel.setOnClickListener((v) -> {
                dismissDialog(dialog, v);
            });

            dialog.setContentView(view);
            dialog.show();
        }

        /**
         * removeRecording receives a callback that deletes the recording's files. The delete is
         * logged and the sheet closes right after the call returns.
         */
        private void confirmDelete(Recording recording, BottomSheetDialog dialog, View v) {
            Context context = getContext();
            RecordingTasks.removeRecording(database, recording,
                    () -> Recording.deleteFiles(context, recording, database.getRecordingDao(), false));
            ContentSelectTracker.logContentSelect(appContext, "DELETE", "delete");
            dialog.dismiss();
        }


        private static void dismissDialog(BottomSheetDialog dialog, View v) {
            dialog.dismiss();
        }
    }

    // endregion

    // region FilterRecordingsCallback

    public void filterRecordings(String query) {
        // Ignored before onCreate has created the view model and for null queries; an empty string
        // is passed on as a query.
        if(viewModel == null || query == null) {
            return;
        }
        this.viewModel.setQuery(query);
    }

    // endregion

    // region Cloud integration

    private void refreshFiles() {
        // Runs for request code 9002 and asks ShareController to retry after sign-in.
        storageHelper.retryAfterSignIn();
    }

    // endregion
}
