/*
 * Wires the editor's play button; taps before loading or during playback do nothing, as
 * playSelection returns early.
 */
package app.editor;

import android.view.View;

/**
 * Delegates the click to the fragment's playSelection.
 */
public final class PlayClickListener implements View.OnClickListener {
    public final EditorFragment owner;

    public PlayClickListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.playSelection();
    }
}
