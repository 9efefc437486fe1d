/*
 * Shows a count as "+N" (e.g. 3 becomes "+3") in a TextView with the given color and pixel text
 * size, drawn inline through ViewReplacementSpan. horPad becomes that span's maximum width.
 */
package app.pointo.tagging;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

class CountBadgeSpan extends ViewReplacementSpan {

  String text = "";

  CountBadgeSpan(int count, Context ctx, int color, int textSize, int horPad) {
    super(new TextView(ctx), horPad);

    ((TextView) view).setTextColor(color);
    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

    setCount(count);
  }

  void setCount(int count) {
    text = "+" + count;
    ((TextView) view).setText(text);
  }
}
