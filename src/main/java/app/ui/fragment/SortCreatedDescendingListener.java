/*
 * Picks created-time descending order: it saves sort mode 3 and a direction other than 1, which
 * SortDialogListener shows as created-time descending, then applies the sort on the owner and
 * closes the dialog.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

import app.media.util.PreferenceUtils;

public final class SortCreatedDescendingListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        SongsFragment owner = this.owner;
        PreferenceUtils.setSortMode(owner.hostActivity, 3);
        PreferenceUtils.setSortDirection(owner.hostActivity, 2);
        owner.applySortSettings();
        dialog.dismiss();
    }

    public final SongsFragment owner;
    public final Dialog dialog;

    public SortCreatedDescendingListener(SongsFragment songsFragment, Dialog dialog) {
        this.owner = songsFragment;
        this.dialog = dialog;
    }
}
