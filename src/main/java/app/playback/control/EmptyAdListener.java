/*
 * Ad listener whose load and failure callbacks do nothing; the constructor accepts a SongService
 * but keeps no reference to it.
 */
package app.playback.control;

import com.zaldetor.musicplayer.service.SongService;
import com.google.android.gms.ads.AdListener;

public class EmptyAdListener extends AdListener {
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int i) {
    }

    public EmptyAdListener(SongService songService) {
    }
}
