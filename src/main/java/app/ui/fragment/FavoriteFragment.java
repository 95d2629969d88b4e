/*
 * Shows the favourite songs in a list with a header image and a song count, and acts on single
 * songs from that list. On view creation it wires the buttons, the adapter with swipe and drag
 * support, and a mini bar, then loads favourites through SongDao on a pool thread and refills the
 * shared songs list. Setting a ringtone first obtains the write-settings grant through request 924
 * when needed. Deletion goes through request 129, whose result clears the song from the app cache,
 * three database tables and the saved playing list.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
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
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.SongDao;
import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.model.Song;
import app.permission.FragmentBase;
import app.touch.DragStartListener;
import app.touch.SwipeTouchCallback;
import app.ui.adapter.SongAdapter;
import app.ui.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends FragmentBase implements SongAdapter.OnSongActionListener, DragStartListener {

    /**
     * Index of the song whose art fills the header image once favourites load.
     */
    public static final int DEFAULT_INDEX = 0;

    public RecyclerView recyclerView;
    public ImageView bigImage;
    public TextView contentText;
    /**
     * Shared with the adapter and ShuffleClickListener; it is cleared and refilled in place, so
     * the adapter keeps the same list instance.
     */
    public List<Song> songs = new ArrayList<>();
    public ItemTouchHelper touchHelper;
    public SongAdapter adapter;
    /**
     * Path of the current song, read on view creation; it stays empty when no current song is
     * stored.
     */
    public String currentPath = "";
    /**
     * Song held between onSetAsRingtone and setAsRingtone, so the choice survives the trip to the
     * write-settings screen.
     */
    public Song selectedSong = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // currentPath is taken from the saved current song before the views are wired.
        Song song = app.ui.util2.AppUtils.loadCurrentSong(hostActivity);
        if (song != null)
            currentPath = song.path;
        // Init views
        view.findViewById(R.id.btn_back).setOnClickListener(new BackButtonListener(this));
        view.findViewById(R.id.img_shuffle).setOnClickListener(new ShuffleClickListener(this));
        bigImage = view.findViewById(R.id.img_big);
        contentText = view.findViewById(R.id.tv_content);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Init recycler view
        adapter = new SongAdapter(hostActivity, songs, 4, this);
        adapter.actionListener = this;
        final LinearLayoutManager llm = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        // SwipeTouchCallback drives the adapter from swipe and move gestures. The helper is kept
        // so that startDrag can hand view holders to it.
        ItemTouchHelper.Callback callback = new SwipeTouchCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Add mini bar
        MiniBarFragment miniBarFragment = new MiniBarFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.minibar_favorite, miniBarFragment);
        fragmentTransaction.commit();

        // load
        new LoadFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) {

    }

    @Override
    public void onSongDeleted(Song song) {
        // Kept in a field because the outcome arrives later, in onActivityResult under request
        // code 129.
        pendingDeleteSong = song;
        Uri songUri = app.ui.util2.AppUtils.buildMediaUri(song.id, 2);
        // A false return means no request was started, so the failure is shown at once and no
        // result will arrive.
        boolean ok = MediaUtils.requestDeleteSong(this, songUri, 129);
        if (!ok) {
            AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
        }
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter to start a drag on the given row through the attached helper.
        touchHelper.startDrag(viewHolder);
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadFavoritesTask extends AsyncTask<Void, Void, List<Song>> {

        private SongDao songLoader;

        @Override
        protected void onPreExecute() {
            songLoader = new SongDao(hostActivity);
            songLoader.open();
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            return songLoader.getFavorites(hostActivity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(List<Song> songsLoaded) {
            songLoader.close();
            // The list is replaced in place rather than reassigned, because the adapter holds this
            // same list.
            songs.clear();
            songs.addAll(songsLoaded);
            // update recycler view
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                    hostActivity,
                    R.anim.layout_animation_slide_top);
            recyclerView.setLayoutAnimation(animation);
            recyclerView.scheduleLayoutAnimation();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // Update text and image
            if (songs.size() > 0) {
                Song firstSong = songs.get(DEFAULT_INDEX);
                // Show album art
                if (firstSong == null) return;
                long albumId = firstSong.duration;
                RequestOptions imageRequestOptions = AppUtils
                        .defaultRequestOptions()
                        .placeholder(R.drawable.ic_songs_default);
                RequestBuilder<Drawable> dp;
                // A value of 0 selects art pulled from the file itself, cached on disk, skipping
                // the memory cache, at high priority. Any other value loads the album art URI,
                // keyed by that value so that a different value gets its own cache entry.
                if (albumId == 0) {
                    dp = Glide.with(hostActivity).load(MediaUtils.extractEmbeddedArt(firstSong.path));
                    imageRequestOptions = imageRequestOptions
                            .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                            .priority(Priority.HIGH);
                }
                else {
                    dp = Glide.with(hostActivity).load(MediaUtils.getAlbumArtUri(albumId));
                    imageRequestOptions = imageRequestOptions.signature(new ObjectKey(albumId));
                }
                dp.apply(imageRequestOptions)
                        .into(bigImage);
            } else {
                // With no favourites, the default large album image is shown.
                Glide.with(hostActivity).load(R.drawable.ic_albums_big_default).into(bigImage);
            }
            // appendListSize writes into the builder from the list with a space separator, then
            // the songs string is appended to form the label.
            StringBuilder builder = new StringBuilder();
            AppUtils.appendListSize(songs, builder, " ");
            contentText.setText(builder.append(hostActivity.getString(R.string.songs)).toString());
        }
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
        // A null song is refused with a toast before anything is stored.
        if (song == null) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }

        selectedSong = song;
        // From Android 6 on, changing the default ringtone needs the write-settings grant. Without
        // it the user is sent to this app's page of that settings screen, and the work resumes in
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(hostActivity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse(app.ui.util.AppUtils.newStringBuilder("package:").append(hostActivity.getPackageName()).toString()));
            startActivityForResult(intent, 924);
        } else {
            setAsRingtone();
        }
    }

    /**
     * Marks the stored song as a ringtone in MediaStore and makes its content URI the default
     * ringtone. Any throwable from the update or the ringtone call ends in the failure toast
     * instead of a crash.
     */
    public final void setAsRingtone() {
        if (selectedSong == null) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        try {
            long id = selectedSong.id;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, id);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);

            ContentResolver resolver = hostActivity.getContentResolver();
            // The selection names the id directly, so only that song's row is changed.
            resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values,
                    MediaStore.MediaColumns._ID + "=" + id,
                    null);

            // The default ringtone points at the song's content URI, e.g. id 42 gives the external
            // audio URI ending in /42.
            Uri newUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    id);
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, RingtoneManager.TYPE_RINGTONE, newUri);

            Toast.makeText(hostActivity,
                    hostActivity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();

        } catch (Throwable th) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not consulted for this request; the grant is checked again directly.
        if (requestCode == 924) {
            // Below Android 6 this request is never issued, so there is nothing to do.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            if (Settings.System.canWrite(hostActivity)) {
                setAsRingtone();
            }
            else {
                AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, 0);
            }
        } else if (requestCode == 129) {
            // Only a confirmed deletion with a pending song is cleaned up; any other outcome,
            // including a cancel, shows the failure toast.
            if (resultCode == Activity.RESULT_OK && pendingDeleteSong != null) {
                MyApplication.removeSong(pendingDeleteSong);
                // Delete at database
                SongDbHelper songDbHelper = new SongDbHelper(hostActivity);
                SQLiteDatabase sqLiteDatabase = songDbHelper.getWritableDatabase();
                if (pendingDeleteSong != null) {
                    // The song's rows are removed from the recent, favourite and playlist tables,
                    // matched by file path.
                    sqLiteDatabase.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{pendingDeleteSong.path});
                    sqLiteDatabase.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{pendingDeleteSong.path});
                    sqLiteDatabase.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{pendingDeleteSong.path});
                }

                if (sqLiteDatabase != null)
                    sqLiteDatabase.close();
                // Remove from the playing list
                List<Song> songs = app.ui.util2.AppUtils.loadPlayingList(hostActivity);
                if (songs != null && songs.size() > 0) {
                    int i;
                    for (i = 0; i < songs.size(); i++) {
                        Song song = songs.get(i);
                        if (song.path.equals(pendingDeleteSong.path))
                            break;
                    }
                    if (i < songs.size()) {
                        songs.remove(i);
                        // Removing a song before the playing one shifts that song down, so the
                        // index is lowered to keep pointing at it. For example, deleting position
                        // 2 while index 5 plays saves 4; deleting the playing position itself
                        // leaves the index as it is.
                        if (i < app.ui.util2.AppUtils.getPlayingIndex(hostActivity)) app.ui.util2.AppUtils.setPlayingIndex(hostActivity, app.ui.util2.AppUtils.getPlayingIndex(hostActivity) - 1);
                        app.ui.util2.AppUtils.saveSongList(hostActivity, songs);
                        // With shuffle on, the service is told to refresh its shuffled order from
                        // the saved list.
                        if (app.ui.util2.AppUtils.isShuffleEnabled(hostActivity))
                            hostActivity.startService(new Intent(hostActivity, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                    }
                }

                if (MainActivity.uiHandler != null)
                    MainActivity.uiHandler.sendEmptyMessage(10);

                AppUtils.showFragmentToast(hostActivity, R.string.delete_successfully, hostActivity, 0);
                // Cleared only on success; the failure branch leaves the song stored.
                pendingDeleteSong = null;
            } else {
                AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
            }
        }
    }

    /**
     * Song waiting for the delete result; set in onSongDeleted and read under request code 129.
     */
    public Song pendingDeleteSong = null;

}
