/*
 * Click listener that forwards a view click to the given fragment's host activity through
 * onBackPressed.
 */
package app.ui.fragment;

import android.view.View;

/**
 * Fragment's host activity's back button
 */

public final class BackButtonListener implements View.OnClickListener
{
	public final FavoriteFragment fragment;

	public BackButtonListener(FavoriteFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		this.fragment.hostActivity.onBackPressed();
	}
}
