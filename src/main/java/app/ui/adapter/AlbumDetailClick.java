/*
 * Opens the action sheet for a Category shown by AlbumPlaylistAdapter. Clicks closer than 500 ms
 * apart are dropped, using a timestamp kept on the adapter. The sheet shows art taken from the
 * category's first song, the name and a song count. Its shuffle, play-next, queue, rename and
 * delete rows each get a listener that holds this sheet and the category, so the chosen action can
 * dismiss the sheet and work on the same data.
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
import app.model.Category;
import app.model.Song;
import app.ui.util.AppUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;


public final class AlbumDetailClick implements View.OnClickListener {
    /**
     * lastClickTime lives on the adapter, so the 500 ms debounce is shared by every item's
     * listener, not kept per row.
     */
    public final AlbumPlaylistAdapter owner;
    /**
     * Despite its name, this holds the Category whose sheet is opened.
     */
    public final Category song;

    public AlbumDetailClick(AlbumPlaylistAdapter adapter, Category category) {
        this.owner = adapter;
        this.song = category;
    }

    @Override
    public final void onClick(View view) {
        // Ignore clicks that follow the previous one within half a second
        if (System.currentTimeMillis() - owner.lastClickTime >= 500L) {
            // The timestamp is stored only when a click passes. Example: a click at 1,000 ms is
            // accepted, one at 1,300 ms is ignored, and one at 1,500 ms is accepted again.
            owner.lastClickTime = System.currentTimeMillis();
            if (song != null) {
                View sheetView = LayoutInflater.from(owner.context).inflate(R.layout.dialog_bottom_sheet_album, null);
                BottomSheetDialog sheetDialog = new BottomSheetDialog(owner.context, R.style.dialogBottomSheet);
                sheetDialog.setContentView(sheetView);
                ((View) sheetView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                ImageView imgAlbum = (ImageView) sheetDialog.findViewById(R.id.imgSongDialogAlbum);
                TextView tvTitle = (TextView) sheetDialog.findViewById(R.id.tvTitleDialogAlbum);
                TextView tvArtist = (TextView) sheetDialog.findViewById(R.id.tvArtistDialogAlbum);
                View layoutShuffle = sheetDialog.findViewById(R.id.layoutShuffleDialogAlbum);
                View layoutPlayNext = sheetDialog.findViewById(R.id.layoutPlayNextDialogAlbum);
                View layoutQueue = sheetDialog.findViewById(R.id.layoutQueueDialogAlbum);
                View layoutRename = sheetDialog.findViewById(R.id.layoutRenameDialogAlbum);
                View layoutDelete = sheetDialog.findViewById(R.id.layoutDeleteDialogAlbum);
                View layoutChangeArt = sheetDialog.findViewById(R.id.layoutChangeAlbumArt);
                List<Song> songs = song.songs;
                RequestBuilder<Drawable> request;
                if (songs != null && songs.size() != 0) {
                    Song first = songs.get(0);
                    // The first song's duration field is what selects the art source and keys the
                    // image cache below.
                    long albumId = first.duration;
                    RequestOptions options = AppUtils.defaultRequestOptions().placeholder(R.drawable.ic_songs_default);
                    RequestOptions requestOptions;
                    RequestBuilder<Drawable> loader;
                    // When that value is zero, the image is extracted from the first song's file
                    // path, cached on disk, kept out of the memory cache and loaded at high
                    // priority.
                    if (albumId == 0L) {
                        requestOptions = options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).priority(Priority.HIGH);
                        loader = Glide.with(owner.context).load(MediaUtils.extractEmbeddedArt(first.path));
                    } else {
                        // Otherwise the value is the ObjectKey signature, so Glide keeps separate
                        // cache entries for different values and loads from
                        // MediaUtils.getAlbumArtUri.
                        requestOptions = options.signature(new ObjectKey(first.duration));
                        loader = Glide.with(owner.context).load(MediaUtils.getAlbumArtUri(first.duration));
                    }
                    request = loader.apply(requestOptions);
                } else {
                    // A null or empty song list falls back to the default playlist drawable, so
                    // the image view is always given a request.
                    request = Glide.with(owner.context).load(R.drawable.ic_playlist_default_dialog);
                }
                request.into(imgAlbum);
                tvTitle.setText(song.name);
                StringBuilder builder = new StringBuilder();
                // The subtitle is assembled in builder by the two AppUtils helpers, from
                // song.songs, a space and the songs string resource, then placed on tvArtist.
                AppUtils.appendListSize(song.songs, builder, " ");
                AppUtils.appendResourceToView(owner.context, R.string.songs, builder, tvArtist);
                // The change-art row is hidden in this sheet.
                layoutChangeArt.setVisibility(View.GONE);
                // Every action listener gets the sheet as well as the category, so it can dismiss
                // the sheet when it runs.
                layoutShuffle.setOnClickListener(new PlaylistShuffleClick(owner, sheetDialog, song));
                layoutPlayNext.setOnClickListener(new AddAllSongsClick(owner, sheetDialog, song));
                layoutQueue.setOnClickListener(new PlaylistQueueClick(owner, sheetDialog, song));
                layoutRename.setOnClickListener(new PlaylistRenameClick(owner, sheetDialog, song));
                layoutDelete.setOnClickListener(new PlaylistDeleteDialogClick(owner, sheetDialog, song));
                sheetDialog.show();
            }
        }
    }

}
