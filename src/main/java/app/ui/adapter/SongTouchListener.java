/*
 * Touch listener for a playing-queue row. It starts a drag on the adapter's drag helper when a
 * touch goes down, provided at least one second has passed since the adapter's lastClickTime.
 */
package app.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

public final class SongTouchListener implements View.OnTouchListener {
    public final PlayingQueueAdapter owner;
    public final PlayingQueueAdapter.PlayingViewHolder item;

    public SongTouchListener(PlayingQueueAdapter adapter, PlayingQueueAdapter.PlayingViewHolder viewHolder) {
        this.owner = adapter;
        this.item = viewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Example: with lastClickTime at 10,000 ms, a press at 10,500 ms does not start a drag,
        // while one at 11,000 ms does. Moves and releases never start a drag.
        if (owner.lastClickTime + 1000L <= System.currentTimeMillis() && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            owner.dragHelper.startDrag(item);
        }
        // Returning false leaves the event unconsumed, so the row's other touch and click handling
        // still receives it.
        return false;
    }
}
