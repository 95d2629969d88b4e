/*
 * Lets the user seek in the now-playing screen: progress updates pause while the bar changes, and
 * releasing the thumb sends a seek request to SongService and restarts the updates.
 */
package app.ui.fragment;

import android.content.Intent;
import android.widget.SeekBar;

import app.model.Song;
import app.ui.util2.AppUtils;

import com.zaldetor.musicplayer.service.SongService;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final NowPlayingFragment owner;

    public SeekBarListener(NowPlayingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        NowPlayingFragment fragment = owner;
        // Runs for every change, whether from the user or from code, since fromUser is not
        // checked.
        fragment.handler.removeCallbacks(fragment.progressRunnable);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            NowPlayingFragment fragment = owner;
            fragment.handler.removeCallbacks(fragment.progressRunnable);
            Song currentSong = AppUtils.loadCurrentSong(owner.hostActivity);
            // The song's size field is used as the length in milliseconds; no saved song gives 0,
            // so the seek becomes 0.
            long duration = currentSong != null ? currentSong.size : 0L;
            NowPlayingFragment fragment2 = owner;
            // The length is truncated to whole seconds and scaled by progress as a percent: 245678
            // ms at 40 gives 245 × 0.4 = 98, so the seek is 98000 ms.
            SongService.seekPosition = (int) (((double) ((int) duration / 1000)) * (((double) seekBar.getProgress()) / 100.0d)) * 1000;
            fragment2.hostActivity.startService(new Intent(fragment2.hostActivity, SongService.class).setAction("ACTION_UPDATE_TIME_TASK"));
            // Progress updates resume 100 ms after the service is asked to apply the new time.
            fragment2.handler.postDelayed(fragment2.progressRunnable, 100);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
