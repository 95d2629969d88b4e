/*
 * Replaces the add-to-playlist sheet with a small name dialog built on the rename layout. The
 * constructor stores what the OK button needs, and onClick wires the new dialog's cancel and OK
 * buttons before showing it.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.media.util.FileNameFilter;
import app.model.Song;
import app.ui.util.AppUtils;

import com.zaldetor.music.musicplayer.R;

/**
 * "Create new" row of the now-playing add-to-playlist sheet: closes the sheet and asks for the new
 * playlist's name. OK creates it with the song, or the whole playing list when addPlayingList is
 * set (CreatePlaylistClickListener3).
 */
public final class CreatePlaylistDialogListener implements View.OnClickListener {
    public final NowPlayingFragment fragment;
    public final BottomSheetDialog dialog;
    public final Song song;
    /**
     * The song may be null when this flag is true, because showAddToPlaylistDialog stops on a
     * missing song only in the single-song case.
     */
    public final boolean addPlayingList;

    public CreatePlaylistDialogListener(NowPlayingFragment fragment, BottomSheetDialog dialog, Song song, boolean addPlayingList) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.song = song;
        this.addPlayingList = addPlayingList;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Dialog nameDialog = new Dialog(fragment.hostActivity);
        // A null window only skips the background color, and the dialog is still filled and shown.
        Window window = AppUtils.configureDialog(nameDialog, 1, R.layout.dialog_rename, false);
        if (window != null) {
            AppUtils.setWindowBackgroundColor(0, window);
        }
        EditText edtRename = (EditText) nameDialog.findViewById(R.id.edtRename);
        // setFilters replaces any filters from the layout, so FileNameFilter becomes the only
        // filter on typed names.
        edtRename.setFilters(new InputFilter[]{FileNameFilter.INSTANCE});
        ((TextView) nameDialog.findViewById(R.id.tvRename)).setText(fragment.hostActivity.getString(R.string.create_new));
        ((TextView) nameDialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(new DialogDismissListener2(nameDialog));
        ((TextView) nameDialog.findViewById(R.id.tvRenameOk)).setOnClickListener(new CreatePlaylistClickListener3(fragment, edtRename, nameDialog, song, addPlayingList));
        nameDialog.show();
    }
}
