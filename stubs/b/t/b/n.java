// Adapter: R8 short name b.t.b.n for androidx.recyclerview.widget.ItemTouchHelper (n.d_2 = its Callback).
package b.t.b;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class n extends ItemTouchHelper {

    public n(ItemTouchHelper.Callback callback) {
        super(callback);
    }

    /** attachToRecyclerView(RecyclerView) */
    public void i(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }

    /** startDrag(ViewHolder) */
    public void s(RecyclerView.ViewHolder viewHolder) {
        startDrag(viewHolder);
    }

    /**
     * ItemTouchHelper.Callback. onChildDraw and clearView answer through f and a, whose defaults
     * are the real members, so a subclass may override either name.
     */
    public abstract static class d_2 extends ItemTouchHelper.Callback {

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        /** onChildDraw(Canvas, RecyclerView, ViewHolder, float, float, int, boolean) */
        public void f(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            a(recyclerView, viewHolder);
        }

        /** clearView(RecyclerView, ViewHolder) */
        public void a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }
    }
}
