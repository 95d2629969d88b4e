package app.ui.fragment;

import android.view.View;

import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util.AppUtils;

import java.util.ArrayList;

/**
 * Shuffle button of the album's song list: plays a shuffled copy of the list. Does nothing while
 * the list is empty.
 */
public final class AlbumShuffleClickListener implements View.OnClickListener {

    public final AlbumSongsFragment fragment;

    public AlbumShuffleClickListener(final AlbumSongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final AlbumSongsFragment fragment = this.fragment;
        if (fragment.songs.size() != 0) {
            ArrayList<Song> songs = AppUtils.newEmptyArrayList();
            songs.addAll(fragment.songs);
            MediaUtils.shuffleAndPlay(fragment.hostActivity, songs);
        }
    }
}
