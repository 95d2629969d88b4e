/*
 * Handles a bottom-sheet option: closes the sheet and passes a new list holding all of the album's
 * songs to MediaUtils.addToQueue, with the owning adapter's context.
 */
package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.media.util.MediaUtils;
import app.model.Album;
import app.model.Song;

import java.util.ArrayList;

public final class AlbumEnqueueClickListener implements View.OnClickListener {
    public final AlbumListAdapter owner;
    public final BottomSheetDialog dialog;
    public final Album album;

    public AlbumEnqueueClickListener(
            AlbumListAdapter owner,
            BottomSheetDialog dialog,
            Album album)
    {
        this.owner = owner;
        this.dialog = dialog;
        this.album = album;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // A fresh ArrayList is filled from album.songs, so the call gets a separate list rather
        // than the album's own. The clear on a new, empty list changes nothing.
        ArrayList<Song> songs = new ArrayList<>();
        songs.clear();
        songs.addAll(album.songs);
        MediaUtils.addToQueue(owner.context, songs);
    }
}
