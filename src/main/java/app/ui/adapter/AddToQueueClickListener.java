/*
 * Handles the add-to-queue option in a song's bottom sheet. It closes the sheet, then loads the
 * saved current song and playing list, and appends the song unless a queued entry already has the
 * same path. When no current song is saved or the queue is empty, it also stores the queue's first
 * entry as current at index 0 and asks SongService to refresh its player. Last, it saves the
 * queue, refreshes the shuffle list when shuffle is on, signals the main screen only when playback
 * was set up here, and shows a success toast.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.media.util.PreferenceUtils;
import app.model.Song;

import java.util.List;

public final class AddToQueueClickListener implements View.OnClickListener {
    public final SongAdapter owner;
    public final BottomSheetDialog dialog;
    public final Song song;

    public AddToQueueClickListener(
            SongAdapter owner,
            BottomSheetDialog dialog,
            Song song)
    {
        this.owner = owner;
        this.dialog = dialog;
        this.song = song;
    }

    @Override
    public final void onClick(View v) {
        // The sheet is closed first, so it also closes when the song was already queued or the
        // context is gone.
        dialog.dismiss();
        Context context = owner.context;
        if (context != null && song != null) {
            Song current = app.ui.util2.AppUtils.loadCurrentSong(context);
            List<Song> queue = app.ui.util2.AppUtils.loadPlayingList(context);
            boolean startedPlayback = false;
            if (current != null && queue.size() > 0) {
                for (Song queued : queue) {
                    // Duplicates are matched by file path, not id. A match shows song_was_in_queue
                    // and returns before anything is saved.
                    if (queued.path.equals(song.path)) {
                        app.ui.util.AppUtils.showToastFromResource(context, R.string.song_was_in_queue, context, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                queue.add(song);
            } else {
                // Nothing is playing yet: the added song becomes the current one
                queue.add(song);
                // The current song and the playing index are both taken from position 0, so the
                // two stored values agree.
                app.ui.util2.AppUtils.saveCurrentSong(context, queue.get(0));
                PreferenceUtils.setPlayingIndex(context, 0);
                context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
                startedPlayback = true;
            }

            // The queue is saved in both branches, after the append.
            app.ui.util2.AppUtils.saveSongList(context, queue);
            if (app.ui.util2.AppUtils.isShuffleEnabled(context)) {
                context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
            }

            Handler handler = MainActivity.uiHandler;
            // Message 1 is posted only when this click set up a new current song.
            if (handler != null && startedPlayback) {
                handler.sendEmptyMessage(1);
            }
            app.ui.util.AppUtils.showToastFromResource(context, R.string.add_song_to_queue_sucsess, context, Toast.LENGTH_SHORT);
        }
    }
}
