/*
 * Handles the choice of a playlist in a bottom sheet. It closes the sheet, then asks the
 * now-playing fragment to add the held song to the chosen category, passing the stored
 * addPlayingList flag through unchanged.
 */
package app.ui.fragment;

import java.util.Objects;

import app.model.Category;
import app.model.Song;
import app.ui.adapter.PlaylistAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogSelectListener implements PlaylistAdapter.ItemClickListener {

    public final NowPlayingFragment presenter;

    public final BottomSheetDialog dialog;

    public final Song song;

    public final boolean addPlayingList;

    @Override
    public final void onItemClick(final Category category) {
        final NowPlayingFragment presenter = this.presenter;
        final BottomSheetDialog dialog = this.dialog;
        final Song song = this.song;
        Objects.requireNonNull(presenter);
        // The sheet is dismissed before the add, so it is gone whatever addToPlaylist does next.
        dialog.dismiss();
        presenter.addToPlaylist(category, song, addPlayingList);
    }

    public DialogSelectListener(final NowPlayingFragment presenter, final BottomSheetDialog dialog, final Song song, final boolean addPlayingList) {
        this.presenter = presenter;
        this.dialog = dialog;
        this.song = song;
        this.addPlayingList = addPlayingList;
    }

}
