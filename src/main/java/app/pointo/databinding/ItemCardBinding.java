/*
 * Holds the views of one challenge card, looked up by id once when the binding is built, and the
 * two variables that ItemCardBindingImpl fills: the card to show and the fragment that receives
 * taps. The abstract setters let callers bind through this type without naming the implementation.
 */
package app.pointo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.pointo.R;
import app.pointo.fragments.ChallengesFragment;
import app.pointo.fragments.challenges.ChallengeCardAdapter;

/**
 * Binding of layout card_challenge. Variables: item (BR.item, a ChallengeCard) and fragment (the
 * ChallengesFragment that a tap on the card goes to).
 */
public abstract class ItemCardBinding extends ViewDataBinding {

    public final View cardContent;
    public final ImageView cardImage;
    public final TextView cardTitle;
    public final TextView cardSubtitle;
    public final TextView cardDescription;

    /**
     * Both fields are null until set; the implementation reads them at bind time and when the card
     * is tapped.
     */
    protected ChallengeCardAdapter.ChallengeCard mItem;
    protected ChallengesFragment mFragment;

    protected ItemCardBinding(View root) {
        super(root);
        cardContent = root.findViewById(R.id.card_content);
        cardImage = root.findViewById(R.id.card_image);
        cardTitle = root.findViewById(R.id.card_title);
        cardSubtitle = root.findViewById(R.id.card_subtitle);
        cardDescription = root.findViewById(R.id.card_description);
    }

    public abstract void setItem(ChallengeCardAdapter.ChallengeCard item);

    public abstract void setFragment(ChallengesFragment fragment);
}
