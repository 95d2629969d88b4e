/*
 * Dismisses the dialog passed to the constructor whenever the view it is set on is clicked; the
 * clicked view itself is not used.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

public final class DialogCancelListener implements View.OnClickListener {
    public final Dialog dialog;

    @Override
    public final void onClick(View paramView) {
        Dialog cancelDialog = dialog;
        int placeholderIndex = NowPlayingFragment.ZERO_VALUE;
        cancelDialog.dismiss();
    }

    public DialogCancelListener(Dialog cancelDialog) {
        this.dialog = cancelDialog;
    }
}
