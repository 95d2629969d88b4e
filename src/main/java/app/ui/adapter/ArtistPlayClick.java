package app.ui.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.media.util.MediaUtils;
import app.model.Genre;
import app.model.Song;

/**
 * Sheet action that passes an artist's songs to playNext rather than starting playback.
 */
public final class ArtistPlayClick implements View.OnClickListener {
    public final GenresAdapter owner;
    public final c.e.b.b.g.d_2 dialog;
    public final Genre artist;

    public ArtistPlayClick(GenresAdapter adapter, c.e.b.b.g.d_2 sheetDialog, Genre genre) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.artist = genre;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        List<Song> songs = new ArrayList<>(artist.songs);
        MediaUtils.addToPlayNext(owner.context, songs);
    }

}
