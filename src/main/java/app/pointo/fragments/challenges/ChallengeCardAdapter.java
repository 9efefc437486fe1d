/*
 * Renders a list of ChallengeCard objects into card_challenge rows. Each card is bound as the item
 * variable, and the owning ChallengesFragment is bound as the fragment variable. A ChallengeCard
 * carries a fixed key plus mutable text, image and background values. Of these values, only the
 * description raises a change notification, so it can be updated while the card is on screen.
 */
package app.pointo.fragments.challenges;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.BR;
import app.pointo.R;
import app.pointo.databinding.ItemCardBinding;
import app.pointo.fragments.ChallengesFragment;

import java.util.List;

public class ChallengeCardAdapter extends RecyclerView.Adapter<ChallengeCardAdapter.ChallengeCardHolder> {

    public static class ChallengeCardHolder extends RecyclerView.ViewHolder {
        public ItemCardBinding binding;

        public ChallengeCardHolder(ItemCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * executePendingBindings pushes the new item into the views at once, so a recycled card
         * does not briefly show the previous card's content.
         */
        public void bind(Object obj) {
            binding.setVariable(BR.item, obj);
            binding.executePendingBindings();
        }
    }

    /**
     * Fields are public, but only description notifies on change. Writing title, subtitle, imageRes,
     * backgroundRes or visible directly leaves a bound view stale until the card is bound again.
     */
    public static class ChallengeCard extends BaseObservable {
        /**
         * The key is final, so it cannot change after construction, unlike every other field.
         */
        public final String key;

        public String title;

        public String subtitle;

        /**
         * visible is not a constructor argument, so every card starts visible.
         */
        public boolean visible = true;

        @Bindable
        public String getDescription() {
            return description;
        }

        public String description;

        public int backgroundRes;

        public int imageRes;

        public ChallengeCard(String key, String title, String subtitle, String description, int imageRes, int backgroundRes) {
            this.key = key;
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.imageRes = imageRes;
            this.backgroundRes = backgroundRes;
        }

        /**
         * Notifying BR.description updates a bound text view in place. Assigning the public
         * description field directly skips this notification.
         */
        public void setDescription(String txt) {
            this.description = txt;
            this.notifyPropertyChanged(BR.description);
        }

        /**
         * Maps the backgroundRes layout attribute to a drawable resource id on any View.
         */
        @BindingAdapter("backgroundRes")
        public static void setBackgroundRes(View view, int backgroundRes) {
            view.setBackgroundResource(backgroundRes);
        }
    }

    private final List<ChallengeCard> cards;
    private final ChallengesFragment listener;

    public ChallengeCardAdapter(List<ChallengeCard> cards, ChallengesFragment listener) {
        this.cards = cards;
        this.listener = listener;
    }

    @Override
    public ChallengeCardAdapter.ChallengeCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemCardBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.card_challenge,
                parent,
                false);
        return new ChallengeCardHolder(binding);
    }

    @Override
    public void onBindViewHolder(ChallengeCardHolder holder, int position) {
        ChallengeCard card = cards.get(position);

        // The fragment variable is set after bind has already run executePendingBindings. The
        // binding's next scheduled pass applies it, not the immediate one.
        holder.bind(card);
        holder.binding.setFragment(listener);
    }

    @Override
    public int getItemCount()
    {
        return cards.size();
    }
}
