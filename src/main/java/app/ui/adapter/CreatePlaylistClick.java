/*
 * Handles the save button of a new-playlist dialog opened from a song's menu: it checks the typed
 * name, asks MediaUtils to create the playlist, then adds the song to it through SongDao. The
 * create and add calls report outcomes as marker strings that decide which toast appears. After a
 * successful create it closes the dialog, hides the keyboard, tells the adapter's listener when
 * the song was added and posts empty message 8 to MainActivity.uiHandler.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.db.SongDao;
import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util.AppUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

public final class CreatePlaylistClick implements View.OnClickListener {
    public final SongAdapter menu;
    public final EditText nameInput;
    public final Dialog dialog;
    public final Song song;

    public CreatePlaylistClick(SongAdapter menu, EditText nameInput, Dialog dialog, Song song) {
        this.menu = menu;
        this.nameInput = nameInput;
        this.dialog = dialog;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        // The name is trimmed first, so '  Rock ' becomes 'Rock' and a name of only spaces counts
        // as blank.
        String name = nameInput.getText().toString().trim();
        Context context;
        int messageId;
        String message;
        if (nameInput.getText() != null && !name.isEmpty()) {
            // Names over 100 characters get a toast and the dialog stays open for editing.
            if (name.length() > 100) {
                context = menu.context;
                messageId = R.string.file_name_too_long;
                message = context.getString(messageId);
            } else {
                String createResult = MediaUtils.createPlaylist(menu.context, name);
                // Any result other than the two markers checked here is treated as a created
                // playlist.
                boolean createFailed = createResult.equals("PLAYLIST_CREATE_ERROR");
                int errorId = R.string.error;
                if (createFailed) {
                    // On a create error the dialog closes and a generic error toast is shown.
                    dialog.dismiss();
                    context = menu.context;
                    message = context.getString(R.string.error);
                } else {
                    // PLAYLIST_EXISTS falls through to the shared toast below with the dialog
                    // still open, so another name can be typed.
                    if (!createResult.equals("PLAYLIST_EXISTS")) {
                        dialog.dismiss();
                        app.ui.util2.AppUtils.hideKeyboard(menu.context, nameInput);
                        // The DAO is opened for the add and closed before the early return, which
                        // skips the shared toast at the end.
                        SongDao songDao = new SongDao(menu.context);
                        songDao.open();
                        String addResult = songDao.addSongToPlaylist(menu.context, song, name);
                        Context toastContext;
                        // ADD_SONG_ERROR shows the generic error, ADD_SONG_AVAILABLE means the
                        // song is already in the playlist, and any other result is a successful
                        // add.
                        if (!addResult.equals("ADD_SONG_ERROR")) {
                            if (!addResult.equals("ADD_SONG_AVAILABLE")) {
                                Context addedContext = menu.context;
                                AppUtils.showToastFromResource(addedContext, R.string.added_playlist, addedContext, Toast.LENGTH_SHORT);
                                // Only a successful add tells the listener that the list changed.
                                SongAdapter.OnSongActionListener listener = menu.actionListener;
                                if (listener != null) {
                                    listener.onListChanged();
                                }
                            } else {
                                toastContext = menu.context;
                                errorId = R.string.song_available_playlist;
                                AppUtils.showToastFromResource(toastContext, errorId, toastContext, Toast.LENGTH_SHORT);
                            }
                        } else {
                            toastContext = menu.context;
                            AppUtils.showToastFromResource(toastContext, errorId, toastContext, Toast.LENGTH_SHORT);
                        }
                        // Message 8 is posted after every add outcome, as long as MainActivity has
                        // a handler.
                        Handler handler = MainActivity.uiHandler;
                        if (handler != null) {
                            handler.sendEmptyMessage(8);
                        }
                        songDao.close();
                        return;
                    }
                    context = menu.context;
                    messageId = R.string.playlist_exits;
                    message = context.getString(messageId);
                }
            }
        } else {
            context = menu.context;
            messageId = R.string.name_cannot_blank;
            message = context.getString(messageId);
        }
        // Reached for the blank, too long, create error and existing-name cases, each of which set
        // context and message.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
