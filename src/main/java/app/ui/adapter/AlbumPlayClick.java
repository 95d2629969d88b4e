/*
 * Folder sheet action: it closes the sheet and passes a new ArrayList holding the folder's songs
 * to MediaUtils.shuffleAndPlay.
 */
package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import app.model.Folder;
import app.model.Song;

public final class AlbumPlayClick implements View.OnClickListener {
    public final FolderAdapter owner;
    public final BottomSheetDialog dialog;
    public final Folder album;

    public AlbumPlayClick(FolderAdapter adapter, BottomSheetDialog sheetDialog, Folder album2) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.album = album2;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // shuffleAndPlay receives its own list, so any change it makes to that list does not alter
        // album.songs.
        ArrayList<Song> list = new ArrayList<>();
        list.clear();
        // If album.songs is null, addAll throws a NullPointerException after the sheet has already
        // closed.
        list.addAll(album.songs);
        MediaUtils.shuffleAndPlay(owner.context, list);
    }

}
