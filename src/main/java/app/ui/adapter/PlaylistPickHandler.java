/*
 * Row-pick callback for the playlist list dialog. It closes that dialog, then asks the song
 * adapter to add the held song to the chosen playlist.
 */
package app.ui.adapter;

import android.app.Dialog;

import app.model.Category;
import app.model.Song;

public final class PlaylistPickHandler implements PlaylistAdapter.ItemClickListener {
    public final SongAdapter owner;
    public final Dialog dialog;
    public final Song song;

    public PlaylistPickHandler(SongAdapter adapter, Dialog dialog2, Song song2) {
        this.owner = adapter;
        this.dialog = dialog2;
        this.song = song2;
    }

    @Override
    public final void onItemClick(Category playlist) {
        // The dialog closes before the add, so it is gone whatever addSongToPlaylist does.
        dialog.dismiss();
        owner.addSongToPlaylist(playlist, song);
    }
}
