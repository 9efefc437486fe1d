package app.pointo.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.pointo.R;
import app.pointo.views.stars.AnimatedStarsView;

/**
 * Binding of layout fragment_stars; the views are looked up by id.
 */
public abstract class StarsLayoutBindingBase extends ViewDataBinding {

    public final AnimatedStarsView starsView;

    protected StarsLayoutBindingBase(View root) {
        super(root);
        starsView = root.findViewById(R.id.stars_view);
    }
}
