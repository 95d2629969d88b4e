/*
 * Click handler for a song's bottom sheet in NowPlayingFragment: it dismisses the sheet, then
 * opens a SongDetailFragment for the stored song through MainActivity's slide-left fragment
 * replacement.
 */
package app.ui.fragment;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.Objects;

import app.model.Song;

public final class OpenSongDetailsListener implements View.OnClickListener
{
    public final NowPlayingFragment host;

    public final BottomSheetDialog sheet;

    public final Song song;

    @Override
    public final void onClick(View view)
    {
        final NowPlayingFragment host = this.host;
        final BottomSheetDialog sheet = this.sheet;
        final Song song = this.song;
        // A null host throws here, before the sheet is dismissed.
        Objects.requireNonNull(host);
        sheet.dismiss();
        // Assumes the host activity is a MainActivity; any other activity throws
        // ClassCastException.
        MainActivity activity = (MainActivity) host.hostActivity;

        /* open fragment */

        SongDetailFragment fragment = new SongDetailFragment();
        // The song is set directly on the field before the fragment is shown.
        fragment.song = song;

        activity.replaceFragmentSlideLeft(fragment);
    }

    public OpenSongDetailsListener(NowPlayingFragment host, BottomSheetDialog sheet, Song song)
    {
        this.host = host;

        this.sheet = sheet;

        this.song = song;
    }
}
