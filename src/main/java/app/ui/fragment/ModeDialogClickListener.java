package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

import app.media.util.PreferenceUtils;

/**
 * Dialog button "Title A-Z": stores sort mode 1, direction 1. It then calls applySortSettings on
 * the fragment and closes the dialog.
 */
public final class ModeDialogClickListener implements View.OnClickListener {
    public final SongsFragment settingsFragment;
    public final Dialog dialog;

    public ModeDialogClickListener(SongsFragment settingsFragment, Dialog dialog) {
        this.settingsFragment = settingsFragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        SongsFragment settingsFragment = this.settingsFragment;
        Dialog dialog = this.dialog;
        PreferenceUtils.setSortMode(settingsFragment.hostActivity, 1);
        PreferenceUtils.setSortDirection(settingsFragment.hostActivity, 1);
        settingsFragment.applySortSettings();
        dialog.dismiss();
    }
}
