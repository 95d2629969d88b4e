/*
 * Deletes a playlist by name after the user confirms in the delete dialog. The playlist list is
 * stored as JSON in preferences. That JSON is parsed with Gson, the first entry whose name matches
 * is removed, and the shortened list is written back. Rows with that name are then deleted from
 * TABLE_PLAYLIST in SongDbHelper's database. On success it shows a toast and posts message 8 to
 * MainActivity's handler; every other outcome shows the error toast.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import app.db.SongDbHelper;
import app.media.util.CategoryListTypeToken;
import app.media.util.PreferenceUtils;
import app.model.Category;
import app.ui.util.AppUtils;

public final class PlaylistDeleteClick implements View.OnClickListener {
    public final AlbumPlaylistAdapter owner;
    public final Dialog dialog;
    public final Category playlist;

    public PlaylistDeleteClick(AlbumPlaylistAdapter adapter, Dialog dialog2, Category playlist2) {
        this.owner = adapter;
        this.dialog = dialog2;
        this.playlist = playlist2;
    }

    @Override
    public final void onClick(View view) {
        // The confirm dialog closes before the work starts, whether or not the delete succeeds.
        dialog.dismiss();
        Context context = owner.context;
        String name = playlist.name;
        boolean deleted = false;
        if (context != null) {
            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            Gson gson = builder.create();
            String json = PreferenceUtils.getPlaylistsJson(context);
            List list = null;
            try {
                // Malformed JSON is caught and printed, so list stays null and the code falls
                // through to the error toast.
                list = gson.fromJson(json, new CategoryListTypeToken().getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // If playlist.name is null, name.equals throws a NullPointerException here,
                    // but only when the stored list is non-empty.
                    if (name.equals(((Category) list.get(i)).name)) {
                        list.remove(i);
                        // Preferences are rewritten before the database delete. If the database
                        // step throws, the JSON already lacks the playlist.
                        PreferenceUtils.savePlaylistsJson(context, gson.toJson(list));
                        SQLiteDatabase writableDatabase = new SongDbHelper(context).getWritableDatabase();
                        // Every row whose PLAYLIST_NAME equals name is removed. The name is passed
                        // as a bound argument, not placed in the SQL text.
                        writableDatabase.delete("TABLE_PLAYLIST", "PLAYLIST_NAME=?", new String[]{name});
                        writableDatabase.close();
                        deleted = true;
                        break;
                    }
                }
            }
        }
        // deleted stays false when context is null, when the JSON is empty or fails to parse, or
        // when no name matches.
        if (deleted) {
            AppUtils.showToastFromResource(context, R.string.delete_success, context, Toast.LENGTH_SHORT);
            Handler handler = MainActivity.uiHandler;
            if (handler != null) {
                // Message 8 is sent only after a successful delete.
                handler.sendEmptyMessage(8);
            }
        } else {
            AppUtils.showToastFromResource(context, R.string.error, context, Toast.LENGTH_SHORT);
        }
    }

}
