/*
 * Lists the songs of one folder in a RecyclerView and handles per-song delete and set-as-ringtone
 * requests. onCreate fills the shared songs list from the parcelable folder argument.
 * onViewCreated fills the header, builds SongAdapter on that same list and registers this fragment
 * as its action listener. LoadFolderTask can re-resolve the folder by path against
 * MyApplication.getFolders() and refill the list. Delete and ringtone requests leave the fragment
 * through startActivityForResult-style round trips. The target song is parked in deleteSong or
 * ringtoneSong, and onActivityResult resumes the work by request code.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.model.Folder;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.SongAdapter;
import app.ui.util.AppUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SongFolderFragment extends FragmentBase implements SongAdapter.OnSongActionListener {
    /**
     * Both request codes are matched in onActivityResult. REQUEST_DELETE is handed to
     * MediaUtils.requestDeleteSong, and REQUEST_WRITE_SETTING is used for the system
     * write-settings screen.
     */
    private static final int REQUEST_DELETE = 129;
    private static final int REQUEST_WRITE_SETTING = 875;

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public SongAdapter songAdapter;

    /**
     * Null until an argument supplies a folder. LoadFolderTask may replace it with the matching
     * entry from MyApplication.getFolders(), or with null when no path matches.
     */
    public Folder folder = null;
    /**
     * The same list instance is given to SongAdapter, so reloads clear and refill it in place.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    public List<Song> songs = new ArrayList<>();

    /**
     * Stays empty when no current song is stored, so it never matches a real song path.
     */
    public String currentSongPath = "";
    /**
     * Holds the chosen song while the write-settings screen is open, because onActivityResult only
     * receives codes.
     */
    public Song ringtoneSong = null;
    /**
     * Holds the song being deleted until the delete result arrives, and is cleared after a
     * successful delete.
     */
    public Song deleteSong = null;
    public interface FolderCallback {
    }

    public FolderCallback folderCallback = null;

    @SuppressLint("StaticFieldLeak")
    public class LoadFolderTask extends AsyncTask<Void, Void, Void> {

        public LoadFolderTask(){
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(android.view.View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... params) {
            // With no folder there is nothing to look up, and onPostExecute then leaves the list
            // empty.
            if (folder != null) {
                String searchPath = folder.path;
                Folder f = null;
                List<Folder> folders = MyApplication.getFolders();
                // The first folder whose path equals the current one wins. If none matches, folder
                // becomes null. For example, a folder "/a/Music" that is no longer in the list
                // ends up with an empty song list.
                if (folders != null && folders.size() != 0) {
                    for (int i = 0; i < folders.size(); i++) {
                        if (folders.get(i).path.equals(searchPath)) {
                            f = folders.get(i);
                            break;
                        }
                    }
                }
                folder = f;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            progressBar.setVisibility(View.GONE);
            // Clearing and refilling keeps the list identity the adapter holds.
            songs.clear();
            if(folder != null) {
                songs.addAll(folder.songs);
            }

            // The slide-in animation is rescheduled on every reload, so refreshed rows animate
            // again.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                    hostActivity, R.anim.layout_animation_slide_top);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();

            // The adapter exists only after onViewCreated. A reload finishing earlier just updates
            // the list.
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments are set, the folder stored under "KEY_BUNDLE_FOLDER" seeds the song list before
        // any view exists.
        if(getArguments() != null){
            folder = getArguments().getParcelable("KEY_BUNDLE_FOLDER");
            songs.clear();
            songs.addAll(folder.songs);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_of_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // currentSongPath keeps its empty default when no current song is stored.
        Song song = app.ui.util2.AppUtils.loadCurrentSong(hostActivity);
        if(song != null) {
            currentSongPath = song.path;
        }
        view.findViewById(R.id.btn_hide).setOnClickListener(new CloseFolderClickListener(this));

        // Without a folder, the name and storage labels keep their layout defaults.
        if (folder != null) {
            TextView tvFolderName = (TextView)view.findViewById(R.id.tv_folder_name);
            tvFolderName.setText(folder.path);
            tvFolderName.setSelected(true);
            ((TextView)view.findViewById(R.id.tv_storage)).setText(folder.storageName);
        }
        progressBar = view.findViewById(R.id.progressBar);

        recyclerView = view.findViewById(R.id.recycler_view);
        songAdapter = new SongAdapter(hostActivity, songs, 24);
        // This makes the adapter's song actions arrive at the callback methods below.
        songAdapter.actionListener = this;

        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(songAdapter);

    }

    @Override
    public void onRemoveFromPlaylist(Song song, int pos) {

    }

    @Override
    public void onListChanged() {

    }

    @Override
    public void onSongDeleted(Song song) {
        deleteSong = song;
        Uri uri = app.ui.util2.AppUtils.buildMediaUri(song.id, 2);

        // When requestDeleteSong returns false, a failure toast is shown right away. deleteSong
        // stays set, but it is only acted on through a REQUEST_DELETE result.
        if (!MediaUtils.requestDeleteSong(this,uri, REQUEST_DELETE)) {
            AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
        }
    }

    @Override
    public void onSongLongPressed(Song song, int position) {
        if (songs != null && songs.size() <= 0) {
        }
    }

    @Override
    public void onSetAsRingtone(Song song, int position) {
        if (song == null) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
        } else {
            ringtoneSong = song;
            // From M on, changing the system ringtone needs the user-granted write-settings
            // permission. Without it, this app's page of that settings screen is opened, and the
            // work continues under REQUEST_WRITE_SETTING.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(hostActivity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + hostActivity.getPackageName()));
                    startActivityForResult(intent, REQUEST_WRITE_SETTING);
                } else {
                    setAsRingtone();
                }
            } else {
                setAsRingtone();
            }
        }
    }

    public final void setAsRingtone() {
        if (ringtoneSong == null) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
            return;
        }
        try {
            long id = ringtoneSong.id;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, id);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            hostActivity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns._ID + "=" + id, null);
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id);
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(hostActivity, hostActivity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable cause) {
            AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, 0);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DELETE:
                // A cancelled or failed request, or a missing deleteSong, only shows the failure
                // toast.
                if (resultCode == Activity.RESULT_OK && deleteSong != null) {
                    // Cleanup order is: the in-memory library, then the recently, favorite and
                    // playlist tables by path, then the saved playing list.
                    MyApplication.removeSong(deleteSong);
                    // remove from db
                    SongDbHelper songDbHelper = new SongDbHelper(hostActivity);
                    SQLiteDatabase sqLiteDatabase = songDbHelper.getWritableDatabase();
                    if (deleteSong != null) {
                        String path = deleteSong.path;
                        // The path is a bound argument, so quotes or other special characters in
                        // it cannot change the WHERE clause.
                        sqLiteDatabase.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{path});
                        sqLiteDatabase.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{path});
                        sqLiteDatabase.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{path});
                    }
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.close();
                    }
                    List<Song> songList = app.ui.util2.AppUtils.loadPlayingList(hostActivity);
                    if (songList != null && songList.size() > 0) {
                        // Only the first entry with the deleted path is removed. When it sat
                        // before the playing index, that index drops by one so the same song stays
                        // current. For example, deleting A from [A,B,C] with index 2 (C) gives
                        // [B,C] with index 1, still C. Deleting the playing entry itself leaves
                        // the index unchanged.
                        for (int i = 0; i < songList.size(); i++) {
                            if (songList.get(i).path.equals(deleteSong.path)) {
                                songList.remove(i);
                                if (i < app.ui.util2.AppUtils.getPlayingIndex(hostActivity)) app.ui.util2.AppUtils.setPlayingIndex(hostActivity, app.ui.util2.AppUtils.getPlayingIndex(hostActivity) - 1);
                                app.ui.util2.AppUtils.saveSongList(hostActivity, songList);
                                // With shuffle on, the service is told to refresh its list from
                                // the changed saved list.
                                if (app.ui.util2.AppUtils.isShuffleEnabled(hostActivity)) {
                                    Intent i1 = new Intent(hostActivity, SongService.class);
                                    i1.setAction("ACTION_REFRESH_LIST_SHUFFLE");
                                    hostActivity.startService(i1);
                                }
                                break;
                            }
                        }
                    }
                    // The static handler can be null when MainActivity has none, in which case no
                    // message is sent.
                    Handler uiHandler = MainActivity.uiHandler;
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(10);
                    }
                    AppUtils.showFragmentToast(hostActivity, R.string.delete_successfully, hostActivity, 0);
                    deleteSong = null;
                } else {
                    AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, 0);
                }
                break;
            case REQUEST_WRITE_SETTING:
                // Below M nothing happens here, since onSetAsRingtone sets the ringtone directly there
                // and never opens this screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The permission is checked again because the user can return from the
                    // settings screen without granting it.
                    if (Settings.System.canWrite(hostActivity)) {
                        setAsRingtone();
                    } else {
                        AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

}
