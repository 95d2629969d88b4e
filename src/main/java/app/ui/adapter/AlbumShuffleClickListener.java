/*
 * Handles the shuffle row of an album's bottom-sheet menu. It copies the album's songs into a new
 * list, passes that list and the owning adapter's context to MediaUtils.shuffleAndPlay, and then
 * closes the sheet. Playback is requested before the dismiss.
 */
package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import app.model.Album;
import app.model.Song;

public final class AlbumShuffleClickListener implements View.OnClickListener {
	public final AlbumListAdapter owner;
	public final Album album;
	public final BottomSheetDialog dialog;

	public AlbumShuffleClickListener(AlbumListAdapter owner, Album album, BottomSheetDialog dialog) {
		this.owner = owner;
		this.album = album;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		ArrayList<Song> list = new ArrayList<>();
		list.clear();
		list.addAll(album.songs);
		MediaUtils.shuffleAndPlay(owner.context, list);
		dialog.dismiss();
	}
}
