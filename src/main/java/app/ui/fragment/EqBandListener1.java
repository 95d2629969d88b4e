/*
 * Links a seek bar to band 1 of the shared SongService equalizer, storing the effective progress
 * in the fragment's bandLevels[1]; starting a drag switches the fragment to its custom preset.
 */
package app.ui.fragment;

import android.widget.SeekBar;

import com.zaldetor.musicplayer.service.SongService;

public class EqBandListener1 implements SeekBar.OnSeekBarChangeListener {
    public final EqualizerFragment fragment;
    public final short band;

    public EqBandListener1(EqualizerFragment outerClass, short paramInt) {
        this.fragment = outerClass;
        this.band = paramInt;
    }

    @Override
    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        try {
            // Level is progress plus band: band -1500 and progress 1000 give -500, stored back as
            // 1000; any error, such as a null equalizer, is only printed.
            SongService.equalizer.setBandLevel((short) 1, (short) (paramInt + band));
            fragment.bandLevels[1] = SongService.equalizer.getBandLevel((short) 1) - band;
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar) {
        EqualizerFragment.selectCustomPreset(fragment);
    }

    @Override
    public void onStopTrackingTouch(SeekBar paramSeekBar) {
    }
}
