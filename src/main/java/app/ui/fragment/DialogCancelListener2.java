package app.ui.fragment;

import android.view.View;

/**
 * Closes the dialog given at construction and does nothing else.
 */
public final class DialogCancelListener2 implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

    public final c.e.b.b.g.d_2 dialog;

    public DialogCancelListener2(c.e.b.b.g.d_2 dialog) {
        this.dialog = dialog;
    }
}
