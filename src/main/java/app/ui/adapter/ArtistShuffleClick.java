/*
 * Genre sheet action: it closes the sheet and shuffles and plays the genre's songs through
 * MediaUtils.shuffleAndPlay.
 */
package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import app.media.util.MediaUtils;
import app.model.Genre;
import app.model.Song;

public final class ArtistShuffleClick implements View.OnClickListener {
    public final GenresAdapter owner;
    public final BottomSheetDialog dialog;
    public final Genre artist;

    public ArtistShuffleClick(GenresAdapter adapter, BottomSheetDialog sheetDialog, Genre genre) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.artist = genre;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // No copy is made here, unlike the queue and play-next actions. shuffleAndPlay receives
        // artist.songs itself, so anything it does to the list reaches the Genre.
        List<Song> songs = artist.songs;
        MediaUtils.shuffleAndPlay(owner.context, songs);
    }

}
