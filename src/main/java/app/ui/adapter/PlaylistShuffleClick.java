/*
 * Playlist sheet action: it closes the sheet and passes a new ArrayList holding the playlist's
 * songs to MediaUtils.shuffleAndPlay.
 */
package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import app.model.Category;
import app.model.Song;

public final class PlaylistShuffleClick implements View.OnClickListener {
    public final AlbumPlaylistAdapter owner;
    public final BottomSheetDialog dialog;
    public final Category playlist;

    public PlaylistShuffleClick(AlbumPlaylistAdapter adapter, BottomSheetDialog sheetDialog, Category playlist2) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.playlist = playlist2;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // shuffleAndPlay receives its own list, so any change it makes to that list does not alter
        // playlist.songs.
        ArrayList<Song> list = new ArrayList<>();
        list.clear();
        // If playlist.songs is null, addAll throws a NullPointerException after the sheet has
        // already closed.
        list.addAll(playlist.songs);
        MediaUtils.shuffleAndPlay(owner.context, list);
    }

}
