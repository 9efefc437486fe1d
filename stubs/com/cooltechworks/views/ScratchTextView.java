// Stand-in for com.cooltechworks.views.ScratchTextView (a scratch-card text view, only on a
// registry that can't be reached here): the text lies under a grey layer that touch erases along
// the finger's path. The layer is kept as a grid of small cells; the share of erased cells is
// the revealed percentage (0..1) reported to the listener.
package com.cooltechworks.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Arrays;

public class ScratchTextView extends AppCompatTextView {

    public interface IRevealListener {
        /** The whole layer is gone, by scratching or by reveal(). */
        void onRevealed(ScratchTextView tv);

        /** The erased share of the layer changed by scratching. */
        void onRevealPercentChangedListener(ScratchTextView stv, float percent);
    }

    private final Paint layerPaint = new Paint();
    private final float cellSize;
    private final float brushRadius;

    private IRevealListener revealListener;
    private boolean revealed = false;
    private boolean[] erased = new boolean[0];
    private int columns;
    private int rows;
    private int erasedCount;
    private float lastX;
    private float lastY;

    public ScratchTextView(Context context) {
        this(context, null);
    }

    public ScratchTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScratchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        cellSize = 4 * density;
        brushRadius = 14 * density;
        layerPaint.setColor(0xFFB0B0B0);
    }

    public void setRevealListener(IRevealListener listener) {
        this.revealListener = listener;
    }

    public boolean isRevealed() {
        return revealed;
    }

    /**
     * Removes the whole layer at once.
     */
    public void reveal() {
        Arrays.fill(erased, true);
        erasedCount = erased.length;
        markRevealed();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        columns = (int) Math.ceil(w / cellSize);
        rows = (int) Math.ceil(h / cellSize);
        erased = new boolean[columns * rows];
        Arrays.fill(erased, revealed);
        erasedCount = revealed ? erased.length : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (revealed) return;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (!erased[row * columns + col]) {
                    canvas.drawRect(col * cellSize, row * cellSize,
                            (col + 1) * cellSize, (row + 1) * cellSize, layerPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || erased.length == 0) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                scratchLine(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                scratchLine(lastX, lastY, x, y);
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Erases every cell within the brush along the segment, then reports the new share.
     */
    private void scratchLine(float x0, float y0, float x1, float y1) {
        int before = erasedCount;
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        int steps = Math.max(1, (int) Math.ceil(length / cellSize));
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            eraseAround(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t);
        }
        if (erasedCount == before) return;

        invalidate();
        if (revealListener != null) {
            revealListener.onRevealPercentChangedListener(this, erasedCount / (float) erased.length);
        }
        if (erasedCount == erased.length) {
            markRevealed();
        }
    }

    private void eraseAround(float x, float y) {
        int firstCol = Math.max(0, (int) ((x - brushRadius) / cellSize));
        int lastCol = Math.min(columns - 1, (int) ((x + brushRadius) / cellSize));
        int firstRow = Math.max(0, (int) ((y - brushRadius) / cellSize));
        int lastRow = Math.min(rows - 1, (int) ((y + brushRadius) / cellSize));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                float cx = (col + 0.5f) * cellSize;
                float cy = (row + 0.5f) * cellSize;
                int index = row * columns + col;
                if (!erased[index] && Math.hypot(cx - x, cy - y) <= brushRadius) {
                    erased[index] = true;
                    erasedCount++;
                }
            }
        }
    }

    private void markRevealed() {
        revealed = true;
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealed(this);
        }
    }
}
