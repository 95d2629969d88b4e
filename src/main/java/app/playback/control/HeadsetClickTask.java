package app.playback.control;

import com.zaldetor.musicplayer.service.SongService;

public final class HeadsetClickTask implements Runnable {
    public final MediaSessionCallback callback;

    // Runs after the headset click window: one click toggles playback, two or more skip to the next song
    public final void run() {
        SongService songService = this.callback.service;
        if (songService.headsetClickCount == 1) {
            songService.togglePlayPause();
        }
        if (songService.headsetClickCount >= 2) {
            songService.playNextSong();
        }
        // Both counters are reset so the next press opens a new click window.
        songService.headsetPressCount = 0;
        songService.headsetClickCount = 0;
    }

    public HeadsetClickTask(MediaSessionCallback mediaSessionCallback) {
        this.callback = mediaSessionCallback;
    }
}
