package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

import app.media.util.PreferenceUtils;

/**
 * Applies a fixed sort choice (sort-by 2, order 1), then reloads the songs and closes the dialog.
 */
public final class ThemeChoiceListener implements View.OnClickListener {
    public final SongsFragment fragment;
    public final Dialog dialog;

    @Override
    public final void onClick(View v) {
        // Both preferences are written before reloadSongs so the reload uses the new sort.
        PreferenceUtils.setSortBy(fragment.hostActivity, 2);
        PreferenceUtils.setSortOrder(fragment.hostActivity, 1);
        fragment.reloadSongs();
        dialog.dismiss();
    }

    public ThemeChoiceListener(SongsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
