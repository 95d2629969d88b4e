/*
 * Load-progress callback for SoundFile. It moves the editor's progress dialog, throttled through
 * lastProgressTime. Its return value tells the loader whether to go on, which DialogCancelListener
 * switches off.
 */
package app.editor;

import android.app.ProgressDialog;

import app.editor.audio.SoundFile;

public final class ProgressListener implements SoundFile.ProgressCallback {
    public final EditorFragment owner;

    public ProgressListener(EditorFragment fragment) {
        owner = fragment;
    }

    @Override
    public final boolean onProgress(double fractionComplete) {
        long now = owner.currentTime();
        // update the dialog at most every 100 ms
        if (now - owner.lastProgressTime > 100) {
            ProgressDialog progressDialog = owner.progressDialog;
            // fractionComplete is a fraction: 0.25 with max 100 sets progress 25.
            progressDialog.setProgress((int) (fractionComplete * progressDialog.getMax()));
            owner.lastProgressTime = now;
        }
        // Once loadingKeepGoing is cleared this returns false, asking the loader to stop.
        return owner.loadingKeepGoing;
    }
}
