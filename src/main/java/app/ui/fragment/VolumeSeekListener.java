/*
 * Seek bar listener that sets the music stream volume to the bar's progress on every change. It
 * passes no flags, so the system volume panel is not shown.
 */
package app.ui.fragment;

import android.media.AudioManager;
import android.widget.SeekBar;

public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final NowPlayingFragment owner;

    public VolumeSeekListener(NowPlayingFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is passed as the raw volume index, so it only makes sense between 0 and the
        // stream's maximum volume.
        owner.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
