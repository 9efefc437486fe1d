package app.pointo.adapters;

/**
 * Listens to new item insertion events
 */

public interface ItemInsertedListener {
    /**
     * Called when a new page list is exactly one longer.
     */
    void onItemInserted();
}
