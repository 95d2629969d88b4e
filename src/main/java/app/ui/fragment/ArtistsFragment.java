/*
 * Shows device artists from MediaStore in a two-column staggered grid, loading them off the main
 * thread. onViewCreated looks up the views, gives the adapter the artists list, then starts
 * LoadArtistsTask on the thread pool executor. The task reads artist rows in the background and
 * loads each artist's songs and albums. It then replaces the contents of artists on the main
 * thread and refreshes the adapter. progressBar is visible while the task runs, and noArtistText
 * shows only when no artist was found.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zaldetor.music.musicplayer.R;

import app.media.util.MediaUtils;
import app.model.Album;
import app.model.Artist;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.ArtistListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistsFragment extends FragmentBase {

    public static final int DEFAULT_TYPE = 0;

    /**
     * Refilled in place by LoadArtistsTask.onPostExecute rather than replaced; it is the list
     * handed to the adapter in onViewCreated.
     */
    public List<Artist> artists = new ArrayList<>();
    /**
     * Passed to the adapter both at construction and through its isGrid field.
     */
    public boolean isGridMode = true;
    public RecyclerView artistRecyclerView;
    public ArtistListAdapter artistAdapter;
    public TextView noArtistText;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_artists, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progressBar);
        noArtistText = view.findViewById(R.id.tvNoArtist);
        artistRecyclerView = view.findViewById(R.id.rvArtist);

        artistAdapter = new ArtistListAdapter(hostActivity, artists, isGridMode);
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        artistRecyclerView.setLayoutManager(layoutManager);
        artistRecyclerView.setAdapter(artistAdapter);

        StaggeredGridLayoutManager glm =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        artistRecyclerView.setLayoutManager(glm);
        artistAdapter.isGrid = isGridMode;
        artistRecyclerView.setAdapter(artistAdapter);

        // Started last, so artistRecyclerView, noArtistText and progressBar are already assigned
        // when onPostExecute uses them. THREAD_POOL_EXECUTOR lets it run alongside other
        // AsyncTasks instead of waiting on the serial executor.
        new LoadArtistsTask(true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // -------------------------------------------------------------------------
    // Inner: load artists from MediaStore
    // -------------------------------------------------------------------------

    @SuppressLint("StaticFieldLeak")
    public class LoadArtistsTask extends AsyncTask<Void, Void, List<Artist>> {

        /**
         * When true, onPostExecute plays the slide-right layout animation with the refresh.
         */
        public boolean animateLayout;

        public LoadArtistsTask(boolean animateLayout) {
            this.animateLayout = animateLayout;
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Artist> doInBackground(Void... unused) {
            // hostActivity is read once; if it is null an empty list is returned, which leads
            // onPostExecute to show the no-artist text.
            Context context = hostActivity;
            List<Artist> artistList = new ArrayList<>();
            if (context == null) return artistList;

            String[] projection = new String[]{
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
            };

            try {
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                        projection, null, null, null);

                // moveToFirst is false for an empty result, so a cursor with no rows yields an
                // empty list.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        long artistId = cursor.getLong(
                                cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                        String artistName = cursor.getString(
                                cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                        // Null or empty artist names are shown as "Unknown".
                        if (TextUtils.isEmpty(artistName)) artistName = "Unknown";
                        int numOfAlbums = cursor.getInt(
                                cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));

                        ArrayList<Song> songs = new ArrayList<>();
                        // Fills songs for this artist id; artists whose song list stays empty are
                        // left out below.
                        MediaUtils.loadSongs(context, artistId, songs, 21);

                        // The artist starts with an empty album list, which is replaced only if at
                        // least one album is found.
                        Artist artist = new Artist(artistId, artistName, numOfAlbums,
                                songs, new ArrayList<Album>());

                        List<Album> albums = new ArrayList<>();
                        // Only artists with at least one loaded song are kept. The artist is added
                        // before its albums are gathered; this works because the albums are
                        // written into the same object.
                        if (songs.size() > 0) {
                            artistList.add(artist);
                            Map<Long, Long> processedAlbumIds = new HashMap<>();
                            for (int i = 0; i < songs.size(); i++) {
                                Song song = songs.get(i);
                                // Null songs and songs whose duration field is 0 are skipped; the
                                // duration value is the key passed to MediaUtils.getAlbum.
                                if (song == null || song.duration == 0L) continue;
                                // The map serves as a set of keys already looked up, so songs
                                // sharing a value cause one getAlbum call; durations 5, 5, 7 give
                                // two lookups.
                                if (processedAlbumIds.containsKey(song.duration)) continue;
                                Album album = MediaUtils.getAlbum(context, song.duration);
                                processedAlbumIds.put(song.duration, song.duration);
                                if (album != null) {
                                    albums.add(album);
                                }
                            }
                            if (albums.size() > 0) {
                                artist.albums.clear();
                                artist.albums.addAll(albums);
                            }
                            processedAlbumIds.clear();
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
            } catch (Exception e) {
                // Any exception from the query or row loading is logged, and the artists gathered
                // before it are still returned.
                e.printStackTrace();
            }
            return artistList;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(List<Artist> result) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Clearing and refilling keeps the list object the adapter was given; the no-artist
            // text is shown only when result is empty.
            artists.clear();
            artists.addAll(result);

            if (artists == null || artists.size() <= 0) {
                noArtistText.setVisibility(View.VISIBLE);
            } else {
                noArtistText.setVisibility(View.GONE);
            }

            if (animateLayout) {
                // The animation is set before notifyDataSetChanged and scheduled after it, so the
                // rebound items slide in.
                LayoutAnimationController animation =
                        AnimationUtils.loadLayoutAnimation(hostActivity,
                                R.anim.layout_animation_slide_right);
                artistRecyclerView.setLayoutAnimation(animation);
                artistAdapter.notifyDataSetChanged();
                artistRecyclerView.scheduleLayoutAnimation();
            } else {
                artistAdapter.notifyDataSetChanged();
            }
        }
    }
}
