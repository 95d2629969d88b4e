/*
 * Toggles the equalizer on each click by inverting the stored enabled flag and applying it to
 * SongService's static equalizer, bass boost and reverb. The new state is then saved under
 * PREF_SWITCH_EQUALIZER, and the owner's blocker overlay and switch image are updated. If any step
 * throws, SongService is started with ACTION_REFRESH_EQUALIZER instead.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;

import app.media.util.PreferenceUtils;

public final class EqualizerSwitchListener implements View.OnClickListener {
    public final EqualizerFragment owner;

    public EqualizerSwitchListener(EqualizerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        boolean enable = !PreferenceUtils.isEqualizerEnabled(owner.hostActivity);
        // If an effect call throws, the later lines are skipped, so the saved preference and the
        // views keep their old state.
        try {
            SongService.equalizer.setEnabled(enable);
            SongService.bassBoost.setEnabled(enable);
            SongService.reverb.setEnabled(enable);
            owner.hostActivity.getSharedPreferences("SHARE_PREFERENCES",
                    Context.MODE_PRIVATE).edit().putBoolean("PREF_SWITCH_EQUALIZER", enable).apply();
            // The blocker is hidden when effects are enabled and shown over the controls when they
            // are disabled.
            owner.blockerView.setVisibility(enable ? View.GONE : View.VISIBLE);
            owner.switchImage.setImageResource(enable ? R.drawable.ic_switch_press
                    : R.drawable.ic_switch_normal);
        } catch (Exception e) {
            e.printStackTrace();
            Intent start = new Intent(owner.hostActivity, SongService.class);
            owner.hostActivity.startService(start.setAction("ACTION_REFRESH_EQUALIZER"));
        }
    }
}
