/*
 * Runnable that shows the editor's read-error dialog for an exception captured when the runnable
 * was created, so the error can be caught in one place and shown when this runs.
 */
package app.editor;

import com.zaldetor.music.musicplayer.R;

public final class ReadErrorRunnable implements Runnable {
    public final EditorController owner;
    public final Exception error;

    public ReadErrorRunnable(EditorController owner, Exception error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        EditorController controller = this.owner;
        Exception exception = this.error;
        EditorFragment editorFragment = controller.editor;
        editorFragment.showErrorDialog(exception, editorFragment.getResources().getText(R.string.read_error));
    }
}
