package app.editor;

import app.editor.audio.SoundFile;

/**
 * Loads the editor's sound file off the main thread. The progress dialog follows the reading; a
 * loaded file goes to the waveform through LoadFileRunnable, a failure to the info line and the
 * read-error dialog, and a cancelled loading closes the editor.
 */
public class EditorController extends Thread {
    public final EditorFragment editor;

    public EditorController(EditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        try {
            editor.soundFile = SoundFile.create(editor.path, new ProgressListener(editor));
        } catch (Exception e) {
            e.printStackTrace();
            editor.progressDialog.dismiss();
            editor.infoMessage = e.toString();
            editor.handler.post(new UpdateInfoRunnable(this));
            editor.handler.post(new ReadErrorRunnable(this, e));
            return;
        }
        editor.progressDialog.dismiss();
        if (editor.soundFile != null && editor.loadingKeepGoing) {
            editor.handler.post(new LoadFileRunnable(this));
        } else if (editor.loadingCancelled) {
            editor.handler.post(new Runnable() {
                public void run() {
                    editor.activity.getSupportFragmentManager().popBackStack();
                }
            });
        }
    }
}
