/*
 * Genre sheet action: it closes the sheet and passes a copy of the genre's songs to
 * MediaUtils.addToPlayNext. Despite the class name, it calls addToPlayNext and not a play method.
 */
package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import app.media.util.MediaUtils;
import app.model.Genre;
import app.model.Song;

public final class ArtistPlayClick implements View.OnClickListener {
    public final GenresAdapter owner;
    public final BottomSheetDialog dialog;
    public final Genre artist;

    public ArtistPlayClick(GenresAdapter adapter, BottomSheetDialog sheetDialog, Genre genre) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.artist = genre;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // The copy constructor keeps addToPlayNext off the genre's own list. It throws a
        // NullPointerException if artist.songs is null.
        List<Song> songs = new ArrayList<>(artist.songs);
        MediaUtils.addToPlayNext(owner.context, songs);
    }

}
