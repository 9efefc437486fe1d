package app.pointo.fragments.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j;

/**
 * Routes touch gestures to an ItemTouchAdapter. It also fades out items as they are swiped.
 */
public class ItemTouchCallback extends j.a {

    private final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean a() {
        return true;
    }


    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.w source, RecyclerView.w target) {
        // When j() differs, the move is refused and the adapter is not told.
        if (source.j() != target.j()) {
            return false;
        }

        // The result of onItemMove is not checked. This method reports true whenever j() matches.
        adapter.onItemMove(source.g(), target.g());
        return true;
    }

    @Override
    public void a(RecyclerView.w viewHolder, int direction) {
        // The adapter decides what dismissing this holder means.
        adapter.onItemDismiss(viewHolder);
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        return 0;
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView,
                          RecyclerView.w viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 1 is the swipe action state
        if (actionState == 1) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1 - Math.abs(dX) / (float) viewHolder.a.getWidth();
            viewHolder.a.setAlpha(alpha);
            viewHolder.a.setTranslationX(dX);
        } else {
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void b(RecyclerView.w viewHolder, int actionState) {
        // We only want the active item (0 is the idle state)
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.b(viewHolder, actionState);
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        super.d(recyclerView, viewHolder);

        // Undoes the fade applied during a swipe, so a recycled view is not left transparent.
        viewHolder.a.setAlpha(1.0f);

        // Tell the view holder it's time to restore the idle state
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
