/*
 * Base binding for the start dialog: its five views are found by id once in the constructor and
 * kept in final fields. Subclasses supply setVariable and executeBindings;
 * ChallengeActionsBindingImpl binds nothing.
 */
package app.pointo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.pointo.R;

/**
 * Binding of layout dialog_challenge_start; the views are looked up by id.
 */
public abstract class ChallengeActionsBinding extends ViewDataBinding {

    public final ImageView challengeImage;
    public final TextView titleText;
    public final TextView summaryText;
    public final Button startButton;
    public final Button cancelButton;

    /**
     * Protected, so it is built only through a subclass.
     */
    protected ChallengeActionsBinding(View root) {
        super(root);
        challengeImage = root.findViewById(R.id.challenge_image);
        titleText = root.findViewById(R.id.title_text);
        summaryText = root.findViewById(R.id.summary_text);
        startButton = root.findViewById(R.id.start_button);
        cancelButton = root.findViewById(R.id.cancel_button);
    }
}
