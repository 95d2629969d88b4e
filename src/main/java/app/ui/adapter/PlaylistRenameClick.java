/*
 * Rename row of the playlist sheet. It closes the sheet and opens an untitled rename dialog. The
 * dialog's text field is filtered by FileNameFilter and filled with the current playlist name. OK
 * passes the field, the playlist and the dialog to RenamePlaylistClick, which reads the new name
 * when pressed. Cancel closes the dialog through DismissDialogClick3.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

import app.media.util.FileNameFilter;
import app.model.Category;
import app.ui.util.AppUtils;

public final class PlaylistRenameClick implements View.OnClickListener {
    public final AlbumPlaylistAdapter owner;
    public final BottomSheetDialog dialog;
    public final Category playlist;

    public PlaylistRenameClick(AlbumPlaylistAdapter adapter, BottomSheetDialog sheetDialog, Category playlist2) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.playlist = playlist2;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // A null playlist leaves only the sheet dismissal done.
        if (playlist != null) {
            Dialog renameDialog = new Dialog(owner.context);
            Window window = AppUtils.configureDialog(renameDialog, Window.FEATURE_NO_TITLE, R.layout.dialog_rename, false);
            if (window != null) {
                AppUtils.setWindowBackgroundColor(Color.TRANSPARENT, window);
            }
            EditText editText = (EditText) renameDialog.findViewById(R.id.edtRename);
            // setFilters replaces every filter already on the field, including any set by the
            // layout, so FileNameFilter is the only one left.
            editText.setFilters(new InputFilter[]{FileNameFilter.INSTANCE});
            editText.setText(playlist.name);
            // Selecting all on focus means typing replaces the prefilled name rather than adding
            // to it.
            editText.setSelectAllOnFocus(true);
            TextView okView = (TextView) renameDialog.findViewById(R.id.tvRenameOk);
            ((TextView) renameDialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(new DismissDialogClick3(renameDialog));
            // The listener keeps the EditText rather than its text, so it reads what the user
            // typed at the moment OK is pressed.
            okView.setOnClickListener(new RenamePlaylistClick(owner, editText, playlist, renameDialog));
            renameDialog.show();
        }
    }

}
