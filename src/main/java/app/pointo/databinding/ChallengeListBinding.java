/*
 * Holds the challenge detail screen's views, found by id once in the constructor, and the category
 * shown in its header, which ChallengeItemBindingImpl binds. A view missing from the inflated
 * layout leaves its field null.
 */
package app.pointo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.fragments.challenges.ChallengeDetailFragment;

/**
 * Binding of layout fragment_challenge_detail: the challenge's icon and label over the calendar
 * list. Variable: category (a ChallengeDayItem).
 */
public abstract class ChallengeListBinding extends ViewDataBinding {

    public final AppCompatImageView categoryIcon;
    public final TextView categoryLabel;
    public final Button closeButton;
    public final RecyclerView list;

    /**
     * Written only through setCategory and read at bind time; null until a category is set.
     */
    protected ChallengeDetailFragment.ChallengeDayItem mCategory;

    /**
     * The fields are final, so each view is looked up once, when the binding is built.
     */
    protected ChallengeListBinding(View root) {
        super(root);
        categoryIcon = root.findViewById(R.id.category_icon);
        categoryLabel = root.findViewById(R.id.category_label);
        closeButton = root.findViewById(R.id.close_button);
        list = root.findViewById(R.id.list);
    }

    public abstract void setCategory(ChallengeDetailFragment.ChallengeDayItem category);
}
