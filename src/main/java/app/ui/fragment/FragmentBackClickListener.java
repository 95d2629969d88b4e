/*
 * Forwards any tap on its view to onBackPressed of the LastAddedFragment's host activity, so the
 * view behaves like the system back key.
 */
package app.ui.fragment;

import android.view.View;

public final class FragmentBackClickListener implements
        View.OnClickListener {

    public final LastAddedFragment owner;


    public FragmentBackClickListener(LastAddedFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.hostActivity.onBackPressed();
    }
}
