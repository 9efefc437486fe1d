package androidx.viewpager2.adapter;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * a() casts this.a to FrameLayout; any other type throws ClassCastException.
 */
public final class b extends RecyclerView.w {
   FrameLayout a() {
      return (FrameLayout)this.a;
   }

   protected b() {
      super(null);
   }
}
