/*
 * Handles a tap on an artist row's menu button in ArtistListAdapter. After a 500 ms debounce kept
 * in the adapter's shared lastClickTime, it inflates the album bottom sheet and fills the cover,
 * title and counts from the Artist. It hides the rename, delete and change-art rows and wires the
 * shuffle, play-next and queue rows to listeners that get the same adapter, dialog and Artist.
 * Each tap builds a new dialog, and nothing is kept after show().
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
import app.model.Artist;
import app.ui.util.AppUtils;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;

public final class AlbumMenuListener implements View.OnClickListener {
    public final ArtistListAdapter owner;
    /**
     * Captured when the row is bound and may be null; in that case a tap only updates the debounce
     * time and no sheet opens.
     */
    public final Artist album;

    public AlbumMenuListener(ArtistListAdapter owner, Artist album) {
        this.owner = owner;
        this.album = album;
    }

    @Override
    public final void onClick(View view) {
        // ignore taps that follow the previous one within 500 ms
        if (System.currentTimeMillis() - owner.lastClickTime >= 500L) {
            // The time is stamped before the null check, so even a tap on a null entry starts a
            // new 500 ms window for every row of the same adapter.
            owner.lastClickTime = System.currentTimeMillis();
            if (album != null) {
                View contentView = LayoutInflater.from(owner.context).inflate(R.layout.dialog_bottom_sheet_album, null);
                BottomSheetDialog dialog = new BottomSheetDialog(owner.context, R.style.dialogBottomSheet);
                dialog.setContentView(contentView);
                ((View) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                ImageView cover = (ImageView) dialog.findViewById(R.id.imgSongDialogAlbum);
                TextView titleView = (TextView) dialog.findViewById(R.id.tvTitleDialogAlbum);
                TextView artistView = (TextView) dialog.findViewById(R.id.tvArtistDialogAlbum);
                View shuffleButton = dialog.findViewById(R.id.layoutShuffleDialogAlbum);
                View playNextButton = dialog.findViewById(R.id.layoutPlayNextDialogAlbum);
                View queueButton = dialog.findViewById(R.id.layoutQueueDialogAlbum);
                View renameButton = dialog.findViewById(R.id.layoutRenameDialogAlbum);
                View deleteButton = dialog.findViewById(R.id.layoutDeleteDialogAlbum);
                View changeArtButton = dialog.findViewById(R.id.layoutChangeAlbumArt);
                // The signature adds the Artist id to Glide's cache key, so covers are cached per
                // artist.
                RequestOptions requestOptions = AppUtils.defaultRequestOptions()
                        .placeholder(R.drawable.ic_artists_default)
                        .signature(new ObjectKey(album.id));
                List<Album> albums = album.albums;
                // The cover comes from the first album's art. With a null or empty albums list the
                // id falls back to 0, which is still passed to getAlbumArtUri.
                long albumId = albums != null && albums.size() > 0 ? album.albums.get(0).id : 0L;
                Glide.with(owner.context).load(MediaUtils.getAlbumArtUri(albumId)).apply(requestOptions).into(cover);
                titleView.setText(album.name);
                int size = album.songs.size();
                // The subtitle is songCount, the albums string, a bar, then the songs list size;
                // for example songCount 3 and 12 songs give "3 <albums> | 12 ", and
                // appendResourceToView then adds the songs label. album.songs must be non-null
                // here.
                StringBuilder builder = new StringBuilder().append(album.songCount).append(" ")
                        .append(owner.context.getString(R.string.albums)).append(" | ").append(size).append(" ");
                AppUtils.appendResourceToView(owner.context, R.string.songs, builder, artistView);
                renameButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                changeArtButton.setVisibility(View.GONE);
                // Each action listener gets the dialog so it can dismiss the sheet, as
                // AlbumPlayNextListener does.
                shuffleButton.setOnClickListener(new DialogShuffleClickListener(owner, dialog, album));
                playNextButton.setOnClickListener(new AlbumPlayNextListener(owner, dialog, album));
                queueButton.setOnClickListener(new DialogPlayNextClickListener(owner, dialog, album));
                dialog.show();
            }
        }
    }
}
