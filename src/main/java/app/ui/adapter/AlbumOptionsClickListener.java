/*
 * Shows a bottom-sheet menu for one album when its options button is tapped, using the owning
 * album list adapter's lastClickTime to drop repeated taps. The sheet shows the album's cover,
 * title and artist, and hides the rename, delete and change-art rows. Each remaining row gets its
 * own listener object, which holds the owner, the album and this dialog.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

import app.media.util.MediaUtils;
import app.model.Album;
import app.ui.util.AppUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

public final class AlbumOptionsClickListener implements View.OnClickListener {
	public final AlbumListAdapter owner;
	public final Album album;

	public AlbumOptionsClickListener(AlbumListAdapter owner, Album album) {
		this.owner = owner;
		this.album = album;
	}

	@Override
	public final void onClick(View v) {
		// Ignores taps that follow the previous one within 500 ms
		if (System.currentTimeMillis() - owner.lastClickTime >= 500L) {
			// The time is stored before the null check, so a tap on a null album still starts a
			// new 500 ms window.
			owner.lastClickTime = System.currentTimeMillis();
			// A null album shows no sheet, and the tap ends here without any feedback.
			if (album != null) {
				View sheetView = LayoutInflater.from(owner.context).inflate(R.layout.dialog_bottom_sheet_album, null);
				BottomSheetDialog dialog = new BottomSheetDialog(owner.context, R.style.dialogBottomSheet);
				dialog.setContentView(sheetView);
				((View) sheetView.getParent()).setBackgroundColor(Color.TRANSPARENT);
				ImageView cover = (ImageView) dialog.findViewById(R.id.imgSongDialogAlbum);
				TextView titleView = (TextView) dialog.findViewById(R.id.tvTitleDialogAlbum);
				TextView artistView = (TextView) dialog.findViewById(R.id.tvArtistDialogAlbum);
				View shuffleLayout = dialog.findViewById(R.id.layoutShuffleDialogAlbum);
				View playNextLayout = dialog.findViewById(R.id.layoutPlayNextDialogAlbum);
				View queueLayout = dialog.findViewById(R.id.layoutQueueDialogAlbum);
				View renameLayout = dialog.findViewById(R.id.layoutRenameDialogAlbum);
				View deleteLayout = dialog.findViewById(R.id.layoutDeleteDialogAlbum);
				View changeArtLayout = dialog.findViewById(R.id.layoutChangeAlbumArt);
				// The album id is the Glide signature, so each album has its own cache entry. The
				// album placeholder shows while the art loads.
				RequestOptions options = AppUtils.defaultRequestOptions().placeholder(R.drawable.ic_albums_default)
						.signature(new ObjectKey(album.id));
				Glide.with(owner.context).load(MediaUtils.getAlbumArtUri(album.id)).apply(options).into(cover);
				titleView.setText(album.name);
				artistView.setText(album.artist);
				// After these are hidden, shuffle, play next and queue are the only visible
				// actions.
				renameLayout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.GONE);
				changeArtLayout.setVisibility(View.GONE);
				// The argument order differs: the shuffle listener takes the album before the
				// dialog, while the play and enqueue listeners take the dialog first.
				shuffleLayout.setOnClickListener(new AlbumShuffleClickListener(owner, album, dialog));
				playNextLayout.setOnClickListener(new AlbumPlayClickListener(owner, dialog, album));
				queueLayout.setOnClickListener(new AlbumEnqueueClickListener(owner, dialog, album));
				changeArtLayout.setOnClickListener(new PickImageClickListener(owner, dialog, album));
				dialog.show();
			}
		}
	}
}
