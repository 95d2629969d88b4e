/*
 * Handles a song-sheet option by opening the editor screen for the song rather than playing it. It
 * closes the sheet, and if SongService reports playback it sends the stop-notification action. It
 * then has MainActivity slide in an EditorFragment built from the song's id and path, with a
 * PlaybackCallback bound to the same adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.editor.EditorFragment;
import app.model.Song;

public final class PlaySongClickListener implements View.OnClickListener {
    public final SongAdapter owner;
    public final Song song;
    public final BottomSheetDialog dialog;

    public PlaySongClickListener(
            SongAdapter owner,
            Song song,
            BottomSheetDialog dialog)
    {
        this.owner = owner;
        this.song = song;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Path and id are read from the song before any service or fragment work starts.
        String path = song.path;
        dialog.dismiss();
        long id = song.id;
        // The stop-notification action is sent only when the service's static flag says something
        // is playing.
        if (SongService.isPlaying) {
            Context context = owner.context;
            Intent intent = new Intent(context, SongService.class);
            intent.setAction("ACTION_STOP_NOTIFICATION");
            context.startService(intent);
        }
        ((MainActivity) owner.context).replaceFragmentSlideLeft(EditorFragment.newInstance(id, path, new PlaybackCallback(owner)));
    }
}
