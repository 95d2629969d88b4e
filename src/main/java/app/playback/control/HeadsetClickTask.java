package app.playback.control;

import com.zaldetor.musicplayer.service.SongService;

public final class HeadsetClickTask implements Runnable {
    public final MediaSessionCallback callback;

    // Runs after the headset click window: one click toggles playback, two or more skip to the next song
    public final void run() {
        MediaSessionCallback callback = this.callback;
        SongService songService = callback.service;
        if (songService.queueIndex == 1) {
            songService.togglePlayPause();
        }
        MediaSessionCallback callback2 = this.callback;
        if (callback2.service.queueIndex >= 2) {
            callback2.service.playNextSong();
        }
        // Both counters are reset so the next press opens a new click window.
        this.callback.service.pendingSongIndex = 0;
        this.callback.service.queueIndex = 0;
    }

    public HeadsetClickTask(MediaSessionCallback mediaSessionCallback) {
        this.callback = mediaSessionCallback;
    }
}
