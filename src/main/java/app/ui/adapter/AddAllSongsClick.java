/*
 * Holds the adapter, sheet and playlist captured when the menu was built, so a single click can
 * close the sheet and queue that playlist's songs through MediaUtils using the adapter's context.
 */
package app.ui.adapter;

import android.view.View;

import app.media.util.MediaUtils;
import app.model.Category;
import app.model.Song;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

/**
 * Dismisses the bottom sheet, then passes every song of the chosen playlist to
 * MediaUtils.addToPlayNext.
 */
public final class AddAllSongsClick implements View.OnClickListener {
    public final AlbumPlaylistAdapter playlistDialog;
    public final BottomSheetDialog bottomSheet;
    public final Category playlist;

    public AddAllSongsClick(AlbumPlaylistAdapter playlistDialog, BottomSheetDialog bottomSheet, Category playlist) {
        this.playlistDialog = playlistDialog;
        this.bottomSheet = bottomSheet;
        this.playlist = playlist;
    }

    @Override
    public final void onClick(View view) {
        this.bottomSheet.dismiss();
        // A fresh list is filled and handed to the queue call, so the playlist's own song list
        // object is not passed along.
        ArrayList<Song> songs = new ArrayList<>();
        songs.clear();
        songs.addAll(this.playlist.songs);
        MediaUtils.addToPlayNext(this.playlistDialog.context, songs);
    }
}
