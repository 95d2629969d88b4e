/*
 * Handles the mini bar's song popup menu: one item opens a bottom sheet for adding the current
 * song to a playlist, the other cuts the saved queue down to the current song. The current song
 * and queue are read and written through AppUtils and PreferenceUtils, and queue changes are
 * mirrored into the MiniBarFragment's songs list and playlist adapter. The two known items return
 * true; any other returns false so other handlers can take it.
 */
package app.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;

import java.util.ArrayList;
import java.util.List;

import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Category;
import app.model.Song;
import app.ui.adapter.PlaylistAdapter;
import app.ui.util2.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class SongMenuListener implements
        PopupMenu.OnMenuItemClickListener {

    public final MiniBarFragment owner;


    public SongMenuListener(MiniBarFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MiniBarFragment this_ = owner;
        switch (item.getItemId()) {
            case R.id.btn_add_to_playlist:
                Song song2 = AppUtils.loadCurrentSong(this_.hostActivity);
                View dialogView = LayoutInflater.from(this_.hostActivity).inflate(R.layout.dialog_list_playlist, null);
                BottomSheetDialog dialog = new BottomSheetDialog(this_.hostActivity, R.style.dialogBottomSheet);
                // After setContentView the inflated view sits in a container, and that container's
                // background is made transparent so only the layout's own background shows.
                dialog.setContentView(dialogView);
                ((View) dialogView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                View createNewButton = dialog.findViewById(R.id.layoutCreatePlaylistDialog);
                RecyclerView playlistList = (RecyclerView) dialog.findViewById(R.id.rvListPlaylistDialog);
                // Playlists are read synchronously on the calling thread before the sheet opens.
                List<Category> categories = MediaUtils.getPlaylists(this_.hostActivity);
                PlaylistAdapter adapter = new PlaylistAdapter(this_.hostActivity, categories);
                // Choosing a playlist row and tapping create-new both receive the same dialog and
                // the song loaded above.
                adapter.itemClickListener = new DialogSelectCallback(this_, dialog, song2, true);
                playlistList.setLayoutManager(new LinearLayoutManager(this_.hostActivity));
                playlistList.setAdapter(adapter);
                createNewButton.setOnClickListener(new RenameClickListener2(this_, dialog, song2, true));
                dialog.show();
                break;

            case R.id.btn_clear_queue:
                // The new queue holds only the current song, and it overwrites the saved list
                // before the playing index is set.
                ArrayList<Song> newQueue = new ArrayList<>();
                newQueue.add(AppUtils.loadCurrentSong(this_.hostActivity));
                AppUtils.saveSongList(this_.hostActivity, newQueue);
                // The playing index is reset to 0, the current song alone in the new queue.
                PreferenceUtils.setPlayingIndex(this_.hostActivity, 0);
                // With shuffle on, SongService is asked to rebuild its shuffled order from the
                // newly saved list.
                if (AppUtils.isShuffleEnabled(this_.hostActivity)) {
                    this_.hostActivity.startService(new Intent(this_.hostActivity, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                }
                // The fragment's in-memory songs list is refilled in place to match the saved
                // queue; the adapter is refreshed only when it exists.
                this_.songs.clear();
                this_.songs.addAll(newQueue);
                if (this_.playlistAdapter != null) {
                    this_.playlistAdapter.notifyDataSetChanged();
                }
                break;
            default:
                return false;
        }
        return true;
    }
}
