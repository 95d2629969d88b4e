/*
 * Share action in the song bottom sheet: it dismisses the dialog, turns the song's path into a Uri
 * with app.ui.util2.AppUtils.getFileUri, and passes that Uri to AdBinder.shareFile.
 */
package app.ui.adapter;

import android.net.Uri;
import android.view.View;

import app.media.util.AdBinder;
import app.model.Song;
import app.ui.util2.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

public final class ShareSongListener implements View.OnClickListener {
    public final SongAdapter owner;
    public final BottomSheetDialog dialog;
    public final Song song;

    public ShareSongListener(SongAdapter owner, BottomSheetDialog dialog, Song song) {
        this.owner = owner;
        this.dialog = dialog;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // song.path must be non-null, because the File constructor throws NullPointerException on
        // a null path.
        Uri uri = AppUtils.getFileUri(owner.context, new File(song.path));
        AdBinder.shareFile(owner.context, uri);
    }
}
