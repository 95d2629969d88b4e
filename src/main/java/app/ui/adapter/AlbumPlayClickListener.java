/*
 * Handles a bottom-sheet option: closes the sheet and passes a new list holding all of the album's
 * songs to MediaUtils.addToPlayNext, with the owning adapter's context.
 */
package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.media.util.MediaUtils;
import app.model.Album;
import app.model.Song;

import java.util.ArrayList;

public final class AlbumPlayClickListener implements View.OnClickListener {
    public final AlbumListAdapter owner;
    public final BottomSheetDialog dialog;
    public final Album album;

    public AlbumPlayClickListener(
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
        // The album's songs are copied into a separate ArrayList before the call, and the list is
        // cleared while it is still empty, so the clear has no effect.
        ArrayList<Song> songs = new ArrayList<>();
        songs.clear();
        songs.addAll(album.songs);
        MediaUtils.addToPlayNext(owner.context, songs);
    }
}
