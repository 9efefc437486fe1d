package androidx.viewpager2.adapter;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * getContainer() casts itemView to FrameLayout; any other type throws ClassCastException.
 */
public final class b extends RecyclerView.ViewHolder {
   FrameLayout getContainer() {
      return (FrameLayout)this.itemView;
   }

   protected b() {
      super(null);
   }
}
