/*
 * Click handler that only dismisses the bottom sheet given at construction, for close or cancel
 * views placed inside that sheet.
 */
package app.ui.fragment;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissDialogListener implements View.OnClickListener {
    public final BottomSheetDialog bottomSheetDialog;

    public DismissDialogListener(BottomSheetDialog bottomSheetDialog) {
        this.bottomSheetDialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        this.bottomSheetDialog.dismiss();
    }
}
