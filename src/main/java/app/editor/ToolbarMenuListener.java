/*
 * Toolbar menu handler that sends every item click to the editor's onSave and reports it consumed
 * by returning true.
 */
package app.editor;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    public final EditorFragment owner;

    public ToolbarMenuListener(EditorFragment owner) {
        this.owner = owner;
    }

    /**
     * The toolbar's only item is save.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        owner.onSave();
        return true;
    }
}
