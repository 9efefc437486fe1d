/*
 * Holds one Fragment per item id and shows each Fragment's view inside its holder's FrameLayout,
 * using the nested enforcer to keep only the current page's fragment RESUMED and every other added
 * one capped at STARTED. placeFragmentInViewHolder picks a case from whether the fragment is added
 * and whether it has a view. It then moves the view into the container now, waits for the view to
 * be created, adds the fragment, or waits for a lifecycle event while state is saved. fragments,
 * fragmentManager and lifecycle are shared with the enforcer, and onAttachedToRecyclerView must
 * create the enforcer before any fragment is added through placement.
 */
package androidx.viewpager2.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.LongSparseArray;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Adapter that keeps one Fragment per item id in fragments and shows each Fragment's view inside
 * its holder's FrameLayout; item ids equal positions.
 */
public abstract class a extends RecyclerView.Adapter<b> implements StatefulAdapter {
   /**
    * Keyed by item id, which equals position; the enforcer walks this same map to choose the
    * resumed fragment.
    */
   LongSparseArray<Fragment> fragments;
   private FragmentMaxLifecycleEnforcer fragmentMaxLifecycleEnforcer;
   Lifecycle lifecycle;
   FragmentManager fragmentManager;

   /**
    * Precondition: a fragment must already be stored for the holder's item id, or this throws at
    * the final else.
    */
   void placeFragmentInViewHolder(b holder) {
      Fragment fragment = this.fragments.get(holder.getItemId());
      if (fragment != null) {
         FrameLayout container = holder.getContainer();
         View view = fragment.getView();
         // An unadded fragment must not have a view, so a view here breaks the rule the later
         // cases rely on.
         if (!fragment.isAdded() && view != null) {
            throw new IllegalStateException("Design assumption violated.");
         }

         // Added but its view is not created yet: attach it later from the view-created callback.
         if (fragment.isAdded() && view == null) {
            this.scheduleViewAttach(fragment, container);
         } else if (fragment.isAdded() && view.getParent() != null) {
            if (view.getParent() != container) {
               this.addViewToContainer(view, container);
            }
         } else if (fragment.isAdded()) {
            this.addViewToContainer(view, container);
         } else if (!this.shouldDelayFragmentTransactions()) {
            this.scheduleViewAttach(fragment, container);
            // The tag is "f" plus the item id, e.g. id 3 gives "f3"; the fragment is capped at
            // STARTED until FragmentMaxLifecycleEnforcer picks the resumed one.
            this.fragmentManager.beginTransaction().add(fragment, "f" + holder.getItemId()).setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow();
            // false lets the enforcer skip work when the current item is still the resumed one;
            // otherwise it re-caps every added fragment.
            this.fragmentMaxLifecycleEnforcer.updateFragmentMaxLifecycle(false);
         } else {
            // When shouldDelayFragmentTransactions() is true no transaction is started; this waits
            // for a lifecycle event and retries, unless fragmentManager.isDestroyed() is true.
            if (this.fragmentManager.isDestroyed()) {
               // A destroyed manager can never run the retry, so the placement is dropped.
               return;
            }

            // Retry once the state is no longer saved
            this.lifecycle.addObserver(new LifecycleEventObserver() {
               @Override
               public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                  // The observer stays registered through further events until state is no longer
                  // saved.
                  if (a.this.shouldDelayFragmentTransactions()) {
                     return;
                  }

                  // Removed before retrying so the retry runs once, even if later events arrive.
                  source.getLifecycle().removeObserver(this);
                  // The holder may have been detached while waiting; then nothing is placed.
                  if (ViewCompat.isAttachedToWindow(holder.getContainer())) {
                     a.this.placeFragmentInViewHolder(holder);
                  }

               }
            });
         }

      } else {
         throw new IllegalStateException("Design assumption violated.");
      }
   }

   /**
    * One-shot: the callback unregisters itself the first time this particular fragment's view is
    * created; false means child fragment managers are not watched.
    */
   private void scheduleViewAttach(final Fragment fragment, final FrameLayout container) {
      this.fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
         @Override
         public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            if (f == fragment) {
               fm.unregisterFragmentLifecycleCallbacks(this);
               a.this.addViewToContainer(v, container);
            }

         }
      }, false);
   }

   /**
    * The container holds at most one child, the current item's view; more than one is treated as a
    * broken state.
    */
   void addViewToContainer(View view, FrameLayout container) {
      if (container.getChildCount() > 1) {
         throw new IllegalStateException("Design assumption violated.");
      } else if (view.getParent() == container) {
         return;
      } else {
         // Clears the view of whatever item this recycled container showed before.
         if (container.getChildCount() > 0) {
            container.removeAllViews();
         }

         // ViewGroup.addView throws if the view still has a parent, so it is detached from its old
         // container first.
         if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
         }

         container.addView(view);
      }
   }

   /**
    * Creates fragmentMaxLifecycleEnforcer, which picks the resumed fragment: its adapter is this one
    * and its ViewPager2 is the RecyclerView's parent. No item is resumed yet, so its first run
    * resumes the current one, id 0 too.
    */
   @Override
   public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      this.fragmentMaxLifecycleEnforcer = new FragmentMaxLifecycleEnforcer();
      this.fragmentMaxLifecycleEnforcer.adapter = this;
      this.fragmentMaxLifecycleEnforcer.viewPager = (ViewPager2) recyclerView.getParent();
      this.fragmentMaxLifecycleEnforcer.primaryItemId = RecyclerView.NO_ID;
   }

   /**
    * True once the FragmentManager has saved its state; committing a transaction then throws
    * IllegalStateException, so callers defer.
    */
   boolean shouldDelayFragmentTransactions() {
      return this.fragmentManager.isStateSaved();
   }

   @Override
   public long getItemId(int position) {
      // Because ids equal positions, the fragment for position 4 is stored under key 4.
      return position;
   }

   class FragmentMaxLifecycleEnforcer {
      a adapter;
      private ViewPager2 viewPager;
      private long primaryItemId;

      /**
       * Gives RESUMED to the fragment of the current item and STARTED to every other added one,
       * with menu visibility only on the current one. Example: current item 2 with added fragments
       * at 1, 2 and 3 gives 1 and 3 STARTED and 2 RESUMED. It returns with no change while state
       * is saved, while scrolling, with no fragments or items, or when the current item is out of
       * range. It also returns when the current item is unchanged and dataSetChanged is false, or
       * when its fragment is missing or not added.
       */
      void updateFragmentMaxLifecycle(boolean dataSetChanged) {
         if (this.adapter.shouldDelayFragmentTransactions()) {
            return;
         }

         // Lifecycles change only once a scroll has settled, not on each page passed mid-swipe.
         if (this.viewPager.getScrollState() != ViewPager2.SCROLL_STATE_IDLE) {
            return;
         }

         if (!this.adapter.fragments.isEmpty() && this.adapter.getItemCount() != 0) {
            int currentItem = this.viewPager.getCurrentItem();
            if (currentItem >= this.adapter.getItemCount()) {
               return;
            }

            long itemId = this.adapter.getItemId(currentItem);
            if (itemId == this.primaryItemId && !dataSetChanged) {
               return;
            }

            Fragment currentFragment = this.adapter.fragments.get(itemId);
            if (currentFragment == null) {
               return;
            }

            if (!currentFragment.isAdded()) {
               return;
            }

            // Stored before the loop so each key is compared with the new primary id.
            this.primaryItemId = itemId;
            FragmentTransaction transaction = this.adapter.fragmentManager.beginTransaction();
            Fragment toResume = null;

            for(int ix = 0; ix < this.adapter.fragments.size(); ++ix) {
               long key = this.adapter.fragments.keyAt(ix);
               Fragment f = this.adapter.fragments.valueAt(ix);
               if (f.isAdded()) {
                  if (key != this.primaryItemId) {
                     transaction.setMaxLifecycle(f, Lifecycle.State.STARTED);
                  } else {
                     toResume = f;
                  }

                  f.setMenuVisibility(key == this.primaryItemId);
               }
            }

            if (toResume != null) {
               transaction.setMaxLifecycle(toResume, Lifecycle.State.RESUMED);
            }

            // An empty transaction has nothing to apply, so no commit is made.
            if (transaction.isEmpty()) {
               return;
            }

            // Applied synchronously, so lifecycles are updated before this method returns.
            transaction.commitNow();
         }

      }
   }
}
