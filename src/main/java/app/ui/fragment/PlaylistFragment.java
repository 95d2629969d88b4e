/*
 * Shows the songs of one playlist under a header whose thumbnail and blurred backdrop come from
 * the first song, and handles row actions from SongAdapter: removing a song from the playlist,
 * setting it as ringtone and deleting it from the device. Setting a ringtone and deleting a song
 * can leave the fragment for a system screen, so the chosen song is kept in a field and the work
 * resumes in onActivityResult by request code. LoadPlaylistTask checks the playlist name against
 * stored JSON, reads its songs from SongDao off the main thread, then refills songs and redraws
 * the header. LoadSongsTask loads every device song into allSongs and flags the ones already in
 * the playlist. The songs list is only changed in place and never reassigned.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.util.AppUtils;
import app.ui.adapter.SongAdapter;
import app.ui.adapter.SongListAdapter;
import app.permission.FragmentBase;
import app.touch.DragStartListener;
import app.touch.SwipeTouchCallback;
import app.model.Category;
import app.model.Song;
import app.db.SongDao;
import app.db.SongDbHelper;
import app.media.util.CategoryListToken;
import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * As a DragStartListener, it passes rows to touchHelper through startDrag so they can be
 * reordered.
 */
public class PlaylistFragment extends FragmentBase implements SongAdapter.OnSongActionListener, DragStartListener {

