/*
 * Closes the dialog it was built with whenever the view it is attached to is clicked.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the associated dialog.
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
