package app.ui.fragment;

import android.view.View;

import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util.AppUtils;

import java.util.ArrayList;

/**
 * Shuffle button of the artist's song list: plays a shuffled copy of the list. Does nothing while
 * the list is empty.
 */
public final class ArtistShuffleClickListener implements View.OnClickListener {

    public final ArtistSongsFragment fragment;

    public ArtistShuffleClickListener(final ArtistSongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final ArtistSongsFragment fragment = this.fragment;
        if (fragment.songs.size() != 0) {
            ArrayList<Song> songs = AppUtils.newEmptyArrayList();
            songs.addAll(fragment.songs);
            MediaUtils.shuffleAndPlay(fragment.hostActivity, songs);
        }
    }
}
