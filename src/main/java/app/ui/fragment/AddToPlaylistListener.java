/*
 * Rewrites the playlist open in PlaylistFragment when a bottom-sheet option is clicked. It
 * dismisses the sheet, collects every song in allSongs whose favorite flag is set, and then uses
 * one opened SongDao to remove each song in the fragment's songs list from the named playlist
 * before adding the collected songs. The DAO is closed afterwards, and MainActivity.uiHandler is
 * sent message 8 if it exists.
 */
package app.ui.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.db.SongDao;
import app.model.Song;

public final class AddToPlaylistListener implements View.OnClickListener {
    public final BottomSheetDialog bottomSheetDialog;
    public final PlaylistFragment fragment;

    public AddToPlaylistListener(PlaylistFragment playlistFragment, BottomSheetDialog bottomSheetDialog) {
        this.fragment = playlistFragment;
        this.bottomSheetDialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        PlaylistFragment playlistFragment = this.fragment;
        androidx.appcompat.app.AppCompatDialog dialog = this.bottomSheetDialog;
        dialog.dismiss();
        // The sheet is dismissed first, so it closes even when this check stops the click. An
        // empty allSongs or an unloaded playlist shows an error toast instead, where duration 0 is
        // Toast.LENGTH_SHORT.
        if (playlistFragment.allSongs.size() == 0 || playlistFragment.playlist == null) {
            Toast.makeText(playlistFragment.hostActivity, playlistFragment.getString(R.string.error), 0).show();
            return;
        }
        // Keeps the order of allSongs. If no song is flagged, the list stays empty, but the
        // playlist's current songs are still removed and the empty list is still passed to
        // addSongsToPlaylist.
        ArrayList<Song> arrayList = new ArrayList<>();
        for (int i = 0; i < playlistFragment.allSongs.size(); i++) {
            if (((Song) playlistFragment.allSongs.get(i)).favorite) {
                arrayList.add(playlistFragment.allSongs.get(i));
            }
        }
        SongDao songDao = new SongDao(playlistFragment.hostActivity);
        songDao.open();
        String playlistName = playlistFragment.playlist.name;
        List<Song> songs = playlistFragment.songs;
        // Replace the playlist's current songs with the selected ones
        if (playlistFragment.hostActivity != null && !playlistName.isEmpty()) {
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                if (song != null) {
                    songDao.removeFromPlaylist(playlistFragment.hostActivity, song, playlistName);
                }
            }
            songDao.addSongsToPlaylist(playlistFragment.hostActivity, arrayList, playlistName);
        }
        // Runs whether or not the name check let the writes happen, so the DAO opened above is
        // always closed.
        songDao.close();
        if (MainActivity.uiHandler != null) {
            MainActivity.uiHandler.sendEmptyMessage(8);
        }
    }
}
