/*
 * Opens the rename dialog for the song shown in SongDetailFragment. It refuses with a toast when
 * that song is the one playing, checks the song's folder through StorageAccess.ensureWritable, and
 * then builds the dialog. The name field is filtered and prefilled with the title, Cancel
 * dismisses the dialog, and OK hands the field to RenameConfirmListener, which performs the
 * rename.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldetor.music.musicplayer.R;

import java.io.File;

import app.media.util.FileNameFilter;
import app.media.util.StorageAccess;
import app.model.Song;
import app.ui.util2.AppUtils;

public final class RenameClickListener implements View.OnClickListener {
    public final SongDetailFragment fragment;

    public RenameClickListener(SongDetailFragment songRenameFragment) {
        this.fragment = songRenameFragment;
    }

    @Override
    public final void onClick(View view) {
        SongDetailFragment songRenameFragment = this.fragment;
        // With no song loaded, the click does nothing.
        if(songRenameFragment.song != null) {
            Song currentSong = AppUtils.loadCurrentSong(songRenameFragment.hostActivity);
            // Songs are matched by path. RenameConfirmListener repeats this check, because the
            // playing song can change while the dialog is open.
            if(currentSong != null && currentSong.path.equals(songRenameFragment.song.path)) {
                Toast.makeText(songRenameFragment.hostActivity, songRenameFragment.getString(R.string.cannot_rename_current_song), 0).show();
            }
            else {
                // A result of 2 ends the click without opening the dialog.
                if(StorageAccess.ensureWritable(null, (AppCompatActivity) songRenameFragment.hostActivity, new File(songRenameFragment.song.path).getParentFile()) == 2) {
                    return;
                }

                Dialog dialog = new Dialog(songRenameFragment.hostActivity);
                Window window = app.ui.util.AppUtils.configureDialog(dialog, 1, R.layout.dialog_rename, false);
                if(window != null) {
                    app.ui.util.AppUtils.setWindowBackgroundColor(0, window);
                }

                EditText editText = (EditText) dialog.findViewById(R.id.edtRename);
                // FileNameFilter limits which characters can be typed. Select-all on focus lets
                // the first keystroke replace the whole prefilled title.
                editText.setFilters(new InputFilter[]{FileNameFilter.INSTANCE});
                editText.setText(songRenameFragment.song.title);
                editText.setSelectAllOnFocus(true);
                TextView okView = (TextView) dialog.findViewById(R.id.tvRenameOk);
                ((TextView) dialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(new DialogDismissListener(dialog));
                okView.setOnClickListener(new RenameConfirmListener(songRenameFragment, dialog, editText));
                dialog.show();
            }
        }
    }
}
