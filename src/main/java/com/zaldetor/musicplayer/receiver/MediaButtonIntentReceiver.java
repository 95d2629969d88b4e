package com.zaldetor.musicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import app.playback.MediaButtonHandler;

/**
 * Receives the headset button (MEDIA_BUTTON) broadcasts. Presses are counted in clickCount; the
 * first press of a sequence schedules MediaButtonHandler 500 ms later, which acts on the count
 * (one toggles play/pause, two or more skip to the next song) and resets both fields.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    public static final long CLICK_WINDOW = 500L;
    /**
     * Presses counted in the current window.
     */
    public static int clickCount = 0;
    /**
     * 1 while a MediaButtonHandler is scheduled, 0 otherwise.
     */
    public static int clickState = 0;

    public static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        int keyCode = keyEvent.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return;
        }
        clickCount++;
        if (clickState == 0) {
            clickState = 1;
            handler.postDelayed(new MediaButtonHandler(context.getApplicationContext()), CLICK_WINDOW);
        }
    }
}
