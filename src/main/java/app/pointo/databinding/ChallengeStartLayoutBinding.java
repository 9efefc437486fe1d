/*
 * Looks up a dialog's title and positive button once, when the binding is built. Nothing is bound
 * to them, so callers fill in the text and click handling themselves.
 */
package app.pointo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.pointo.R;

/**
 * Binding of layout dialog_stars_awarded; the views are looked up by id.
 */
public abstract class ChallengeStartLayoutBinding extends ViewDataBinding {

    public final TextView title;
    public final Button actionPositive;

    protected ChallengeStartLayoutBinding(View root) {
        super(root);
        title = root.findViewById(R.id.title);
        actionPositive = root.findViewById(R.id.action_positive);
    }
}
