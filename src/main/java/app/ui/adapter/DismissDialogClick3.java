/*
 * Click listener whose only effect is dismissing the dialog passed in, the same behaviour as
 * CloseDialogClick.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClick3 implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogClick3(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
