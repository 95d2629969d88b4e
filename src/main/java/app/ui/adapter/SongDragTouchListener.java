/*
 * Starts a drag for one song row as soon as its handle gets a down event, by passing the row's
 * holder to the adapter's drag listener.
 */
package app.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

public final class SongDragTouchListener implements View.OnTouchListener {
	public final SongAdapter adapter;
	public final SongAdapter.SongViewHolder holder;

	public SongDragTouchListener(SongAdapter adapter, SongAdapter.SongViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Starts dragging as soon as the handle is pressed
		if (adapter.dragListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			adapter.dragListener.startDrag(holder);
		}
		// Returning false leaves the event unconsumed, so the handle view still gets its normal
		// touch handling.
		return false;
	}
}
