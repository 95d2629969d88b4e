/*
 * Makes a song play next. It reads the current song, the saved playing list, the saved index and
 * the shuffle flag through app.ui.util2.AppUtils. If the song is already the one playing, it only
 * shows a toast. Otherwise it removes the song's existing entry, inserts the song after the
 * current song (or first, making it current) and saves the list. It then asks SongService to
 * refresh, and posts message 1 to MainActivity's handler when nothing was playing.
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

import java.util.List;

import app.media.util.PreferenceUtils;
import app.model.Song;
import app.ui.util.AppUtils;

public final class PlayNextClick implements View.OnClickListener {
    public final SongAdapter owner;
    public final BottomSheetDialog dialog;
    public final Song song;

    public PlayNextClick(SongAdapter adapter, BottomSheetDialog sheetDialog, Song song2) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.song = song2;
    }

    @Override
    public final void onClick(View view) {
        // The sheet is closed before any checks, so it also closes when context or song is null.
        dialog.dismiss();
        Context context = owner.context;
        if (context != null && song != null) {
            Song current = app.ui.util2.AppUtils.loadCurrentSong(context);
            int message;
            // Songs are matched by path, here and in both loops below.
            if (current != null && song.path.equals(current.path)) {
                message = R.string.song_is_playing;
            } else {
                // This records whether a song was playing before the change. It decides, further
                // down, whether the UI handler is notified.
                boolean nothingPlaying = current == null;
                List<Song> list = app.ui.util2.AppUtils.loadPlayingList(context);
                int position = app.ui.util2.AppUtils.getPlayingIndex(context);
                boolean shuffle = app.ui.util2.AppUtils.isShuffleEnabled(context);
                if (list.size() > 0) {
                    // Take the song out of the queue, keeping the saved position in step
                    for (int i = 0; i < list.size(); i++) {
                        if (song.path.equals(list.get(i).path)) {
                            list.remove(i);
                            if (i < position) {
                                PreferenceUtils.setPlayingIndex(context, position - 1);
                            }
                            break;
                        }
                    }
                    // Put it right after the current song
                    boolean placed = false;
                    // Example: list [A,B,C], current B, song D gives [A,B,D,C]. When current is
                    // null nothing matches, so the fallback below runs.
                    for (int i = 0; i < list.size(); i++) {
                        if (current != null && current.path.equals(list.get(i).path)) {
                            list.add(i + 1, song);
                            placed = true;
                            break;
                        }
                    }
                    // With the current song not in the list (it was deleted from it), the song
                    // goes first and becomes the current one, as with an empty list.
                    if (!placed) {
                        list.add(0, song);
                        app.ui.util2.AppUtils.saveCurrentSong(context, song);
                        PreferenceUtils.setPlayingIndex(context, 0);
                        context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
                        nothingPlaying = true;
                    }
                    // With shuffle on, the service is told to rebuild its shuffled order from the
                    // edited list.
                    if (shuffle) {
                        context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                    }
                } else {
                    // An empty list becomes just this song, saved as current at index 0. Here
                    // nothingPlaying keeps the value taken from current == null.
                    list.add(song);
                    app.ui.util2.AppUtils.saveCurrentSong(context, song);
                    PreferenceUtils.setPlayingIndex(context, 0);
                    if (shuffle) {
                        context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
                    }
                    context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
                }
                // The edited list is saved on every branch except the one where the song is
                // already playing.
                app.ui.util2.AppUtils.saveSongList(context, list);
                Handler handler = MainActivity.uiHandler;
                if (handler != null && nothingPlaying) {
                    // Message 1 goes out only when no song was current before, or when the
                    // fallback made this song current.
                    handler.sendEmptyMessage(1);
                }
                message = R.string.add_song_to_playnext_sucsess;
            }
            // One toast covers both outcomes, since message holds either the already-playing
            // string or the success string.
            AppUtils.showToastFromResource(context, message, context, Toast.LENGTH_SHORT);
        }
    }

}
