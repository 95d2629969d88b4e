package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import app.media.util.MediaUtils;
import app.model.Genre;
import app.model.Song;

/**
 * Sheet action that adds an artist's songs to the queue. It passes a copy of artist.songs, since
 * addToQueue removes entries from the list it is given.
 */
public final class ArtistQueueClick implements View.OnClickListener {
    public final GenresAdapter owner;
    public final BottomSheetDialog dialog;
    public final Genre artist;

    public ArtistQueueClick(GenresAdapter adapter, BottomSheetDialog sheetDialog, Genre genre) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.artist = genre;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        List<Song> songs = new ArrayList<>(artist.songs);
        MediaUtils.addToQueue(owner.context, songs);
    }

}
