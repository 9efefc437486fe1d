/*
 * Looks up a dialog's message text and positive button once, when the binding is built. No data is
 * bound to them, so callers set the text and click handling directly.
 */
package app.pointo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.pointo.R;

/**
 * Binding of layout dialog_challenge_nopremission; the views are looked up by id.
 */
public abstract class ChallengeStartBinding extends ViewDataBinding {

    public final TextView message;
    public final Button actionPositive;

    protected ChallengeStartBinding(View root) {
        super(root);
        message = root.findViewById(R.id.message);
        actionPositive = root.findViewById(R.id.action_positive);
    }
}
