/*
 * Handles the confirm button of a create-playlist dialog owned by MiniBarFragment. It checks the
 * typed name, creates the playlist through MediaUtils, then adds either one song or the whole
 * saved playing list through SongDao. String status codes from MediaUtils and SongDao decide which
 * toast is shown and whether the dialog closes. After a successful creation, MainActivity's UI
 * handler gets message 8 and the DAO is closed.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.db.SongDao;
import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Create-playlist dialog handler.
 */
public final class CreatePlaylistClickListener4 implements View.OnClickListener {
    public final MiniBarFragment fragment;
    public final EditText nameInput;
    public final Dialog dialog;
    public final Song song;
    public final boolean addAllSongs;

    /**
     * song is used only when addAllSongs is false.
     */
    public CreatePlaylistClickListener4(MiniBarFragment fragment, EditText nameInput, Dialog dialog, Song song, boolean addAllSongs) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.dialog = dialog;
        this.song = song;
        this.addAllSongs = addAllSongs;
    }

    @Override
    public final void onClick(View view) {
        // The name is trimmed first, so a name of only spaces counts as blank.
        String playlistName = this.nameInput.getText().toString().trim();
        if (this.nameInput.getText() == null || playlistName.isEmpty()) {
            Toast.makeText(this.fragment.hostActivity, this.fragment.hostActivity.getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
        } else if (playlistName.length() > 100) {
            Toast.makeText(this.fragment.hostActivity, this.fragment.hostActivity.getString(R.string.file_name_too_long), Toast.LENGTH_SHORT).show();
        } else {
            String result = MediaUtils.createPlaylist(this.fragment.hostActivity, playlistName);
            String errorMessage = "";
            // A creation error closes the dialog; an existing name keeps it open so another name
            // can be typed.
            if (result.equals("PLAYLIST_CREATE_ERROR")) {
                this.dialog.dismiss();
                errorMessage = this.fragment.hostActivity.getString(R.string.error);
                Toast.makeText(this.fragment.hostActivity, errorMessage, Toast.LENGTH_SHORT).show();
            } else if (result.equals("PLAYLIST_EXISTS")) {
                errorMessage = this.fragment.hostActivity.getString(R.string.playlist_exits);
                Toast.makeText(this.fragment.hostActivity, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                this.dialog.dismiss();
                app.ui.util2.AppUtils.hideKeyboard(this.fragment.hostActivity, this.nameInput);
                List<Song> songs = new ArrayList<>();
                SongDao songDao = new SongDao(this.fragment.hostActivity);
                // The DAO is opened before the add calls and closed at the end of this branch.
                songDao.open();
                if (!this.addAllSongs) {
                    String res = songDao.addSongToPlaylist(this.fragment.hostActivity, this.song, playlistName);
                    if (res.equals("ADD_SONG_ERROR")) {
                        errorMessage = this.fragment.hostActivity.getString(R.string.error);
                    } else if (res.equals("ADD_SONG_AVAILABLE")) {
                        errorMessage = this.fragment.hostActivity.getString(R.string.song_available_playlist);
                    } else {
                        errorMessage = this.fragment.hostActivity.getString(R.string.added_playlist);
                    }
                } else {
                    // The saved playing list is copied into a new list before being added; this
                    // branch always shows the added message.
                    ArrayList<Song> songList = app.ui.util.AppUtils.newEmptyArrayList();
                    songList.addAll(app.ui.util2.AppUtils.loadPlayingList(this.fragment.hostActivity));
                    songDao.addSongsToPlaylist(this.fragment.hostActivity, songList, playlistName);
                    errorMessage = this.fragment.hostActivity.getString(R.string.added_playlist);
                }
                Toast.makeText(this.fragment.hostActivity, errorMessage, Toast.LENGTH_SHORT).show();
                // The handler is static and may not be set yet, so the message is sent only when
                // it is non-null.
                Handler handler = MainActivity.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(8);
                }
                songDao.close();
            }
        }
    }
}
