/*
 * Forwards a click to the host fragment's activity onBackPressed, so the button behaves like the
 * system Back key.
 */
package app.ui.fragment;

import android.view.View;

/**
 * Click listener for back button.
 */
public final class BackPressListener implements View.OnClickListener {
    public final PlaylistFragment host;

    @Override
    public final void onClick(View view) {
        host.hostActivity.onBackPressed();
    }

    public BackPressListener(PlaylistFragment host) {
        this.host = host;
    }
}
