package app.editor;

import android.view.View;

/**
 * Delegates the click to the fragment's handlePrimaryClick.
 */
public final class PrimaryClickListener implements View.OnClickListener {
    public final EditorFragment owner;

    public PrimaryClickListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.handlePrimaryClick();
    }
}
