package androidx.viewpager2.adapter;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * a() casts itemView to FrameLayout; any other type throws ClassCastException.
 */
public final class b extends RecyclerView.ViewHolder {
   FrameLayout a() {
      return (FrameLayout)this.itemView;
   }

   protected b() {
      super(null);
   }
}
