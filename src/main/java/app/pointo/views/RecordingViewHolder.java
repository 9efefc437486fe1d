/*
 * Looks up the views of one timeline card once, in the constructor, and hands them out through
 * getters. The code that binds an entry uses those getters to fill the views and wire the card's
 * actions. The holder itself sets no text and no listeners.
 */
package app.pointo.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.db.Recording;

/**
 * One card_recording card of the timeline.
 */
public class RecordingViewHolder extends RecyclerView.ViewHolder {

    /** The entry shown, set last when bound. */
    public Recording recording;
    /**
     * Public and non-final, unlike the other views, which are reached only through getters.
     */
    public ImageView thumbnailView;

    private final TextView uidView;
    private final TextView dateView;
    private final View photoButton;
    private final View cardView;
    private final View editButton;
    private final View deleteButton;
    private final View shareButton;
    private final CustomCheckableImageButton favoriteButton;
    private final ImageView moodImageView;
    private final TextView moodTextView;

    /**
     * Each lookup needs card_recording to contain that id. findViewById gives null for an id the
     * layout lacks, and the matching getter then returns null.
     */
    public RecordingViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        thumbnailView = itemView.findViewById(R.id.card_thumbnail);
        uidView = itemView.findViewById(R.id.card_title);
        dateView = itemView.findViewById(R.id.card_date);
        moodImageView = itemView.findViewById(R.id.card_mood_image);
        moodTextView = itemView.findViewById(R.id.card_mood_label);
        photoButton = itemView.findViewById(R.id.card_action_photo);
        editButton = itemView.findViewById(R.id.card_action_edit);
        deleteButton = itemView.findViewById(R.id.card_action_delete);
        shareButton = itemView.findViewById(R.id.card_action_share);
        favoriteButton = itemView.findViewById(R.id.card_action_fav);
    }

    /**
     * Returns the view found under card_title; no view is looked up under a uid id.
     */
    public TextView getUidView() {
        return uidView;
    }

    public TextView getDateView() {
        return dateView;
    }

    public View getPhotoButton() {
        return photoButton;
    }

    public View getCardView() {
        return cardView;
    }

    public View getEditButton() {
        return editButton;
    }

    public View getDeleteButton() {
        return deleteButton;
    }

    public View getShareButton() {
        return shareButton;
    }

    public CustomCheckableImageButton getFavoriteButton() {
        return favoriteButton;
    }

    public ImageView getMoodImageView() {
        return moodImageView;
    }

    public TextView getMoodTextView() {
        return moodTextView;
    }
}
