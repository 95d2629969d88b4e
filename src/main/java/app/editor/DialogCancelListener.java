/*
 * Cancelling the dialog clears the editor's loadingKeepGoing flag, so ProgressListener's next
 * onProgress call returns false and asks the loader to stop; it also marks loadingCancelled.
 */
package app.editor;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final EditorFragment owner;

    public DialogCancelListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        EditorFragment editLaunchFragment = this.owner;
        editLaunchFragment.loadingKeepGoing = false;
        editLaunchFragment.loadingCancelled = true;
    }
}
