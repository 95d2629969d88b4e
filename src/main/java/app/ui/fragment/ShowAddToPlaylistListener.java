/*
 * Holds a now-playing fragment and the bottom sheet it opened. A click closes that sheet and opens
 * the fragment's add-to-playlist dialog, passing false.
 */
package app.ui.fragment;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ShowAddToPlaylistListener implements View.OnClickListener {
    public final BottomSheetDialog bottomSheetDialog;
    public final NowPlayingFragment fragment;

    /**
     * Click handler that dismisses the bottom sheet first and then calls showAddToPlaylistDialog(false)
     * on the now-playing fragment.
     */
    public ShowAddToPlaylistListener(NowPlayingFragment nowPlayingFragment, BottomSheetDialog bottomSheetDialog) {
        this.fragment = nowPlayingFragment;
        this.bottomSheetDialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        NowPlayingFragment nowPlayingFragment = this.fragment;
        // The sheet is held through its AppCompatDialog supertype, and dismiss is the method it
        // inherits from that type.
        androidx.appcompat.app.AppCompatDialog dialog = this.bottomSheetDialog;
        dialog.dismiss();
        nowPlayingFragment.showAddToPlaylistDialog(false);
    }
}
