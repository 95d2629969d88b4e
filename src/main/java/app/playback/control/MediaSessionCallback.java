/*
 * Turns media session commands into calls on the SongService. Play, pause and stop toggle playback
 * only when the static isPlaying flag shows the state must change. Skip commands go to the next or
 * previous song. Headset hook presses are counted on the service and handled once by a
 * HeadsetClickTask posted after the first press. When the service's shouldRestart flag is set, the
 * next play or pause request is ignored and the flag is cleared.
 */
package app.playback.control;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.zaldetor.musicplayer.service.SongService;

public class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final SongService service;

    /**
     * Returns true for the headset button it counts, so the session does not also act on that key;
     * false for every other key event.
     */
    public boolean onMediaButtonEvent(Intent intent) {
        // The key event arrives in the standard EXTRA_KEY_EVENT extra; when it is absent, the
        // event is reported as unhandled.
        KeyEvent keyEvent = (KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT");
        if (keyEvent == null) {
            return false;
        }
        int action = keyEvent.getAction();
        // A no-argument Handler posts to the looper of the calling thread, so the click task runs
        // on that thread.
        Handler handler = new Handler();
        // Headset hook pressed: count clicks and handle them once after a short delay
        if (keyEvent.getKeyCode() == 79 && action == 0) {
            SongService songService = this.service;
            // Each press raises both counters, and only the first press (count 1) schedules the
            // task. Two presses within 500 ms leave headsetClickCount at 2 when the task runs, so
            // it skips to the next song and then resets both counters to zero.
            int clickCount = ++songService.headsetPressCount;
            songService.headsetClickCount++;
            HeadsetClickTask clickTask = new HeadsetClickTask(this);
            if (clickCount == 1) {
                handler.postDelayed(clickTask, 500L);
            }
            return true;
        }
        return false;
    }

    public void onPause() {
        if (!this.service.shouldRestart) {
            if (SongService.isPlaying) {
                this.service.togglePlayPause();
                return;
            }
            return;
        }
        this.service.shouldRestart = false;
    }

    public void onPlay() {
        if (!this.service.shouldRestart) {
            if (!SongService.isPlaying) {
                this.service.togglePlayPause();
                return;
            }
            return;
        }
        this.service.shouldRestart = false;
    }

    public void onSkipToNext() {
        SongService songService = this.service;
        MediaPlayer mediaPlayer = SongService.mediaPlayer;
        songService.playNextSong();
    }

    public void onSkipToPrevious() {
        SongService songService = this.service;
        MediaPlayer mediaPlayer = SongService.mediaPlayer;
        songService.playPreviousSong();
    }

    /**
     * Stop only pauses through the same toggle; nothing is released here.
     */
    public void onStop() {
        if (SongService.isPlaying) {
            this.service.togglePlayPause();
        }
    }

    public MediaSessionCallback(SongService songService) {
        this.service = songService;
    }
}
