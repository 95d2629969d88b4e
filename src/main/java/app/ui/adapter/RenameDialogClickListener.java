/*
 * On click, closes the current dialog and opens a second, name-entry dialog. That dialog has no
 * title, uses the rename layout, limits its text field with FileNameFilter and shows the
 * create-new string as its heading. Cancel only closes the new dialog. OK passes the adapter, the
 * text field, the new dialog and the song to CreatePlaylistClick.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;

import app.media.util.FileNameFilter;
import app.model.Song;
import app.ui.util.AppUtils;

public final class RenameDialogClickListener implements View.OnClickListener {
	public final SongAdapter adapter;
	public final Dialog dialog;
	public final Song song;

	public RenameDialogClickListener(SongAdapter adapter, Dialog dialog, Song song) {
		this.adapter = adapter;
		this.dialog = dialog;
		this.song = song;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		Dialog nameDialog = new Dialog(adapter.context);
		Window window = AppUtils.configureDialog(nameDialog, Window.FEATURE_NO_TITLE, R.layout.dialog_rename, false);
		// The background is applied only when configureDialog returns a window.
		if (window != null) {
			AppUtils.setWindowBackgroundColor(Color.TRANSPARENT, window);
		}
		// These lookups go through the dialog, so configureDialog must already have set the rename
		// layout as its content. Otherwise they return null.
		EditText input = (EditText) nameDialog.findViewById(R.id.edtRename);
		input.setFilters(new InputFilter[]{FileNameFilter.INSTANCE});
		((TextView) nameDialog.findViewById(R.id.tvRename)).setText(adapter.context.getString(R.string.create_new));
		TextView okView = (TextView) nameDialog.findViewById(R.id.tvRenameOk);
		((TextView) nameDialog.findViewById(R.id.tvRenameCancel)).setOnClickListener(new DismissDialogClickListener(nameDialog));
		okView.setOnClickListener(new CreatePlaylistClick(adapter, input, nameDialog, song));
		nameDialog.show();
	}
}
