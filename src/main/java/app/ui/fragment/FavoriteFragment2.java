/*
 * Shows the favorite songs in a list that is filled by a background task, and handles row actions
 * for setting a ringtone and deleting a file. Both actions may leave the app for a system screen,
 * so the chosen song is kept in a field and the result comes back through onActivityResult.
 * Request code 742 is the write-settings screen and 129 is the delete request. A confirmed delete
 * removes the song from the app's song store, from the three database tables and from the saved
 * playing queue, and then refreshes the UI.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.SongDao;
import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.SongAdapter;
import app.ui.util2.AppUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment2 extends FragmentBase implements SongAdapter.OnSongActionListener {
    public List<Song> songs = new ArrayList<>();
    public SongAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Song picked in onSetAsRingtone, kept across the trip to the write-settings screen;
     * setAsRingtone reads this field rather than taking an argument.
     */
    public Song ringtoneSong = null;
    /**
     * Path of the saved current song when the view is created; stays empty if no current song is
     * saved.
     */
    public String playingPath = "";
    /**
     * Song waiting for the delete request with code 129; it is cleared only when the delete
     * succeeds.
     */
    public Song pendingDeleteSong = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Song current = AppUtils.loadCurrentSong(hostActivity);
        if (current != null) {
            playingPath = current.path;
        }
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        TextView tvProgress = view.findViewById(R.id.tvNoSong);
        emptyView = tvProgress;

        recyclerView = view.findViewById(R.id.rvFavorite);
        // The adapter is given the same songs list object that LoadFavoritesTask later clears and
        // refills.
        SongAdapter adapter2 = new SongAdapter(hostActivity, songs, 4);
        adapter = adapter2;
        // Routes the row actions (ringtone, delete, long press and others) back to this fragment's
        // listener methods.
        adapter2.actionListener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(adapter);
        // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        new LoadFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tells any visible child MiniBarFragment that playback paused, then redraws the row whose
     * path matches the saved current song.
     */
    public void highlightCurrentSong() {
        List<Fragment> list = getChildFragmentManager().getFragments();
        for (Fragment f : list) {
            if (f != null && f.isVisible() && (f instanceof MiniBarFragment)) {
                ((MiniBarFragment) f).onPlaybackPaused();
            }
        }
        Song song = AppUtils.loadCurrentSong(hostActivity);
        int sizeList = songs.size();
        if (song != null && sizeList > 0) {
            // Stops at the first path match, so later rows with the same path are not redrawn;
            // nothing happens if the list is empty or no song is saved.
            for (int i = 0; i < sizeList; i++) {
                if (songs.get(i).path.equals(song.path)) {
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result of the system delete request started in onSongDeleted.
        if (requestCode == 129) {
            // -1 is Activity.RESULT_OK; a cancelled request, or a missing pending song, falls
            // through to the failure toast.
            if (resultCode == -1) {
                Song song = pendingDeleteSong;
                if (song != null) {
                    MyApplication.removeSong(song);
                    SQLiteDatabase db = new SongDbHelper(hostActivity).getWritableDatabase();
                    if (pendingDeleteSong != null) {
                        // Removes every row with this path from the recent, favorite and playlist
                        // tables.
                        db.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{this.pendingDeleteSong.path});
                        db.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{this.pendingDeleteSong.path});
                        db.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{this.pendingDeleteSong.path});
                    }
                    if (db != null) {
                        db.close();
                    }
                    // Drops the deleted song from the saved playing queue, if it is there, and
                    // saves the queue again.
                    List<Song> playlist = AppUtils.loadPlayingList(hostActivity);
                    int playlistSize = playlist != null ? playlist.size() : 0;
                    if (playlist != null && playlistSize > 0) {
                        int i = 0;
                        while (true) {
                            if (i < playlistSize) {
                                if (playlist.get(i).path.equals(pendingDeleteSong.path)) {
                                    playlist.remove(i);
                                    // Keeps the same song current: removing index 2 while index 5
                                    // plays moves the index to 4; removing the playing entry
                                    // itself leaves the index unchanged.
                                    if (i < AppUtils.getPlayingIndex(hostActivity)) AppUtils.setPlayingIndex(hostActivity, AppUtils.getPlayingIndex(hostActivity) - 1);
                                    AppUtils.saveSongList(hostActivity, playlist);
                                    // In shuffle mode the service is asked to rebuild its list
                                    // from the saved queue.
                                    if (AppUtils.isShuffleEnabled(hostActivity)) {
                                        hostActivity.startService(new Intent(hostActivity, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                                    }
                                    break;
                                } else {
                                    i++;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    if (MainActivity.uiHandler != null) {
                        MainActivity.uiHandler.sendEmptyMessage(10);
                    }
                    app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_successfully, hostActivity, 0);
                    pendingDeleteSong = null;
                    return;
                }
            }
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
        } else if (requestCode != 742) {
        } else {
            // Settings.System.canWrite exists only from API 23. onSetAsRingtone never opens the
            // settings screen below that level.
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            // The permission is checked again because the user can leave the settings screen
            // without granting it.
            if (Settings.System.canWrite(hostActivity)) {
                setAsRingtone();
            } else {
                app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, 0);
            }
        }
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) {
    }

    @Override
    public void onSongLongPressed(Song song, int position) {
        List<Song> list = songs;
        if (list != null && list.size() <= 0) {
        }
    }

    @Override
    public void onSetAsRingtone(Song song, int position) {
        // A null song shows the failure toast and leaves ringtoneSong unchanged.
        if (song == null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        ringtoneSong = song;
        // From API 23, writing system settings needs this grant, so the settings screen for this
        // package opens first and setAsRingtone runs later from onActivityResult.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(hostActivity)) {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + hostActivity.getPackageName()));
            startActivityForResult(intent, 742);
            return;
        }
        setAsRingtone();
    }

    @Override
    public void onSongDeleted(Song song) {
        pendingDeleteSong = song;
        // A false return means the request could not be started; on true, the outcome arrives in
        // onActivityResult with code 129.
        Uri contentUri = AppUtils.buildMediaUri(song.id, 2);
        if (!MediaUtils.requestDeleteSong(this, contentUri, 129)) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
        }
    }

    @Override
    public void onListChanged() {
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadFavoritesTask extends AsyncTask<Void, Void, List<Song>> {
        public SongDao dataSource;

        public LoadFavoritesTask() {
        }

        @Override
        public void onPreExecute() {
            // The DAO is opened on the main thread before doInBackground uses it and is closed in
            // onPostExecute, so these steps depend on that order.
            SongDao songDao = new SongDao(hostActivity);
            this.dataSource = songDao;
            songDao.open();
        }

        @Override
        public List<Song> doInBackground(Void... args) {
            return this.dataSource.getFavorites(hostActivity);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onPostExecute(List<Song> list) {
            this.dataSource.close();
            // The list is refilled in place rather than replaced, so the object held by the
            // adapter is the one that changes.
            songs.clear();
            songs.addAll(list);
            List<Song> list2 = songs;
            // The "no song" text shows only when the loaded list is empty.
            if (list2 == null || list2.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(hostActivity, R.anim.layout_animation_slide_top);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();
            if (FavoriteFragment2.this.adapter != null) {
                // tell the adapter's observers that the whole data set changed
                FavoriteFragment2.this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks the stored song as a ringtone in MediaStore, then makes it the default phone ringtone.
     */
    public final void setAsRingtone() {
        Song song = ringtoneSong;
        if (song == null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        try {
            long id = song.id;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, Long.valueOf(id));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, (Boolean) true);
            // The update targets the external audio row whose _id equals the song's id.
            hostActivity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=" + id, null);
            // Type 1 is RingtoneManager.TYPE_RINGTONE, and the URI is the song's id appended to
            // the external audio media URI.
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, 1, ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id));
            Toast.makeText(hostActivity, hostActivity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable th) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
        }
    }

}
