/*
 * Shows the current song in a bottom bar and opens a bottom sheet listing the playing queue.
 * updateMiniBar loads the current song from AppUtils and fills the title, artist and artwork. It
 * also restarts the 100 ms progress loop that MiniBarProgressUpdater runs on the shared handler,
 * and keeps the artwork rotating while SongService reports playing. The onPlayback callbacks swap
 * the play icon, stop or resume the loop and animation, and redraw the queue row at the stored
 * playing index. onViewCreated must run before any of these, because it binds the views they use
 * and creates the runnable.
 */
package app.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.SongDao;
import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Category;
import app.model.Song;
import app.permission.FragmentBase;
import app.touch.SwipeTouchCallback;
import app.ui.adapter.PlayingQueueAdapter;
import app.ui.util2.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A mini bar on the bottom of the screen to show some basic playback information and control such as position
 * artwork and play/pause button
 */

public class MiniBarFragment extends FragmentBase implements View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Runs the progress loop; onDestroyView() sets it to null, after which the null-checked posts below no
     * longer schedule progress.
     */
    public Handler handler = new Handler();
    public ImageView artworkView;
    public TextView titleView;

    public ProgressBar progressBar;
    /**
     * Set once in onViewCreated. It reposts itself through handler every 100 ms until it is
     * removed or handler is null.
     */
    public Runnable progressRunnable;
    /**
     * Backing list given to PlayingQueueAdapter. Each time the queue sheet opens, it is cleared
     * and refilled in place before a new adapter is built over it.
     */
    public List<Song> songs = new ArrayList<>();

    public ItemTouchHelper itemTouchHelper;

    public ImageView playButtonView;
    public TextView artistView;
    /**
     * Queue row that was last highlighted in the sheet. The value -1 means none yet, and the range
     * checks in refreshPlayingIndex skip it.
     */
    public int playingIndex = -1;

    /**
     * Stays null until the queue sheet is first opened, which refreshPlayingIndex checks before
     * scrolling.
     */
    public RecyclerView playingList;
    public PlayingQueueAdapter playlistAdapter;

    /**
     * Created in onViewCreated after the first updateMiniBar call, so that first call skips the
     * rotation step.
     */
    public ObjectAnimator rotationAnimator;

    /**
     * Adds either the given song or, when isShowAll is true, the whole stored playing list to the
     * playlist named category.name. It then shows a toast with the outcome and sends message 8 to
     * MainActivity's handler when one exists.
     */
    public final void addToPlaylist(Category category, Song info, boolean isShowAll) {
        // The DAO is opened here and closed only at the end, after the toast and message.
        SongDao songDao = new SongDao(hostActivity);
        songDao.open();

        String message;
        if (!isShowAll) {
            String resultNotify = songDao.addSongToPlaylist(hostActivity, info, category.name);
            // Maps the DAO's result string. ADD_SONG_AVAILABLE shows the song_available_playlist
            // text, ADD_SONG_ERROR shows a generic error, and any other result counts as added.
            switch (resultNotify) {
                case "ADD_SONG_AVAILABLE":
                    message = hostActivity.getString(R.string.song_available_playlist);
                    break;
                case "ADD_SONG_ERROR":
                    message = hostActivity.getString(R.string.error);
                    break;
                default:
                    message = hostActivity.getString(R.string.added_playlist);
                    break;
            }
        } else {
            // The whole queue is added in one call and always reported as added, since this branch
            // reads no result.
            List<Song> tracks = app.ui.util.AppUtils.newEmptyArrayList();
            tracks.addAll(AppUtils.loadPlayingList(hostActivity));
            songDao.addSongsToPlaylist(hostActivity, tracks, category.name);
            message = hostActivity.getString(R.string.added_playlist);
        }
        Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
        Handler uiHandler = MainActivity.uiHandler;
        if (uiHandler != null) {
            // notify the main activity
            uiHandler.sendEmptyMessage(8);
        }
        songDao.close();
    }

    /**
     * Redraws the bar, then moves the highlight in the queue sheet by redrawing both the row at
     * the new index and the row at the old playingIndex. For example, moving from 2 to 5 scrolls
     * to 5 and refreshes rows 5 and 2.
     */
    public void refreshPlayingIndex() {
        updateMiniBar();

        // Nothing more is done until the sheet has built its adapter.
        if (songs == null || playlistAdapter == null) return;
        final int newCurrentIndex = AppUtils.getPlayingIndex(hostActivity);

        if (newCurrentIndex < songs.size()) {
            // scroll only once the playing list dialog has been shown
            if (playingList != null) {
                playingList.scrollToPosition(newCurrentIndex);
                playlistAdapter.notifyItemChanged(newCurrentIndex);
            }
        }
        // Redraws the previously playing row so it loses its highlight. The value -1, or an index
        // beyond a shrunken queue, is skipped.
        if (playingIndex >= 0 && playingIndex < songs.size()) {
            playlistAdapter.notifyItemChanged(playingIndex);
        }
        // Stored even when out of range, so the next call compares against it.
        playingIndex = newCurrentIndex;
    }

    /**
     * Returns early when no current song is stored, leaving the views as they were.
     */
    public final void updateMiniBar() {
        Song info = AppUtils.loadCurrentSong(hostActivity);
        if (info == null) {
            return;
        }

        titleView.setText(info.title);
        artistView.setText(info.artist);

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_songs_default);

        RequestBuilder<Drawable> req;
        if (info.duration == 0) {
            // The song has no album art id,
            // extract the embedded art directly from the track
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .override(90, 90);
            req = Glide.with(this).load(MediaUtils.extractEmbeddedArt(info.path));
        } else {
            // The same value keys Glide's cache signature, so a different value loads fresh art
            // instead of a cached image.
            requestOptions = requestOptions.signature(new ObjectKey(info.duration));
            req = Glide.with(this).load(app.media.util.MediaUtils.getAlbumArtUri(info.duration));
        }
        req.apply(requestOptions).into(artworkView);
        // Restarts the progress loop. The null checks skip this once onDestroyView has cleared the
        // handler.
        if (this.handler != null && this.progressRunnable != null) {
            this.handler.postDelayed(this.progressRunnable, 100);
        }
        playButtonView.setImageResource(SongService.isPlaying ? R.drawable.ic_play_minibar : R.drawable.ic_pause_minibar);

        // Continues from the current angle instead of 0. At 90 degrees it animates from 90 to 450,
        // so the artwork does not jump back.
        if (SongService.isPlaying && rotationAnimator != null) {
            float current = (float) rotationAnimator.getAnimatedValue();
            rotationAnimator.setFloatValues(current, current + 360f);
            rotationAnimator.start();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the pending progress tick, then nulls the handler so later posts from
        // updateMiniBar and onPlaybackResumed are skipped.
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            handler = null;
        }
        // Cancels the infinite rotation so it does not keep animating a destroyed view.
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
        // marks the lifecycle callback as handled
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_minibar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.layoutPlayMiniBar).setOnClickListener(this);
        view.findViewById(R.id.btn_play).setOnClickListener(this);
        view.findViewById(R.id.btn_list_playing).setOnClickListener(this);

        artworkView = view.findViewById(R.id.imgSongMinibar);
        titleView = view.findViewById(R.id.tvTitleSongMinibar);
        artistView = view.findViewById(R.id.tvArtistMinibar);
        progressBar = view.findViewById(R.id.progressMinibar);
        playButtonView = view.findViewById(R.id.img_play);
        // The runnable must exist before updateMiniBar below, which posts it.
        progressRunnable = new MiniBarProgressUpdater(this);
        updateMiniBar();

        //rotate the album art
        rotationAnimator = ObjectAnimator.ofFloat(artworkView, View.ROTATION, 0f, 360f);
        // One turn every 8 seconds at constant speed, restarting at the end without limit.
        rotationAnimator.setDuration(8000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setInterpolator(new LinearInterpolator());
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // With no current song stored, every button here is ignored, including play and the queue
        // sheet.
        if (AppUtils.loadCurrentSong(hostActivity) == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.layoutPlayMiniBar:
                ((MainActivity) hostActivity).replaceFragmentSlideUp(new NowPlayingFragment());
                AppUtils.showInterstitialIfDue(20);
                break;
            case R.id.btn_list_playing:
                // Seeds the old highlight index so the next refreshPlayingIndex clears the correct
                // row.
                playingIndex = PreferenceUtils.getPlayingIndex(hostActivity);
                View dialogView = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_list_playing, null);
                BottomSheetDialog dialog = new BottomSheetDialog(hostActivity, R.style.dialogBottomSheet);
                dialog.setContentView(dialogView);
                ((View) dialogView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                playingList = dialog.findViewById(R.id.rvListPlaying);

                // Reloads the queue each time the sheet opens, so it reflects changes made while
                // the sheet was closed.
                songs.clear();
                songs.addAll(AppUtils.loadPlayingList(hostActivity));
                playlistAdapter = new PlayingQueueAdapter(hostActivity, songs, new DragStartListener(this));
                playlistAdapter.moveListener = new PlayingIndexListener(this);
                playingList.setLayoutManager(new LinearLayoutManager(hostActivity));
                playingList.setAdapter(playlistAdapter);
                SwipeTouchCallback callback = new SwipeTouchCallback(playlistAdapter);
                itemTouchHelper = new ItemTouchHelper(callback);
                itemTouchHelper.attachToRecyclerView(playingList);//attach it to a RecyclerView

                // Initial scroll to the playing song. An index past the end of the queue is
                // skipped.
                final int currentIndex = AppUtils.getPlayingIndex(hostActivity);
                if (currentIndex < songs.size()) {
                    playingList.scrollToPosition(currentIndex);
                }

                View buttonHide = dialog.findViewById(R.id.btn_hide);
                View buttonMore = dialog.findViewById(R.id.btn_more);

                buttonHide.setOnClickListener(new DialogCancelListener2(dialog));
                buttonMore.setOnClickListener(new MoreMenuClickListener(this, buttonMore));

                dialog.show();
                break;
            case R.id.btn_play:
                AppUtils.requestTogglePlayPause(hostActivity);
                break;
            case R.id.btn_favorite: {
                Song info = AppUtils.loadCurrentSong(hostActivity);
                SongDao songDao = new SongDao(hostActivity);
                songDao.open();
                songDao.toggleFavorite(hostActivity, info);
                songDao.close();
                break;
            }
        }
    }

    /**
     * Resets the bar for stopped playback: swaps the icon, removes the progress tick and empties
     * the bar. If the sheet's adapter exists, the playing row is then redrawn.
     */
    public void onPlaybackStopped() {
        playButtonView.setImageResource(R.drawable.ic_pause_minibar);
        handler.removeCallbacks(progressRunnable);
        progressBar.setProgress(0);

        if (playlistAdapter == null || songs == null) return;
        final int currentIndex = PreferenceUtils.getPlayingIndex(hostActivity);
        // Guards against -1 and against an index beyond a queue that is shorter than the stored
        // position.
        if (currentIndex >= 0 && currentIndex < songs.size()) {
            playlistAdapter.notifyItemChanged(currentIndex);
        }
    }

    /**
     * Wraps text in an HTML font tag with the colour inserted unquoted. For example, ("Song",
     * "#FF0000") gives <font color=#FF0000>Song</font>.
     */
    public final String formatColoredText(String str, String colorCode) {
        return "<font color=" + colorCode + ">" + str + "</font>";
    }

    /**
     * Pausing keeps the animator's current angle, which onPlaybackResumed reads to continue from
     * the same spot.
     */
    public void onPlaybackPaused() {
        playButtonView.setImageResource(R.drawable.ic_pause_minibar);
        if (rotationAnimator != null) {
            rotationAnimator.pause();
        }

        if (playlistAdapter == null || songs == null) return;
        final int currentIndex = PreferenceUtils.getPlayingIndex(hostActivity);
        if (currentIndex >= 0 && currentIndex < songs.size()) {
            playlistAdapter.notifyItemChanged(currentIndex);
        }
    }

    /**
     * Restarts the 100 ms progress loop and the rotation from its current angle. The loop is
     * skipped if the view was destroyed and the handler cleared.
     */
    public void onPlaybackResumed() {
        playButtonView.setImageResource(R.drawable.ic_play_minibar);
        if (handler != null && progressRunnable != null) {
            handler.postDelayed(progressRunnable, 100);
        }
        if (rotationAnimator != null) {
            float current = (float) rotationAnimator.getAnimatedValue();
            rotationAnimator.setFloatValues(current, current + 360f);
            rotationAnimator.start();
        }

        if (playlistAdapter == null || songs == null) return;
        final int currentIndex = PreferenceUtils.getPlayingIndex(hostActivity);
        if (currentIndex >= 0 && currentIndex < songs.size()) {
            playlistAdapter.notifyItemChanged(currentIndex);
        }
    }

}
