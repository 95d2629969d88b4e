/*
 * Forwards a click to the equalizer fragment's host activity as a back press, so the view acts
 * like the system back key.
 */
package app.ui.fragment;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {

    public final EqualizerFragment fragment;

    @Override
    public final void onClick(final View view) {
        this.fragment.hostActivity.onBackPressed();
    }

    public BackClickListener(final EqualizerFragment fragment) {
        this.fragment = fragment;
    }

}
