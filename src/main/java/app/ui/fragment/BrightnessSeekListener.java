/*
 * Seek bar listener that scales progress from a percentage to a 0–255 brightness on
 * ThemeEditFragment. It then recomputes the blur and shows the result in the preview.
 */
package app.ui.fragment;

import android.widget.SeekBar;

public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final ThemeEditFragment owner;

    public BrightnessSeekListener(ThemeEditFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer math that multiplies first keeps precision: progress 50 gives 50*255/100 = 127.
        owner.brightness = progress * 255 / 100;
        ThemeEditFragment.applyBlur(owner, false);

        // The blurred bitmap is recomputed even when the preview view does not exist yet.
        if (owner.previewView != null) {
            owner.previewView.setImageBitmap(owner.blurredBitmap);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
