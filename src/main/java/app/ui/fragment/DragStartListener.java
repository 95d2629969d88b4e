/*
 * Hands a list row's drag-start request to the mini bar fragment's ItemTouchHelper, which then
 * follows the row as the user drags it.
 */
package app.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

public final class DragStartListener implements app.touch.DragStartListener
{

	// Instance Variables
	public final MiniBarFragment fragment;

	// Constructor
	public DragStartListener(MiniBarFragment frag)
	{
		this.fragment = frag;
	}

	@Override
	public final void startDrag(RecyclerView.ViewHolder holder)
	{
		fragment.itemTouchHelper.startDrag(holder);
	}
}
