/*
 * Shows the device's playlists in a two-column staggered grid, loading them off the main thread.
 * onViewCreated finds the views, wires an AlbumPlaylistAdapter to the playlists list and starts a
 * PlaylistLoadTask. The task's result replaces that list's contents, toggles the empty-state
 * layout and refreshes the adapter. The create button is handed to CreatePlaylistClickListener2.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zaldetor.music.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.media.util.MediaUtils;
import app.model.Category;
import app.permission.FragmentBase;
import app.ui.adapter.AlbumPlaylistAdapter;

public class PlaylistsFragment extends FragmentBase {

    public static final int INITIAL_POSITION = 0;

    public RecyclerView playlistList;
    public AlbumPlaylistAdapter adapter;
    public View createButton;
    public View emptyLayout;

    /**
     * Handed to the adapter once in onViewCreated; loads refill this same object in place instead
     * of assigning a new list.
     */
    public List<Category> playlists = new ArrayList<>();
    /**
     * Read only when the adapter is built in onViewCreated.
     */
    public boolean animateItems = true;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_playlists, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        progressBar = rootView.findViewById(R.id.progressBar);
        createButton = rootView.findViewById(R.id.btn_create);
        playlistList = rootView.findViewById(R.id.rvPlaylist);
        emptyLayout = rootView.findViewById(R.id.layout_no_file);

        // The adapter must exist before the load starts, because onPostExecute calls
        // notifyDataSetChanged on it.
        adapter = new AlbumPlaylistAdapter(hostActivity, playlists, animateItems);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        playlistList.setLayoutManager(layoutManager);
        playlistList.setAdapter(adapter);

        PlaylistLoadTask playlistAsyncTask = new PlaylistLoadTask(true);
        // On the thread pool executor loads can overlap; each finishing task clears and refills
        // the list, so the last to finish wins.
        playlistAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        createButton.setOnClickListener(new CreatePlaylistClickListener2(this));
    }


    /**
     * Non-static inner task: doInBackground runs on a worker thread and reads hostActivity, while
     * onPreExecute and onPostExecute run on the main thread and touch the fragment's views and
     * list.
     */
    @SuppressLint("StaticFieldLeak")
    public class PlaylistLoadTask extends AsyncTask<Void, Void, List<Category>> {

        public boolean animate;

        public PlaylistLoadTask(boolean animate) {
            this.animate = animate;
        }

        @Override
        public void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public List<Category> doInBackground(Void... params) {
            return MediaUtils.getPlaylists(hostActivity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(List<Category> result) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            playlists.clear();
            playlists.addAll(result);

            if (playlists == null || playlists.size() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }

            // With animate set, the slide-from-top layout animation is attached and scheduled
            // after the data change so the visible items animate in; otherwise the grid only
            // redraws.
            if (animate) {
                LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(hostActivity, R.anim.layout_animation_slide_top);
                playlistList.setLayoutAnimation(animationController);
                adapter.notifyDataSetChanged();
                playlistList.scheduleLayoutAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }


}
