/*
 * On click, plays all the favourites in shuffled order; nothing happens when the list is empty.
 */
package app.ui.fragment;

import android.view.View;

import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util.AppUtils;

import java.util.ArrayList;

public final class ShuffleClickListener implements View.OnClickListener {

    public final FavoriteFragment fragment;

    @Override
    public final void onClick(final View view) {
        final FavoriteFragment fragment = this.fragment;
        if (fragment.songs.size() != 0) {
            // A copy is passed, so shuffleAndPlay gets its own list, separate from the one the
            // adapter shows.
            ArrayList<Song> songs = AppUtils.newEmptyArrayList();
            songs.addAll(fragment.songs);
            MediaUtils.shuffleAndPlay(fragment.hostActivity, songs);
        }
    }

    public ShuffleClickListener(final FavoriteFragment fragment) {
        this.fragment = fragment;
    }

}
