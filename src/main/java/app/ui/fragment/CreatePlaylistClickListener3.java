/*
 * Click handler for the create-playlist dialog in NowPlayingFragment. It validates the typed name,
 * creates the playlist and then adds either one song or the whole saved playing list to it.
 * Validation failures and an existing name keep the dialog open with a toast so the user can
 * retry. A creation error or success closes it, and success also notifies the main activity's UI
 * handler.
 */
package app.ui.fragment;

import android.app.Activity;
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
import java.util.Objects;

public final class CreatePlaylistClickListener3 implements View.OnClickListener {
    public final NowPlayingFragment owner;
    public final EditText nameInput;
    public final Dialog dialog;
    public final Song song;
    /**
     * When true the whole saved playing list is added and song is ignored; when false only song is
     * added.
     */
    public final boolean multiSong;

    public CreatePlaylistClickListener3(NowPlayingFragment showAddPlaylistDialog, EditText editText, Dialog dialog2, Song song2, boolean multiSong) {
        this.owner = showAddPlaylistDialog;
        this.nameInput = editText;
        this.dialog = dialog2;
        this.song = song2;
        this.multiSong = multiSong;
    }

    @Override
    public final void onClick(View v) {
        Activity activity;
        String msg;
        String alertString;
        EditText editText = this.nameInput;
        Dialog dialog2 = this.dialog;
        Song song2 = this.song;
        boolean multiSong2 = this.multiSong;
        Objects.requireNonNull(this.owner);
        // The name is trimmed first, so "  Rock  " is saved as "Rock" and a name of only spaces
        // counts as blank.
        String name = editText.getText().toString().trim();
        if (editText.getText() == null || name.isEmpty()) {
            activity = this.owner.hostActivity;
            msg = activity.getString(R.string.name_cannot_blank);
        } else if (name.length() > 100) {
            activity = this.owner.hostActivity;
            msg = activity.getString(R.string.file_name_too_long);
        } else {
            // createPlaylist returns either an id or one of the status strings checked below.
            String playlistId = MediaUtils.createPlaylist(this.owner.hostActivity, name);
            if (playlistId.equals("PLAYLIST_CREATE_ERROR")) {
                dialog2.dismiss();
                activity = this.owner.hostActivity;
                msg = activity.getString(R.string.error);
            } else if (playlistId.equals("PLAYLIST_EXISTS")) {
                activity = this.owner.hostActivity;
                msg = activity.getString(R.string.playlist_exits);
            } else {
                dialog2.dismiss();
                app.ui.util2.AppUtils.hideKeyboard(this.owner.hostActivity, editText);
                new ArrayList<>();
                SongDao songDao = new SongDao(this.owner.hostActivity);
                songDao.open();
                // For a single song the DAO's status string selects the toast: error, already in
                // the playlist, or added.
                if (!multiSong2) {
                    String status = songDao.addSongToPlaylist(this.owner.hostActivity, song2, name);
                    if (!status.equals("ADD_SONG_ERROR")) {
                        if (!status.equals("ADD_SONG_AVAILABLE")) {
                            alertString = this.owner.hostActivity.getString(R.string.added_playlist);
                        } else {
                            alertString = this.owner.hostActivity.getString(R.string.song_available_playlist);
                        }
                    } else {
                        alertString = this.owner.hostActivity.getString(R.string.error);
                    }
                } else {
                    // The playing list is copied into a new list before being added, and this
                    // branch always reports success.
                    ArrayList<Song> arrayList = app.ui.util.AppUtils.newEmptyArrayList();
                    arrayList.addAll(app.ui.util2.AppUtils.loadPlayingList(this.owner.hostActivity));
                    songDao.addSongsToPlaylist(this.owner.hostActivity, arrayList, name);
                    alertString = this.owner.hostActivity.getString(R.string.added_playlist);
                }
                Activity context = this.owner.hostActivity;
                Toast.makeText(context,alertString,Toast.LENGTH_SHORT).show();
                // The main activity is messaged only after a successful add, and the DAO opened
                // above is closed before returning.
                Handler handler = MainActivity.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(8);
                }
                songDao.close();
                return;
            }
        }
        // Shared exit for the blank, too-long, error and already-exists cases; only the error case
        // has dismissed the dialog.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
