/*
 * Deletes a song's file from the song bottom sheet, then removes every record of it that the app
 * keeps. It tries StorageAccess.deleteRecursively and File.delete first, and falls back to the
 * document provider for files on removable storage. Only on success does it drop the MediaStore
 * row, request a rescan, remove the song from MyApplication, from the recent, favorite and
 * playlist tables and from the saved playing list, and signal MainActivity. A toast reports
 * success or failure in both cases.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.db.SongDbHelper;
import app.media.util.ScanCallbacks;
import app.media.util.StorageAccess;
import app.model.Song;
import app.ui.util.AppUtils;

import java.io.File;
import java.util.List;

public final class DeleteSongListener implements View.OnClickListener {
    public final SongAdapter owner;
    public final Dialog dialog;
    public final Song song;

    public DeleteSongListener(SongAdapter owner, Dialog dialog, Song song) {
        this.owner = owner;
        this.dialog = dialog;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        File file = new File(song.path);
        Context context = owner.context;
        // Both deletes run, deleteRecursively first and then file.delete(). The file counts as
        // deleted if either one returns true.
        boolean deletedByHelper = StorageAccess.deleteRecursively(file, context);
        boolean deleted;
        if (!file.delete() && !deletedByHelper) {
            if (StorageAccess.isOnExternalStorage(file, context)) {
                // files on removable storage are deleted through the document provider
                DocumentFile documentFile = StorageAccess.getDocumentFile(context, file, false);
                if (documentFile != null) {
                    boolean removed = false;
                    try {
                        removed = documentFile.delete();
                    } catch (Exception e) {}
                    deleted = removed;
                } else {
                    deleted = false;
                }
            } else {
                // On internal storage both calls have returned false, so success is judged only by
                // whether the file is still there.
                deleted = !file.exists();
            }
        } else {
            deleted = true;
        }
        if (deleted) {
            // Removes the MediaStore row whose _data column equals the absolute path, so media
            // queries stop returning the deleted file.
            context.getContentResolver()
                    .delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{file.getAbsolutePath()});
            String[] paths = {file.getAbsolutePath()};
            try {
                // Scan errors are only logged. The delete still counts as a success below.
                MediaScannerConnection.scanFile(context, paths, null, ScanCallbacks.INSTANCE);
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ExternalStorage12", "scanMediaStore failed");
            }
        }
        Context toastContext;
        int messageId;
        if (deleted) {
            MyApplication.removeSong(song);
            SQLiteDatabase db = new SongDbHelper(owner.context).getWritableDatabase();
            db.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{song.path});
            db.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{song.path});
            db.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{song.path});
            db.close();
            List<Song> playingList = app.ui.util2.AppUtils.loadPlayingList(owner.context);
            if (playingList != null && playingList.size() > 0) {
                // Only the first entry with a matching path is removed; the loop then breaks.
                for (int i = 0; i < playingList.size(); i++) {
                    if (playingList.get(i).path.equals(song.path)) {
                        playingList.remove(i);
                        // Keeps the saved index on the same song. Removing an entry before it
                        // shifts the index down: removing index 2 while index 5 plays stores 4.
                        // Removing the playing entry itself leaves the index unchanged.
                        if (i < app.ui.util2.AppUtils.getPlayingIndex(owner.context)) app.ui.util2.AppUtils.setPlayingIndex(owner.context, app.ui.util2.AppUtils.getPlayingIndex(owner.context) - 1);
                        app.ui.util2.AppUtils.saveSongList(owner.context, playingList);
                        // The shuffle refresh is sent only after saveSongList, so the service
                        // reads the shortened list.
                        if (app.ui.util2.AppUtils.isShuffleEnabled(owner.context)) {
                            owner.context.startService(new Intent(owner.context, SongService.class)
                                    .setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                        }
                        break;
                    }
                }
            }
            Handler handler = MainActivity.uiHandler;
            if (handler != null) {
                // Message 10 is sent only while MainActivity.uiHandler is set.
                handler.sendEmptyMessage(10);
            }
            toastContext = owner.context;
            messageId = R.string.delete_successfully;
        } else {
            toastContext = owner.context;
            messageId = R.string.delete_fail;
        }
        AppUtils.showToastFromResource(toastContext, messageId, toastContext, Toast.LENGTH_SHORT);
    }
}
