/*
 * Handles the save button of a rename-playlist dialog. After checking that the name is non-blank,
 * at most 100 characters and not already used by an entry in the adapter's items, it rewrites the
 * playlist in two stores: the JSON list kept in preferences, parsed and re-saved with Gson, and
 * the PLAYLIST_NAME column of TABLE_PLAYLIST through SongDbHelper. It then closes the dialog,
 * hides the keyboard, shows a success toast and posts empty message 8 to MainActivity.uiHandler.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.db.SongDbHelper;
import app.media.util.CategoryListHolder;
import app.media.util.PreferenceUtils;
import app.model.Category;
import app.ui.util.AppUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public final class RenamePlaylistClick implements View.OnClickListener {
    public final AlbumPlaylistAdapter playlistDialog;
    public final EditText nameInput;
    public final Category playlist;
    public final Dialog dialog;

    public RenamePlaylistClick(AlbumPlaylistAdapter playlistDialog, EditText nameInput, Category playlist, Dialog dialog) {
        this.playlistDialog = playlistDialog;
        this.nameInput = nameInput;
        this.playlist = playlist;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String newName = nameInput.getText().toString().trim();
        Context context;
        int messageId;
        if (nameInput.getText() != null && !newName.isEmpty()) {
            if (newName.length() <= 100) {
                // Exact, case-sensitive match: 'Rock' is refused when 'Rock' is listed, but 'rock'
                // is not.
                for (int i = 0; i < playlistDialog.items.size(); i++) {
                    if (playlistDialog.items.get(i).name.equals(newName)) {
                        context = playlistDialog.context;
                        messageId = R.string.playlist_exits;
                        AppUtils.showToastFromResource(context, messageId, context, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                Context appContext = playlistDialog.context;
                String oldName = playlist.name;
                // The labeled block lets a JSON parse failure skip the store updates while the
                // dismiss and success steps below still run.
                update: {
                    if (appContext != null) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // With HTML escaping off, characters such as < or & in names are saved as
                        // typed instead of as unicode escapes.
                        gsonBuilder.disableHtmlEscaping();
                        Gson gson = gsonBuilder.create();
                        String json = PreferenceUtils.getPlaylistsJson(appContext);
                        List list;
                        try {
                            // CategoryListHolder supplies the Type that Gson uses to build the
                            // list of Category entries.
                            list = gson.fromJson(json, new CategoryListHolder().getType());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break update;
                        }
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                // Each entry with the old name is replaced by a new Category with
                                // the new name and the same songs, and both stores are written on
                                // each match.
                                if (oldName.equals(((Category) list.get(i)).name)) {
                                    list.set(i, new Category(newName, ((Category) list.get(i)).songs));
                                    PreferenceUtils.savePlaylistsJson(appContext, gson.toJson(list));
                                    SQLiteDatabase writableDatabase = new SongDbHelper(appContext).getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("PLAYLIST_NAME", newName);
                                    // The row is matched by the old name through a bound argument,
                                    // so quotes in the name need no escaping.
                                    writableDatabase.update("TABLE_PLAYLIST", values,
                                            "PLAYLIST_NAME=?", new String[]{oldName});
                                    writableDatabase.close();
                                }
                            }
                        }
                    }
                }
                // Runs whether or not a matching entry was found or parsing failed.
                dialog.dismiss();
                app.ui.util2.AppUtils.hideKeyboard(playlistDialog.context, nameInput);
                Context toastContext = playlistDialog.context;
                AppUtils.showToastFromResource(toastContext, R.string.rename_playlist_succses, toastContext, Toast.LENGTH_SHORT);
                Handler handler = MainActivity.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(8);
                }
                return;
            }
            // Only reached for names over 100 characters.
            context = playlistDialog.context;
            messageId = R.string.file_name_too_long;
        } else {
            context = playlistDialog.context;
            messageId = R.string.name_cannot_blank;
        }
        // Shared toast for the blank and too-long cases.
        AppUtils.showToastFromResource(context, messageId, context, Toast.LENGTH_SHORT);
    }
}
