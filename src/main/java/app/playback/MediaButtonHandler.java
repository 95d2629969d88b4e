/*
 * Runnable that acts on the media button presses counted in MediaButtonIntentReceiver.clickCount
 * at the time it runs: one press toggles play/pause, two or more skip to the next song. If
 * SongService is not running, on API 26 and up the action goes to the service as an intent through
 * startForegroundService, which a background app must use to start a service there. Otherwise the
 * AppUtils request is used. Afterwards clickState and clickCount are reset, so later presses start
 * a new count.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.media.util.AdBinder;
import app.ui.util2.AppUtils;

import com.zaldetor.musicplayer.receiver.MediaButtonIntentReceiver;
import com.zaldetor.musicplayer.service.SongService;

public final class MediaButtonHandler implements Runnable {
    public final Context context;

    public MediaButtonHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        int count = MediaButtonIntentReceiver.clickCount;
        if (count == 1) {
            // The service running decides the route: a running service takes the AppUtils request
            // at any API level.
            if (!AdBinder.isServiceRunning(context, SongService.class)) {
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 26) {
                    if (sdkInt >= 26) {
                        Intent intent = new Intent(context, SongService.class);
                        intent.setAction("ACTION_TOGGLE_PLAY_PAUSE");
                        context.startForegroundService(intent);
                    }
                } else {
                    AppUtils.requestTogglePlayPause(context);
                }
            } else {
                AppUtils.requestTogglePlayPause(context);
            }
        }

        // Counts 1 and 2 or more are exclusive; a count of 0 does nothing but still resets below.
        if (MediaButtonIntentReceiver.clickCount >= 2) {
            if (!AdBinder.isServiceRunning(context, SongService.class)) {
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 26) {
                    if (sdkInt >= 26) {
                        Intent intent = new Intent(context, SongService.class);
                        intent.setAction("ACTION_NEXT_SONG");
                        context.startForegroundService(intent);
                    }
                } else {
                    AppUtils.requestNextSong(context);
                }
            } else {
                AppUtils.requestNextSong(context);
            }
        }
        // The reset happens on every run, whatever the count was.
        MediaButtonIntentReceiver.clickState = 0;
        MediaButtonIntentReceiver.clickCount = 0;
    }
}
