/*
 * Shuffle button for PlaylistFragment. When the fragment holds no songs it shows a no-song toast;
 * otherwise it copies the songs into a new list and passes that list to MediaUtils.shuffleAndPlay.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.Toast;

import com.zaldetor.music.musicplayer.R;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import app.ui.util.AppUtils;

public final class PlaylistShuffleClickListener implements View.OnClickListener {
    public final PlaylistFragment fragment;

    public PlaylistShuffleClickListener(PlaylistFragment playlistFragment) {
        this.fragment = playlistFragment;
    }

    @Override
    public final void onClick(View view) {
        PlaylistFragment playlistFragment = this.fragment;
        if (playlistFragment.songs.size() == 0) {
            Toast.makeText(playlistFragment.hostActivity, playlistFragment.getString(R.string.no_song_selected), 0).show();
        } else {
            // A separate list is passed, so any reordering or change shuffleAndPlay makes to its
            // argument leaves playlistFragment.songs unchanged.
            ArrayList newEmptyArrayList = AppUtils.newEmptyArrayList();
            newEmptyArrayList.addAll(playlistFragment.songs);
            MediaUtils.shuffleAndPlay(playlistFragment.hostActivity, newEmptyArrayList);
        }
    }
}
