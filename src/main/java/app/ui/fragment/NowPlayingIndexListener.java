package app.ui.fragment;

import app.media.util.PreferenceUtils;
import app.ui.adapter.PlayingQueueAdapter;

/**
 * Keeps the fragment's position in step with the stored value after a queue item is dragged.
 */
public class NowPlayingIndexListener implements PlayingQueueAdapter.ItemMoveListener {
    public final NowPlayingFragment owner;

    public NowPlayingIndexListener(NowPlayingFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemMove(int firstIndex, int secondIndex) {
        SleepTimerFragment fragment = owner;
        fragment.currentPosition = PreferenceUtils.getPlayingIndex(fragment.hostActivity);
    }
}
