/*
 * Connects a circular slider to the bass boost effect. Each move recomputes the strength kept on
 * EqualizerFragment. Releasing the slider saves the slider position and applies that strength to
 * the service's BassBoost.
 */
package app.ui.fragment;

import android.content.Context;

import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.view.CircularSeekBar;

public class BassStrengthListener implements CircularSeekBar.OnCircularSeekBarChangeListener {
    public final EqualizerFragment owner;

    public BassStrengthListener(EqualizerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // Scales the slider to BassBoost's 0–1000 strength range. Progress 19 gives 1000, and
        // progress 10 gives 526 after the short cast truncates.
        owner.bassStrength = (short) (progress * 52.631580f);
        owner.bassProgress = progress;
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        // The raw progress is saved rather than the strength, so the stored value can restore the
        // slider position directly.
        owner.hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("SONG_PREFERENCES_EQUALIZER_BASS_STRENGTH", owner.bassProgress).apply();
        try {
            SongService.bassBoost.setStrength(owner.bassStrength);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }
}
