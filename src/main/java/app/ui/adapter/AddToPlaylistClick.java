/*
 * Handles the add-to-playlist action from a song's bottom sheet. It closes the sheet, then builds
 * a second, untitled dialog that lists the playlists from MediaUtils.getPlaylists. Picking a row
 * goes through PlaylistPickHandler to SongAdapter.addSongToPlaylist. The create row passes the
 * same song and dialog to RenameDialogClickListener. When song is null, the click only closes the
 * sheet.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

import java.util.List;

import app.media.util.MediaUtils;
import app.model.Category;
import app.model.Song;
import app.ui.util.AppUtils;

public final class AddToPlaylistClick implements View.OnClickListener {
    public final SongAdapter owner;
    public final BottomSheetDialog dialog;
    public final Song song;

    public AddToPlaylistClick(SongAdapter adapter, BottomSheetDialog sheetDialog, Song song2) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.song = song2;
    }

    @Override
    public final void onClick(View view) {
        // The sheet is dismissed before the null check, so every click closes it even when there
        // is no song to add.
        dialog.dismiss();
        if (song != null) {
            Dialog playlistDialog = new Dialog(owner.context);
            // The no-title feature must be requested before setContentView.
            playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            playlistDialog.setContentView(R.layout.dialog_list_playlist);
            Window window = playlistDialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the layout's own drawing visible
                // around the dialog.
                AppUtils.setWindowBackgroundColor(Color.TRANSPARENT, window);
            }
            View createView = playlistDialog.findViewById(R.id.layoutCreatePlaylistDialog);
            RecyclerView recyclerView = (RecyclerView) playlistDialog.findViewById(R.id.rvListPlaylistDialog);
            // The playlists are read once, when the dialog opens, and handed to the adapter as
            // they are at that moment.
            List<Category> list = MediaUtils.getPlaylists(owner.context);
            PlaylistAdapter adapter = new PlaylistAdapter(owner.context, list);
            // The pick handler keeps this dialog so that it can close it before the song is added
            // to the chosen playlist.
            adapter.itemClickListener = new PlaylistPickHandler(owner, playlistDialog, song);
            recyclerView.setLayoutManager(new LinearLayoutManager(owner.context));
            recyclerView.setAdapter(adapter);
            // The create row gets the same dialog and song as the pick handler, so either route
            // can finish the add.
            createView.setOnClickListener(new RenameDialogClickListener(owner, playlistDialog, song));
            playlistDialog.show();
        }
    }

}
