/*
 * Handles an artist menu row by copying the artist's songs into a new list and passing it to
 * MediaUtils.addToQueue with the owning artist adapter's context.
 */
package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import app.media.util.MediaUtils;
import app.model.Artist;
import app.model.Song;

/**
 * Closes the dialog first, then adds the artist's songs to the end of the queue.
 */
public final class DialogPlayNextClickListener implements View.OnClickListener {
	public final ArtistListAdapter owner;
	public final BottomSheetDialog dialog;
	public final Artist playlist;

	public DialogPlayNextClickListener(ArtistListAdapter owner, BottomSheetDialog dialog, Artist playlist) {
		this.owner = owner;
		this.dialog = dialog;
		this.playlist = playlist;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// The queue code receives a separate ArrayList, not playlist.songs itself.
		ArrayList<Song> list = new ArrayList<>();
		list.clear();
		list.addAll(playlist.songs);
		MediaUtils.addToQueue(owner.context, list);
	}
}
