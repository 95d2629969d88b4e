/*
 * When a queue item is dragged, re-reads the saved playing index into the owner's currentPosition,
 * so the owner follows the index stored after the move.
 */
package app.ui.fragment;

import app.media.util.PreferenceUtils;
import app.ui.adapter.PlayingQueueAdapter;

public class NowPlayingIndexListener implements PlayingQueueAdapter.ItemMoveListener {
    public final NowPlayingFragment owner;

    public NowPlayingIndexListener(NowPlayingFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        owner.currentPosition = PreferenceUtils.getPlayingIndex(owner.hostActivity);
    }
}
