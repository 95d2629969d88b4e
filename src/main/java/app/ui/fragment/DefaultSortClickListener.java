/*
 * Sort-dialog option for SongsFragment that stores sort mode 3 with direction 1, then re-sorts the
 * list and closes the dialog.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

import app.media.util.PreferenceUtils;

public final class DefaultSortClickListener implements View.OnClickListener {
    public final SongsFragment owner;
    public final Dialog dialog;

    public DefaultSortClickListener(SongsFragment songsFragment, Dialog dialog2) {
        this.owner = songsFragment;
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View v) {
        SongsFragment songsFragment = this.owner;
        Dialog dialog2 = this.dialog;
        // Both preferences are written before applySortSettings runs, so the re-sort sees the new
        // values.
        PreferenceUtils.setSortMode(songsFragment.hostActivity, 3);
        PreferenceUtils.setSortDirection(songsFragment.hostActivity, 1);
        songsFragment.applySortSettings();
        dialog2.dismiss();
    }
}
