/*
 * Shows recently added songs in a vertical list with a mini player bar, and handles per-song
 * actions coming from SongAdapter. onViewCreated remembers the current song's path, wires the back
 * and shuffle buttons, attaches the adapter and starts LoadSongsTask. Setting a ringtone and
 * deleting a song can both leave for a system screen. The song involved is kept in ringtoneSong or
 * songToDelete, and the work finishes in onActivityResult. A delete removes the song from the app,
 * three database tables and the saved playing list, then notifies MainActivity through its
 * handler.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.SongAdapter;
import app.ui.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LastAddedFragment extends FragmentBase
        implements SongAdapter.OnSongActionListener {

    public static final int DEFAULT_TYPE = 0;

    /**
     * Refilled in place by LoadSongsTask; it is the list given to the adapter.
     */
    public List<Song> songs = new ArrayList<>();
    public SongAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Path of the song current at view creation; stays empty when there is none.
     */
    public String currentSongPath = "";
    /**
     * Keeps the song across the trip to the write-settings screen, so setAsRingtone can run on
     * return.
     */
    public Song ringtoneSong = null;
    /**
     * Set by onSongDeleted and read in onActivityResult when the delete confirmation returns;
     * cleared after a successful delete.
     */
    public Song songToDelete = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_last_added, container, false);
    }

    @Override
    public void onListChanged() {
        // Not used in this fragment.
    }

    @Override
    public void onSongLongPressed(Song song, int position) {
        // Not used in this fragment.
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) {
        if (songs != null && songs.size() <= 0) {
        }
    }

    // -------------------------------------------------------------------------
    // Set as ringtone
    // -------------------------------------------------------------------------

    @Override
    public void onSetAsRingtone(Song song, int position) {
        if (song == null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity,
                    R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
            return;
        }
        ringtoneSong = song;

        // From API 23, changing the default ringtone needs write-settings permission. If it is not
        // granted, the user is sent to this app's settings page and the work resumes in
        // onActivityResult; otherwise it runs at once.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(hostActivity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse(app.ui.util.AppUtils.newStringBuilder("package:")
                    .append(hostActivity.getPackageName())
                    .toString()));
            startActivityForResult(intent, 263);
        } else {
            setAsRingtone();
        }
    }

    /**
     * Marks ringtoneSong as a ringtone in MediaStore, then sets its content uri as the default
     * ringtone. Any failure shows the cannot-set toast instead of the success toast.
     */
    public final void setAsRingtone() {
        if (ringtoneSong == null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity,
                    R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
            return;
        }
        try {
            long songId = ringtoneSong.id;
            ContentValues values = new ContentValues();
            // The update targets only the row whose _ID equals the song id, with the id built into
            // the where clause.
            values.put(MediaStore.MediaColumns._ID, songId);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            hostActivity.getContentResolver().update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values,
                    MediaStore.MediaColumns._ID + "=" + songId,
                    null);
            Uri uri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/media"), songId);
            RingtoneManager.setActualDefaultRingtoneUri(
                    hostActivity, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(hostActivity,
                    hostActivity.getString(R.string.msg_set_as_ring_tone_success),
                    Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            // Any error or exception, including a rejected settings write, ends in the same
            // failure toast.
            app.ui.util.AppUtils.showFragmentToast(hostActivity,
                    R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
        }
    }

    // -------------------------------------------------------------------------
    // View setup
    // -------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(hostActivity);
        if (currentSong != null) {
            currentSongPath = currentSong.path;
        }
        view.findViewById(R.id.btn_back)
                .setOnClickListener(new FragmentBackClickListener(this));
        view.findViewById(R.id.img_shuffle)
                .setOnClickListener(new LastAddedShuffleClickListener(this));
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new SongAdapter(hostActivity, songs, 10);
        adapter.actionListener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(adapter);
        // The mini bar is added through the child fragment manager, so it follows this fragment's
        // lifecycle.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.minibar_last_added, new MiniBarFragment());
        transaction.commit();
        // Loading starts after the adapter is attached, so onPostExecute can refresh it.
        new LoadSongsTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 263: returning from the write-settings screen; 129: delete confirmation
        if (requestCode == 263) {
            // Settings.System.canWrite exists only from API 23; on older versions nothing is done
            // here.
            if (Build.VERSION.SDK_INT < 23) return;
            if (Settings.System.canWrite(hostActivity)) {
                setAsRingtone();
            } else {
                app.ui.util.AppUtils.showFragmentToast(hostActivity,
                        R.string.need_enable_premission, hostActivity, Toast.LENGTH_SHORT);
            }
        } else if (requestCode == 129) {
            // A cancelled confirmation or a missing songToDelete falls through to the delete-fail
            // toast.
            if (resultCode == Activity.RESULT_OK && songToDelete != null) {
                MyApplication.removeSong(songToDelete);
                // Rows for the song are deleted by path from the recently played, favorite and
                // playlist tables.
                SongDbHelper dbHelper = new SongDbHelper(hostActivity);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (songToDelete != null) {
                    db.delete("TABLE_RECENTLY",
                            "SONG_PATH=?",
                            new String[]{songToDelete.path});
                    db.delete("TABLE_FAVORITE",
                            "SONG_PATH=?",
                            new String[]{songToDelete.path});
                    db.delete("TABLE_PLAYLIST",
                            "SONG_PATH=?",
                            new String[]{songToDelete.path});
                }
                if (db != null) db.close();

                List<Song> list = app.ui.util2.AppUtils.loadPlayingList(hostActivity);
                // Only the first entry with a matching path is removed. If it sat before the
                // playing index, the index drops by one so it still points at the same song:
                // removing index 2 while index 5 plays makes it 4.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Song s = list.get(i);
                        if (s.path.equals(songToDelete.path)) {
                            list.remove(i);
                            if (i < app.ui.util2.AppUtils.getPlayingIndex(hostActivity)) app.ui.util2.AppUtils.setPlayingIndex(hostActivity, app.ui.util2.AppUtils.getPlayingIndex(hostActivity) - 1);
                            app.ui.util2.AppUtils.saveSongList(hostActivity, list);
                            // With shuffle on, the service is asked to refresh its shuffled list
                            // from the saved one.
                            if (app.ui.util2.AppUtils.isShuffleEnabled(hostActivity)) {
                                Intent intent = new Intent(hostActivity, SongService.class)
                                        .setAction("ACTION_REFRESH_LIST_SHUFFLE");
                                hostActivity.startService(intent);
                            }
                            break;
                        }
                    }
                }
                // Message 10 is sent only if MainActivity's handler is set.
                Handler handler = MainActivity.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
                app.ui.util.AppUtils.showFragmentToast(hostActivity,
                        R.string.delete_successfully, hostActivity, Toast.LENGTH_SHORT);
                songToDelete = null;
            } else {
                app.ui.util.AppUtils.showFragmentToast(hostActivity,
                        R.string.delete_fail, hostActivity, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onSongDeleted(Song song) {
        songToDelete = song;
        // If requestDeleteSong returns false, the fail toast shows at once; otherwise the result
        // arrives in onActivityResult under request code 129.
        if (!MediaUtils.requestDeleteSong(this,
                app.ui.util2.AppUtils.buildMediaUri(song.id, 2), 129)) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity,
                    R.string.delete_fail, hostActivity, Toast.LENGTH_SHORT);
        }
    }

    // -------------------------------------------------------------------------
    // Inner: load recent songs
    // -------------------------------------------------------------------------

    @SuppressLint("StaticFieldLeak")
    public class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... unused) {
            // Runs off the main thread, using hostActivity as it is at that moment.
            return MediaUtils.getRecentSongs(hostActivity);
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            // The list is refilled in place, then the slide-top animation is scheduled before the
            // adapter is refreshed.
            songs.clear();
            songs.addAll(result);
            LayoutAnimationController animation =
                    AnimationUtils.loadLayoutAnimation(hostActivity,
                            R.anim.layout_animation_slide_top);
            recyclerView.setLayoutAnimation(animation);
            recyclerView.scheduleLayoutAnimation();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
