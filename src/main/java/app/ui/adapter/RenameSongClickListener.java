/*
 * Renames a song's file from the dialog text and spreads the new name and path to everything that
 * refers to it. It validates the trimmed name and builds the new path in the same folder with the
 * old extension. It refuses the rename if that path already exists, and otherwise renames the
 * file. On success it rewrites matching rows in three database tables, updates the media record,
 * replaces the song in the stored queue and signals the main screen. Every branch sets exactly one
 * toast, which is shown at the end.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.model.Song;

import java.io.File;
import java.util.List;

public final class RenameSongClickListener implements View.OnClickListener {
    public final SongAdapter owner;
    public final EditText nameInput;
    public final Song song;
    public final Dialog dialog;

    public RenameSongClickListener(
            SongAdapter owner,
            EditText nameInput,
            Song song,
            Dialog dialog)
    {
        this.owner = owner;
        this.nameInput = nameInput;
        this.song = song;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Context context = owner.context;
        // Leading and trailing spaces are removed before the checks, so a name of only spaces
        // counts as blank.
        String newName = nameInput.getText().toString().trim();
        Toast toast;
        if (nameInput.getText() != null && !newName.isEmpty()) {
            // The limit counts the trimmed name without the extension, e.g. 100 characters plus
            // ".mp3" is accepted.
            if (newName.length() > 100) {
                toast = Toast.makeText(context, context.getString(R.string.file_name_too_long), Toast.LENGTH_SHORT);
            } else {
                // Keep the original extension and folder, only the file name changes
                String fileName = new File(song.path).getName();
                // The extension is taken from the last dot, e.g. "a.b.flac" gives ".flac", and a
                // name without a dot gives "".
                String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                // E.g. "/music/old.mp3" renamed to "New" becomes "/music/New.mp3".
                String newPath = new File(song.path).getParent() + File.separator + newName + extension;
                File newFile = new File(newPath);
                // If the target already exists, the dialog stays open and file_name_exits is
                // shown.
                if (!newFile.exists()) {
                    // The dialog closes before the rename is tried, so it is closed whether
                    // renameTo succeeds or fails.
                    dialog.dismiss();
                    if (new File(song.path).renameTo(newFile)) {
                        // The copy keeps every field except the title, which becomes the new name,
                        // the path, which becomes the new path, and the last flag, which is false.
                        Song renamed = new Song(song.id, newName, song.album, song.artist, newPath, song.duration,
                                song.trackNumber, song.size, song.dateAdded, song.albumArt, song.mimeType, song.playCount, false);

                        SQLiteDatabase db = new SongDbHelper(context).getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("SONG_TITLE", renamed.title);
                        values.put("SONG_PATH", renamed.path);
                        // Only rows whose SONG_PATH equals the old path get the new title and
                        // path, in each of the three tables.
                        db.update("TABLE_RECENTLY", values, "SONG_PATH=?", new String[]{song.path});
                        db.update("TABLE_FAVORITE", values, "SONG_PATH=?", new String[]{song.path});
                        db.update("TABLE_PLAYLIST", values, "SONG_PATH=?", new String[]{song.path});
                        db.close();

                        MediaUtils.updateSongPath(context, song, renamed);

                        List<Song> queue = app.ui.util2.AppUtils.loadPlayingList(context);
                        if (queue != null && queue.size() > 0) {
                            for (int index = 0; index < queue.size(); index++) {
                                // Only the first queue entry with the old path is replaced, and
                                // the queue is saved and the shuffle list refreshed only when such
                                // an entry is found.
                                if (queue.get(index).path.equals(song.path)) {
                                    queue.set(index, renamed);
                                    app.ui.util2.AppUtils.saveSongList(context, queue);
                                    if (app.ui.util2.AppUtils.isShuffleEnabled(context)) {
                                        context.startService(new Intent(context, SongService.class)
                                                .setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                                    }
                                    break;
                                }
                            }
                        }

                        Handler handler = MainActivity.uiHandler;
                        if (handler != null) {
                            // Message 10 is posted after the database, media and queue updates,
                            // and only if the handler exists.
                            handler.sendEmptyMessage(10);
                        }
                        toast = Toast.makeText(context, context.getString(R.string.toast_file_renamed), Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(context, context.getString(R.string.toast_file_not_renamed), Toast.LENGTH_SHORT);
                    }
                } else {
                    toast = Toast.makeText(context, context.getString(R.string.file_name_exits), Toast.LENGTH_SHORT);
                }
            }
        } else {
            toast = Toast.makeText(context, context.getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
