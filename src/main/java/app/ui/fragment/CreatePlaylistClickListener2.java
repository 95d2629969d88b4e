/*
 * Opens a dialog for naming a new playlist when its view is clicked, reusing the rename layout
 * with a create title. The text field is prefilled and limited by FileNameFilter. Cancel dismisses
 * the dialog, and OK hands the field and the dialog to CreatePlaylistClickListener, which does the
 * creation.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;

import java.util.Objects;

import app.media.util.FileNameFilter;
import app.ui.util.AppUtils;

public final class CreatePlaylistClickListener2 implements View.OnClickListener {

    public final PlaylistsFragment fragment;

    @Override
    public final void onClick(final View view) {
        PlaylistsFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        final Dialog dialog = new Dialog(fragment.hostActivity);
        // The dialog window may come back null, so the background colour is only set when a window
        // exists.
        final Window configureDialog = AppUtils.configureDialog(dialog, 1, R.layout.dialog_rename, false);
        if (configureDialog != null) {
            AppUtils.setWindowBackgroundColor(0, configureDialog);
        }
        final EditText editText = (EditText) dialog.findViewById(R.id.edtRename);
        editText.setFilters(new InputFilter[]{FileNameFilter.INSTANCE});
        // The default name is the playlist string plus the next count, e.g. with 3 existing
        // playlists the suffix is 4.
        editText.setText(fragment.getString(R.string.playlist) + " " + (fragment.playlists.size() + 1));
        ((TextView) dialog.findViewById(R.id.tvRename)).setText(fragment.hostActivity.getString(R.string.create_new));
        final TextView textView = (TextView) dialog.findViewById(R.id.tvRenameOk);
        ((TextView) dialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(new DismissDialogListener2(dialog));
        textView.setOnClickListener(new CreatePlaylistClickListener(fragment, editText, dialog));
        dialog.show();
    }

    public CreatePlaylistClickListener2(final PlaylistsFragment fragment) {
        this.fragment = fragment;
    }

}
