/*
 * Click handler that forwards a tap to the owning editor's activity as a back press.
 */
package app.editor;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final EditorFragment owner;

    public BackClickListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.activity.onBackPressed();
    }
}
