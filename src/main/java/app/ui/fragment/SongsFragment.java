/*
 * Lists every song on the device in the stored sort order and handles per-song actions from
 * SongAdapter: deleting through a system confirmation, and setting a ringtone behind the
 * write-settings permission. Loading runs in SongLoadTask, which refills the songs list and
 * refreshes the adapter; sort menu choices write a mode and direction to preferences and start a
 * fresh load. Actions that leave the app keep their target song in a field and finish in
 * onActivityResult, keyed by the request code they were started with.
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
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.SongAdapter;
import app.ui.util2.AppUtils;

public class SongsFragment extends FragmentBase implements SongAdapter.OnSongActionListener, PopupMenu.OnMenuItemClickListener {

    public static final int INITIAL_SORT = 0;

    public RecyclerView songList;
    public SongAdapter adapter;

    public List<Song> songs = new ArrayList<>();
    public ProgressBar progressBar;
    public TextView sortLabel;
    public TextView emptyText;
    /**
     * Path of the song that was current when the view was created; stays empty when there is none.
     */
    public String selectedPath = "";

    /**
     * Song awaiting the delete confirmation; set before the request and cleared after a successful
     * delete.
     */
    public Song deleteTarget = null;
    /**
     * Song chosen for the ringtone, kept across the trip to the write-settings screen so
     * setAsRingtone can use it afterwards.
     */
    public Song ringtoneTarget = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_songs, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        Song currentSong = AppUtils.loadCurrentSong(hostActivity);
        if (currentSong != null) {
            selectedPath = currentSong.path;
        }
        sortLabel = rootView.findViewById(R.id.tv_sort);
        rootView.findViewById(R.id.btn_sort).setOnClickListener(new SortDialogListener(this));
        rootView.findViewById(R.id.btn_shuffle).setOnClickListener(new PlayAllClickListener(this));
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyText = rootView.findViewById(R.id.tvNoSong);
        songList = rootView.findViewById(R.id.rvAllSong);
        // The adapter is built over the songs field itself and reports row actions back to this
        // fragment through actionListener.
        adapter = new SongAdapter(hostActivity, songs, 0);
        adapter.actionListener = this;
        songList.setLayoutManager(new LinearLayoutManager(hostActivity));
        songList.setAdapter(adapter);
        SongLoadTask songAsyncTask = new SongLoadTask(true);
        songAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onSongLongPressed(final Song song, int position) {
        if (songs != null && songs.size() <= 0) {
        }
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) {
    }


    @Override
    public void onSongDeleted(Song song) {
        deleteTarget = song;
        // A false return is treated as failure and shows the toast at once; otherwise the outcome
        // arrives in onActivityResult under request code 129.
        boolean deleteRequest = MediaUtils.requestDeleteSong(this, AppUtils.buildMediaUri(song.id, 2), 129);
        if (!deleteRequest) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
        }
    }

    @Override
    public void onSetAsRingtone(Song song, int position) {
        if (song == null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        ringtoneTarget = song;
        // From API 23 the ringtone change needs the write-settings grant; without it the user is
        // sent to this package's manage-write-settings screen and the work resumes in
        // onActivityResult. Older versions set the ringtone directly.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(hostActivity)) {
            Intent settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS").setData(Uri.parse(app.ui.util.AppUtils.newStringBuilder("package:").append(hostActivity.getPackageName()).toString()));
            startActivityForResult(settingsIntent, 479);
        } else {
            setAsRingtone();
        }
    }

    @Override
    public void onListChanged() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 479: write-settings permission for the ringtone, 129: delete confirmation
        if (requestCode == 479) {
            // Below API 23 this request is never started, so there is nothing to resume.
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            // The grant is checked again rather than trusting resultCode, since the settings
            // screen does not report whether the user enabled it.
            if (Settings.System.canWrite(hostActivity)) {
                setAsRingtone();
            } else {
                app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, 0);
            }
        } else if (requestCode == 129) {
            // Only a confirmed result with a pending target is carried through; a cancel or an
            // absent target shows the failure toast.
            if (resultCode == Activity.RESULT_OK && deleteTarget != null) {
                // The song leaves the app-wide list, then rows with its path are deleted from
                // TABLE_RECENTLY, TABLE_FAVORITE and TABLE_PLAYLIST, matched on SONG_PATH.
                MyApplication.removeSong(deleteTarget);
                SQLiteDatabase mSongDb = new SongDbHelper(hostActivity).getWritableDatabase();
                if (deleteTarget != null) {
                    mSongDb.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{deleteTarget.path});
                    mSongDb.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{deleteTarget.path});
                    mSongDb.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{deleteTarget.path});
                }
                if (mSongDb != null) {
                    mSongDb.close();
                }
                // Only the first queue entry with the same path is removed, thanks to the break
                // below.
                List<Song> queueSongs = AppUtils.loadPlayingList(hostActivity);
                if (queueSongs != null && queueSongs.size() > 0) {
                    for (int i = 0; i < queueSongs.size(); i++) {
                        if (queueSongs.get(i).path.equals(deleteTarget.path)) {
                            queueSongs.remove(i);
                            // Removing an entry before the playing index shifts the index down so
                            // it still points at the same song: index 5 with the match at 2
                            // becomes 4. A match at or after the index leaves it unchanged.
                            if (i < AppUtils.getPlayingIndex(hostActivity)) AppUtils.setPlayingIndex(hostActivity, AppUtils.getPlayingIndex(hostActivity) - 1);
                            AppUtils.saveSongList(hostActivity, queueSongs);
                            if (AppUtils.isShuffleEnabled(hostActivity)) {
                                hostActivity.startService(new Intent(hostActivity, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                            }
                            break;
                        }
                    }
                }
                // Message 10 goes to MainActivity's static UI handler, but only when one is set.
                if (MainActivity.uiHandler != null) {
                    MainActivity.uiHandler.sendEmptyMessage(10);
                }
                app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_successfully, hostActivity, 0);
                // Clearing the target sends any later result with no pending delete to the failure
                // branch.
                deleteTarget = null;

            } else {
                app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each sort item stores a mode (title 1, artist 2, time 3) and a direction (AZ 1, ZA 2),
        // then reloads without animation; applySortSettings reads these values back into Song.
        // Every item, handled or not, is reported as consumed.
        switch (item.getItemId()) {
            case R.id.sort_artist_ZA:
                PreferenceUtils.setSortMode(hostActivity, 2);
                PreferenceUtils.setSortDirection(hostActivity, 2);
                new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.sort_artist_AZ:
                PreferenceUtils.setSortMode(hostActivity, 2);
                PreferenceUtils.setSortDirection(hostActivity, 1);
                new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.sort_title_ZA:
                PreferenceUtils.setSortMode(hostActivity, 1);
                PreferenceUtils.setSortDirection(hostActivity, 2);
                new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.sort_title_AZ:
                PreferenceUtils.setSortMode(hostActivity, 1);
                PreferenceUtils.setSortDirection(hostActivity, 1);
                new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.sort_time_ZA:
                PreferenceUtils.setSortMode(hostActivity, 3);
                PreferenceUtils.setSortDirection(hostActivity, 2);
                new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.sort_time_AZ:
                PreferenceUtils.setSortMode(hostActivity, 3);
                PreferenceUtils.setSortDirection(hostActivity, 1);
                new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
        return true;
    }

    /**
     * Marks ringtoneTarget as a ringtone in the MediaStore audio table and makes it the default
     * phone ringtone. On API 23 and later the caller needs the write-settings grant first; any
     * Throwable along the way ends in the failure toast instead of propagating.
     */
    public final void setAsRingtone() {
        if (ringtoneTarget == null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        try {
            long id = ringtoneTarget.id;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media._ID, Long.valueOf(id));
            values.put("is_ringtone", true);
            // The row is picked by its _id in the selection string, and RingtoneManager gets the
            // same id appended to the external audio media URI.
            hostActivity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=" + id, null);
            Uri newUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id);
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(hostActivity, hostActivity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable th) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
        }
    }

    /**
     * Redraws the row of the playing song: the first entry whose path matches the saved current
     * song gets notifyItemChanged. No current song, an empty list or no match leaves the list
     * untouched.
     */
    public void scrollToCurrentSong() {
        Song currentSong = AppUtils.loadCurrentSong(hostActivity);
        if (currentSong == null || songs.size() <= 0) return;
        for (int i = 0; i < songs.size(); i++) {
            if ((songs.get(i)).path.equals(currentSong.path)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Copies the stored sort mode and direction into Song's static fields, then sorts the list in
     * place through Song's compareTo and redraws the adapter when it exists.
     */
    public final void applySortSettings() {
        Song.sortMode = PreferenceUtils.getSortMode(hostActivity);
        Song.sortDirection = PreferenceUtils.getSortDirection(hostActivity);
        Collections.sort(songs);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads all songs on a worker thread through MediaUtils.getAllSongs; the pre and post steps
     * run on the main thread, showing the progress bar and then swapping the result into the songs
     * list.
     */
    @SuppressLint("StaticFieldLeak")
    public class SongLoadTask extends AsyncTask<Void, Void, List<Song>> {
        public boolean animate;

        public SongLoadTask(boolean animate) {
            this.animate = animate;
        }

        @Override
        public void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public List<Song> doInBackground(Void... params) {
            return MediaUtils.getAllSongs(hostActivity);
        }

        @Override
        public void onPostExecute(List<Song> result) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Refilled in place because the adapter was built over this same list; the empty-state
            // text then follows the new size.
            songs.clear();
            songs.addAll(result);
            if (songs == null || songs.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            // When animating, the slide-from-top layout animation is attached and scheduled before
            // the adapter refresh, so the rows laid out next play it.
            if (animate) {
                LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(hostActivity, R.anim.layout_animation_slide_top);
                songList.setLayoutAnimation(animationController);
                songList.scheduleLayoutAnimation();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
