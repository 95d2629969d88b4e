/*
 * Wires the editor's pause button, which pausePlayback hides and playSelection shows during
 * playback.
 */
package app.editor;

import android.view.View;

/**
 * Delegates the click to the fragment's pausePlayback.
 */
public final class PauseClickListener implements View.OnClickListener {
    public final EditorFragment owner;

    public PauseClickListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.pausePlayback();
    }
}
