package app.editor;

import android.view.View;

/**
 * Delegates the click to the fragment's handleSecondaryClick.
 */
public final class SecondaryClickListener implements View.OnClickListener {
    public final EditorFragment owner;

    public SecondaryClickListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.handleSecondaryClick();
    }
}
