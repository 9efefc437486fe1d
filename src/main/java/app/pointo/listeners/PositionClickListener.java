/*
 * Click listener that forwards its fixed position and the clicked view to a PositionClickHandler,
 * so one handler can serve many rows.
 */
package app.pointo.listeners;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {

    public PositionClickListener(PositionClickHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    final PositionClickHandler handler;
    final int position;

    @Override
    public void onClick(View v) {
        this.handler.onPositionClick(this.position, v);
    }

    public interface PositionClickHandler {
        void onPositionClick(int position, View view);
    }
}
