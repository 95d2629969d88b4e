/*
 * Shows the device's albums in a two-column staggered grid and lets a chosen album's cover art be
 * replaced. onViewCreated binds the views, hands the adapter the shared albums list and starts an
 * AlbumLoadTask. The task queries the media store off the main thread, and its onPostExecute
 * refills that list and toggles the progress and empty views. onActivityResult takes an image
 * returned for the album held in selectedAlbumId, decodes it within the screen size and writes it
 * as JPEG album art. After a successful write it notifies the main screen's handler, the playback
 * service and the user.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.media.util.AlbumArtStore;
import app.media.util.BitmapLoader;
import app.media.util.MediaUtils;
import app.model.Album;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.AlbumListAdapter;
import app.ui.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends FragmentBase implements AlbumListAdapter.AlbumActionListener {
    public static final int defaultState;
    public RecyclerView rvAlbum;
    public AlbumListAdapter albumAdapter;
    /**
     * The adapter is built with this same instance, and onPostExecute refills it in place with
     * clear and addAll instead of assigning a new list.
     */
    public List<Album> albums = new ArrayList<>();
    /**
     * Passed to the adapter both through its constructor and through isGrid in onViewCreated.
     */
    public boolean gridMode = true;
    public ProgressBar progressBar;
    public TextView tvNoAlbum;
    /**
     * -1 means no album is selected, and onActivityResult ignores every result while it holds -1.
     */
    public long selectedAlbumId = -1;

    @SuppressLint({"StaticFieldLeak"})
    public class AlbumLoadTask extends AsyncTask<Void, Void, List<Album>> {
        // When true, onPostExecute runs the slide-right layout animation over the refreshed items
        // instead of a plain refresh.
        public boolean animate;

        public AlbumLoadTask(boolean animate) {
            this.animate = animate;
        }

        @Override
        public List<Album> doInBackground(Void... voids) {
            // With no host activity the query is skipped and an empty list is returned, so
            // onPostExecute shows the no-album text.
            Context context = AlbumsFragment.this.hostActivity;
            ArrayList<Album> list = new ArrayList<>();
            if (context != null) {
                // These three column names are the ones read by getColumnIndex in the loop below.
                String[] projection = {"_id", "album", "artist"};
                try {
                    Cursor cursor = context.getContentResolver()
                            .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, null);
                    // moveToFirst is false for an empty result, so no rows are read and an empty
                    // list is returned.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            long albumId = cursor.getLong(cursor.getColumnIndex("_id"));
                            String album = cursor.getString(cursor.getColumnIndex("album"));
                            String artist = cursor.getString(cursor.getColumnIndex("artist"));
                            // A null or empty tag falls back to "Unknown", so every Album gets a
                            // non-empty album and artist name.
                            String albumName = TextUtils.isEmpty(album) ? "Unknown" : album;
                            String artistName = TextUtils.isEmpty(artist) ? "Unknown" : artist;
                            ArrayList<Song> songs = new ArrayList<>();
                            // Fills songs with this album's tracks before the Album is built; the
                            // size check below depends on what it adds.
                            MediaUtils.loadSongs(context, albumId, songs, 20);
                            Album item = new Album(albumId, albumName, artistName, songs);
                            // Albums without playable songs are skipped
                            if (songs.size() > 0) {
                                list.add(item);
                            }
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        @Override
        @SuppressLint({"SetTextI18n"})
        public void onPostExecute(List<Album> list) {
            // Runs on the main thread; the progress bar is null-checked because it is only bound
            // in onViewCreated.
            ProgressBar progressBar = AlbumsFragment.this.progressBar;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Refilled in place, so the list object the adapter received at creation keeps the new
            // contents.
            AlbumsFragment.this.albums.clear();
            AlbumsFragment.this.albums.addAll(list);
            List<Album> albums = AlbumsFragment.this.albums;
            // An empty result shows the no-album text; any album hides it.
            if (albums == null || albums.size() <= 0) {
                AlbumsFragment.this.tvNoAlbum.setVisibility(View.VISIBLE);
            } else {
                AlbumsFragment.this.tvNoAlbum.setVisibility(View.GONE);
            }
            if (this.animate) {
                AlbumsFragment albumsFragment = AlbumsFragment.this;
                LayoutAnimationController loadLayoutAnimation = AnimationUtils.loadLayoutAnimation(albumsFragment.hostActivity, com.zaldetor.music.musicplayer.R.anim.layout_animation_slide_right);
                albumsFragment.rvAlbum.setLayoutAnimation(loadLayoutAnimation);
                albumsFragment.albumAdapter.notifyDataSetChanged();
                // Called after notifyDataSetChanged so the layout animation set above plays on the
                // next layout pass of the new items.
                albumsFragment.rvAlbum.scheduleLayoutAnimation();
                return;
            }
            AlbumsFragment.this.albumAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPreExecute() {
            // The progress bar stays visible from here until onPostExecute hides it.
            ProgressBar progressBar = AlbumsFragment.this.progressBar;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaldetor.music.musicplayer.R.layout.fragment_tab_albums, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.progressBar = (ProgressBar) view.findViewById(com.zaldetor.music.musicplayer.R.id.progressBar);
        this.tvNoAlbum = (TextView) view.findViewById(com.zaldetor.music.musicplayer.R.id.tvNoAlbum);
        this.rvAlbum = (RecyclerView) view.findViewById(com.zaldetor.music.musicplayer.R.id.rvAlbum);
        // The adapter gets this fragment's albums list instance, which the load task later
        // refills.
        this.albumAdapter = new AlbumListAdapter(this.hostActivity, this.albums, this.gridMode);
        // Adapter callbacks for AlbumActionListener come back to this fragment through this field.
        this.albumAdapter.listener = this;
        // Two spans; orientation 1 is StaggeredGridLayoutManager.VERTICAL, so columns scroll
        // vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, 1);
        this.rvAlbum.setLayoutManager(staggeredGridLayoutManager);
        this.rvAlbum.setAdapter(this.albumAdapter);
        this.rvAlbum.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        AlbumListAdapter albumListAdapter = this.albumAdapter;
        albumListAdapter.isGrid = this.gridMode;
        this.rvAlbum.setAdapter(albumListAdapter);
        // Uses the thread-pool executor, so the load does not wait behind other AsyncTasks on the
        // default serial executor; true asks for the entry animation.
        new AlbumLoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    static {
        defaultState = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 743 that carry data are handled, and only while an album
        // is selected.
        if (this.selectedAlbumId != -1 && data != null && requestCode == 743) {
            Uri uri = data.getData();
            if (uri != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // The screen's pixel size becomes the width and height bounds passed to
                // BitmapLoader for decoding the picked image.
                this.hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                FragmentActivity fragmentActivity = this.hostActivity;
                // A null bitmap skips every write and falls through to the error toast below.
                Bitmap bitmap = new BitmapLoader(fragmentActivity).loadBitmap(fragmentActivity, uri, displayMetrics.widthPixels, displayMetrics.heightPixels);
                if (bitmap != null) {
                    Context context = this.hostActivity;
                    long albumId = this.selectedAlbumId;
                    boolean compressed = false;
                    ContentResolver contentResolver = context.getContentResolver();
                    boolean success = true;
                    try {
                        // The first attempt writes straight to the album-art Uri for this album
                        // through the ContentResolver.
                        Uri albumArtUri = MediaUtils.getAlbumArtUri(albumId);
                        String pathFromUri = app.ui.util2.AppUtils.getPathFromUri(context, albumArtUri);
                        // AlbumArtStore.prepareFile is called on the backing path only when the
                        // Uri resolves to a non-empty file path.
                        if (!TextUtils.isEmpty(pathFromUri)) {
                            AlbumArtStore.prepareFile(pathFromUri);
                        }
                        OutputStream openOutputStream = contentResolver.openOutputStream(albumArtUri);
                        // JPEG at quality 75; a false return sets success to false, which leads to
                        // the error toast even though no exception was thrown.
                        success = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, openOutputStream);
                        openOutputStream.close();
                    } catch (IOException e) {
                        // Only IOException reaches this fallback, including a failure to open the
                        // stream; other exceptions leave the method.
                        e.printStackTrace();
                        // Fall back to writing a new thumbnail file and registering it with the media provider
                        String str = Environment.getExternalStorageDirectory() + "/Android/data/com.android.providers.media/albumthumbs/" + String.valueOf(System.currentTimeMillis());
                        // The file name is the current time in milliseconds, so each fallback
                        // writes a new file; if prepareFile returns false nothing is written and
                        // the change fails.
                        if (AlbumArtStore.prepareFile(str)) {
                            try {
                                OutputStream fileOutputStream = new FileOutputStream(str);
                                // A bitmap without a known config is first copied to RGB_565, and
                                // that copy is what gets compressed.
                                if (bitmap.getConfig() == null) {
                                    bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                                }
                                compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
                                fileOutputStream.close();
                                // Only a successful compress registers the file with the media
                                // provider, through a row holding the album id and the file path.
                                if (compressed) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("album_id", Long.valueOf(albumId));
                                    contentValues.put(MediaStore.MediaColumns.DATA, str);
                                    contentResolver.insert(AlbumArtStore.albumArtUri, contentValues);
                                } else {
                                    // A failed compress removes the file it had started and marks
                                    // the change as failed.
                                    new File(str).delete();
                                    success = false;
                                }
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    }
                    // Reached with success still true either after a direct write that compressed
                    // or after a fallback file that was written and registered.
                    if (success) {
                        Handler handler = MainActivity.uiHandler;
                        if (handler != null) {
                            // Message 12 goes to the main activity's handler only when that static
                            // handler exists.
                            handler.sendEmptyMessage(12);
                        }
                        // The playback service is told through this action that an album's art
                        // changed.
                        fragmentActivity.startService(new Intent(fragmentActivity, SongService.class).setAction("ACTION_UPDATE_CHANGE_ALBUM_ART"));
                        FragmentActivity host = this.hostActivity;
                        app.ui.util.AppUtils.showFragmentToast(host, com.zaldetor.music.musicplayer.R.string.change_allbum_art_sucsess, host, 0);
                        return;
                    }
                }
            }
            // Reached when the result has no uri, the image couldn't be decoded or written.
            FragmentActivity host = this.hostActivity;
            app.ui.util.AppUtils.showFragmentToast(host, com.zaldetor.music.musicplayer.R.string.error, host, 0);
        }
    }
}
