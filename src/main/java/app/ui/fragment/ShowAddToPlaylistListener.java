package app.ui.fragment;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ShowAddToPlaylistListener implements View.OnClickListener {
    public final BottomSheetDialog bottomSheetDialog;
    public final SleepTimerFragment fragment;

    /**
     * Click handler that dismisses the bottom sheet first and then calls showAddToPlaylistDialog(false)
     * on the sleep timer fragment.
     */
    public ShowAddToPlaylistListener(SleepTimerFragment sleepTimerFragment, BottomSheetDialog bottomSheetDialog) {
        this.fragment = sleepTimerFragment;
        this.bottomSheetDialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        SleepTimerFragment sleepTimerFragment = this.fragment;
        androidx.appcompat.app.AppCompatDialog dialog = this.bottomSheetDialog;
        dialog.dismiss();
        sleepTimerFragment.showAddToPlaylistDialog(false);
    }
}
