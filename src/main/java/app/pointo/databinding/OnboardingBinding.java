/*
 * Looks up the image, title, message and button of one onboarding page once, when the binding is
 * built, and exposes them as final fields. Nothing is bound to them, so callers fill in every view
 * themselves.
 */
package app.pointo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.pointo.R;

/**
 * Binding of layout fragment_onboarding; the views are looked up by id.
 */
public abstract class OnboardingBinding extends ViewDataBinding {

    public final ImageView image;
    public final TextView title;
    public final TextView message;
    public final Button button;

    protected OnboardingBinding(View root) {
        super(root);
        image = root.findViewById(R.id.image);
        title = root.findViewById(R.id.title);
        message = root.findViewById(R.id.message);
        button = root.findViewById(R.id.button);
    }
}
