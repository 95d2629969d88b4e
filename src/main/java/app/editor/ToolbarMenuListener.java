package app.editor;

import androidx.appcompat.widget.Toolbar;

/**
 * Holds the owning fragment for toolbar menu callbacks.
 */
public final class ToolbarMenuListener implements Toolbar.f_2 {
    public final EditorFragment owner;

    public ToolbarMenuListener(EditorFragment owner) {
        this.owner = owner;
    }
}
