/*
 * Click handler that forwards a tap to the onBackPressed of the RecentlyFragment's host activity,
 * so the activity decides where navigation goes.
 */
package app.ui.fragment;

import android.view.View;

public final class BackPressListener3 implements View.OnClickListener {
    public final RecentlyFragment fragment;

    public BackPressListener3(RecentlyFragment recentlyFragment) {
        this.fragment = recentlyFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.hostActivity.onBackPressed();
    }
}
