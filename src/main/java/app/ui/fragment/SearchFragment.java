/*
 * Shows a searchable list of all songs returned by MediaUtils.getAllSongs. onViewCreated wires the
 * views, puts a MiniBarFragment in the minibarSearch container and starts SongLoadTask, which
 * loads songs off the main thread into allSongs and then filters them by the current query. Each
 * text change re-filters allSongs into filteredSongs, which becomes the adapter's list. Adapter
 * callbacks start deleting a song or setting it as ringtone; both may leave for a system screen
 * and resume in onActivityResult with request codes 129 and 453, so the target song is held in
 * songToDelete or songToSetAsRingtone meanwhile.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.adapter.SongAdapter;
import app.ui.util2.AppUtils;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends FragmentBase implements SongAdapter.OnSongActionListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Complete song list from the last load; onPostExecute refills it in place with clear and
     * addAll, so the same list object handed to the adapter at creation stays valid.
     */
    public List<Song> allSongs = new ArrayList<Song>();
    public EditText searchInput;
    public View cancelButton;
    /**
     * Last text typed; SongLoadTask reapplies it after loading, so a query typed before the load
     * finished still filters the results.
     */
    public String searchQuery = "";
    /**
     * Set in onViewCreated from the saved current song and left empty when none is saved.
     */
    public String currentSongPath = "";
    public TextView emptyView;
    /**
     * the progress bar
     */
    public ProgressBar progressBar;
    public RecyclerView resultList;
    public SongAdapter adapter;
    public ImageView themeImage;
    /**
     * danh bai hat
     */
    public List<Song> filteredSongs = new ArrayList<Song>();
    /**
     * Song awaiting delete confirmation; set by onSongDeleted and cleared only after a successful
     * delete under request code 129.
     */
    public Song songToDelete = null;
    /**
     * Song kept while the write-settings screen may be open, so setAsRingtone can use it when the
     * user returns.
     */
    public Song songToSetAsRingtone = null;

    /**
     * Case-insensitive substring match on the title: "lo" matches both "Hello" and "LOVE". An
     * empty query matches every song, so clearing the input shows the full list again.
     */
    public final void filterSongs(String text) {
        filteredSongs.clear();
        for (Song song : allSongs) {
            if (song.title.toLowerCase().contains(text.toLowerCase())) {
                filteredSongs.add(song);
            }
        }
        if (filteredSongs.size() > 0) {
            emptyView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.VISIBLE);

        }
        // The adapter now shares the filteredSongs object, so the clear at the top of this method
        // changes its data directly and notifyDataSetChanged must always follow.
        adapter.songs = filteredSongs;
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks songToSetAsRingtone in MediaStore and makes it the default phone ringtone. On API 23
     * and above this needs the write-settings permission, which onSetAsRingtone checks before
     * calling it. Any throwable from the resolver or RingtoneManager ends in the failure toast.
     */
    public final void setAsRingtone() {
        if (null == songToSetAsRingtone) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
            return;
        }
        try {
            long oldId = songToSetAsRingtone.id;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AudioColumns._ID, oldId);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);

            // Only the row whose _ID equals the song id gets IS_RINGTONE set to true.
            hostActivity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.AudioColumns._ID + "=" + oldId, null);
            //then set the selected one as ringtone
            Uri mSelectedSongUri = Uri.parse("content://media/external/audio/media");
            Uri ringtoneUri = ContentUris.withAppendedId(mSelectedSongUri, oldId);
            RingtoneManager.setActualDefaultRingtoneUri(hostActivity, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            Toast.makeText(hostActivity, hostActivity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 453 is the request code onSetAsRingtone uses to open the write-settings screen. canWrite
            // is checked again because the user may come back without granting it. Below API 23
            // that screen is never opened, so nothing is done.
            case 453: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                if (Settings.System.canWrite(hostActivity)) {
                    setAsRingtone();
                } else {
                    app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.need_enable_premission, hostActivity, Toast.LENGTH_SHORT);
                }
                break;
            }
            // 129 is the request code onSongDeleted passes to MediaUtils.requestDeleteSong. Only
            // RESULT_OK with a pending song counts as success; every other case falls through to
            // the delete_fail toast.
            case 129: {
                if (resultCode == Activity.RESULT_OK) {
                    if (songToDelete != null) {
                        // After removal from the app-wide list, the song's path is purged from the
                        // recent, favorite and playlist tables so those lists no longer contain
                        // it.
                        MyApplication.removeSong(songToDelete);
                        //clear up table
                        SongDbHelper songDbHelper = new SongDbHelper(hostActivity);
                        SQLiteDatabase database = songDbHelper.getWritableDatabase();
                        if (songToDelete != null) {
                            database.delete("TABLE_RECENTLY", "SONG_PATH=?", new String[]{songToDelete.path});
                            database.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{songToDelete.path});
                            database.delete("TABLE_PLAYLIST", "SONG_PATH=?", new String[]{songToDelete.path});
                        }
                        if (database != null) database.close();
                        //update list
                        List<Song> nowList = AppUtils.loadPlayingList(hostActivity);
                        if (nowList != null && nowList.size() > 0) {
                            for (int i = 0; i < nowList.size(); i++) {
                                if (nowList.get(i).path.equals(songToDelete.path)) {
                                    nowList.remove(i);
                                    // When the removed entry came before the playing one, the
                                    // saved index moves down by one so the same song stays
                                    // current; for example, with index 3 playing, deleting entry 1
                                    // sets the index to 2.
                                    if (i < AppUtils.getPlayingIndex(hostActivity)) AppUtils.setPlayingIndex(hostActivity, AppUtils.getPlayingIndex(hostActivity) - 1);
                                    AppUtils.saveSongList(hostActivity, nowList);
                                    // With shuffle on, the service is asked to rebuild its
                                    // shuffled order from the changed queue.
                                    if (AppUtils.isShuffleEnabled(hostActivity)) {
                                        Intent refresh = new Intent(hostActivity, SongService.class);
                                        hostActivity.startService(refresh.setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                                    }
                                    break;
                                }
                            }
                        }
                        // The handler is static and may be null; message 10 is only sent when it
                        // is set.
                        if (MainActivity.uiHandler != null)
                            MainActivity.uiHandler.sendEmptyMessage(10);

                        //toast
                        app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_successfully, hostActivity, Toast.LENGTH_SHORT);
                        // Cleared so a later result cannot act on the same song again.
                        songToDelete = null;
                        return;
                    }
                }
                app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, Toast.LENGTH_SHORT);
            }
            break;
        }
    }

    @Override
    public void onListChanged() {

    }

    @Override
    public void onRemoveFromPlaylist(Song song, int i) {

    }

    @Override
    public void onSongLongPressed(Song song, int i) {
        // The keyboard is only hidden once songs are loaded; otherwise the long press does
        // nothing.
        if (allSongs == null || allSongs.size() <= 0) return;
        AppUtils.hideKeyboard(hostActivity, searchInput);
    }

    @Override
    public void onSongDeleted(Song song) {
        // Stored before the request because the outcome arrives later in onActivityResult. If
        // requestDeleteSong returns false, the failure toast shows at once and the field keeps the
        // song.
        songToDelete = song;
        if (!MediaUtils.requestDeleteSong(SearchFragment.this, AppUtils.buildMediaUri(song.id, 2),
                129)) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.delete_fail, hostActivity, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSetAsRingtone(Song song, int i) {
        if (song == null) {
            app.ui.util.AppUtils.showFragmentToast(hostActivity, R.string.msg_cannot_set_ringtone, hostActivity, Toast.LENGTH_SHORT);
        } else {
            songToSetAsRingtone = song;
            // On API 23 and above without the permission, the app's write-settings page opens and
            // the flow resumes in onActivityResult under code 453; otherwise the ringtone is set
            // right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(hostActivity)) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + hostActivity.getPackageName()));
                    startActivityForResult(intent, 453);
                } else {
                    setAsRingtone();
                }
            } else {
                setAsRingtone();
            }
        }
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before the fragment stops so it does not stay open over the next
        // screen.
        AppUtils.hideKeyboard(hostActivity, searchInput);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Song currentSong = AppUtils.loadCurrentSong(hostActivity);
        if (currentSong != null) {
            currentSongPath = currentSong.path;
        }

        cancelButton = view.findViewById(R.id.btn_cancel);
        searchInput = (EditText) view.findViewById(R.id.edtSearch);
        resultList = (RecyclerView) view.findViewById(R.id.rvSearch);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyView = (TextView) view.findViewById(R.id.tvNoSong);
        // The adapter starts on allSongs and shows that list until the first filterSongs call
        // swaps in filteredSongs.
        adapter = new SongAdapter(hostActivity, allSongs, 8);
        adapter.actionListener = this;
        resultList.setLayoutManager(new LinearLayoutManager(hostActivity));
        resultList.setAdapter(adapter);
        themeImage = (ImageView)view.findViewById(R.id.img_theme);

        // The theme image is optional in the layout. The saved theme photo is loaded when the file
        // exists, otherwise bg_trans. The photo request skips the memory cache and relies on the
        // disk cache.
        if(null != themeImage){
            File photo = AppUtils.getThemePhotoFile(hostActivity);
            RequestOptions glideOptions = app.ui.util.AppUtils.defaultRequestOptions()
                    .placeholder(R.drawable.bg_trans)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);
            if(photo.exists()){
                Glide.with(hostActivity)
                        .asBitmap()
                        .load(photo)
                        .apply(glideOptions)
                        .into(themeImage);
            }else{
                Glide.with(hostActivity)
                        .load(Integer.valueOf(R.drawable.bg_trans))
                        .into(themeImage);
            }
        }

        // The mini bar is added through the child fragment manager, so it is owned by this
        // fragment and removed along with it.
        MiniBarFragment miniBar = new MiniBarFragment();
        FragmentManager fMan = getChildFragmentManager();
        FragmentTransaction fTran = fMan.beginTransaction();
        fTran.replace(R.id.minibarSearch, miniBar);
        fTran.commit();


        /**
         * load all song
         */
        new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which re-filters and shows the full list
                // again.
                if (v != null) {
                    searchInput.setText("");
                }

            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is stored before filtering so SongLoadTask can reapply it once loading
                // completes.
                searchQuery = s.toString();
                filterSongs(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden only when the action comes with a key event. Returning
                // false leaves the default editor handling in place.
                if (event != null) {
                    InputMethodManager im = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
        // Any touch on the list hides the keyboard. Returning false lets scrolling and item clicks
        // proceed normally.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchInput != null) {
                    InputMethodManager im = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * Loads songs on the thread pool: onPreExecute shows the progress bar and hides the cancel
     * button, doInBackground queries MediaUtils, and onPostExecute refills allSongs, re-filters
     * and opens the keyboard. As an inner class it works directly on the fragment's views and
     * fields.
     */
    @SuppressLint("StaticFieldLeak")
    public class SongLoadTask extends AsyncTask<Void, Void, List<Song>> {
        public boolean animate = false;

        public SongLoadTask(boolean animate) {
            this.animate = animate;
        }

        @Override
        public void onPreExecute() {
            if (null != progressBar)
                progressBar.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }

        @Override
        public List<Song> doInBackground(Void... params) {
            return MediaUtils.getAllSongs(hostActivity);
        }

        @Override
        public void onPostExecute(List<Song> result) {
            if (null != progressBar)
                progressBar.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            allSongs.clear();
            // A null result from getAllSongs would make addAll throw here.
            allSongs.addAll(result);
            // The empty view first reflects the whole list; the filterSongs call that follows sets
            // it again for the current query.
            if (null != allSongs && allSongs.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            if (animate) {
                final Context context = hostActivity;
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                        context, R.anim.layout_animation_slide_top);
                resultList.setLayoutAnimation(controller);
                resultList.scheduleLayoutAnimation();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            //filter
            filterSongs(searchQuery);
            /**
             * open keyboard
             */
            InputMethodManager im;
            final Context context = hostActivity;
            final View v = searchInput;
            // The search box gets focus if needed, and then the keyboard is requested implicitly;
            // a NullPointerException from that call is caught and only printed.
            if (v != null) {
                if (!v.isFocused()) {
                    v.requestFocus();
                }
                im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    im.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
