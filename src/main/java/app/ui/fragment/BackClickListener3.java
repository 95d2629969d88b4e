/*
 * Click handler that makes a back button inside ArtistSongsFragment behave like the system back
 * key on its host activity.
 */
package app.ui.fragment;

import android.view.View;

public final class BackClickListener3 implements View.OnClickListener {
    public final ArtistSongsFragment fragment;

    public BackClickListener3(ArtistSongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.hostActivity.onBackPressed();
    }
}
