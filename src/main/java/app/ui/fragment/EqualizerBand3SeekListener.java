/*
 * Keeps equalizer band 3 in step with its SeekBar. Touching the bar first switches the fragment to
 * its custom preset, and each progress change then sets the band on the shared
 * SongService.equalizer and records the level read back in bandLevels[3].
 */
package app.ui.fragment;

import android.widget.SeekBar;

import com.zaldetor.musicplayer.service.SongService;

public class EqualizerBand3SeekListener implements SeekBar.OnSeekBarChangeListener {
    public final short minLevel;
    public final EqualizerFragment fragment;

    public EqualizerBand3SeekListener(EqualizerFragment equalizerFragment, short s) {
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
            // SeekBar progress starts at 0, so minLevel is added back; for example, minLevel -1500
            // with progress 1500 sets level 0. Any exception, including a null equalizer, is
            // printed and ignored.
            SongService.equalizer.setBandLevel((short) 3, (short) (i + this.minLevel));
            this.fragment.bandLevels[3] = SongService.equalizer.getBandLevel((short) 3) - this.minLevel;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
