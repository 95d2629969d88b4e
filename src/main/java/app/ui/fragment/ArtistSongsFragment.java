/*
 * Shows one artist's songs under a header with the artist name, album count, a thumbnail and a
 * blurred backdrop taken from the artist's first album, above a theme background and a mini player
 * bar. The inner ArtistLoadTask looks the artist up again in the MediaStore by id, loads its songs
 * in the background, and replaces the artist field. Its onPostExecute then refills the songs and
 * albums lists that the adapter and header read. The fragment also handles adapter actions:
 * setting a ringtone, which may first detour through the system write-settings screen, and
 * deleting a song, which waits for the system delete result. ringtoneSong and songToDelete keep
 * the chosen song across those activity-result round trips, so each must be set before its request
 * starts.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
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

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.model.Album;
import app.model.Artist;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.SongAdapter;
import app.ui.util.AppUtils;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArtistSongsFragment extends FragmentBase implements SongAdapter.OnSongActionListener {

    // View
    public RecyclerView recyclerView;
    public SongAdapter adapter;
    public TextView titleView, contentView;
    public ImageView thumbView, bigImageView;
    // Data
    public List<Song> songs = new ArrayList<>();
    public List<Album> albums = new ArrayList<>();
    /**
     * Path of the song saved as current when the view was built; it stays empty when no current
     * song is saved.
     */
    public String currentSongPath = "";
    /**
     * Must be set before onViewCreated for the header to be filled; ArtistLoadTask replaces it and
     * may leave it null.
     */
    public Artist artist;

    /**
     * Holds the song between onSongDeleted and the delete result in onActivityResult, and is
     * cleared only after a successful delete.
     */
    public Song songToDelete = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_of_artist, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(hostActivity);
        if (currentSong != null) {
            currentSongPath = currentSong.path;
        }

        // Setup UI
        view.findViewById(R.id.btn_back).setOnClickListener(new BackClickListener3(this));

        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter gets this very songs list, so ArtistLoadTask refills it in place with clear
        // and addAll rather than assigning a new list, which the adapter would not see.
        adapter = new SongAdapter(hostActivity, this.songs, 21);
        adapter.actionListener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(adapter);


        titleView = view.findViewById(R.id.tv_title);

        contentView = view.findViewById(R.id.tv_content);
        bigImageView = view.findViewById(R.id.img_big);
        thumbView = view.findViewById(R.id.img_thumb);

        ImageView thumbTheme = view.findViewById(R.id.img_theme);
        File themeFile = app.ui.util2.AppUtils.getThemePhotoFile(hostActivity);
        // The theme photo is cached on disk but skips the memory cache, and the transparent
        // drawable stays as a placeholder until the bitmap arrives.
        RequestOptions options = app.ui.util.AppUtils.defaultRequestOptions()
                .placeholder(R.drawable.bg_trans)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
        if (themeFile.exists()) {
            Glide.with(hostActivity)
                    .asBitmap()
                    .load(themeFile)
                    .apply(options)
                    .into(thumbTheme);
        } else {
            // With no theme photo file, the transparent drawable is shown directly.
            Glide.with(hostActivity)
                    .load(R.drawable.bg_trans)
                    .into(thumbTheme);
        }

        // shuffle artist
        view.findViewById(R.id.img_shuffle).setOnClickListener(new ArtistShuffleClickListener(this));

        if (artist != null) {
            titleView.setText(artist.name);
            // albums is filled by the artist list that opens this screen, and again by
            // ArtistLoadTask.onPostExecute, which rewrites this label.
            contentView.setText(albums.size() + " " + getString(R.string.albums));
            // Stays 0 when the artist has no albums, and resolveRequest is then called with 0.
            long albumId = 0;
            if (artist.albums != null && artist.albums.size() > 0) {
                albumId = artist.albums.get(0).id;
            }
            // The artist id is part of the Glide cache key, so two artists that share an album id,
            // or that both fall back to 0, still get separate cached images.
            RequestOptions requestOptions = app.ui.util.AppUtils.defaultRequestOptions()
                    .placeholder(R.drawable.ic_artists_default)
                    .signature(new ObjectKey(artist.id));

            RequestOptions requestOptions2 = app.ui.util.AppUtils.defaultRequestOptions()
                    .placeholder(R.drawable.bg_trans)
                    .signature(new ObjectKey(artist.id));

            app.ui.util.AppUtils.resolveRequest(albumId, Glide.with(hostActivity), requestOptions)
                    .into(thumbView);
            // The same source is blurred with radius 24 and sampling 4 for the large backdrop.
            app.ui.util.AppUtils.resolveRequest(albumId, Glide.with(hostActivity), requestOptions2)
                    .transform(new BlurTransformation(24, 4))
                    .into(bigImageView);
        }
        // The mini bar goes into this fragment's child container, and replace swaps out any mini
        // bar already in that container.
        MiniBarFragment miniBarFragment =  new MiniBarFragment();
        FragmentManager fragMan =  getChildFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        fragTransaction.replace(R.id.minibar_artist, miniBarFragment);
        fragTransaction.commit();
    }


    /**
     * Inner class that reads and writes the outer artist field from the background thread and
     * touches the views only in onPostExecute, on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class ArtistLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... voids) {
            // With no artist to look up, artist stays null and onPostExecute leaves both lists
            // empty.
            if (artist != null) {
                Context context = hostActivity;
                long artistId = artist.id;
                Artist loadedArtist;
                if (context != null) {
                    // Only the id, name and album count columns are read, and the selection
                    // matches a single numeric _id.
                    String[] projection = {"_id", "artist", "number_of_albums"};
                    loadedArtist = null;
                    try {
                        Cursor cursor = context.getContentResolver()
                                .query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, "_id=" + artistId, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor.getColumnIndex("_id"));
                            String name = cursor.getString(cursor.getColumnIndex("artist"));
                            // A null or empty artist name becomes "Unknown".
                            String artistName = TextUtils.isEmpty(name) ? "Unknown" : name;
                            int albumCount = cursor.getInt(cursor.getColumnIndex("number_of_albums"));
                            ArrayList<Song> artistSongs = new ArrayList<>();
                            // Fills artistSongs with the songs for this artist id.
                            MediaUtils.loadSongs(context, id, artistSongs, 21);
                            // The albums found when the artist list was loaded stay with the artist.
                            loadedArtist = new Artist(id, artistName, albumCount, artistSongs, artist.albums);
                        } else {
                            loadedArtist = null;
                        }
                        if (cursor != null) cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadedArtist = null;
                }
                // loadedArtist is set to null before the try, so a thrown exception or a missing
                // row makes artist null here.
                artist = loadedArtist;
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Void aVoid) {
            // Both lists are cleared first, so a null artist leaves an empty song list and a zero
            // album count instead of stale rows.
            songs.clear();
            albums.clear();
            if (artist != null) {
                songs.addAll(artist.songs);
                albums.addAll(artist.albums);
            }
            // Plays the slide-in layout animation on the refilled rows.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(hostActivity, R.anim.layout_animation_slide_top);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();

            // update adapter
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Rewrites the label set in onViewCreated, this time from the refilled albums list.
            StringBuilder builder = new StringBuilder();
            app.ui.util.AppUtils.appendListSize(albums, builder, " ");
            contentView.setText(builder.append(getString(R.string.albums)).toString());
        }
    }


    @Override
    public void onRemoveFromPlaylist(Song song, int position) {

    }

    @Override
    public void onSongLongPressed(Song song, int position) {

        if (songs != null && songs.size() <= 0) {
        }

    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onSetAsRingtone(Song song, int timerValue) {
        // A null song only shows the failure toast, and ringtoneSong keeps its previous value.
        if (song == null) {
            // error
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
            return;
        }
        // Stored so that setAsRingtone can still find the song after a return from the settings
        // screen.
        ringtoneSong = song;
        // no need ask perpermission when have WRITE_SETTINGS
        // and check permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(hostActivity)) {
            setAsRingtone();
        } else {
            // Opens the system page where the user can allow this package to write settings; the
            // answer comes back under ALLOW_EDIT_SYSTEM.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse(app.ui.util.AppUtils.newStringBuilder("package:").append(hostActivity.getPackageName()).toString()));
            startActivityForResult(intent, ALLOW_EDIT_SYSTEM);
        }
    }

    public Song ringtoneSong = null;

    private static final int ALLOW_EDIT_SYSTEM = 432;
    private static final int REQUEST_DELETE_CODE = 129;

    /**
     * Marks the song's MediaStore row as a ringtone, then points the default ringtone at that
     * row's content URI. Any Throwable along the way shows the failure toast.
     */
    public final void setAsRingtone() {
        if (ringtoneSong == null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
            return;
        }

        try {
            long id = ringtoneSong.id;
            // Set the flag in the database to mark this as a ringtone
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, id);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            // Updates only the row whose _id equals the song id.
            hostActivity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + "=" + id, null);

            Uri newUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id);
            // Set the setting to the given URI
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, RingtoneManager.TYPE_RINGTONE,
                    newUri);
            Toast.makeText(hostActivity, hostActivity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
        }

    }


    @Override
    public void onSongDeleted(Song song) {
        songToDelete = song;
        // A false result means the request could not be started; otherwise the outcome arrives in
        // onActivityResult under REQUEST_DELETE_CODE.
        boolean result = MediaUtils.requestDeleteSong(this, app.ui.util2.AppUtils.buildMediaUri(song.id, 2), REQUEST_DELETE_CODE);
        if (!result) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DELETE_CODE:

                // A cancelled or refused delete keeps songToDelete and shows the failure toast.
                if (resultCode != Activity.RESULT_OK) {
                    app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, Toast.LENGTH_SHORT);
                    break;
                }
                if (songToDelete != null) {
                    // The song is removed from the application's state, then the recently played,
                    // favorite and playlist rows are deleted by matching the song's path.
                    MyApplication.removeSong(songToDelete);
                    // update database
                    SongDbHelper dbHelper = new SongDbHelper(hostActivity);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // remove from recently played, favorite and playlist tables
                    if (songToDelete != null) {
                        db.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{songToDelete.path});
                        db.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{songToDelete.path});
                        db.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{songToDelete.path});
                    }
                    if (db != null) {
                        db.close();
                    }

                    // remove from list
                    List<Song> playingList = app.ui.util2.AppUtils.loadPlayingList(hostActivity);
                    // Only the first entry whose path matches is removed; the loop breaks after
                    // it.
                    if (playingList != null && playingList.size() > 0) {
                        for (int i = 0; i < playingList.size(); i++) {
                            if (playingList.get(i).path.equals(songToDelete.path)) {
                                playingList.remove(i);
                                // Removing an entry before the playing index shifts it down by one
                                // so the same song stays current. For example, with index 5,
                                // removing position 2 gives 4, while removing position 5 or later
                                // leaves it at 5.
                                if (i < app.ui.util2.AppUtils.getPlayingIndex(hostActivity)) app.ui.util2.AppUtils.setPlayingIndex(hostActivity, app.ui.util2.AppUtils.getPlayingIndex(hostActivity) - 1);
                                // The shortened list is saved before the service is asked to
                                // rebuild its shuffle order, so the service works from the new
                                // list.
                                app.ui.util2.AppUtils.saveSongList(hostActivity, playingList);
                                // then run shuffle list
                                if (app.ui.util2.AppUtils.isShuffleEnabled(hostActivity)) {
                                    Intent intent = new Intent(hostActivity, SongService.class);
                                    intent.setAction("ACTION_REFRESH_LIST_SHUFFLE");
                                    hostActivity.startService(intent);
                                }
                                break;
                            }
                        }
                    }

                    // update ui
                    if (MainActivity.uiHandler != null) {
                        // Message 10 is sent to the main screen's handler only when that handler
                        // exists.
                        MainActivity.uiHandler.sendEmptyMessage(10);
                    }

                    app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_successfully, hostActivity, Toast.LENGTH_SHORT);
                    songToDelete = null;
                } else {
                    app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, Toast.LENGTH_SHORT);
                }
                break;

            case ALLOW_EDIT_SYSTEM:
                // after allow edit from system, now set ringtone
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                // Once the permission is granted, the ringtone is set from the ringtoneSong stored
                // earlier.
                if (Settings.System.canWrite(hostActivity)) {
                    setAsRingtone();
                } else {
                    // Cannot set ringtone
                    app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
