/*
 * Handles a click on a sort choice in a dialog. It stores sort mode 2 and sort direction 2 through
 * PreferenceUtils, then calls the fragment's applySortSettings after both are written, and finally
 * dismisses the dialog.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

import app.media.util.PreferenceUtils;

public final class SortArtistZaListener implements View.OnClickListener {
    public final Dialog dialog;
    public final SongsFragment fragment;

    public SortArtistZaListener(SongsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SongsFragment fragment = this.fragment;
        Dialog dialog = this.dialog;
        PreferenceUtils.setSortMode(fragment.hostActivity, 2);
        PreferenceUtils.setSortDirection(fragment.hostActivity, 2);
        fragment.applySortSettings();
        dialog.dismiss();
    }
}
