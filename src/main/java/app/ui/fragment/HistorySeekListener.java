/*
 * Lets a seek bar set how many songs the history keeps. The label follows the thumb live, while
 * the value is saved to preferences and announced to the main activity only on release.
 */
package app.ui.fragment;

import android.content.Context;
import android.widget.SeekBar;

import com.zaldetor.musicplayer.ui.activity.MainActivity;

public class HistorySeekListener implements SeekBar.OnSeekBarChangeListener {

    public final SettingsFragment fragment;

    @Override
    public void onProgressChanged(SeekBar seekBar, int n, boolean b) {
        // The bar counts from zero but the setting starts at 10, so progress 5 shows and stores
        // 15.
        this.fragment.numSongText.setText(String.valueOf(n + 10));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        final SettingsFragment fragment = this.fragment;
        final int numberSongs = seekBar.getProgress() + 10;
        fragment.hostActivity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE)
                .edit()
                .putInt("PREF_NUM_OF_HISTORY", numberSongs)
                .apply();
        if (MainActivity.uiHandler != null) {
            MainActivity.uiHandler.sendEmptyMessage(14);
        }
    }

    public HistorySeekListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }

}
