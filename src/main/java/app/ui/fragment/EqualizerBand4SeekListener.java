/*
 * Keeps equalizer band 4 in step with its SeekBar. Touching the bar first switches the fragment to
 * its custom preset, and each progress change then sets the band on the shared
 * SongService.equalizer and records the level read back in bandLevels[4].
 */
package app.ui.fragment;

import android.widget.SeekBar;

import com.zaldetor.musicplayer.service.SongService;

public class EqualizerBand4SeekListener implements SeekBar.OnSeekBarChangeListener {
    public final short minLevel;
    public final EqualizerFragment fragment;

    public EqualizerBand4SeekListener(EqualizerFragment equalizerFragment, short s) {
        this.fragment = equalizerFragment;
        this.minLevel = s;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        EqualizerFragment.selectCustomPreset(this.fragment);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        try {
            // Progress is shifted by minLevel; for example, minLevel -1500 with progress 1500 sets
            // level 0. The stored value is the level read back minus minLevel, so it is in
            // progress units again.
            SongService.equalizer.setBandLevel((short) 4, (short) (i + this.minLevel));
            this.fragment.bandLevels[4] = SongService.equalizer.getBandLevel((short) 4) - this.minLevel;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
