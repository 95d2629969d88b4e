/*
 * Connects the app's DragStartListener to NowPlayingFragment by passing the row's ViewHolder
 * straight to the fragment's itemTouchHelper. The helper must therefore be set before any row
 * starts a drag.
 */
package app.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.touch.DragStartListener;

public final class DragCallbackAdapter implements DragStartListener {
    public final NowPlayingFragment fragment;

    public DragCallbackAdapter(NowPlayingFragment nowPlayingFragment) {
        this.fragment = nowPlayingFragment;
    }

    @Override
    public final void startDrag(RecyclerView.ViewHolder viewHolder) {
        this.fragment.itemTouchHelper.startDrag(viewHolder);
    }
}
