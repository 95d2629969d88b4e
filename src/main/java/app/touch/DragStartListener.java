/*
 * Callback interface for starting a drag of a given RecyclerView row.
 */
package app.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
