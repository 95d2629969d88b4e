package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.media.util.AdBinder;

import com.zaldetor.musicplayer.service.SongService;

/**
 * Receives the widgets' button broadcasts and hands their action (ACTION_PREVIOUS_SONG,
 * ACTION_TOGGLE_PLAY_PAUSE, ACTION_NEXT_SONG) on to SongService. With the service stopped, API 26+
 * starts it as a foreground service, as MediaButtonHandler does.
 */
public class PlaybackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        Intent serviceIntent = new Intent(context, SongService.class).setAction(intent.getAction());
        if (Build.VERSION.SDK_INT >= 26 && !AdBinder.isServiceRunning(context, SongService.class)) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
