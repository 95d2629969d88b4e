/*
 * Click listener that dismisses the dialog it was given, used for the cancel button of
 * DeleteSongClick's confirmation dialog.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.view.View;

public final class CloseDialogClick implements View.OnClickListener {
    public final Dialog dialog;

    public CloseDialogClick(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
