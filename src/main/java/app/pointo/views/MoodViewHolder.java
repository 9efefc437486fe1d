/*
 * Looks up one mood sticker's icon and label views once, in the constructor. Each call to bind
 * fills them from a MoodItem and sets a tap handler that passes the item's key to the listener
 * given at construction.
 */
package app.pointo.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.db.MoodItem;
import app.pointo.views.stickers.MoodSelectionListener;

/**
 * One sticker of the mood grid: icon and label; a tap reports the mood's key.
 */
public class MoodViewHolder extends RecyclerView.ViewHolder {

    private final ImageView iconView;
    private final TextView labelView;
    private final MoodSelectionListener listener;

    public MoodViewHolder(View itemView, MoodSelectionListener listener) {
        super(itemView);
        this.listener = listener;
        iconView = itemView.findViewById(R.id.mood_icon);
        labelView = itemView.findViewById(R.id.mood_label);
    }

    public void bind(MoodItem item) {
        iconView.setImageResource(item.getIconRes());
        labelView.setText(item.getLabel());
        // The click listener is replaced on every bind, so a recycled holder reports the key of
        // the item it shows now, not one it showed before.
        itemView.setOnClickListener(view -> listener.onMoodSelected(item.getKey()));
    }
}
