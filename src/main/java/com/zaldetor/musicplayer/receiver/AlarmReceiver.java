package com.zaldetor.musicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.media.util.PreferenceUtils;
import app.ui.util2.AppUtils;

import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

/**
 * The end of the sleep timer (the alarm set with request code 1021): pauses the music if it is
 * playing, turns the timer off and lets MainActivity refresh its timer icons (message 9).
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SongService.isPlaying) {
            AppUtils.requestTogglePlayPause(context);
        }
        PreferenceUtils.setSleepTimerEnabled(context, false);
        Handler mainHandler = MainActivity.uiHandler;
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(9);
        }
    }
}
