/*
 * Swaps the add-to-playlist bottom sheet for a plain Dialog built on the rename layout and titled
 * with the create_new string. The name field only accepts what FileNameFilter lets through. Cancel
 * just closes the dialog. OK hands the field, the dialog, the song and the showSongTitle flag to
 * CreatePlaylistClickListener4.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.media.util.FileNameFilter;
import app.model.Song;
import app.ui.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

/**
 * Opens the create-playlist dialog (the rename dialog's layout) for a song, reached from the
 * add-to-playlist dialog.
 */
public final class RenameClickListener2 implements View.OnClickListener {
    public final MiniBarFragment activity;
    public final BottomSheetDialog dialog;
    public final Song song;
    public final boolean showSongTitle;

    public RenameClickListener2(MiniBarFragment activity, BottomSheetDialog dialog, Song song, boolean showSongTitle) {
        this.activity = activity;
        this.dialog = dialog;
        this.song = song;
        this.showSongTitle = showSongTitle;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        MiniBarFragment fragment = activity;
        // The bottom sheet is dismissed before the new dialog is built, so the two are never on
        // screen together.
        dialog.dismiss();
        Dialog renameDialog = new Dialog(fragment.hostActivity);
        Window window = AppUtils.configureDialog(renameDialog, 1, R.layout.dialog_rename, false);
        // configureDialog can return null. The background color is set only when a window came
        // back, and the dialog is still shown either way.
        if (window != null) {
            AppUtils.setWindowBackgroundColor(0, window);
        }
        EditText edtRename = (EditText) renameDialog.findViewById(R.id.edtRename);
        // Typed input goes through FileNameFilter.INSTANCE, so characters it rejects never reach
        // CreatePlaylistClickListener4.
        edtRename.setFilters(new InputFilter[]{FileNameFilter.INSTANCE});
        ((TextView) renameDialog.findViewById(R.id.tvRename)).setText(fragment.hostActivity.getString(R.string.create_new));
        TextView tvRenameOk = (TextView) renameDialog.findViewById(R.id.tvRenameOk);
        ((TextView) renameDialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(new DismissClickListener(renameDialog));
        // The OK listener gets the EditText itself rather than its current text, so it reads
        // whatever has been typed when OK is pressed.
        tvRenameOk.setOnClickListener(new CreatePlaylistClickListener4(fragment, edtRename, renameDialog, song, showSongTitle));
        renameDialog.show();
    }
}
