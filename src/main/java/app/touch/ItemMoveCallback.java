/*
 * Receiver of row moves and dismissals by adapter position; SwipeTouchCallback returns
 * onItemMove's result from onMove.
 */
package app.touch;

public interface ItemMoveCallback {

  boolean onItemMove(int fromPosition, int toPosition);

  void onItemDismiss(int position);
}
