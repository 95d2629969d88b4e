/*
 * Closes the dialog it was built with on each click of its view; which view was clicked does not
 * affect anything.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        Dialog dismissDialog = dialog;
        int placeholderIndex = SongDetailFragment.PLACEHOLDER_INDEX;
        dismissDialog.dismiss();
    }

    public DialogDismissListener(Dialog dismissDialog) {
        this.dialog = dismissDialog;
    }
}
