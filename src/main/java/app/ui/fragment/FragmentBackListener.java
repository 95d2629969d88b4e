/*
 * Click handler that forwards a tap on AlbumSongsFragment's back control to its host activity's
 * onBackPressed.
 */
package app.ui.fragment;

import android.view.View;

public final class FragmentBackListener implements View.OnClickListener {
    public final AlbumSongsFragment fragment;

    public FragmentBackListener(AlbumSongsFragment albumSongsFragment) {
        this.fragment = albumSongsFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.hostActivity.onBackPressed();
    }
}
