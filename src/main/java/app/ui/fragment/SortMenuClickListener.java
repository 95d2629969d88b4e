/*
 * Opens the folder sort dialog for FolderFragment, with the current choice highlighted in the
 * accent colour. A stored sort type of 1 highlights "A-Z" and 2 highlights "Z-A"; any other value
 * leaves both white. Each option gets its own listener that receives the dialog so it can close
 * it.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.media.util.PreferenceUtils;

import com.zaldetor.music.musicplayer.R;

import java.util.Objects;

public final class SortMenuClickListener implements View.OnClickListener {
    public final FolderFragment fragment;

    public SortMenuClickListener(FolderFragment folders) {
        this.fragment = folders;
    }

    @Override
    public final void onClick(View v) {
        FolderFragment folders = this.fragment;
        Objects.requireNonNull(folders);
        Dialog dialog = new Dialog(folders.hostActivity);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_short_folder);
        // The window gets a transparent background, custom gravity and its attribute flags
        // changed; getWindow can be null, so all of this is skipped then.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = 8388661;
            // AND with -3 clears only the flag bit with value 2 and keeps every other flag.
            layoutParams.flags &= -3;
            window.setAttributes(layoutParams);
        }
        TextView titleAZ = (TextView) dialog.findViewById(R.id.tv_title_az);
        TextView titleZA = (TextView) dialog.findViewById(R.id.tv_title_za);
        // Labels are built from the localized "title" string plus a fixed suffix, such as "Title
        // A-Z".
        titleAZ.setText(folders.getString(R.string.title) + " A-Z");
        titleZA.setText(folders.getString(R.string.title) + " Z-A");
        int sort = PreferenceUtils.getFolderSortType(folders.hostActivity);
        titleAZ.setTextColor(ContextCompat.getColor(folders.hostActivity, sort == 1 ? R.color.colorAccent : R.color.white));
        titleZA.setTextColor(ContextCompat.getColor(folders.hostActivity, sort == 2 ? R.color.colorAccent : R.color.white));
        titleAZ.setOnClickListener(new FolderSortAzListener(folders, dialog));
        titleZA.setOnClickListener(new FolderSortZaListener(folders, dialog));
        dialog.show();
    }
}
