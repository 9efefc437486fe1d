/*
 * Draws an Android View in place of a run of text. getSize measures the view within its width cap,
 * enlarges the line's font metrics when the view is taller than the text, and returns the view's
 * width. draw measures the view again and paints it centred vertically within the line.
 */
package app.pointo.tagging;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class ViewReplacementSpan extends ReplacementSpan {

  protected View view;
  private int width;

  public ViewReplacementSpan(View view, int maxWidth) {
    this.width = maxWidth;
    this.view = view;
    view.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Traditional measure/layout
   */
  private void measureView() {
    // AT_MOST lets the view be narrower than width but not wider, and the UNSPECIFIED height lets
    // it take its natural height.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.measure(widthSpec, heightSpec);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
}

  @Override
  public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top,
                   int y, int bottom, @NonNull Paint paint) {

    measureView();

    canvas.save();
    int transY = bottom - top;
    // Centres the view vertically: e.g. a line from top 0 to bottom 40 with a 20-pixel-tall view
    // gives transY 10, so the view is drawn from y 10 to 30.
    transY = (transY - view.getBottom()) / 2;
    canvas.translate(x, bottom - view.getBottom() - transY);
    view.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                     Paint.FontMetricsInt fm) {

    measureView();

    // Update paint metrics
    if (fm != null) {
      int actual = view.getMeasuredHeight();
      int diff = actual - (fm.descent - fm.ascent);

      if (diff > 0) {
        // Extra height is split between ascent and descent, with any odd pixel going below. E.g. a
        // 25-pixel view on 20-pixel metrics gives diff 5: ascent moves up 2 and descent down 3.
        int d = diff/2;
        int p = diff - d;
        fm.descent += p;
        fm.ascent -= d;
        fm.bottom += p;
        fm.top -= d;
      }
    }

    // The view was laid out starting at x 0, so getRight equals its measured width.
    return view.getRight();
  }
}
