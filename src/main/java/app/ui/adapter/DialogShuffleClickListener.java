/*
 * Handles the shuffle row of an artist's bottom-sheet menu. It closes the sheet, copies the
 * artist's songs into a new list and passes that list to MediaUtils.shuffleAndPlay with the owning
 * adapter's context. The album version plays first and dismisses after; this one dismisses first.
 */
package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import app.model.Artist;
import app.model.Song;

public final class DialogShuffleClickListener implements View.OnClickListener {
	public final ArtistListAdapter owner;
	public final BottomSheetDialog dialog;
	public final Artist playlist;

	public DialogShuffleClickListener(ArtistListAdapter owner, BottomSheetDialog dialog, Artist playlist) {
		this.owner = owner;
		this.dialog = dialog;
		this.playlist = playlist;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		ArrayList<Song> list = new ArrayList<>();
		list.clear();
		list.addAll(playlist.songs);
		MediaUtils.shuffleAndPlay(owner.context, list);
	}
}
