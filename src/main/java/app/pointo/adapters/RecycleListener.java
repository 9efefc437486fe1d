package app.pointo.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listens to view recycled events
 */

public interface RecycleListener {
    /**
     * Called after a dismissed recording is removed from the database.
     */
    void onRecycled(RecyclerView.ViewHolder holder);
}
