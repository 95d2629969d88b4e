/*
 * Connects a circular slider to the reverb effect. Moves compute the preset kept on
 * EqualizerFragment. Releasing the slider saves the slider position and applies the preset to the
 * service's PresetReverb.
 */
package app.ui.fragment;

import android.content.Context;

import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.view.CircularSeekBar;

public class ReverbPresetListener implements CircularSeekBar.OnCircularSeekBarChangeListener {
    public final EqualizerFragment owner;

    public ReverbPresetListener(EqualizerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // Integer scaling into PresetReverb's presets 0 to 6. Progress 19 gives 6, and progress 10
        // gives 60/19 = 3.
        owner.reverbPreset = (short) (progress * 6 / 19);
        owner.reverbProgress = progress;
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        // Saves the progress rather than the preset, so the slider can be restored to its exact
        // position.
        owner.hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("SONG_PREFERENCES_EQUALIZER_REVERB_PRESET", owner.reverbProgress).apply();
        try {
            SongService.reverb.setPreset(owner.reverbPreset);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }
}
