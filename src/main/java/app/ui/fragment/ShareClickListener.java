/*
 * Shares the given song's file from the now-playing sheet. The bottom sheet is dismissed first. A
 * Uri is then built for the file at song.path and handed to AdBinder.shareFile.
 */
package app.ui.fragment;

import android.net.Uri;
import android.view.View;

import app.media.util.AdBinder;
import app.model.Song;
import app.ui.util2.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

public final class ShareClickListener implements View.OnClickListener {
    public final NowPlayingFragment fragment;
    public final BottomSheetDialog dialog;
    public final Song song;

    public ShareClickListener(NowPlayingFragment fragment, BottomSheetDialog dialog, Song song) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.song = song;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // song.path must be set, since new File throws on a null path.
        Uri uri = AppUtils.getFileUri(fragment.hostActivity, new File(song.path));
        AdBinder.shareFile(fragment.hostActivity, uri);
    }
}
