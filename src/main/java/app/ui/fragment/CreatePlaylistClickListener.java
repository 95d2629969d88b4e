/*
 * Handles the confirm click of a create-playlist dialog by reading the typed name, validating it,
 * asking MediaUtils.createPlaylist to create it and acting on the status string it returns. On
 * success it dismisses the dialog, hides the keyboard, posts message 8 to MainActivity.uiHandler
 * when that handler exists, and shows a success toast.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.media.util.MediaUtils;
import app.permission.FragmentBase;
import app.ui.util2.AppUtils;

public final class CreatePlaylistClickListener implements View.OnClickListener {
    public final PlaylistsFragment owner;
    public final EditText nameInput;
    public final Dialog dialog;

    public CreatePlaylistClickListener(PlaylistsFragment owner, EditText nameInput, Dialog dialog) {
        this.owner = owner;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        FragmentBase base = this.owner;
        EditText editText = this.nameInput;
        Dialog dialog = this.dialog;
        // The name is trimmed first, so input of only spaces counts as blank and the 100-character
        // limit applies to the trimmed length.
        String name = editText.getText().toString().trim();
        if (editText.getText() != null && !name.isEmpty()) {
            // For example, 101 characters after trimming shows file_name_too_long and leaves the
            // dialog open so the name can be edited.
            if (name.length() > 100) {
                app.ui.util.AppUtils.showFragmentToast(base.hostActivity, R.string.file_name_too_long, base.hostActivity, 0);
            } else {
                String result = MediaUtils.createPlaylist(base.hostActivity, name);
                // On a create error the dialog closes, but on PLAYLIST_EXISTS it stays open so
                // another name can be typed; any other result is treated as success.
                if (result.equals("PLAYLIST_CREATE_ERROR")) {
                    dialog.dismiss();
                    app.ui.util.AppUtils.showFragmentToast(base.hostActivity, R.string.error, base.hostActivity, 0);
                } else if (result.equals("PLAYLIST_EXISTS")) {
                    app.ui.util.AppUtils.showFragmentToast(base.hostActivity, R.string.playlist_exits,
                            base.hostActivity, 0);
                } else {
                    dialog.dismiss();
                    AppUtils.hideKeyboard(base.hostActivity, editText);
                    // uiHandler is static and may be null, so message 8 is only sent when it is
                    // set.
                    if (MainActivity.uiHandler != null) {
                        MainActivity.uiHandler.sendEmptyMessage(8);
                    }
                    app.ui.util.AppUtils.showFragmentToast(base.hostActivity, R.string.create_playlist_succses,
                            base.hostActivity, 0);
                }
            }
        } else {
            app.ui.util.AppUtils.showFragmentToast(base.hostActivity, R.string.name_cannot_blank,
                    base.hostActivity, 0);
        }
    }
}
