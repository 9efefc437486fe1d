package androidx.viewpager2.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.b.d;
import androidx.core.g.x;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.k;
import androidx.fragment.app.q;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.j;
import androidx.lifecycle.l;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Adapter that keeps one Fragment per item id in c and shows each Fragment's view inside its
 * holder's FrameLayout; item ids equal positions.
 */
public abstract class a extends RecyclerView.a<b> implements c {
   d<Fragment> c;
   private a_2 d;
   Lifecycle a;
   k b;

   /**
    * Moves the fragment stored for the holder's id into the holder's container; a missing
    * fragment, or one with a view but not added, throws.
    */
   void a(b holder) {
      Fragment fragment = this.c.a(holder.i());
      if (fragment != null) {
         FrameLayout container = holder.a();
         View view = fragment.getView();
         if (!fragment.isAdded() && view != null) {
            throw new IllegalStateException("Design assumption violated.");
         }

         if (fragment.isAdded() && view == null) {
            // The view doesn't exist yet, so attaching waits for the view-created callback.
            this.a(fragment, container);
         } else if (fragment.isAdded() && view.getParent() != null) {
            // An added view already in this container is left alone; one in another parent is
            // moved.
            if (view.getParent() != container) {
               this.a(view, container);
            }
         } else if (fragment.isAdded()) {
            this.a(view, container);
         } else if (!this.b()) {
            // The callback is registered before the commit so the view-created event for this
            // fragment is not missed.
            this.a(fragment, container);
            // The tag is "f" plus the item id, e.g. id 3 gives "f3"; the fragment is capped at
            // STARTED until a_2 picks the resumed one.
            this.b.a().a(fragment, "f" + holder.i()).a(fragment, Lifecycle.State.STARTED).d();
            this.d.a(false);
         } else {
            // When b() is true no transaction is started; this waits for a lifecycle event and
            // retries, unless b.g() is true.
            if (this.b.g()) {
               return;
            }

            // Retry once the state is no longer saved
            this.a.a(new j() {
               @Override
               public void a(l source, Lifecycle.Event event) {
                  if (a.this.b()) {
                     return;
                  }

                  // The observer removes itself before retrying, so each wait retries at most
                  // once.
                  source.getLifecycle().b(this);
                  if (x.E(holder.a())) {
                     a.this.a(holder);
                  }

               }
            });
         }

      } else {
         throw new IllegalStateException("Design assumption violated.");
      }
   }

   /**
    * One-shot callback that fires only for this fragment instance and unregisters itself before
    * attaching the view.
    */
   private void a(final Fragment fragment, final FrameLayout container) {
      this.b.a(new k.a() {
         @Override
         public void a(k fm, Fragment f, View v, Bundle savedInstanceState) {
            if (f == fragment) {
               fm.a(this);
               a.this.a(v, container);
            }

         }
      }, false);
   }

   /**
    * A container holds at most one child; more than one throws, and an existing other child is
    * replaced.
    */
   void a(View view, FrameLayout container) {
      if (container.getChildCount() > 1) {
         throw new IllegalStateException("Design assumption violated.");
      } else if (view.getParent() == container) {
         return;
      } else {
         if (container.getChildCount() > 0) {
            container.removeAllViews();
         }

         // A View can have only one parent, so it is detached first or addView would throw.
         if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
         }

         container.addView(view);
      }
   }

   /**
    * While this returns true, no transaction is started in this class.
    */
   boolean b() {
      return this.b.h();
   }

   @Override
   public long b(int position) {
      return position;
   }

   class a_2 {
      a a;
      private ViewPager2 b;
      private long c;

      /**
       * Resumes the fragment at the current item and caps every other added fragment at STARTED;
       * skipped unless scroll state is 0 and the item is in range.
       */
      void a(boolean dataSetChanged) {
         if (this.a.b()) {
            return;
         }

         if (this.b.getScrollState() != 0) {
            return;
         }

         if (!this.a.c.c() && this.a.a() != 0) {
            int currentItem = this.b.getCurrentItem();
            if (currentItem >= this.a.a()) {
               return;
            }

            long itemId = this.a.b(currentItem);
            // An unchanged id is skipped unless the data set changed.
            if (itemId == this.c && !dataSetChanged) {
               return;
            }

            Fragment currentFragment = this.a.c.a(itemId);
            if (currentFragment == null) {
               return;
            }

            if (!currentFragment.isAdded()) {
               return;
            }

            this.c = itemId;
            q transaction = this.a.b.a();
            Fragment toResume = null;

            for(int ix = 0; ix < this.a.c.b(); ++ix) {
               long key = this.a.c.b(ix);
               Fragment f = this.a.c.c(ix);
               if (f.isAdded()) {
                  if (key != this.c) {
                     transaction.a(f, Lifecycle.State.STARTED);
                  } else {
                     toResume = f;
                  }

                  // Only the current fragment gets a visible menu.
                  f.setMenuVisibility(key == this.c);
               }
            }

            if (toResume != null) {
               transaction.a(toResume, Lifecycle.State.RESUMED);
            }

            if (transaction.i()) {
               return;
            }

            transaction.d();
         }

      }
   }
}
