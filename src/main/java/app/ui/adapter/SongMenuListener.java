/*
 * Opens the bottom sheet for a song row of SongAdapter. After the shared 500 ms debounce it
 * inflates the song sheet and shows or hides rows based on the adapter's listType, the song that
 * is playing now and the file extension. It loads the cover and reads the favorite state from
 * TABLE_FAVORITE, then wires each row to its own listener with the adapter, dialog and song. The
 * adapter position is read once per tap and passed to the remove-from-playlist and ringtone
 * listeners.
 */
package app.ui.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

import app.db.SongDbHelper;
import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util2.AppUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.bumptech.glide.signature.ObjectKey;

public final class SongMenuListener implements View.OnClickListener {
    public final SongAdapter owner;
    public final Song song;
    public final SongAdapter.SongViewHolder holder;

    public SongMenuListener(SongAdapter owner, Song song, SongAdapter.SongViewHolder holder) {
        this.owner = owner;
        this.song = song;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Read before the debounce check. It can be -1 if the row is no longer bound to a
        // position.
        int position = holder.getAdapterPosition();
        // ignore taps that follow the previous one within 500 ms
        if (System.currentTimeMillis() - owner.lastClickTime >= 500L) {
            owner.lastClickTime = System.currentTimeMillis();
            if (song != null) {
                View contentView = LayoutInflater.from(owner.context).inflate(R.layout.dialog_bottom_sheet_song, null);
                BottomSheetDialog dialog = new BottomSheetDialog(owner.context, R.style.dialogBottomSheet);
                dialog.setContentView(contentView);
                ((View) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                ImageView cover = (ImageView) dialog.findViewById(R.id.imgSongDialogSong);
                TextView titleView = (TextView) dialog.findViewById(R.id.tvTitleDialogSong);
                TextView artistView = (TextView) dialog.findViewById(R.id.tvArtistDialogSong);
                View detailButton = dialog.findViewById(R.id.btn_detail);
                View removeFromPlaylistButton = dialog.findViewById(R.id.btn_remove_playlist);
                View playNextButton = dialog.findViewById(R.id.btn_play_next);
                View addToPlaylistButton = dialog.findViewById(R.id.btn_add_to_playlist);
                View queueButton = dialog.findViewById(R.id.btn_add_queue);
                View shareButton = dialog.findViewById(R.id.btn_share);
                View ringtoneButton = dialog.findViewById(R.id.btn_set_ringtone);
                View renameButton = dialog.findViewById(R.id.btn_rename);
                View deleteButton = dialog.findViewById(R.id.btn_delete);
                View cutButton = dialog.findViewById(R.id.btn_cut);
                View favoriteButton = dialog.findViewById(R.id.btn_favorite);
                ImageView favoriteIcon = (ImageView) dialog.findViewById(R.id.img_favorite);
                // listType 23 shows remove-from-playlist in place of add-to-playlist, and listType
                // 24 hides the ringtone row.
                removeFromPlaylistButton.setVisibility(owner.listType == 23 ? View.VISIBLE : View.GONE);
                addToPlaylistButton.setVisibility(owner.listType == 23 ? View.GONE : View.VISIBLE);
                ringtoneButton.setVisibility(owner.listType == 24 ? View.GONE : View.VISIBLE);
                // the song that is playing now cannot be deleted or renamed
                Song currentSong = AppUtils.loadCurrentSong(owner.context);
                // Songs are compared by path. A null result from loadCurrentSong keeps both rows
                // visible.
                if (currentSong != null && currentSong.path.equals(song.path)) {
                    deleteButton.setVisibility(View.GONE);
                    renameButton.setVisibility(View.GONE);
                }
                // only mp3 files can be cut
                try {
                    String path = song.path;
                    // Takes the text from the last dot, so "/music/A.MP3" gives ".mp3" after trim
                    // and lowercase. A path with no dot makes substring(-1) throw, and the catch
                    // then hides the cut row.
                    if (path.substring(path.lastIndexOf(".")).trim().toLowerCase().equals(".mp3")) {
                        cutButton.setVisibility(View.VISIBLE);
                    } else {
                        cutButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cutButton.setVisibility(View.GONE);
                }
                // A duration of 0 selects embedded art from the file. Any other value is used as
                // the album-art id and as the cache signature.
                long songId = song.duration;
                // These options are built fresh with centerCrop; AppUtils.defaultRequestOptions is
                // not used here.
                RequestOptions baseOptions = new RequestOptions().centerCrop().placeholder(R.drawable.ic_songs_default);
                if (songId == 0L) {
                    RequestOptions requestOptions = baseOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .priority(Priority.HIGH);
                    Glide.with(owner.context).load(MediaUtils.extractEmbeddedArt(song.path)).apply(requestOptions).into(cover);
                } else {
                    RequestOptions requestOptions = baseOptions.signature(new ObjectKey(song.duration));
                    Glide.with(owner.context).load(MediaUtils.getAlbumArtUri(song.duration)).apply(requestOptions).into(cover);
                }
                titleView.setText(song.title);
                artistView.setText(song.artist);
                SQLiteDatabase db = new SongDbHelper(owner.context).getWritableDatabase();
                String[] columns = {"SONG_PATH"};
                // Starts true and is cleared when the cursor is null or has no rows, so only an
                // existing TABLE_FAVORITE row for this path shows the pressed icon.
                boolean isFavorite = true;
                Cursor cursor = db.query("TABLE_FAVORITE", columns, "SONG_PATH=?", new String[]{song.path}, null,
                        null, null);
                if (cursor != null) {
                    // The count is read before the cursor is closed; the cursor is not used again
                    // after that.
                    int count = cursor.getCount();
                    cursor.close();
                    if (count <= 0) {
                        isFavorite = false;
                    }
                } else {
                    isFavorite = false;
                }
                favoriteIcon.setImageResource(isFavorite ? R.drawable.ic_favorite_press : R.drawable.ic_favorite_normal);
                db.close();
                detailButton.setOnClickListener(new OpenSongDetailClick(owner, dialog, song));
                favoriteButton.setOnClickListener(new FavoriteToggleClick(owner, song, favoriteIcon));
                // Both listeners that take a position get the value read at tap time.
                removeFromPlaylistButton.setOnClickListener(new SongCallbackClick(owner, dialog, song, position));
                playNextButton.setOnClickListener(new PlayNextClick(owner, dialog, song));
                queueButton.setOnClickListener(new AddToQueueClickListener(owner, dialog, song));
                addToPlaylistButton.setOnClickListener(new AddToPlaylistClick(owner, dialog, song));
                shareButton.setOnClickListener(new ShareSongListener(owner, dialog, song));
                ringtoneButton.setOnClickListener(new SongActionClickListener(owner, dialog, song, position));
                cutButton.setOnClickListener(new PlaySongClickListener(owner, song, dialog));
                renameButton.setOnClickListener(new RenameSongClick(owner, dialog, song));
                deleteButton.setOnClickListener(new DeleteSongClick(owner, dialog, song));
                dialog.show();
            }
        }
    }
}
