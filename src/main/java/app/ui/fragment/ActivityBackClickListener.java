/*
 * Forwards any tap on its view to onBackPressed of the ThemeFragment's host activity, so the view
 * acts like the back key.
 */
package app.ui.fragment;

import android.view.View;

public final class ActivityBackClickListener implements
        View.OnClickListener {

    public final ThemeFragment owner;


    public ActivityBackClickListener(ThemeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.hostActivity.onBackPressed();
    }
}
