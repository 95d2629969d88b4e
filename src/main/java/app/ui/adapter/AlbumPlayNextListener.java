/*
 * Play-next action in the artist bottom sheet: it dismisses the sheet, copies every song of the
 * Artist into a new list and passes that list to MediaUtils.addToPlayNext.
 */
package app.ui.adapter;

import android.view.View;

import app.media.util.MediaUtils;
import app.model.Artist;
import app.model.Song;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public final class AlbumPlayNextListener implements View.OnClickListener {
    public final ArtistListAdapter owner;
    public final BottomSheetDialog dialog;
    public final Artist album;


    public AlbumPlayNextListener(ArtistListAdapter owner, BottomSheetDialog dialog, Artist album) {
        this.owner = owner;
        this.dialog = dialog;
        this.album = album;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // addToPlayNext gets a copy, not the Artist's own songs list. album.songs must be
        // non-null, or addAll throws.
        ArrayList<Song> songs = new ArrayList<>();
        songs.clear();
        songs.addAll(album.songs);
        MediaUtils.addToPlayNext(owner.context, songs);
    }
}
