/*
 * Dialog button handler that leaves the editor without a saved file, so whoever holds saveCallback
 * hears about it through onError rather than onResult.
 */
package app.editor;

import android.content.DialogInterface;

/**
 * Runs getSupportFragmentManager().popBackStack() on the activity, then calls saveCallback.onError.
 */
public final class ExitOnClickListener implements DialogInterface.OnClickListener {
    public final EditorFragment owner;

    public ExitOnClickListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        EditorFragment editLaunchFragment = this.owner;
        editLaunchFragment.activity.getSupportFragmentManager().popBackStack();
        editLaunchFragment.saveCallback.onError();
    }
}
