/*
 * Play-next action in the folder bottom sheet: it dismisses the sheet, copies every song of the
 * Folder into a new list and passes that list to MediaUtils.addToPlayNext.
 */
package app.ui.adapter;

import android.view.View;

import app.media.util.MediaUtils;
import app.model.Folder;
import app.model.Song;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public final class PlaylistPlayNextListener implements View.OnClickListener {
    public final FolderAdapter owner;
    public final BottomSheetDialog dialog;
    public final Folder playlist;

    public PlaylistPlayNextListener(FolderAdapter owner, BottomSheetDialog dialog, Folder playlist) {
        this.owner = owner;
        this.dialog = dialog;
        this.playlist = playlist;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        ArrayList<Song> songs = new ArrayList<>();
        songs.clear();
        // addToPlayNext gets a copy, not the Folder's own songs list. playlist.songs must be
        // non-null, or addAll throws.
        songs.addAll(playlist.songs);
        MediaUtils.addToPlayNext(owner.context, songs);
    }
}
