/*
 * Routes a click to the host activity's onBackPressed, reached through the hostActivity field of
 * the FolderFragment given at construction.
 */
package app.ui.fragment;

import android.view.View;

public final class BackClickListener2 implements View.OnClickListener {
    public final FolderFragment activity;

    public BackClickListener2(FolderFragment activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.activity.hostActivity.onBackPressed();
    }
}
