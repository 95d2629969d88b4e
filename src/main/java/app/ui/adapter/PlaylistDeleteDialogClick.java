/*
 * Delete row of the playlist sheet. It closes the sheet and opens an untitled confirm dialog that
 * asks the delete-playlist question. Cancel just closes that dialog. OK hands the dialog and
 * playlist to PlaylistDeleteClick, which closes it and performs the delete.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

import app.model.Category;
import app.ui.util.AppUtils;

public final class PlaylistDeleteDialogClick implements View.OnClickListener {
    public final AlbumPlaylistAdapter owner;
    public final BottomSheetDialog dialog;
    public final Category playlist;

    public PlaylistDeleteDialogClick(AlbumPlaylistAdapter adapter, BottomSheetDialog sheetDialog, Category playlist2) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.playlist = playlist2;
    }

    @Override
    public final void onClick(View view) {
        // The sheet closes first, so a null playlist only dismisses it.
        dialog.dismiss();
        if (playlist != null) {
            Dialog deleteDialog = new Dialog(owner.context);
            // configureDialog gets the window feature, the question layout and the flag true; the
            // rename dialogs pass false for that flag.
            Window window = AppUtils.configureDialog(deleteDialog, Window.FEATURE_NO_TITLE, R.layout.dialog_delete_question, true);
            if (window != null) {
                AppUtils.setWindowBackgroundColor(Color.TRANSPARENT, window);
            }
            ((TextView) deleteDialog.findViewById(R.id.tvDeleteQuestion))
                    .setText(owner.context.getString(R.string.delete_playlist_question));
            TextView cancelView = (TextView) deleteDialog.findViewById(R.id.deleteCancel);
            TextView okView = (TextView) deleteDialog.findViewById(R.id.deleteOK);
            cancelView.setOnClickListener(new DismissDialogClick(deleteDialog));
            // The delete listener holds this confirm dialog so that it can close it before
            // deleting.
            okView.setOnClickListener(new PlaylistDeleteClick(owner, deleteDialog, playlist));
            deleteDialog.show();
        }
    }

}
