/*
 * Row hooks for touch gestures; SwipeTouchCallback calls onItemClear after it resets a row.
 */
package app.touch;

public interface ItemTouchViewHolder {
    void onItemSelected();
    void onItemClear();
}
