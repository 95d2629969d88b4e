/*
 * Shuffles and plays the songs held by a LastAddedFragment when its view is tapped.
 */
package app.ui.fragment;

import android.view.View;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util.AppUtils;

public final class LastAddedShuffleClickListener implements
        View.OnClickListener {

    public final LastAddedFragment owner;


    public LastAddedShuffleClickListener(LastAddedFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        LastAddedFragment this_ = owner;
        // An empty song list returns at once and leaves playback untouched.
        if (this_.songs.size() == 0) return;
        // The songs are copied into a separate list, so shuffleAndPlay is handed its own list
        // rather than the fragment's field.
        ArrayList<Song> list = AppUtils.newEmptyArrayList();
        list.addAll(this_.songs);
        MediaUtils.shuffleAndPlay(this_.hostActivity, list);
    }
}
