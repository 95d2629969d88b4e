/*
 * Click listener that closes the dialog it was constructed with whenever the clicked view is
 * tapped.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener2 implements View.OnClickListener
{
	public final Dialog dialog;

	@Override
	public final void onClick(View view)
	{
		Dialog dialog = this.dialog;
		dialog.dismiss();
	}

	public DismissDialogListener2(Dialog dialog)
	{
		this.dialog = dialog;
	}
}
