/*
 * Shows the mood items for one MoodType in a RecyclerView, handing each holder the shared
 * selection listener. The list is loaded from MoodItem.getMoods in the constructor and loaded
 * again by reloadMoods for another type.
 */
package app.pointo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.db.MoodItem;
import app.pointo.views.MoodViewHolder;
import app.pointo.views.stickers.MoodSelectionListener;

import java.util.List;

/**
 * Adapter for emot recycler view
 */

public class MoodAdapter extends RecyclerView.Adapter<MoodViewHolder> {
    /**
     * Not final because reloadMoods swaps in a new list.
     */
    private List<MoodItem> moods;
    private final ViewGroup parent;
    private final MoodSelectionListener listener;

    /**
     * Ctor
     */

    public MoodAdapter(Context context, MoodItem.MoodType moodType, ViewGroup parent, MoodSelectionListener listener) {
        this.moods = MoodItem.getMoods(context, moodType);
        this.parent = parent;
        this.listener = listener;
    }

    @Override
    public MoodViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent given to the constructor only supplies layout params; attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_mood, parent, false);
        // Every holder gets the same listener, so selection events from all rows reach one place.
        return new MoodViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(MoodViewHolder holder, int position) {
        // The holder fills its views from the item at this position.
        holder.bind(moods.get(position));
    }

    @Override
    public int getItemCount() {
        return moods.size();
    }

    /**
     * Replaces the list wholesale rather than editing it, then calls notifyDataSetChanged().
     */
    public void reloadMoods(Context context, MoodItem.MoodType moodType) {
        this.moods = MoodItem.getMoods(context, moodType);
        notifyDataSetChanged();
    }
}
