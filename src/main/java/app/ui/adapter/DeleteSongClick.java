/*
 * Handles the delete entry in a song's bottom sheet. It refuses to delete the song that
 * loadCurrentSong returns, matched by path. On Android versions after Q it hands the deletion to
 * the adapter's listener; on older versions it checks write access to the song's folder and shows
 * a confirmation dialog whose OK button runs DeleteSongListener and whose cancel button closes it.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.media.util.StorageAccess;
import app.model.Song;
import app.ui.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

import java.io.File;

public final class DeleteSongClick implements View.OnClickListener {
    public final SongAdapter menu;
    public final BottomSheetDialog bottomSheet;
    public final Song song;

    public DeleteSongClick(SongAdapter menu, BottomSheetDialog bottomSheet, Song song) {
        this.menu = menu;
        this.bottomSheet = bottomSheet;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        this.bottomSheet.dismiss();
        if (song != null) {
            Song currentSong = app.ui.util2.AppUtils.loadCurrentSong(menu.context);
            // Matching is by path, so the current file is refused even when it comes as a
            // different Song object.
            if (currentSong != null && currentSong.path.equals(song.path)) {
                Context context = menu.context;
                AppUtils.showToastFromResource(context, R.string.cannot_delete_current_song, context, Toast.LENGTH_SHORT);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                SongAdapter.OnSongActionListener listener = menu.actionListener;
                if (listener != null) {
                    listener.onSongDeleted(song);
                }
            } else {
                File file = new File(song.path);
                // A result of 2 from ensureWritable skips the dialog; any other result shows it.
                if (StorageAccess.ensureWritable(null, (AppCompatActivity) menu.context, file.getParentFile()) != 2) {
                    Dialog dialog = new Dialog(menu.context);
                    Window window = AppUtils.configureDialog(dialog, Window.FEATURE_NO_TITLE, R.layout.dialog_delete_question, false);
                    // configureDialog may return no window, so the transparent background is set
                    // only when one exists.
                    if (window != null) {
                        AppUtils.setWindowBackgroundColor(Color.TRANSPARENT, window);
                    }
                    TextView cancelButton = (TextView) dialog.findViewById(R.id.deleteCancel);
                    TextView okButton = (TextView) dialog.findViewById(R.id.deleteOK);
                    cancelButton.setOnClickListener(new CloseDialogClick(dialog));
                    okButton.setOnClickListener(new DeleteSongListener(menu, dialog, song));
                    dialog.show();
                }
            }
        }
    }
}
