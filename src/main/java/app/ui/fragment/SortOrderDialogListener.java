/*
 * Click handler that saves one fixed sort mode and direction to preferences, has the songs
 * fragment re-sort, then closes the dialog.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

import app.media.util.PreferenceUtils;

public final class SortOrderDialogListener implements View.OnClickListener
{

	// Instance Variables
	public final SongsFragment fragment;
	public final Dialog dialog;

	// Constructor
	public SortOrderDialogListener(SongsFragment fragment, Dialog dialog)
	{
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		PreferenceUtils.setSortMode(fragment.hostActivity, 1);
		PreferenceUtils.setSortDirection(fragment.hostActivity, 2);
		// Runs after both preferences are written, so the re-sort uses the new values.
		fragment.applySortSettings();
		dialog.dismiss();
	}
}
