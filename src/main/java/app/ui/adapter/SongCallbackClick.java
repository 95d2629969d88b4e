/*
 * Bottom-sheet handler that closes the sheet and asks the adapter's listener to remove the song
 * from the playlist, passing the row position captured when the menu was built; when no listener
 * is set, only the sheet closes.
 */
package app.ui.adapter;

import android.view.View;

import app.model.Song;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class SongCallbackClick implements View.OnClickListener {
    public final SongAdapter menu;
    public final BottomSheetDialog bottomSheet;
    public final Song song;
    public final int position;

    public SongCallbackClick(SongAdapter menu, BottomSheetDialog bottomSheet, Song song, int position) {
        this.menu = menu;
        this.bottomSheet = bottomSheet;
        this.song = song;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.bottomSheet.dismiss();
        SongAdapter.OnSongActionListener listener = this.menu.actionListener;
        if (listener != null) {
            listener.onRemoveFromPlaylist(this.song, this.position);
        }
    }
}
