package app.pointo.tagging;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's token field, plus a fake focus that keeps every token shown after tokens are added
 * by code, as while the field has focus, instead of collapsing them into a "+N" badge.
 */
public abstract class TokenCompleteTextView<T> extends com.tokenautocomplete.TokenCompleteTextView<T> {

    public enum FakeFocus {
        NONE,
        FOCUSED
    }

    public FakeFocus fakeFocus = FakeFocus.NONE;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the tokens out again once the additions posted before this call are in: all of them
     * while (fake) focused, else the first line and a count.
     */
    public void refreshTokens() {
        post(() -> performCollapse(fakeFocus == FakeFocus.FOCUSED || isFocused()));
    }
}
