/*
 * Click listener that closes the dialog it holds. RenameSongClick uses it for the rename cancel
 * button.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClick2 implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogClick2(Dialog dialog2) {
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

}
