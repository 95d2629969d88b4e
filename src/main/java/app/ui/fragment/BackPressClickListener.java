/*
 * Click listener that forwards a tap to the host activity's back handling, through the
 * GenresFragment it holds.
 */
package app.ui.fragment;

import android.view.View;

public final class BackPressClickListener implements View.OnClickListener {
    public final GenresFragment owner;

    @Override
    public final void onClick(View v) {
        owner.hostActivity.onBackPressed();
    }

    public BackPressClickListener(GenresFragment owner) {
        this.owner = owner;
    }
}