    /**
     * Passed to SongAdapter when the view is made; it is only changed with clear, addAll and
     * remove.
     */
    public List<Song> songs = new ArrayList<>();
    /**
     * Only the name is read here. LoadPlaylistTask replaces it with a freshly loaded copy or with
     * null, and a null playlist makes onRemoveFromPlaylist return without doing anything.
     */
    public Category playlist;
    public SongAdapter adapter;
    public ImageView thumbImage;
    public ImageView bigImage;
    public TextView titleView;
    /**
     * Refreshed from the stored current song in onViewCreated and after LoadPlaylistTask; it keeps
     * its previous value when no current song is stored.
     */
    public String currentSongPath = "";
    public RecyclerView recyclerView;
    public ItemTouchHelper touchHelper;
    /**
     * Position in songs of the song whose art fills both header images.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Emptied and refilled by LoadSongsTask with every device song, where songs also in this
     * playlist are flagged.
     */
    public List<Song> allSongs = new ArrayList<>();
    /**
     * listAdapter, progressBar and saveButton are each null-checked before LoadSongsTask uses
     * them.
     */
    public SongListAdapter listAdapter;
    public ProgressBar progressBar;
    public TextView saveButton;
    /**
     * Set by onSetAsRingtone and read by setRingtone, which may run only after the write-settings
     * screen returns; it is not cleared after use.
     */
    public Song pendingRingtoneSong = null;
    /**
     * Set by onSongDeleted, then read in onActivityResult for request code 129, and cleared only
     * when the deletion succeeded.
     */
    public Song songToDelete = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Song song = app.ui.util2.AppUtils.loadCurrentSong(hostActivity);
        if (song != null) {
            this.currentSongPath = song.path;
        }
        view.findViewById(R.id.btn_back).setOnClickListener(new BackPressListener(this));
        view.findViewById(R.id.img_shuffle).setOnClickListener(new PlaylistShuffleClickListener(this));
        view.findViewById(R.id.tv_add_song).setOnClickListener(new AddSongClickListener(this));
        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.thumbImage = (ImageView) view.findViewById(R.id.img_thumb);
        this.bigImage = (ImageView) view.findViewById(R.id.img_big);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        SongAdapter songAdapter = new SongAdapter(this.hostActivity, this.songs, 23, this);
        // The adapter also gets this fragment as its action listener, so row actions come back to
        // the on* methods below.
        songAdapter.actionListener = this;
        this.adapter = songAdapter;
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.hostActivity));
        this.recyclerView.setAdapter(this.adapter);
        // touchHelper works on the same adapter through SwipeTouchCallback and must be attached
        // before startDrag can be used.
        this.touchHelper = new ItemTouchHelper(new SwipeTouchCallback(this.adapter));
        this.touchHelper.attachToRecyclerView(this.recyclerView);
        // The title is set only when a playlist was supplied before the view was created.
        Category category = this.playlist;
        if (category != null) {
            this.titleView.setText(category.name);
        }
        RequestManager requestManager = Glide.with(this.hostActivity);
        // The first song's duration value picks the art source. A value of 0 loads art extracted
        // from the file at its path, with disk caching and no memory cache. Any other value is
        // passed to getAlbumArtUri and also used as the cache signature, so a different value gets
        // a different cache entry. The big image shows the same art blurred.
        if (songs.size() > 0) {
            long id = songs.get(DEFAULT_INDEX).duration;
            RequestOptions defaultRequestOptions = AppUtils.defaultRequestOptions().placeholder(R.drawable.ic_songs_default);
            if (id == 0) {
                requestManager.load(MediaUtils.extractEmbeddedArt(songs.get(DEFAULT_INDEX).path))
                        .apply(defaultRequestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                        .into(this.thumbImage);
                requestManager.load(MediaUtils.extractEmbeddedArt(songs.get(DEFAULT_INDEX).path))
                        .transform(new BlurTransformation(24, 4))
                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.bg_trans).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                        .into(this.bigImage);
            } else {
                requestManager.load(MediaUtils.getAlbumArtUri(id))
                        .apply(defaultRequestOptions.signature(new ObjectKey(songs.get(DEFAULT_INDEX).duration)))
                        .into(this.thumbImage);
                requestManager.load(MediaUtils.getAlbumArtUri(songs.get(DEFAULT_INDEX).duration))
                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.bg_trans).signature(new ObjectKey(songs.get(DEFAULT_INDEX).duration)))
                        .transform(new BlurTransformation(24, 4))
                        .into(this.bigImage);
            }
        } else {
            // With no songs yet, both images show placeholders; LoadPlaylistTask makes the same
            // choice again after refilling songs.
            requestManager.load(R.drawable.ic_songs_default).into(this.thumbImage);
            requestManager.load(R.drawable.bg_trans).into(this.bigImage);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.img_theme);
        File themePhotoFile = app.ui.util2.AppUtils.getThemePhotoFile(this.hostActivity);
        RequestManager themeRequestManager = Glide.with(this.hostActivity);
        RequestOptions diskCacheStrategy = AppUtils.defaultRequestOptions().placeholder(R.drawable.bg_trans).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
        // The theme photo is loaded as a bitmap when its file exists; otherwise a transparent
        // drawable is shown.
        if (themePhotoFile.exists()) {
            themeRequestManager.asBitmap().load(themePhotoFile).apply(diskCacheStrategy).into(imageView);
        } else {
            themeRequestManager.load(Integer.valueOf(R.drawable.bg_trans)).into(imageView);
        }
        // A new MiniBarFragment replaces whatever is in minibar_playlist, and as a child fragment
        // it follows this fragment's lifecycle.
        MiniBarFragment fragment = new MiniBarFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.minibar_playlist, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_song_of_playlist, container, false);
    }

    @Override
    public void onSetAsRingtone(Song song, int adapterPosition) {
        // A null song is reported as a failure without touching permissions.
        if (song == null) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        // Stored before any permission detour, because setRingtone reads the song from this field
        // and not from an argument.
        pendingRingtoneSong = song;
        // From API 23, writing system settings needs the user's grant. Without it, the settings
        // screen for this package opens with request code 264 and onActivityResult continues the
        // work.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(hostActivity)) {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + hostActivity.getPackageName()));
            startActivityForResult(intent, 264);
            return;
        }
        setRingtone();
    }

    /**
     * Sets the song's MediaStore row flag is_ringtone, then points the default ringtone (type 1,
     * RingtoneManager.TYPE_RINGTONE) at the external audio media URI with the song id appended.
     * Any Throwable on the way ends in the failure toast.
     */
    public final void setRingtone() {
        Song song2 = pendingRingtoneSong;
        if (song2 == null) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        try {
            long id = song2.id;
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", Long.valueOf(id));
            contentValues.put("is_ringtone", Boolean.TRUE);
            // The where clause selects only the row whose _id equals the song id.
            hostActivity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues, "_id=" + id, null);
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, 1, ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id));
            Toast.makeText(hostActivity, hostActivity.getString(R.string.msg_set_as_ring_tone_success), 0).show();
        } catch (Throwable unused) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 264: write-settings permission screen, 129: delete confirmation
        if (requestCode == 264) {
            // Settings.System.canWrite exists only from API 23, so older versions return without
            // setting the ringtone.
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            if (Settings.System.canWrite(hostActivity)) {
                setRingtone();
            } else {
                AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, 0);
            }
        } else if (requestCode != 129) {
        } else {
            // -1 is Activity.RESULT_OK. Any other result, or a missing songToDelete, ends in the
            // delete_fail toast below.
            if (resultCode == -1) {
                Song deletedSong = this.songToDelete;
                if (deletedSong != null) {
                    // The song leaves MyApplication's list. Then a fresh SongDbHelper deletes its
                    // path from the recent, favorite and playlist tables, so it disappears from
                    // every playlist and not only this one, and the database is closed.
                    MyApplication.removeSong(deletedSong);
                    SQLiteDatabase writableDatabase = new SongDbHelper(hostActivity).getWritableDatabase();
                    Song song = this.songToDelete;
                    if (song != null) {
                        writableDatabase.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{song.path});
                        writableDatabase.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{song.path});
                        writableDatabase.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{song.path});
                    }
                    if (writableDatabase != null) {
                        writableDatabase.close();
                    }
                    // Only the first playing-list entry with the same path is removed. When that
                    // entry was before the playing index, the index drops by one so it still
                    // points at the same song: playing index 5 and removed entry 2 give new index
                    // 4. An entry at or after the playing index leaves the index unchanged.
                    List<Song> playingSongList = app.ui.util2.AppUtils.loadPlayingList(hostActivity);
                    if (playingSongList != null && playingSongList.size() > 0) {
                        int index = 0;
                        while (true) {
                            if (index >= playingSongList.size()) {
                                break;
                            } else if (playingSongList.get(index).path.equals(songToDelete.path)) {
                                playingSongList.remove(index);
                                if (index < app.ui.util2.AppUtils.getPlayingIndex(hostActivity)) app.ui.util2.AppUtils.setPlayingIndex(hostActivity, app.ui.util2.AppUtils.getPlayingIndex(hostActivity) - 1);
                                app.ui.util2.AppUtils.saveSongList(hostActivity, playingSongList);
                                // With shuffle on, SongService is asked to refresh its shuffled
                                // list after the saved list has changed.
                                if (app.ui.util2.AppUtils.isShuffleEnabled(hostActivity)) {
                                    hostActivity.startService(new Intent(hostActivity, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                                }
                                break;
                            } else {
                                index++;
                            }
                        }
                    }
                    // Message 10 is sent only when MainActivity's handler exists; songToDelete is
                    // cleared only on this success path.
                    Handler handler = MainActivity.uiHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(10);
                    }
                    AppUtils.showFragmentToast(hostActivity, R.string.delete_successfully, hostActivity, 0);
                    this.songToDelete = null;
                    return;
                }
            }
            AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
        }
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int adapterPosition) {
        // Returns without changes when there is no playlist or when adapterPosition is at or past
        // the end of songs.
        if (this.playlist == null) {
            return;
        }
        if (adapterPosition >= this.songs.size()) {
            return;
        }
        SongDbHelper dataBaseOpenHelper = new SongDbHelper(this.hostActivity);
        SQLiteDatabase writableDatabase = dataBaseOpenHelper.getWritableDatabase();
        FragmentActivity activity = this.hostActivity;
        String playlistName = this.playlist.name;
        // The database row is deleted only when both activity and song exist. It matches both path
        // and playlist name, so other playlists keep the song, and message 8 is sent when
        // MainActivity's handler exists.
        if (!(activity == null || song == null)) {
            writableDatabase.delete("TABLE_PLAYLIST", "SONG_PATH=? and PLAYLIST_NAME=?", new String[]{song.path, playlistName});
            Handler handler = MainActivity.uiHandler;
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
        }
        if (writableDatabase != null) {
            writableDatabase.close();
        }
        // The row leaves songs and the adapter whether or not the database delete ran.
        this.songs.remove(adapterPosition);
        this.adapter.notifyItemRangeRemoved(adapterPosition, 1);
    }

    @Override
    public void onSongDeleted(Song song) {
        // Stored first because the result arrives later in onActivityResult under request code
        // 129. When requestDeleteSong returns false, the failure toast shows at once and the field
        // stays set.
        this.songToDelete = song;
        if (!MediaUtils.requestDeleteSong(this, app.ui.util2.AppUtils.buildMediaUri(song.id, 2), 129)) {
            AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
        }
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is created in onViewCreated, so this must not run before the view exists.
        this.touchHelper.startDrag(viewHolder);
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadPlaylistTask extends AsyncTask<Void, Void, Void> {
        public LoadPlaylistTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voids) {
            // playlist becomes null when the name is empty, no list is stored, the JSON fails to
            // parse or no entry has that name. In those cases onPostExecute does not refill songs,
            // which keeps its old content.
            Category category = PlaylistFragment.this.playlist;
            Category category2 = null;
            if (category != null) {
                FragmentActivity activity = PlaylistFragment.this.hostActivity;
                String str = category.name;
                // A missing activity or an empty name skips loading, which leaves category2 null.
                if (!(activity == null || str.equals(""))) {
                    List<Category> arrayList = new ArrayList<>();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.disableHtmlEscaping();
                    Gson gson = gsonBuilder.create();
                    String loadSongListJson = PreferenceUtils.getPlaylistsJson(activity);
                    if (!TextUtils.isEmpty(loadSongListJson)) {
                        try {
                            // The stored JSON is only used to confirm that a playlist with this
                            // name exists; its songs come from SongDao.getPlaylistSongs.
                            arrayList = gson.fromJson(loadSongListJson, new CategoryListToken().getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (arrayList != null && arrayList.size() > 0) {
                            SongDao songDao = new SongDao(activity);
                            songDao.open();
                            for (int index = 0; index < arrayList.size(); index++) {
                                // The first entry with a matching name wins, and any later
                                // duplicates are ignored.
                                if (str.equals(arrayList.get(index).name)) {
                                    category2 = new Category(str, songDao.getPlaylistSongs(activity, str));
                                    break;
                                }
                            }
                            // The DAO is opened just for this lookup and closed after the loop,
                            // whether or not a match was found.
                            songDao.close();
                        }
                    }
                }
                PlaylistFragment.this.playlist = category2;
            }
            return null;
        }

        @Override
        @SuppressLint({"SetTextI18n"})
        public void onPostExecute(Void result) {
            // songs is the adapter's list, so it is refilled here on the main thread.
            if (PlaylistFragment.this.playlist != null) {
                PlaylistFragment.this.songs.clear();
                PlaylistFragment.this.songs.addAll(PlaylistFragment.this.playlist.songs);
            }
            Song song = app.ui.util2.AppUtils.loadCurrentSong(PlaylistFragment.this.hostActivity);
            if (song != null) {
                PlaylistFragment.this.currentSongPath = song.path;
            }
            // The slide layout animation is scheduled before notifyDataSetChanged so the rebound
            // rows animate in.
            PlaylistFragment.this.recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(PlaylistFragment.this.hostActivity, R.anim.layout_animation_slide_top));
            PlaylistFragment.this.recyclerView.scheduleLayoutAnimation();
            if (PlaylistFragment.this.adapter != null) {
                PlaylistFragment.this.adapter.notifyDataSetChanged();
            }
            // Header art follows the same rules as in onViewCreated, except that the thumbnail
            // options start from a plain centerCrop request instead of
            // AppUtils.defaultRequestOptions.
            RequestManager requestManager = Glide.with(PlaylistFragment.this.hostActivity);
            if (PlaylistFragment.this.songs.size() > 0) {
                long id = PlaylistFragment.this.songs.get(PlaylistFragment.DEFAULT_INDEX).duration;
                RequestOptions diskCacheStrategy = new RequestOptions().centerCrop().placeholder(R.drawable.ic_songs_default);
                if (id == 0) {
                    requestManager.load(MediaUtils.extractEmbeddedArt(PlaylistFragment.this.songs.get(PlaylistFragment.DEFAULT_INDEX).path))
                            .apply(diskCacheStrategy.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                            .into(PlaylistFragment.this.thumbImage);
                    requestManager.load(MediaUtils.extractEmbeddedArt(PlaylistFragment.this.songs.get(PlaylistFragment.DEFAULT_INDEX).path))
                            .transform(new BlurTransformation(24, 4))
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.bg_trans).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                            .into(PlaylistFragment.this.bigImage);
                } else {
                    requestManager.load(MediaUtils.getAlbumArtUri(id))
                            .apply(diskCacheStrategy.signature(new ObjectKey(PlaylistFragment.this.songs.get(PlaylistFragment.DEFAULT_INDEX).duration)))
                            .into(PlaylistFragment.this.thumbImage);
                    requestManager.load(MediaUtils.getAlbumArtUri(PlaylistFragment.this.songs.get(PlaylistFragment.DEFAULT_INDEX).duration))
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.bg_trans).signature(new ObjectKey(PlaylistFragment.this.songs.get(PlaylistFragment.DEFAULT_INDEX).duration)))
                            .transform(new BlurTransformation(24, 4))
                            .into(PlaylistFragment.this.bigImage);
                }
            } else {
                requestManager.load(R.drawable.ic_songs_default).into(PlaylistFragment.this.thumbImage);
                requestManager.load(R.drawable.bg_trans).into(PlaylistFragment.this.bigImage);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {

        public LoadSongsTask() {
        }

        @Override
        public void onPreExecute() {
            ProgressBar progressBar = PlaylistFragment.this.progressBar;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public List<Song> doInBackground(Void... voids) {
            List<Song> allSongs = MediaUtils.getAllSongs(PlaylistFragment.this.hostActivity);
            // The new list holds the same Song objects that getAllSongs returned, so the flag set
            // below changes those objects.
            ArrayList arrayList = new ArrayList();
            arrayList.clear();
            arrayList.addAll(allSongs);
            // mark the songs that are already in this playlist
            if (PlaylistFragment.this.songs.size() > 0) {
                // Each device song is compared by path with the playlist songs until one matches.
                // With playlist paths a and c and device songs a, b and c, songs a and c get
                // favorite set to true, while b keeps its earlier value. The cost grows with the
                // number of device songs times the number of playlist songs.
                for (int i = 0; i < arrayList.size(); i++) {
                    int j = 0;
                    while (true) {
                        if (j >= PlaylistFragment.this.songs.size()) {
                            break;
                        } else if (((Song) PlaylistFragment.this.songs.get(j)).path.equals(((Song) arrayList.get(i)).path)) {
                            ((Song) arrayList.get(i)).favorite = true;
                            break;
                        } else {
                            j++;
                        }
                    }
                }
            }
            return arrayList;
        }

        @Override
        public void onPostExecute(List<Song> list) {
            if (PlaylistFragment.this.progressBar != null) {
                PlaylistFragment.this.progressBar.setVisibility(View.GONE);
            }
            if (PlaylistFragment.this.saveButton != null) {
                PlaylistFragment.this.saveButton.setVisibility(View.VISIBLE);
            }
            // allSongs is refilled in place and listAdapter is told to redraw, each only when it
            // is not null.
            if (PlaylistFragment.this.allSongs != null) {
                PlaylistFragment.this.allSongs.clear();
                PlaylistFragment.this.allSongs.addAll(list);
            }
            if (PlaylistFragment.this.listAdapter != null) {
                PlaylistFragment.this.listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onSongLongPressed(Song song, int adapterPosition) {
        List<Song> list = this.songs;
        if (list != null && list.size() <= 0) {
        }
    }
}
