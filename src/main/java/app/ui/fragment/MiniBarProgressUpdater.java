/*
 * Runs one tick of the mini bar's progress loop. It reads the player position from SongService and
 * turns it into a percentage of the current song's total. It then sets the bar and schedules
 * itself again 100 ms later on the fragment's handler.
 */
package app.ui.fragment;

import android.media.MediaPlayer;

import app.media.util.PreferenceUtils;
import app.model.Song;
import app.ui.util2.AppUtils;
import com.zaldetor.musicplayer.service.SongService;

public class MiniBarProgressUpdater implements Runnable {
    public final MiniBarFragment fragment;

    public MiniBarProgressUpdater(MiniBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Song item = AppUtils.loadCurrentSong(fragment.hostActivity);
            long totalDuration = 0L;
            if (item != null) {
                // The total comes from the song's size field. With no current song stored, it
                // stays 0.
                totalDuration = item.size;
            }
            long current = 0L;
            MediaPlayer player = SongService.mediaPlayer;
            if (player != null) {
                current = player.getCurrentPosition();
            }
            // Clamps the position so it never exceeds the total. For example, 5200 against 5000
            // becomes 5000.
            if (current > totalDuration) {
                current = totalDuration;
            }
            int progress = PreferenceUtils.getProgressPercentage(current, totalDuration);
            fragment.progressBar.setProgress(progress);
            fragment.handler.postDelayed(this, 100);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}
