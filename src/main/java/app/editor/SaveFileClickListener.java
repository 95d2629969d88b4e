/*
 * Button handler that completes a save without setting any system default. It dismisses its
 * dialog, passes the file name to saveCallback.onResult, shows a success toast naming the file and
 * closes the editor.
 */
package app.editor;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.zaldetor.music.musicplayer.R;

public final class SaveFileClickListener implements View.OnClickListener {
    public final EditorFragment owner;
    public final Dialog dialog;
    public final String fileName;

    public SaveFileClickListener(EditorFragment editorFragment, Dialog dialog, String fileName) {
        this.owner = editorFragment;
        this.dialog = dialog;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(View view) {
        EditorFragment editorFragment = this.owner;
        Dialog dialog = this.dialog;
        String fileName = this.fileName;

        dialog.dismiss();
        editorFragment.saveCallback.onResult(fileName);
        Toast.makeText(
                editorFragment.activity,
                new StringBuilder()
                        .append(editorFragment.getString(R.string.save_file_success))
                        .append(" ")
                        .append(fileName)
                        .toString(),
                Toast.LENGTH_SHORT).show();
        // Pop only while resumed; otherwise closePending marks the close for later, the same rule
        // SaveAudioThread applies to music and alarm saves.
        if (editorFragment.resumed) {
            editorFragment.activity.getSupportFragmentManager().popBackStack();
        } else {
            editorFragment.closePending = true;
        }
    }
}
