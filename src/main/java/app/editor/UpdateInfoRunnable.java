/*
 * Runnable that copies the editor's infoMessage into its info view, so the message is read when
 * the runnable runs, not when it is made.
 */
package app.editor;

public final class UpdateInfoRunnable implements Runnable {
    public final EditorController owner;

    public UpdateInfoRunnable(EditorController editorController) {
        this.owner = editorController;
    }

    @Override
    public final void run() {
        EditorFragment editorFragment = this.owner.editor;
        editorFragment.infoView.setText(editorFragment.infoMessage);
    }
}
