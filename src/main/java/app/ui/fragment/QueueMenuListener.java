/*
 * Handles the now-playing queue's popup menu. One item opens the add-to-playlist dialog. The other
 * trims the saved queue down to the current song, resets the playing index, refreshes the shuffle
 * order if needed and redraws the on-screen list. Any other item returns false, so the menu can
 * pass it on.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;

import app.media.util.PreferenceUtils;
import app.model.Song;

import java.util.ArrayList;

public final class QueueMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final NowPlayingFragment fragment;

    public QueueMenuListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        NowPlayingFragment nowPlayingFragment = this.fragment;
        int itemId = menuItem.getItemId();
        boolean handled = true;
        // Any id other than the two known ones is reported as unhandled.
        if (itemId != R.id.btn_add_to_playlist) {
            if (itemId != R.id.btn_clear_queue) {
                handled = false;
            } else {
                // Keep only the current song in the queue
                ArrayList<Song> list = new ArrayList<>();
                list.add(app.ui.util2.AppUtils.loadCurrentSong(nowPlayingFragment.hostActivity));
                app.ui.util2.AppUtils.saveSongList(nowPlayingFragment.hostActivity, list);
                // The kept song now sits at index 0, so the stored playing index is reset to
                // match.
                PreferenceUtils.setPlayingIndex(nowPlayingFragment.hostActivity, 0);
                if (app.ui.util2.AppUtils.isShuffleEnabled(nowPlayingFragment.hostActivity)) {
                    // With shuffle on, the service is asked to rebuild its shuffled order from the
                    // new one-song list.
                    nowPlayingFragment.hostActivity.startService(new Intent(nowPlayingFragment.hostActivity, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                }
                // The fragment's in-memory list is updated separately from the saved one, and the
                // adapter may still be null before the queue view exists.
                nowPlayingFragment.songs.clear();
                nowPlayingFragment.songs.addAll(list);
                RecyclerView.Adapter queueAdapter = nowPlayingFragment.nowPlayingAdapter;
                if (queueAdapter != null) {
                    queueAdapter.notifyDataSetChanged();
                }
            }
        } else {
            nowPlayingFragment.showAddToPlaylistDialog(true);
        }
        return handled;
    }
}
