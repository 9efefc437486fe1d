package app.pointo.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;

/**
 * Binding of layout fragment_challenges; the views are looked up by id.
 */
public abstract class ChallengesListBinding extends ViewDataBinding {

    public final RecyclerView challengesRecyclerView;

    protected ChallengesListBinding(View root) {
        super(root);
        challengesRecyclerView = root.findViewById(R.id.challenges_recycler_view);
    }
}
