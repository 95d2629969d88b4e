/*
 * Click handler built for each menu with the adapter, sheet and song, so one tap acts on the song
 * that menu was opened for.
 */
package app.ui.adapter;

import android.view.View;

import app.model.Song;
import app.ui.fragment.SongDetailFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

/**
 * Dismisses the bottom sheet and opens a SongDetailFragment for this song.
 */
public final class OpenSongDetailClick implements View.OnClickListener {
    public final SongAdapter menu;
    public final BottomSheetDialog bottomSheet;
    public final Song song;

    public OpenSongDetailClick(SongAdapter menu, BottomSheetDialog bottomSheet, Song song) {
        this.menu = menu;
        this.bottomSheet = bottomSheet;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        this.bottomSheet.dismiss();
        // Requires the adapter's context to be MainActivity, which provides the slide-left
        // fragment swap.
        MainActivity mainActivity = (MainActivity) this.menu.context;
        SongDetailFragment fragment = new SongDetailFragment();
        fragment.song = this.song;
        mainActivity.replaceFragmentSlideLeft(fragment);
    }
}
