/*
 * Opens the menu bottom sheet for a Folder row of FolderAdapter, using the album sheet layout. A
 * 500 ms debounce on the adapter's shared lastClickTime drops rapid taps. The cover is then chosen
 * from the first song and the title and song count are filled in. The rename, delete and
 * change-art rows are hidden, and the shuffle, play-next and queue rows get listeners that hold
 * the adapter, the dialog and the Folder.
 */
package app.ui.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

import app.media.util.MediaUtils;
import app.model.Folder;
import app.model.Song;
import app.ui.util.AppUtils;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;

public final class PlaylistMenuListener implements View.OnClickListener {
    public final FolderAdapter owner;
    /**
     * May be null; in that case a tap only refreshes the debounce time.
     */
    public final Folder playlist;

    public PlaylistMenuListener(FolderAdapter owner, Folder playlist) {
        this.owner = owner;
        this.playlist = playlist;
    }

    @Override
    public final void onClick(View view) {
        // ignore taps that follow the previous one within 500 ms
        if (System.currentTimeMillis() - owner.lastClickTime >= 500L) {
            owner.lastClickTime = System.currentTimeMillis();
            if (playlist != null) {
                View contentView = LayoutInflater.from(owner.context).inflate(R.layout.dialog_bottom_sheet_album, null);
                BottomSheetDialog dialog = new BottomSheetDialog(owner.context, R.style.dialogBottomSheet);
                dialog.setContentView(contentView);
                ((View) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                View shuffleButton = dialog.findViewById(R.id.layoutShuffleDialogAlbum);
                View playNextButton = dialog.findViewById(R.id.layoutPlayNextDialogAlbum);
                View queueButton = dialog.findViewById(R.id.layoutQueueDialogAlbum);
                View renameButton = dialog.findViewById(R.id.layoutRenameDialogAlbum);
                View deleteButton = dialog.findViewById(R.id.layoutDeleteDialogAlbum);
                View changeArtButton = dialog.findViewById(R.id.layoutChangeAlbumArt);
                TextView titleView = (TextView) dialog.findViewById(R.id.tvTitleDialogAlbum);
                TextView artistView = (TextView) dialog.findViewById(R.id.tvArtistDialogAlbum);
                ImageView cover = (ImageView) dialog.findViewById(R.id.imgSongDialogAlbum);
                List<Song> songs = playlist.songs;
                RequestBuilder<Drawable> requestBuilder;
                if (songs != null && songs.size() != 0) {
                    Song first = playlist.songs.get(0);
                    // The first song's duration field is the art id; a value of 0 means the art is
                    // extracted from the file at that song's path.
                    long songId = first.duration;
                    RequestOptions baseOptions = AppUtils.defaultRequestOptions()
                            .placeholder(R.drawable.ic_songs_default);
                    if (songId == 0L) {
                        // Embedded art is stored on disk with DiskCacheStrategy.ALL, skips the
                        // memory cache and loads at high priority.
                        RequestOptions requestOptions = baseOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .priority(Priority.HIGH);
                        Glide.with(owner.context).load(MediaUtils.extractEmbeddedArt(first.path)).apply(requestOptions).into(cover);
                    } else {
                        RequestOptions requestOptions = baseOptions.signature(new ObjectKey(first.duration));
                        RequestManager requestManager = Glide.with(owner.context);
                        // Any non-zero duration goes through AppUtils.resolveRequest with the
                        // request manager and options.
                        requestBuilder = AppUtils.resolveRequest(first.duration, requestManager, requestOptions);
                        requestBuilder.into(cover);
                    }
                } else {
                    // With a null or empty song list the default song icon is loaded directly,
                    // with no options.
                    requestBuilder = Glide.with(owner.context).load(R.drawable.ic_songs_default);
                    requestBuilder.into(cover);
                }
                titleView.setText(playlist.title);
                StringBuilder builder = new StringBuilder();
                // The song count and the songs label are written into artistView through one
                // builder.
                AppUtils.appendListSize(playlist.songs, builder, " ");
                AppUtils.appendResourceToView(owner.context, R.string.songs, builder, artistView);
                renameButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                changeArtButton.setVisibility(View.GONE);
                // Each action listener gets the dialog as well, so it can close the sheet.
                shuffleButton.setOnClickListener(new AlbumPlayClick(owner, dialog, playlist));
                playNextButton.setOnClickListener(new PlaylistPlayNextListener(owner, dialog, playlist));
                queueButton.setOnClickListener(new AlbumQueueClick(owner, dialog, playlist));
                dialog.show();
            }
        }
    }
}
