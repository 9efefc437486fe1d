/*
 * Receives drag-move and swipe-dismiss events for items in a RecyclerView list.
 */
package app.pointo.fragments.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(RecyclerView.ViewHolder viewHolder);
}
