/*
 * Closes the dialog it was built with on any click, such as a name dialog's cancel button.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
	public final Dialog dialog;

	public DismissDialogClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
