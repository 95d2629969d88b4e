/*
 * Lists recently played songs stored in the TABLE_RECENTLY database table, newest first, and lets
 * the user set one as ringtone or delete it. On view creation it wires the buttons, theme image,
 * song list and mini bar, then RecentLoadTask reads the table in the background, drops rows whose
 * file is gone or too short, trims the list to the history limit and refills the adapter's list on
 * the main thread. Ringtone and delete both may leave the app for a system screen, so the chosen
 * song is parked in a field and the work finishes in onActivityResult under request codes 254 and
 * 129.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.SongDao;
import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.SongAdapter;
import app.ui.util.AppUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recently history fragment.
 */
public class RecentlyFragment extends FragmentBase implements SongAdapter.OnSongActionListener {
    public static final int PLACEHOLDER_INDEX;
    public List<Song> songs = new ArrayList<>();
    public RecyclerView recyclerView;
    public SongAdapter adapter;
    /**
     * Songs waiting for a system screen to return; onActivityResult reads them, so they must be
     * set before that screen is started.
     */
    public Song pendingRingtone = null, pendingDelete = null;

    static {
        PLACEHOLDER_INDEX = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup collector, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recently, collector, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        app.ui.util2.AppUtils.loadCurrentSong(hostActivity);
        // Back press listener.
        view.findViewById(R.id.btn_back).setOnClickListener(new BackPressListener3(this));
        // Shuffle button.
        view.findViewById(R.id.img_shuffle).setOnClickListener(new PlayAllClickListener2(this));
        // Background theme.
        ImageView themeImage = view.findViewById(R.id.img_theme);
        File theme = app.ui.util2.AppUtils.getThemePhotoFile(hostActivity);
        // skipMemoryCache(true) makes every load skip Glide's memory cache and come from the disk
        // cache or the file, while DiskCacheStrategy.ALL keeps both source and decoded data on
        // disk.
        RequestOptions options = AppUtils.defaultRequestOptions()
                .placeholder(R.drawable.bg_trans)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
        if (theme.exists()) Glide.with(hostActivity).asBitmap().load(theme).apply(options).into(themeImage);
        else {
            Glide.with(hostActivity).load(R.drawable.bg_trans).into(themeImage);
        }
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter wraps this same songs list, which RecentLoadTask later refills in place, so
        // only a notify is needed then.
        adapter = new SongAdapter(hostActivity, songs, 10);
        adapter.actionListener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(this.adapter);
        MiniBarFragment miniBarFragment = new MiniBarFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add leaves one mini bar in minibar_history even if this view is
        // created again.
        transaction.replace(R.id.minibar_history, miniBarFragment);
        transaction.commit();
        new RecentLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Work is split by thread: onPreExecute opens the database on the main thread, doInBackground
     * builds the list of Song, and onPostExecute closes the database and publishes the result; the
     * result travels as a plain Object and is cast back to List<Song>.
     */
    @SuppressLint("StaticFieldLeak")
    public class RecentLoadTask extends AsyncTask {
        public SongDao database;

        @Override
        public void onPreExecute() {
            database = new SongDao(hostActivity);
            database.open();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            if (database != null) {
                FragmentActivity activity = hostActivity;
                List<Song> list = new ArrayList<>();
                try {
                    // Newest rows come first, so the history limit applied further down keeps the
                    // most recent songs.
                    Cursor cursor = database.database.rawQuery("SELECT * FROM TABLE_RECENTLY ORDER BY TIME_ADD_TO_DB DESC", null);
                    // If hostActivity is null no rows are read, and the empty list is returned.
                    if (activity != null && cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            long id = cursor.getLong(cursor.getColumnIndex("SONG_ID"));
                            String title = cursor.getString(cursor.getColumnIndex("SONG_TITLE"));
                            String album = cursor.getString(cursor.getColumnIndex("SONG_ALBUM"));
                            String artist = cursor.getString(cursor.getColumnIndex("SONG_ARTIST"));
                            String path = cursor.getString(cursor.getColumnIndex("SONG_PATH"));
                            long albumId = cursor.getLong(cursor.getColumnIndex("ALBUM_ID"));
                            long artistId = cursor.getLong(cursor.getColumnIndex("ARTIST_ID"));
                            long duration = cursor.getLong(cursor.getColumnIndex("DURATION"));
                            long createTime = cursor.getLong(cursor.getColumnIndex("CREATE_TIME"));
                            String fileSize = cursor.getString(cursor.getColumnIndex("FILE_SIZE"));
                            String playlistName = cursor.getString(cursor.getColumnIndex("PLAYLIST_NAME"));
                            long timeAdded = cursor.getLong(cursor.getColumnIndex("TIME_ADD_TO_DB"));
                            if (album == null) album = "Unknown";
                            if (artist == null) artist = "Unknown";
                            Song song = new Song(id, title, album, artist, path, albumId, artistId, duration,
                                    createTime, fileSize, playlistName, timeAdded, false);
                            // Keep only songs whose file still exists and lasts at least a second.
                            File file = new File(path);
                            // Example: a file of 0 bytes, or a duration of 800 ms, fails the test
                            // and its row is deleted from TABLE_RECENTLY right away, so it is not
                            // read again.
                            if (file.exists() && file.length() > 0L && duration >= 1000L) list.add(song);
                            else {
                                database.deleteSong("TABLE_RECENTLY", song);
                            }
                            cursor.moveToNext();
                        }
                    }
                    if (cursor != null) cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list.size() > 0) {
                    List<Song> newList = new ArrayList<>();
                    // Example: with a limit of 50 and 60 songs, indexes 0 to 49 are kept and the
                    // 10 oldest rows are deleted from the table; a limit of 0 or less deletes
                    // every row read.
                    for (int i = 0, maxSize = PreferenceUtils.getHistoryLimit(activity); i < list.size(); i++) {
                        Song song = list.get(i);
                        if (i < maxSize) newList.add(song);
                        else {
                            database.deleteSong("TABLE_RECENTLY", song);
                        }
                    }
                    return newList;
                }
                return list;
            }
            return new ArrayList<>();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object o) {
            List<Song> songs = (List<Song>) o;
            // The database opened in onPreExecute is closed here, after the background read has
            // finished.
            if (database != null) database.close();
            // The shared songs list is cleared and refilled rather than replaced, because the
            // adapter holds that list object.
            RecentlyFragment.this.songs.clear();
            RecentlyFragment.this.songs.addAll(songs);
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(hostActivity,
                    R.anim.layout_animation_slide_top);
            // The slide animation is scheduled before notifyDataSetChanged so the newly bound rows
            // animate in.
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) {

    }

    @Override
    public void onListChanged() {

    }

    @Override
    public void onSongLongPressed(Song song, int position) {
        if (songs != null && songs.size() <= 0) {
        }
    }

    @Override
    public void onSetAsRingtone(Song song, int position) {
        // A null song ends here with a toast, so pendingRingtone keeps any earlier value.
        if (song == null) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
            return;
        }
        pendingRingtone = song;
        // On API level M and above, changing the default ringtone needs the write settings grant;
        // without it the system screen for this package opens and the flow continues in
        // onActivityResult under code 254.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(hostActivity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + hostActivity.getPackageName()));
                startActivityForResult(intent, 254);
                return;
            }
        }
        setAsRingtone();
    }

    public final void setAsRingtone() {
        long id;
        if (pendingRingtone == null) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
            return;
        }
        id = pendingRingtone.id;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, id);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            hostActivity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns._ID + "=" + id, null);
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id);
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(hostActivity, hostActivity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 254:
                // Below M no settings screen was started, so code 254 is ignored; otherwise the
                // grant is checked again because the user may have left it off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) break;
                if (Settings.System.canWrite(hostActivity)) setAsRingtone();
                else {
                    AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, Toast.LENGTH_SHORT);
                }
                break;
            case 129:
                // Only a confirmed deletion with a parked song cleans up; anything else shows the
                // failure toast and leaves pendingDelete set until the next onSongDeleted replaces
                // it.
                if (resultCode == Activity.RESULT_OK && pendingDelete != null) {
                    MyApplication.removeSong(pendingDelete);
                    // Rows with the same path are removed from the recently, favorite and playlist
                    // tables, using a connection opened and closed just for this.
                    SQLiteDatabase db = new SongDbHelper(hostActivity).getWritableDatabase();
                    if (pendingDelete != null) {
                        db.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{pendingDelete.path});
                        db.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{pendingDelete.path});
                        db.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{pendingDelete.path});
                    }
                    if (db != null) db.close();
                    List<Song> playingList = app.ui.util2.AppUtils.loadPlayingList(hostActivity);
                    if (playingList != null && playingList.size() > 0) {
                        // Only the first entry with the same path is removed. The list is then
                        // saved, and the shuffle list is refreshed in the service when
                        // isShuffleEnabled returns true.
                        for (int i = 0; i < playingList.size(); i++) {
                            Song song = playingList.get(i);
                            if (song.path.equals(pendingDelete.path)) {
                                playingList.remove(i);
                                // Example: playing index 5 and the deleted song at 2 makes the
                                // index 4, so the same song stays current; a match at 5 or later
                                // leaves the index as is. The index is updated before the list is
                                // saved.
                                if (i < app.ui.util2.AppUtils.getPlayingIndex(hostActivity)) app.ui.util2.AppUtils.setPlayingIndex(hostActivity, app.ui.util2.AppUtils.getPlayingIndex(hostActivity) - 1);
                                app.ui.util2.AppUtils.saveSongList(hostActivity, playingList);
                                if (app.ui.util2.AppUtils.isShuffleEnabled(hostActivity)) {
                                    Intent intentShuffle = new Intent(hostActivity, SongService.class);
                                    intentShuffle.setAction("ACTION_REFRESH_LIST_SHUFFLE");
                                    hostActivity.startService(intentShuffle);
                                }
                                break;
                            }
                        }
                    }
                    if (MainActivity.uiHandler != null) {
                        MainActivity.uiHandler.sendEmptyMessage(10);
                    }
                    AppUtils.showFragmentToast(hostActivity, R.string.delete_successfully, hostActivity, Toast.LENGTH_SHORT);
                    pendingDelete = null;
                } else {
                    AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * The song is parked before the request so onActivityResult can finish the deletion under code
     * 129; if requestDeleteSong returns false, the failure toast shows at once.
     */
    @Override
    public void onSongDeleted(Song song) {
        pendingDelete = song;
        Uri contentUri = app.ui.util2.AppUtils.buildMediaUri(song.id, 2);
        if (!MediaUtils.requestDeleteSong(this, contentUri, 129)) {
            AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, Toast.LENGTH_SHORT);
        }
    }
}
