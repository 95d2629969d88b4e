/*
 * After a queue row is dragged, rereads the stored playing index into MiniBarFragment so the next
 * refresh redraws the correct old row.
 */
package app.ui.fragment;

import app.media.util.PreferenceUtils;
import app.ui.adapter.PlayingQueueAdapter;

public class PlayingIndexListener implements PlayingQueueAdapter.ItemMoveListener {
    public final MiniBarFragment fragment;

    public PlayingIndexListener(MiniBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        fragment.playingIndex = PreferenceUtils.getPlayingIndex(fragment.hostActivity);
    }
}
