/*
 * Updates NowPlayingFragment's elapsed time, total time and seek bar from SongService's media
 * player. It then reposts itself on the fragment's handler after 100 ms, so a single post keeps
 * the updates going. A NullPointerException anywhere in the body is logged and skips the repost,
 * which ends the loop.
 */
package app.ui.fragment;

import android.media.MediaPlayer;

import com.zaldetor.musicplayer.service.SongService;

import app.media.util.PreferenceUtils;
import app.model.Song;
import app.ui.util.AppUtils;

/**
 * Runs the progress logic for the current song.
 */
public class ProgressUpdater implements Runnable {
    public final NowPlayingFragment player;

    public ProgressUpdater(NowPlayingFragment fragment) {
        this.player = fragment;
    }

    @Override
    public void run() {
        try {
            long timeEnd;
            Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(player.hostActivity);
            if (currentSong != null) {
                // The song's size field is used as the end time; with no current song it is 0.
                timeEnd = currentSong.size;
            } else {
                timeEnd = 0;
            }
            MediaPlayer mediaPlayer = SongService.mediaPlayer;
            long timeStart = 0;
            if (mediaPlayer != null) {
                timeStart = (long) mediaPlayer.getCurrentPosition();
            }
            // The position is clamped to the end time so progress never passes the total; position
            // 5000 with end 4000 shows 4000.
            if (timeStart > timeEnd) {
                timeStart = timeEnd;
            }
            this.player.timeEndView.setText(PreferenceUtils.formatTime(timeEnd));
            // With an end time of 0, the start label is fixed at 0:00 rather than formatted.
            if (timeEnd == 0) {
                this.player.timeStartView.setText("0:00");
            } else {
                this.player.timeStartView.setText(PreferenceUtils.formatTime(timeStart));
            }
            this.player.seekBar.setProgress(PreferenceUtils.getProgressPercentage(timeStart, timeEnd));
            this.player.handler.postDelayed(this, 100);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
