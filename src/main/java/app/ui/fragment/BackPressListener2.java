/*
 * Makes a view act as a back button for SongDetailFragment by forwarding its click to the host
 * activity's onBackPressed.
 */
package app.ui.fragment;

import android.view.View;

public final class BackPressListener2 implements View.OnClickListener {
    public final SongDetailFragment fragment;

    public BackPressListener2(SongDetailFragment songRenameFragment) {
        this.fragment = songRenameFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.hostActivity.onBackPressed();
    }
}
