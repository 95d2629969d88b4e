/*
 * Shows one album's songs in a list under a blurred album-art header, with a theme background, a
 * shuffle button and a mini player bar, and handles the adapter's per-song actions. onViewCreated
 * binds the views and hands the shared songs list to the adapter; LoadAlbumTask reloads the album
 * off the main thread, refills that same list and notifies the adapter. Setting a ringtone and
 * deleting a song can each leave the screen for an activity result. The chosen song is parked in
 * ringtoneSong or pendingDeleteSong, and onActivityResult picks it up by request code 832 or 129.
 * A confirmed delete also purges the song from the recent, favorite and playlist tables and from
 * the saved playing list.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.model.Album;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.SongAdapter;
import app.ui.util.AppUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumSongsFragment extends FragmentBase implements SongAdapter.OnSongActionListener {

    public RecyclerView recyclerView;

    public SongAdapter adapter;

    public TextView titleView;

    public TextView contentView;

    public ImageView bigImageView;

    public ImageView thumbView;

    /**
     * Album whose songs are shown; LoadAlbumTask replaces it with a freshly loaded copy, which may
     * be null.
     */
    public Album album;

    /**
     * The same list instance is given to the adapter, so it is cleared and refilled in place
     * rather than reassigned; replacing it would leave the adapter showing the old list.
     */
    public List<Song> songs = new ArrayList<>();

    public String currentSongPath = "";

    /**
     * Holds the song chosen for the ringtone while the user may be away on the system
     * write-settings screen, so setAsRingtone can still find it after the result returns.
     */
    public Song ringtoneSong = null;

    /**
     * Holds the song whose deletion was requested until onActivityResult receives the answer for
     * request code 129.
     */
    public Song pendingDeleteSong = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_song_of_album, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The path of the song last saved as current is kept, presumably for the list; when
        // nothing is saved it stays the empty string.
        Song loadCurrentSong = app.ui.util2.AppUtils.loadCurrentSong(hostActivity);
        if (loadCurrentSong!=null) {
            currentSongPath=loadCurrentSong.path;
        }
        view.findViewById(R.id.btn_back).setOnClickListener(new FragmentBackListener(this));

        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter is built on the shared songs list and reports actions back to this fragment
        // through actionListener.
        SongAdapter songAdapter=new SongAdapter(hostActivity, songs,20);
        songAdapter.actionListener = this;
        adapter = songAdapter;
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(adapter);

        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        bigImageView = view.findViewById(R.id.img_big);
        thumbView = view.findViewById(R.id.img_thumb);

        ImageView backgroundView = view.findViewById(R.id.img_theme);
        File themeImageFile = app.ui.util2.AppUtils.getThemePhotoFile(hostActivity);
        RequestOptions requestOptions2 = app.ui.util.AppUtils.defaultRequestOptions().placeholder(R.drawable.bg_trans).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
        // If the user's theme photo file exists it becomes the background; otherwise the plain
        // bg_trans drawable is loaded, which is also the placeholder while the photo loads.
        if (themeImageFile.exists()) {
            Glide.with(hostActivity).asBitmap().load(themeImageFile).apply(requestOptions2).into(backgroundView);
        } else {
            Glide.with(hostActivity).load(Integer.valueOf(R.drawable.bg_trans)).into(backgroundView);
        }

        view.findViewById(R.id.img_shuffle).setOnClickListener(new AlbumShuffleClickListener(this));

        if (album != null) {
            titleView.setText(album.name);
            contentView.setText(album.artist);
            // Both album-art requests use the album id as the cache signature, so cached images
            // for one album are not reused for another.
            RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.ic_albums_default).signature(new ObjectKey(album.id));
            RequestOptions requestOptions2b = app.ui.util.AppUtils.defaultRequestOptions().placeholder(R.drawable.bg_trans).signature(new ObjectKey(album.id));
            app.ui.util.AppUtils.resolveRequest(album.id, Glide.with(hostActivity), requestOptions).into(thumbView);
            // blurred album art as the header background
            RequestBuilder<Drawable> blurRequest = app.ui.util.AppUtils.resolveRequest(album.id, Glide.with(hostActivity), requestOptions2b).transform(new BlurTransformation(24, 4));
            blurRequest.into(bigImageView);
        }
        // A new MiniBarFragment replaces whatever is in the minibar_album container, so recreating
        // the view does not stack bars.
        MiniBarFragment miniBarFragment=new MiniBarFragment();
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction transaction = childManager.beginTransaction();
        transaction.replace(R.id.minibar_album, miniBarFragment);
        transaction.commit();
    }

    /**
     * Reloads the album and its songs in the background, then refreshes the list on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadAlbumTask extends AsyncTask<Void, Void, Void> {

        public LoadAlbumTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            if (album != null) {
                // The loaded album replaces the field; if the lookup returns null, onPostExecute
                // shows an empty list.
                album = MediaUtils.getAlbum(hostActivity, album.id);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            // Clearing first means a null album leaves the list empty rather than showing stale
            // songs.
            songs.clear();
            if (album != null) {
                songs.addAll(album.songs);
            }
            // The slide-from-top layout animation is scheduled before notifying the adapter so the
            // refilled rows animate in.
            LayoutAnimationController loadLayoutAnimation = AnimationUtils.loadLayoutAnimation(hostActivity, R.anim.layout_animation_slide_top);
            recyclerView.setLayoutAnimation(loadLayoutAnimation);
            recyclerView.scheduleLayoutAnimation();
            RecyclerView.Adapter songsAdapter = adapter;
            if (songsAdapter != null) {
                songsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int position) {
    }

    @Override
    public void onSongLongPressed(Song song, int position) {
        List<Song> list=songs;
        if (list!=null&&list.size()<=0) {

        }
    }

    @Override
    public void onSetAsRingtone(Song song, int position) {
        if (song==null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone,hostActivity, 0);
            return;
        }
        ringtoneSong = song;
        // On API 23 and later, changing the default ringtone needs the write-settings permission;
        // without it the user is sent to this app's settings page and onActivityResult resumes on
        // request code 832.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!Settings.System.canWrite(hostActivity)) {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse(app.ui.util.AppUtils.newStringBuilder("package:").append(hostActivity.getPackageName()).toString()));
            startActivityForResult(intent, 832);
            return;
        }
        setAsRingtone();
    }

    /**
     * Uses ringtoneSong, set by onSetAsRingtone, so it can run either directly or after the
     * permission round trip.
     */
    public final void setAsRingtone() {
        if(ringtoneSong==null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        try {
            long songId = ringtoneSong.id;
            ContentValues contentValues = new ContentValues();
            // The MediaStore row with this id is flagged as a ringtone before it becomes the
            // default, then the default ringtone URI is set to that same id.
            contentValues.put("_id", Long.valueOf(songId));
            contentValues.put("is_ringtone", Boolean.valueOf(true));

            hostActivity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,contentValues, "_id=" + songId, null);
            Uri withAppendedId = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), songId);
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, RingtoneManager.TYPE_RINGTONE, withAppendedId);
            Toast.makeText(hostActivity, hostActivity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();

        } catch (Throwable th) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 129 is the delete request started by onSongDeleted.
        if (requestCode == 129) {
            if(resultCode==Activity.RESULT_OK && pendingDeleteSong!=null) {
                // The song is removed from the app's in-memory list and then, by path, from the
                // recent, favorite and playlist tables.
                MyApplication.removeSong(pendingDeleteSong);
                SQLiteDatabase readableDatabase = new SongDbHelper(hostActivity).getWritableDatabase();
                if (pendingDeleteSong != null) {
                    readableDatabase.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{pendingDeleteSong.path});
                    readableDatabase.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{pendingDeleteSong.path});
                    readableDatabase.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{pendingDeleteSong.path});
                }
                if (readableDatabase != null) {
                    readableDatabase.close();
                }
                List<Song> loadPlayingList = app.ui.util2.AppUtils.loadPlayingList(hostActivity);
                if (loadPlayingList != null && loadPlayingList.size() > 0) {
                    int index = 0;
                    // Only the first entry whose path matches is removed. If it sat before the
                    // playing index that index drops by one, so playing index 5 with removal at 2
                    // becomes 4, while removal at 5 or later leaves it unchanged.
                    while (true) {
                        if (index >= loadPlayingList.size()) {
                            break;
                        } else if (loadPlayingList.get(index).path.equals(pendingDeleteSong.path)) {
                            loadPlayingList.remove(index);
                            if (index < app.ui.util2.AppUtils.getPlayingIndex(hostActivity)) app.ui.util2.AppUtils.setPlayingIndex(hostActivity, app.ui.util2.AppUtils.getPlayingIndex(hostActivity) - 1);
                            app.ui.util2.AppUtils.saveSongList(hostActivity, loadPlayingList);
                            // With shuffle on, the service is asked to rebuild its shuffled order
                            // from the saved list.
                            if (app.ui.util2.AppUtils.isShuffleEnabled(hostActivity)) {
                                Intent intent2 = new Intent(hostActivity, SongService.class);
                                intent2.setAction("ACTION_REFRESH_LIST_SHUFFLE");
                                hostActivity.startService(intent2);
                            }
                            break;
                        } else {
                            index++;
                        }
                    }
                }
                Handler handler = MainActivity.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
                app.ui.util.AppUtils.showFragmentToast(hostActivity,R.string.delete_successfully,hostActivity,0);
                // Cleared only after a successful delete; on a cancelled or failed request the
                // field keeps the song.
                pendingDeleteSong = null;
            } else {
                app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
            }
        } else if(requestCode==832&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if(Settings.System.canWrite(hostActivity)) {
                setAsRingtone();
                return;
            }
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, 0);
        }
    }

    @Override
    public void onSongDeleted(Song song) {
        // Stored before the request because the answer arrives later in onActivityResult.
        pendingDeleteSong=song;
        // When the delete request cannot be started the failure toast shows at once and no result
        // will arrive.
        if(!MediaUtils.requestDeleteSong(this, app.ui.util2.AppUtils.buildMediaUri(song.id, 2), 129)) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity,R.string.delete_fail,hostActivity,0);
        }
    }

    @Override
    public void onListChanged() {
    }
}
