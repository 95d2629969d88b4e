/*
 * Lists the media folders, with a back button, a sort button and a mini bar, and can show a
 * SongFolderFragment for one folder in a child container. Folders come from the application-wide
 * cache on a pool thread. If that cache is not loaded yet, the task starts the song scan instead
 * of filling the list. The sort button is hidden while loading and reappears when a load is
 * applied or a folder view is closed. goBack either pops that child fragment or leaves this
 * screen.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Folder;
import app.permission.FragmentBase;
import app.ui.adapter.FolderAdapter;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends FragmentBase implements FolderAdapter.FolderClickListener, SongFolderFragment.FolderCallback {

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * Shared with the adapter and refilled in place, so the adapter keeps the same list.
     */
    public List<Folder> folders = new ArrayList<>();
    public FolderAdapter adapter;
    public View sortButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.btn_back).setOnClickListener(new BackClickListener2(this));
        progressBar = view.findViewById(R.id.progressBar);
        // Init recycler view
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new FolderAdapter(hostActivity, folders);
        adapter.listener = this;
        LinearLayoutManager llm = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        // The first load animates the rows; reloadFolders passes false.
        new LoadFoldersTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Add mini bar
        MiniBarFragment miniBarFragment = new MiniBarFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.minibar_folder, miniBarFragment);
        fragmentTransaction.commit();

        // Sort button
        sortButton = view.findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(new SortMenuClickListener(this));
    }

    /**
     * Refreshes the folder list without animation. When a SongFolderFragment sits in the child
     * container, its contents are reloaded too.
     */
    public void reloadFolders() {
        new LoadFoldersTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // check fragment
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentFolder);
        if (fragment instanceof SongFolderFragment) {
            ((SongFolderFragment) fragment).new LoadFolderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * When a visible SongFolderFragment is showing, the child back stack is popped down through
     * the entry named after its class, inclusively, and the sort button is shown again. Otherwise
     * the host, cast to MainActivity, removes this whole screen.
     */
    public void goBack() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentFolder);
        if (fragment != null && fragment.isVisible() && fragment instanceof SongFolderFragment) {
            String className = fragment.getClass().getName();
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.popBackStack(className, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (sortButton != null)
                sortButton.setVisibility(View.VISIBLE);
        }
        else {
            ((MainActivity) hostActivity).popCurrentFragment();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadFoldersTask extends AsyncTask<Void, Integer, List<Folder>> {

        /**
         * True only for the first load, which plays the slide-in animation.
         */
        public boolean animate;

        public LoadFoldersTask(boolean hasAnimation) {
            animate = hasAnimation;
        }

        @Override
        protected void onPreExecute() {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            if (sortButton != null)
                sortButton.setVisibility(View.GONE);
        }

        @Override
        protected List<Folder> doInBackground(Void... voids) {
            return MyApplication.getFolders();
        }

        @Override
        protected void onPostExecute(List<Folder> folders) {
            // The list is refreshed only once the application cache is marked loaded. Otherwise
            // the progress bar stays visible, the sort button stays hidden, and the song scan is
            // started unless one is already marked as loading.
            if (MyApplication.isLoaded) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (sortButton != null)
                    sortButton.setVisibility(View.VISIBLE);
                FolderFragment.this.folders.clear();
                FolderFragment.this.folders.addAll(folders);

                // Both branches notify the adapter; only the animated load schedules the layout
                // animation first.
                if (animate) {
                    LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                            hostActivity,
                            R.anim.layout_animation_slide_top);
                    recyclerView.setLayoutAnimation(animation);
                    recyclerView.scheduleLayoutAnimation();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else { // not loaded
                if (!MyApplication.isLoading) {
                    new MyApplication.LoadSongsTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }
}
