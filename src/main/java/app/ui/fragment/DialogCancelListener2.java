/*
 * Dismisses the bottom sheet dialog it was built with when the clicked view is tapped, whatever
 * that view is.
 */
package app.ui.fragment;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogCancelListener2 implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

    public final BottomSheetDialog dialog;

    public DialogCancelListener2(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }
}
