package app.ui.fragment;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Closes the bottom sheet dialog it was built with on any click; the clicked view is ignored.
 */
public final class BottomSheetDismissListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    @Override
    public final void onClick(View view) {
        androidx.appcompat.app.AppCompatDialog dismissDialog = dialog;
        int placeholderIndex = NowPlayingFragment.ZERO_VALUE;
        dismissDialog.dismiss();
    }

    public BottomSheetDismissListener(BottomSheetDialog dismissDialog) {
        this.dialog = dismissDialog;
    }
}
