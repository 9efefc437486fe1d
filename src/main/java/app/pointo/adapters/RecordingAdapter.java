/*
 * Shows paged recordings as cards and sends each button press to a listener set from outside.
 * DiffUtil compares rows by storageType and by five content fields to animate list changes.
 * Binding fills text, thumbnail or photo button, favorite state and mood icon, and stores the item
 * on the holder. Favorite clicks and swipe dismissal read that stored item to write to the
 * database. Each listener must be set before its event can happen, and onCurrentListChanged
 * reports a single-row growth measured against previousCount.
 */
package app.pointo.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.paging.PagedList;
import androidx.fragment.app.FragmentActivity;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingTasks;
import app.pointo.fragments.helper.ItemTouchAdapter;
import app.pointo.utils.PointoUtils;
import app.pointo.utils.TimeFormat;
import app.pointo.views.CustomCheckableImageButton;
import app.pointo.views.RecordingViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Adapter for displaying recordings
 */

public class RecordingAdapter extends PagedListAdapter<Recording, RecordingViewHolder>
        implements ItemTouchAdapter {

    /**
     * storageType decides whether two rows are the same item; uid, image, rotation, mood and
     * endTime decide whether that item must be rebound.
     */
    private static final DiffUtil.ItemCallback<Recording> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<Recording>() {
                @Override
                public boolean areItemsTheSame(Recording oldItem, Recording newItem) {
                    // Two recordings with equal storageType are treated as one row, so other field
                    // changes show as an update of that row.
                    return oldItem.storageType.equals(newItem.storageType);
                }

                @Override
                public boolean areContentsTheSame(Recording oldItem, Recording newItem) {
                    // Any one differing field among these five makes DiffUtil rebind the row.
                    return oldItem.uid.compareTo(newItem.uid) == 0 &&
                            oldItem.matchesImage(newItem) &&
                            oldItem.rotation == newItem.rotation &&
                            oldItem.mood.compareTo(newItem.mood) == 0 &&
                            oldItem.endTime == newItem.endTime;
                }
            };

    private AppDatabase database;
    private FragmentActivity activity;

    /**
     * Starts as PointoUtils.isOctober(); only disable() changes it, and only to false.
     */
    private boolean enabled;
    private ViewGroup parent;
    /**
     * Baseline for onCurrentListChanged; changed only by setPreviousCount, so it stays at 0 until
     * that is called.
     */
    private int previousCount;

    private RecordingClickListener onItemClickListener;
    private RecordingClickListener onEditClickListener;
    private RecordingClickListener onPhotoClickListener;
    private RecordingClickListener onDeleteClickListener;
    private RecordingClickListener onShareClickListener;
    private ItemInsertedListener insertListener;
    private RecycleListener recycleListener;

    /**
     * Ctor
     */

    public RecordingAdapter(FragmentActivity activity, Context context, ViewGroup parent) {
        super(DIFF_CALLBACK);
        this.parent = parent;
        this.database = AppDatabase.getInstance(context);
        this.activity = activity;
        this.enabled = PointoUtils.isOctober();
    }

    @Override
    public RecordingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_recording, parent, false);
        return new RecordingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordingViewHolder holder, int position) {
        // A paged list may hold null placeholders for rows not loaded yet; such a holder is left
        // as it was.
        Recording item = getItem(position);
        if (item != null) {
            holder.getUidView().setText(item.uid);
            holder.getDateView().setText(
                    TimeFormat.recordingFullDate(item));

            File imgFile = item.thumbnailFile(activity);
            // With a thumbnail file the image is shown and the photo button hidden; without one
            // the two swap.
            if (imgFile.exists()) {

                // Keeps the decoded resource on disk and allows memory caching, so scrolling back
                // reuses the image.
                Glide.with(activity)
                        .load(imgFile)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false))
                        .into(holder.thumbnailView);

                holder.getPhotoButton().setVisibility(View.GONE);
                holder.thumbnailView.setVisibility(View.VISIBLE);
            } else {
                holder.thumbnailView.setVisibility(View.GONE);
                // Without a thumbnail the photo button takes its place, so a photo can be added.
                holder.getPhotoButton().setVisibility(View.VISIBLE);
            }

            // Listeners are set on every bind, so a recycled holder always acts on the item bound
            // last.
            holder.getCardView().setOnClickListener(view -> handleItemClick(item, view));
            holder.getCardView().setLongClickable(true);

            holder.getEditButton().setOnClickListener(view -> handleEditClick(item, view));
            holder.getPhotoButton().setOnClickListener(view -> handlePhotoClick(item, view));
            holder.getDeleteButton().setOnClickListener(view -> handleDeleteClick(item, view));
            holder.getShareButton().setOnClickListener(view -> handleShareClick(item, view));

            // A rotation above zero shows the favorite as checked, matching the 1 or 0 that
            // onFavoriteClick writes.
            holder.getFavoriteButton().setChecked(item.rotation > 0);
            holder.getFavoriteButton().setOnClickListener(view -> onFavoriteClick(holder, view));

            Pair<Integer, String> iconDetail = item.getMoodIcon(activity);

            holder.getMoodImageView().setImageResource(iconDetail.first);
            holder.getMoodTextView().setText(iconDetail.second);

            // onFavoriteClick and onItemDismiss read this field, so it must point at the current
            // row's item.
            holder.recording = item;
        }
    }

    private void handleItemClick(Recording item, View view) {
        // Each click handler calls its listener directly, so that listener must be set before the
        // card is clickable.
        onItemClickListener.onItemClick(item);
    }

    private void handleEditClick(Recording item, View view) {
        onEditClickListener.onItemClick(item);
        ContentSelectTracker.logContentSelect(activity, "EDIT", "edit_recycler");
    }

    private void handlePhotoClick(Recording item, View view) {
        onPhotoClickListener.onItemClick(item);
        ContentSelectTracker.logContentSelect(activity, "EDIT", "photo_recycler");
    }

    private void handleDeleteClick(Recording item, View view) {
        onDeleteClickListener.onItemClick(item);
    }

    private void handleShareClick(Recording item, View view) {
        shareRecording(item);
    }

    /**
     * The button's checked state is flipped first, then read back, so the value written is the new
     * state.
     */
    private void onFavoriteClick(RecordingViewHolder holder, View view) {
        CustomCheckableImageButton button = (CustomCheckableImageButton) view;
        button.setChecked(!button.isChecked());

        ContentSelectTracker.logContentSelect(activity, "EDIT", "fav");

        boolean checked = button.isChecked();
        // Writes 1 for favorite and 0 otherwise, keyed by the recording's storageType.
        RecordingTasks.markFavorite(database, holder.recording.storageType, checked ? 1 : 0);
    }

    @Override
    public void onCurrentListChanged(PagedList<Recording> currentList) {
        if (currentList != null) {
            // Only growth of exactly one counts: previousCount 4 and a new size of 5 calls
            // onItemInserted, while 6 or 4 does not.
            if (currentList.size() - previousCount == 1) {
                insertListener.onItemInserted();
            }
        }
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        // Dismissed holders are always RecordingViewHolder here, since onCreateViewHolder creates
        // only those.
        RecordingViewHolder recordingHolder = (RecordingViewHolder) viewHolder;

        // Deletes the recording from the database before telling recycleListener, which must be
        // set before a swipe.
        RecordingTasks.removeRecording(database, recordingHolder.recording);
        recycleListener.onRecycled(recordingHolder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Intentionally blank
        return false;
    }

    /**
     * Sets recycler callback listener
     *
     * @param recycleListener listener
     */

    public void setRecycleListener(RecycleListener recycleListener) {
        this.recycleListener = recycleListener;
    }

    /**
     * Sets item click listener
     *
     * @param onItemClickListener listener
     */

    public void setItemClickListener(RecordingClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Sets edit click listener
     *
     * @param onEditClickListener listener
     */

    public void setEditListener(RecordingClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    /**
     * Sets photo click listener
     *
     * @param onPhotoClickListener listener
     */

    public void setPhotoListener(RecordingClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    /**
     * Sets delete click listener
     *
     * @param onDeleteClickListener listener
     */

    public void setDeleteListener(RecordingClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Sets share click listener
     *
     * @param onShareClickListener listener
     */

    public void setShareListener(RecordingClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    /**
     * Sets insert listener
     *
     * @param insertListener listener
     */

    public void setInsertListener(ItemInsertedListener insertListener) {
        this.insertListener = insertListener;
    }

    /**
     * Sets previous item count
     *
     * @param count count
     */

    public void setPreviousCount(int count) {
        previousCount = count;
    }

    /**
     * Shares a recording
     *
     * @param item recording item
     */

    private void shareRecording(Recording item) {
        // The listener is called before the share is logged.
        onShareClickListener.onItemClick(item);
        ContentSelectTracker.logContentSelect(activity, "SHARE", "share_recycler");
    }

    /**
     * Clears the enabled flag
     */

    public void disable() {
        // One-way: nothing in this class sets enabled back to true.
        enabled = false;
    }

    /**
     * @return whether the adapter is enabled
     */

    public boolean isEnabled() {
        return enabled;
    }
}
