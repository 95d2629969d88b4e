/*
 * Click listener that closes the dialog it holds. PlaylistDeleteDialogClick uses it for the cancel
 * button.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClick implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogClick(Dialog dialog2) {
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

}
