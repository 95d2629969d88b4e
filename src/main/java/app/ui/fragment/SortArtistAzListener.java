/*
 * Sort-option click handler for SongsFragment: stores sort mode 2 and direction 1 in the
 * preferences, has the fragment reapply its sort settings and then closes the dialog it was given.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

import app.media.util.PreferenceUtils;

public final class SortArtistAzListener implements View.OnClickListener {
    public final SongsFragment fragment;
    public final Dialog dialog;

    @Override
    public final void onClick(View v) {
        // Both preferences are written before applySortSettings so the sort uses the new sort.
        PreferenceUtils.setSortMode(fragment.hostActivity, 2);
        PreferenceUtils.setSortDirection(fragment.hostActivity, 1);
        fragment.applySortSettings();
        dialog.dismiss();
    }

    public SortArtistAzListener(SongsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
