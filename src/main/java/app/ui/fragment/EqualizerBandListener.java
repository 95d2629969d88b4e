/*
 * Drives an equalizer band from a SeekBar. Touching the bar switches EqualizerFragment to its
 * custom preset. Each change writes the offset level to the service's Equalizer and stores the
 * accepted level back on the fragment.
 */
package app.ui.fragment;

import android.widget.SeekBar;

import com.zaldetor.musicplayer.service.SongService;

public class EqualizerBandListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Added to the non-negative progress to get the band level in millibels. With an offset of
     * -1500, progress 1500 sets level 0.
     */
    public final short levelOffset;
    public final EqualizerFragment equalizer;

    public EqualizerBandListener(EqualizerFragment equalizer, short levelOffset) {
        this.equalizer = equalizer;
        this.levelOffset = levelOffset;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            SongService.equalizer.setBandLevel((short) 0, (short) (progress + levelOffset));
            // Reads back the level the effect accepted and removes the offset again, so the stored
            // value is in progress units.
            equalizer.bandLevels[0] = (SongService.equalizer.getBandLevel((short) 0) - levelOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        EqualizerFragment.selectCustomPreset(equalizer);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
