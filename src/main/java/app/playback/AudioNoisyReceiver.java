/*
 * Broadcast receiver that handles audio output becoming noisy, such as headphones being unplugged.
 * While the headset preference is on, an ACTION_AUDIO_BECOMING_NOISY broadcast that arrives while
 * SongService.isPlaying toggles play/pause, which pauses playback.
 */
package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.media.util.PreferenceUtils;
import app.ui.util2.AppUtils;

import com.zaldetor.musicplayer.service.SongService;

public class AudioNoisyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        if (!PreferenceUtils.isHeadsetEnabled(context)) {
            return;
        }

        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action) && SongService.isPlaying) {
            AppUtils.requestTogglePlayPause(context);
        }
    }
}
