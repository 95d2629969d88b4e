package app.touch;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PlayingQueueAdapter;

import com.karumi.dexter.R;

// khi thực hiện touch --> back lại first state
public class SwipeTouchCallback extends ItemTouchHelper.Callback {

    public final ItemMoveCallback listener;

    public SwipeTouchCallback(ItemMoveCallback callback) {
        this.listener = callback;
    }

    /**
     * Swiping fades the view by distance; any other state lifts the view above its
     * siblings once, then follows the finger.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            // Alpha falls linearly with distance, e.g. dX of 300 on a 600 px wide view gives 0.5.
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            View view = viewHolder.itemView;
            // The tag doubles as a flag, so the original elevation is saved only on the first
            // active frame; saving later would store the raised value.
            if (isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                Float originalElevation = view.getElevation();
                // raise the dragged view above all other children
                final int childCount = recyclerView.getChildCount();
                float max = 0;
                for (int i = 0; i < childCount; i++) {
                    final View child = recyclerView.getChildAt(i);
                    if (child == view) {
                        continue;
                    }
                    final float elevation = child.getElevation();
                    if (elevation > max) {
                        max = elevation;
                    }
                }
                // One above the highest sibling; if no sibling has positive elevation this is 1.
                view.setElevation(max + 1f);
                view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }
    }

    /**
     * Undoes what onChildDraw changed: restores saved elevation, clears the tag so the next gesture captures
     * it again, resets offsets and alpha.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView;
        Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
        // No tag means the view was only swiped, so its elevation is left as is.
        if (tag instanceof Float) {
            view.setElevation((Float) tag);
        }
        view.setTag(R.id.item_touch_helper_previous_elevation, null);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        viewHolder.itemView.setAlpha(1);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder touchViewHolder = (ItemTouchViewHolder) viewHolder;
            touchViewHolder.onItemClear();
        }

    }

    /**
     * Rows are dragged up and down. Only the playing queue removes a row swiped out to either
     * side; the song lists keep their rows, so they are not swiped.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags = listener instanceof PlayingQueueAdapter ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeFlags);
    }

    /**
     * A row only moves over rows of its own view type, so song rows do not trade places with ad
     * rows.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
