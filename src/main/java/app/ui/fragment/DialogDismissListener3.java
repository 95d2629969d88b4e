/*
 * Click handler that closes the dialog it was built with.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener3 implements View.OnClickListener {
    /**
     * The dialog supplied by the caller; this listener does nothing with it except dismiss it.
     */
    public final Dialog dialog;

    public DialogDismissListener3(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        int i = SettingsFragment.DEFAULT_INDEX;
        dialog.dismiss();
    }
}
