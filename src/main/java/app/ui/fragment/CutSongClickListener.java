/*
 * Click handler for the cut option in a song's bottom sheet. It closes the sheet and stops the
 * playback notification if music is playing. It then opens the editor for that song's id and path,
 * with a SongActionCallback that receives the edited file or an error.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.editor.EditorFragment;
import app.model.Song;

public final class CutSongClickListener implements View.OnClickListener {
    public final NowPlayingFragment fragment;
    public final BottomSheetDialog dialog;
    public final Song song;

    public CutSongClickListener(NowPlayingFragment fragment, BottomSheetDialog dialog, Song song) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        NowPlayingFragment nowPlayingFragment = this.fragment;
        BottomSheetDialog bottomSheetDialog = this.dialog;
        Song selectedSong = this.song;
        // The sheet is dismissed before navigating so it does not stay over the editor screen.
        bottomSheetDialog.dismiss();
        String path = selectedSong.path;
        long id = selectedSong.id;
        // Playback is stopped through the service with ACTION_STOP_NOTIFICATION before editing;
        // when nothing is playing, no intent is sent.
        if (SongService.isPlaying) {
            Context context = nowPlayingFragment.hostActivity;
            Intent intent = new Intent(context, SongService.class);
            intent.setAction("ACTION_STOP_NOTIFICATION");
            context.startService(intent);
        }
        ((MainActivity) nowPlayingFragment.hostActivity).replaceFragmentSlideLeft(EditorFragment.newInstance(id, path, new SongActionCallback(nowPlayingFragment)));
    }
}
