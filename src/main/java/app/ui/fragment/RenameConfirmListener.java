/*
 * Carries out a confirmed rename from the dialog opened by RenameClickListener. It validates the
 * new name, builds the target path in the same folder with the old extension, and tries
 * File.renameTo. If that fails, it retries through the SD card tree stored in shared preferences
 * using DocumentFile. On success it rewrites the path and title in three database tables, updates
 * the media entry through MediaUtils, replaces matching entries in the saved play queue, and then
 * updates the fragment's views and song. Every branch picks one toast, which is shown at the end.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.util.List;

import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util2.AppUtils;

public final class RenameConfirmListener implements View.OnClickListener {
    public final EditText editText;
    public final SongDetailFragment fragment;
    public final Dialog dialog;

    public RenameConfirmListener(SongDetailFragment songRenameFragment, Dialog dialog, EditText editText) {
        this.fragment = songRenameFragment;
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        Toast makeText;
        SongDetailFragment songRenameFragment = this.fragment;
        Dialog dialog = this.dialog;
        EditText editText = this.editText;
        Song currentSong = AppUtils.loadCurrentSong(songRenameFragment.hostActivity);
        // Checked again at confirm time because playback may have moved to this song after the
        // dialog opened. The dialog is closed in this case only.
        if (currentSong != null && currentSong.path.equals(songRenameFragment.song.path)) {
            dialog.dismiss();
            makeText = Toast.makeText(songRenameFragment.hostActivity, songRenameFragment.getString(R.string.cannot_rename_current_song), 0);
        } else if (editText.getText() == null || editText.getText().toString().trim().isEmpty()) {
            makeText = Toast.makeText(songRenameFragment.hostActivity, songRenameFragment.hostActivity.getString(R.string.name_cannot_blank), 0);
        } else {
            String trim = editText.getText().toString().trim();
            String str;
            // The limit applies to the trimmed name without its extension, so 100 characters plus
            // ".mp3" is still accepted. Longer names keep the dialog open.
            if (trim.length() > 100) {
                makeText = Toast.makeText(songRenameFragment.hostActivity, songRenameFragment.hostActivity.getString(R.string.file_name_too_long), 0);
            } else {
                String substring;
                try {
                    String str2 = songRenameFragment.song.path;
                    // Takes the extension including its dot; for example, /sdcard/Music/old.mp3
                    // gives ".mp3". A path with no dot gives substring(-1), which throws, so the
                    // not-renamed toast is shown and the dialog closes.
                    substring = str2.substring(str2.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                    makeText = Toast.makeText(songRenameFragment.hostActivity, songRenameFragment.hostActivity.getString(R.string.toast_file_not_renamed), 0);
                    makeText.show();
                    dialog.dismiss();
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(new File(songRenameFragment.song.path).getParent());
                stringBuilder.append(File.separator);
                stringBuilder.append(trim);
                stringBuilder.append(substring);
                // With the example path and the name "New", this gives /sdcard/Music/New.mp3.
                str = stringBuilder.toString();
                File file = new File(str);
                // An existing target keeps the dialog open with a name-exists toast, so nothing is
                // overwritten.
                if (file.exists()) {
                    makeText = Toast.makeText(songRenameFragment.hostActivity, songRenameFragment.hostActivity.getString(R.string.file_name_exits), 0);
                } else {
                    dialog.dismiss();
                    File file2 = new File(songRenameFragment.song.path);
                    Context context = songRenameFragment.hostActivity;
                    String name = file.getName();
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(file2.getParent());
                    stringBuilder2.append("/");
                    stringBuilder2.append(name);
                    // Rebuilds the same target from the original's parent folder and the new file
                    // name, using "/" as the separator.
                    String stringBuilder3 = stringBuilder2.toString();
                    boolean renamed;
                    // Short-circuit evaluation means renameTo is only tried when the folder
                    // reports itself writable. Either a read-only folder or a failed rename falls
                    // through to the tree-based attempt.
                    if (!file2.getParentFile().canWrite() || !file2.renameTo(new File(stringBuilder3))) {
                        // Direct rename failed: retry through the SD card tree granted via the Storage Access Framework
                        if (!file.exists() && file2.getParent().equals(file.getParent())
                                && app.media.util.StorageAccess.getStorageRoot(file2, context) != null) {
                            // The storage root is the path that the granted tree URI stands for.
                            // The song's path below it is then replayed inside the tree.
                            String rootPath = app.media.util.StorageAccess.getStorageRoot(file2, context);
                            DocumentFile documentFile = null;
                            findDocument: {
                                if (rootPath != null) {
                                    String relativePath;
                                    try {
                                        String canonicalPath = file2.getCanonicalPath();
                                        Log.d("TEST_FOLDER", "fullPath=" + canonicalPath);
                                        if (!rootPath.equals(canonicalPath)) {
                                            // Strips the root and its separator; for example, root
                                            // /storage/sd with song /storage/sd/Music/a.mp3 gives
                                            // "Music/a.mp3". When the song path equals the root,
                                            // the tree root itself becomes the document to rename.
                                            relativePath = canonicalPath.substring(rootPath.length() + 1);
                                        } else {
                                            relativePath = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Failing to resolve the canonical path leaves
                                        // documentFile null, which ends in the not-renamed toast.
                                        break findDocument;
                                    }
                                    // Without a stored tree URI, documentFile stays null and the
                                    // rename fails.
                                    String treeUri = context.getSharedPreferences("SHARE_PREFERENCES", 0)
                                            .getString("SHARE_SD_CARD_URI_RESULT", null);
                                    if (treeUri != null) {
                                        Uri uri = Uri.parse(treeUri);
                                        documentFile = DocumentFile.fromTreeUri(context, uri);
                                        if (relativePath != null) {
                                            // The last segment is the file name itself, so a
                                            // successful walk ends on the song's own document
                                            // rather than its folder.
                                            String[] parts = relativePath.split("\\/");
                                            Log.d("TEST_FOLDER",
                                                    app.ui.util.AppUtils.newStringBuilderThree("relativePath=", relativePath, "_len=")
                                                    .append(parts.length).toString());
                                            // Walk down the tree one path segment at a time, creating missing folders
                                            for (int i = 0; i < parts.length; i++) {
                                                // Descent stops as soon as the current node is not a
                                                // folder, leaving documentFile at that node.
                                                if (!documentFile.isDirectory()) {
                                                    break;
                                                }
                                                DocumentFile child = documentFile.findFile(parts[i]);
                                                Log.d("TEST_FOLDER", "part " + i + ": " + parts[i]);
                                                if (child == null) {
                                                    child = documentFile.createDirectory(parts[i]);
                                                }
                                                documentFile = child;
                                            }
                                        }
                                    }
                                }
                            }
                            // Only a document found or reached by the walk is renamed. Any other
                            // outcome counts as a failed rename.
                            if (documentFile != null) {
                                String newName = file.getName();
                                boolean documentRenamed;
                                try {
                                    // renameTo points the node at the renamed document, since the
                                    // old URI may no longer resolve. Any exception is also treated
                                    // as a failed rename.
                                    documentRenamed = documentFile.renameTo(newName);
                                } catch (Exception e) {
                                    documentRenamed = false;
                                }
                                renamed = documentRenamed;
                            } else {
                                renamed = false;
                            }
                        } else {
                            renamed = false;
                        }
                    } else {
                        renamed = true;
                    }
                    // From here on, songRenameFragment.song still holds the old path, and the
                    // database updates and queue matching below rely on that.
                    if (renamed) {
                        Song oldSong = songRenameFragment.song;
                        // The new Song takes id -1, the trimmed name as title, and the new full
                        // path. All other metadata is copied from the old song.
                        Song renamedSong = new Song(-1L, trim, oldSong.album, oldSong.artist, str, oldSong.duration,
                                oldSong.trackNumber, oldSong.size, oldSong.dateAdded, oldSong.albumArt, oldSong.mimeType,
                                oldSong.playCount, false);
                        SQLiteDatabase writableDatabase = new SongDbHelper(songRenameFragment.hostActivity).getWritableDatabase();
                        Song song = songRenameFragment.song;
                        ContentValues values = new ContentValues();
                        values.put("SONG_TITLE", renamedSong.title);
                        values.put("SONG_PATH", renamedSong.path);
                        // The same title and path change is applied, by old path, to the
                        // recently-played, favorite and playlist tables. Each table may hold any
                        // number of matching rows, including none.
                        writableDatabase.update("TABLE_RECENTLY", values, "SONG_PATH=?", new String[]{song.path});
                        writableDatabase.update("TABLE_FAVORITE", values, "SONG_PATH=?", new String[]{song.path});
                        writableDatabase.update("TABLE_PLAYLIST", values, "SONG_PATH=?", new String[]{song.path});
                        writableDatabase.close();
                        // Passes both songs so MediaUtils can match the old path and apply the new
                        // one.
                        MediaUtils.updateSongPath(songRenameFragment.hostActivity, songRenameFragment.song, renamedSong);
                        List<Song> queue = AppUtils.loadPlayingList(songRenameFragment.hostActivity);
                        if (queue != null && queue.size() > 0) {
                            // Every queue entry with the old path is replaced, and the queue is
                            // saved after each.
                            for (int i = 0; i < queue.size(); i++) {
                                // The comparison needs the fragment's song to still carry the old
                                // path, which is why its fields are only overwritten after this
                                // loop.
                                if (queue.get(i).path.equals(songRenameFragment.song.path)) {
                                    queue.set(i, renamedSong);
                                    AppUtils.saveSongList(songRenameFragment.hostActivity, queue);
                                    // With shuffle on, SongService is asked to refresh its
                                    // shuffled list after each replaced entry, so the shuffled
                                    // order sees the new path.
                                    if (AppUtils.isShuffleEnabled(songRenameFragment.hostActivity)) {
                                        songRenameFragment.hostActivity.startService(new Intent(songRenameFragment.hostActivity, SongService.class)
                                                .setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                                    }
                                }
                            }
                        }
                        songRenameFragment.titleView.setText(renamedSong.title);
                        songRenameFragment.pathView.setText(renamedSong.path);
                        // The fragment's existing Song object is updated in place instead of being
                        // swapped for renamedSong, so anything else holding that object sees the
                        // new title and path.
                        Song fragmentSong = songRenameFragment.song;
                        fragmentSong.title = renamedSong.title;
                        fragmentSong.path = renamedSong.path;
                        Handler handler = MainActivity.uiHandler;
                        if (handler != null) {
                            handler.sendEmptyMessage(10);
                        }
                        makeText = Toast.makeText(songRenameFragment.hostActivity, songRenameFragment.hostActivity.getString(R.string.toast_file_renamed), 0);
                    } else {
                        makeText = Toast.makeText(songRenameFragment.hostActivity, songRenameFragment.hostActivity.getString(R.string.toast_file_not_renamed), 0);
                    }
                }
            }
            // Shows the toast chosen by any branch of the length check. The outer branches reach
            // the show call that follows instead.
            makeText.show();
            return;
        }
        makeText.show();
    }
}
