/*
 * Supplies the two pieces the token field leaves to subclasses: the chip view drawn for a Tag, and
 * the new Tag made from typed text.
 */
package app.pointo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.pointo.R;
import app.pointo.db.Tag;
import app.pointo.tagging.TokenCompleteTextView;

/**
 * Tag field: each tag shows as a chip; typed text becomes a new tag.
 */
public class TagsCompletionView extends TokenCompleteTextView<Tag> {

    public TagsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(Tag tag) {
        // Inflated with no parent, so the chip's root gets no layout params from a parent at this
        // point.
        TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tag_token, null, false);
        chip.setText(tag.name);
        return chip;
    }

    @Override
    protected Tag defaultObject(String completionText) {
        return new Tag(completionText);
    }
}
