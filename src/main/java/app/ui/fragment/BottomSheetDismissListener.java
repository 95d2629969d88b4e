package app.ui.fragment;

import android.view.View;

import c.e.b.b.g.d_2;

/**
 * Closes the d_2 dialog it was built with on any click; the clicked view is ignored.
 */
public final class BottomSheetDismissListener implements View.OnClickListener {
    public final d_2 dialog;

    @Override
    public final void onClick(View view) {
        androidx.appcompat.app.AppCompatDialog dismissDialog = dialog;
        int placeholderIndex = SleepTimerFragment.ZERO_VALUE;
        dismissDialog.dismiss();
    }

    public BottomSheetDismissListener(d_2 dismissDialog) {
        this.dialog = dismissDialog;
    }
}
