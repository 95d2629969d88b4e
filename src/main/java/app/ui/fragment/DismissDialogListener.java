package app.ui.fragment;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final c.e.b.b.g.d_2 bottomSheetDialog;

    /**
     * Click handler that only closes the given bottom sheet.
     */
    public DismissDialogListener(c.e.b.b.g.d_2 bottomSheetDialog) {
        this.bottomSheetDialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        this.bottomSheetDialog.dismiss();
    }
}
