/*
 * Shuffles and plays every song held by a RecentlyFragment when its view is tapped.
 */
package app.ui.fragment;

import android.view.View;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util.AppUtils;

public final class PlayAllClickListener2 implements
        View.OnClickListener {

    public final RecentlyFragment owner;


    public PlayAllClickListener2(RecentlyFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        RecentlyFragment fragment = owner;
        // With no songs the tap does nothing.
        if (fragment.songs.size() == 0) return;
        // A fresh copy is passed to shuffleAndPlay, so the fragment's own songs list is not the
        // one handed over.
        ArrayList<Song> list = AppUtils.newEmptyArrayList();
        list.addAll(fragment.songs);
        MediaUtils.shuffleAndPlay(fragment.hostActivity, list);
    }
}
