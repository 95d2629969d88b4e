package app.ui.fragment;

import java.util.Objects;

import app.model.Category;
import app.model.Song;
import app.ui.adapter.PlaylistAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Handles a playlist picked in a bottom sheet. It dismisses the sheet, then passes the category,
 * the song and flag unchanged to SleepTimerFragment.addToPlaylist.
 */
public final class DialogSelectListener implements PlaylistAdapter.ItemClickListener {

    public final SleepTimerFragment presenter;

    public final BottomSheetDialog dialog;

    public final Song song;

    public final boolean flag;

    @Override
    public final void onItemClick(final Category category) {
        final SleepTimerFragment presenter = this.presenter;
        final BottomSheetDialog dialog = this.dialog;
        final Song song = this.song;
        final boolean flag = this.flag;
        // Throws NullPointerException before the dialog is dismissed if no presenter was given.
        Objects.requireNonNull(presenter);
        dialog.dismiss();
        presenter.addToPlaylist(category, song, flag);
    }

    public DialogSelectListener(final SleepTimerFragment presenter, final BottomSheetDialog dialog, final Song song, final boolean b) {
        this.presenter = presenter;
        this.dialog = dialog;
        this.song = song;
        this.flag = b;
    }

}
