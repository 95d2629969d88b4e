/*
 * Rename row of a song's sheet. It closes the sheet, then refuses with a toast if the song is the
 * one currently saved as playing. Otherwise it opens an untitled rename dialog. The text field is
 * filtered by FileNameFilter and prefilled with the song title. OK hands the field, song and
 * dialog to RenameSongClickListener. Cancel closes the dialog through DismissDialogClick2.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

import app.media.util.FileNameFilter;
import app.model.Song;
import app.ui.util.AppUtils;

public final class RenameSongClick implements View.OnClickListener {
    public final SongAdapter owner;
    public final BottomSheetDialog dialog;
    public final Song song;

    public RenameSongClick(SongAdapter adapter, BottomSheetDialog sheetDialog, Song song2) {
        this.owner = adapter;
        this.dialog = sheetDialog;
        this.song = song2;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (song != null) {
            Song current = app.ui.util2.AppUtils.loadCurrentSong(owner.context);
            // The current song is matched by path, so a different entry that points to the same
            // file also counts as playing.
            if (current != null && current.path.equals(song.path)) {
                Context context = owner.context;
                AppUtils.showToastFromResource(context, R.string.cannot_rename_current_song, context, Toast.LENGTH_SHORT);
            } else {
                Dialog renameDialog = new Dialog(owner.context);
                Window window = AppUtils.configureDialog(renameDialog, Window.FEATURE_NO_TITLE, R.layout.dialog_rename, false);
                if (window != null) {
                    AppUtils.setWindowBackgroundColor(Color.TRANSPARENT, window);
                }
                EditText editText = (EditText) renameDialog.findViewById(R.id.edtRename);
                // setFilters replaces every filter already on the field, so FileNameFilter is the
                // only one applied.
                editText.setFilters(new InputFilter[]{FileNameFilter.INSTANCE});
                // The field starts with the title and selects it all on focus, so typing replaces
                // the whole title.
                editText.setText(song.title);
                editText.setSelectAllOnFocus(true);
                TextView okView = (TextView) renameDialog.findViewById(R.id.tvRenameOk);
                ((TextView) renameDialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(new DismissDialogClick2(renameDialog));
                // The listener keeps the EditText itself, so the new title is read when OK is
                // pressed, not when the dialog opens.
                okView.setOnClickListener(new RenameSongClickListener(owner, editText, song, renameDialog));
                renameDialog.show();
            }
        }
    }

}
