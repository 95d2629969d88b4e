/*
 * Runs when one button of a folder sort dialog is clicked. The fragment and dialog are fixed at
 * construction, and the click runs the whole sequence, ending with the dialog closing.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.musicplayer.application.MyApplication;

import app.media.util.PreferenceUtils;

/**
 * Saves folder sort type 1, reloads folders and refills fragment.folders in place, then closes the
 * dialog.
 */
public final class FolderSortAzListener implements View.OnClickListener
{

	// Instance Variables
	public final FolderFragment fragment;
	public final Dialog dialog;

	// Constructor
	public FolderSortAzListener(FolderFragment fragment, Dialog dialog)
	{
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		PreferenceUtils.saveFolderSortType(fragment.hostActivity, 1);
		MyApplication.sortFolders(fragment.hostActivity);
		// Clearing first leaves the list holding only the newly sorted folders, with none of the
		// entries from before.
		fragment.folders.clear();
		fragment.folders.addAll(MyApplication.getFolders());
		RecyclerView.Adapter adapter = fragment.adapter;
		// Without an adapter only the redraw is skipped, and the list is still refilled and the
		// dialog still closes.
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		dialog.dismiss();
	}
}
