package app.playback.control;

import com.zaldetor.musicplayer.service.SongService;

/**
 * Both overrides do nothing and the constructor ignores the service, so these events are dropped.
 */
public class EmptyAdListener extends c.e.b.a.a.c_2 {
    @Override // c.e.b.a.a.c_2
    public void D() {
    }

    @Override // c.e.b.a.a.c_2
    public void s(int i) {
    }

    public EmptyAdListener(SongService songService) {
    }
}
