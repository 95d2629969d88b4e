package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;

import java.util.List;

import app.media.util.MediaUtils;
import app.model.Category;
import app.model.Song;
import app.ui.util.AppUtils;

/**
 * Opens the bottom sheet for a playlist category. It shows artwork, the name and the song count,
 * and wires the playlist actions.
 */
public final class AlbumDetailClick implements View.OnClickListener {
    public final AlbumPlaylistAdapter owner;
    public final Category song;

    public AlbumDetailClick(AlbumPlaylistAdapter adapter, Category category) {
        this.owner = adapter;
        this.song = category;
    }

    @Override
    public final void onClick(View view) {
        // Ignore clicks that follow the previous one within half a second
        if (System.currentTimeMillis() - owner.lastClickTime >= 500L) {
            owner.lastClickTime = System.currentTimeMillis();
            // The click time is recorded even when the category is null, so the next half second
            // is still ignored.
            if (song != null) {
                View sheetView = LayoutInflater.from(owner.context).inflate(R.layout.dialog_bottom_sheet_album, null);
                c.e.b.b.g.d_2 sheetDialog = new c.e.b.b.g.d_2(owner.context, R.style.dialogBottomSheet);
                sheetDialog.setContentView(sheetView);
                ((View) sheetView.getParent()).setBackgroundColor(0);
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
                c.d.a.h request;
                // Artwork comes from the first song. A null or empty song list uses the default
                // playlist image.
                if (songs != null && songs.size() != 0) {
                    Song first = songs.get(0);
                    long albumId = first.duration;
                    c.d.a.q.a_2 options = (c.d.a.q.f_2) ((c.d.a.q.f_2) AppUtils.defaultRequestOptions()).j(R.drawable.ic_songs_default);
                    c.d.a.q.f_2 requestOptions;
                    c.d.a.h loader;
                    // An album id of 0 loads artwork from the song's file path. Any other id loads
                    // from the album art URI.
                    if (albumId == 0L) {
                        requestOptions = ((c.d.a.q.f_2) options.e(c.d.a.m.u.k.a)).o(true).k(c.d.a.f_2.HIGH);
                        loader = c.d.a.b_2.e(owner.context).k(MediaUtils.extractEmbeddedArt(first.path));
                    } else {
                        requestOptions = (c.d.a.q.f_2) options.n(new c.d.a.r.d_2(first.duration));
                        loader = c.d.a.b_2.e(owner.context).l(MediaUtils.getAlbumArtUri(first.duration));
                    }
                    request = loader.a(requestOptions);
                } else {
                    request = c.d.a.b_2.e(owner.context).m(R.drawable.ic_playlist_default_dialog);
                }
                request.z(imgAlbum);
                tvTitle.setText(song.name);
                StringBuilder builder = new StringBuilder();
                AppUtils.appendListSize(song.songs, builder, " ");
                AppUtils.appendResourceToView(owner.context, R.string.songs, builder, tvArtist);
                // This sheet never offers the change-art action.
                layoutChangeArt.setVisibility(View.GONE);
                // Each action receives the sheet so it can close it before acting.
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
