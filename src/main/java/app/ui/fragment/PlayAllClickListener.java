/*
 * Hands a copy of SongsFragment's current songs to MediaUtils.shuffleAndPlay when the view is
 * clicked.
 */
package app.ui.fragment;

import android.view.View;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import app.model.Song;

/**
 * Plays all songs from the associated fragment.
 */
public final class PlayAllClickListener implements View.OnClickListener {
    public final SongsFragment songListFragment;

    public PlayAllClickListener(SongsFragment fragment) {
        this.songListFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Because of the copy, later changes to the fragment's list do not alter the list passed
        // for playback.
        ArrayList<Song> tempSongs = new ArrayList<>();
        tempSongs.clear();
        tempSongs.addAll(this.songListFragment.songs);
        MediaUtils.shuffleAndPlay(this.songListFragment.hostActivity, tempSongs);
    }
}
