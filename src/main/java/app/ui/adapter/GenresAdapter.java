/*
 * Shows genres as RecyclerView rows, each with a cover taken from the genre's first song, a
 * randomly chosen background color and the genre name. Taps on a row only resolve the genre. A
 * long press opens a bottom sheet built from the album sheet layout, showing the genre's art, its
 * name and a song count. Only the shuffle, play-next and queue options stay visible, and each is
 * wired to a listener that holds this adapter, the dialog and the genre. The adapter reads the
 * genres list it was given directly, so changes to that list need a matching notify call.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldetor.music.musicplayer.R;

import app.media.util.MediaUtils;
import app.model.Genre;
import app.model.Song;

import java.util.List;
import java.util.Random;

public class GenresAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Genre> genres;

    public GenresAdapter(Context context, List<Genre> genres){
        this.context = context;
        this.genres = genres;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_genres, viewGroup, false);
        return new GenresViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final GenresViewHolder holder = (GenresViewHolder) viewHolder;
        // The genre at the bound position is used for art, color and title, and getItemCount reads
        // the same list.
        final Genre current = genres.get(i);

        // Art is loaded only when the genre has at least one song, and it comes from the first
        // song. A null first song gets the default drawable instead.
        if (current.songs != null && current.songs.size() > 0) {
            final Song song = current.songs.get(0);

            if (song == null) {
                Glide.with(context).load(R.drawable.ic_songs_default).into(holder.image);
            } else {

                RequestOptions options;

                // A duration field of 0 makes the cover come from the art embedded in the file at
                // song.path, kept in Glide's disk cache but not its memory cache. Any other value
                // loads the URI from MediaUtils.getAlbumArtUri(song.duration), with that value as
                // the cache signature.
                if (song.duration == 0) {
                    options = new RequestOptions().centerCrop()
                            .placeholder(R.drawable.ic_songs_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .priority(Priority.HIGH);

                    Glide.with(context)
                            .load(MediaUtils.extractEmbeddedArt(song.path))
                            .apply(options)
                            .into(holder.image);

                } else {
                    options = new RequestOptions().centerCrop()
                            .placeholder(R.drawable.ic_songs_default)
                            .signature(new ObjectKey(song.duration));

                    Glide.with(context)
                            .load(MediaUtils.getAlbumArtUri(song.duration))
                            .apply(options)
                            .into(holder.image);
                }
            }
        }

        //get random color
        int[] colors = {R.color.colorGenres1, R.color.colorGenres2, R.color.colorGenres3, R.color.colorGenres4, R.color.colorGenres5, R.color.colorGenres6};
        Random random = new Random();

        // nextInt(6) yields 0 to 5, which are all valid indexes into the six colors, so the guard
        // below only acts if the array gets shorter. A new pick is made on every bind, so a row
        // can change color when it is rebound.
        int rand = random.nextInt(6);

        if (rand >= colors.length) rand = 0;

        holder.container.setBackgroundColor(ContextCompat.getColor(context, colors[rand]));

        holder.title.setText(current.name);
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    /**
     * Holds the image, title and colored container of a genre row. The whole row view receives
     * both taps and long presses.
     */
    public class GenresViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView image;
        public TextView title;
        public View container;

        public GenresViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgGenresAdapter);
            title = itemView.findViewById(R.id.tvTitleGenresAdapter);
            container = itemView.findViewById(R.id.viewGenresAdapter);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or is not
            // yet laid out, so such taps are dropped.
            if (position < 0) return;

            Genre current = genres.get(position);
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            // The long press is reported as consumed even when it is ignored, so no further
            // long-click handling runs.
            if (position < 0) return true;
            Genre currentGenre = genres.get(position);

            if (currentGenre == null) {
                return true;
            }

            // The sheet is inflated without a parent. Once set as content, the container the
            // dialog wraps it in gets a transparent background.
            final View sheetView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_sheet_album, null);
            final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.dialogBottomSheet);
            dialog.setContentView(sheetView);
            ((View) sheetView.getParent()).setBackgroundColor(Color.TRANSPARENT);

            final ImageView imgAlbum = dialog.findViewById(R.id.imgSongDialogAlbum);
            TextView title = dialog.findViewById(R.id.tvTitleDialogAlbum);
            TextView content = dialog.findViewById(R.id.tvArtistDialogAlbum);
            View btnShuffle = dialog.findViewById(R.id.layoutShuffleDialogAlbum);
            View btnPlayNext = dialog.findViewById(R.id.layoutPlayNextDialogAlbum);
            View btnQueue = dialog.findViewById(R.id.layoutQueueDialogAlbum);
            View btnRename = dialog.findViewById(R.id.layoutRenameDialogAlbum);
            View btnDelete = dialog.findViewById(R.id.layoutDeleteDialogAlbum);
            View btnChangeAlbumArt = dialog.findViewById(R.id.layoutChangeAlbumArt);

            RequestOptions options = app.ui.util.AppUtils.defaultRequestOptions()
                    .placeholder(R.drawable.ic_albums_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);

            // The sheet image always uses the album-art URI of the first song's duration value, so
            // the genre must have at least one song here.
            Glide.with(context)
                    .load(MediaUtils.getAlbumArtUri(currentGenre.songs.get(0).duration))
                    .apply(options)
                    .into(imgAlbum);

            title.setText(currentGenre.name);
            // The subtitle starts as the count and a space, e.g. "12 ". It is then passed with the
            // songs string resource and the content view to appendResourceToView.
            int size = currentGenre.songs.size();
            StringBuilder builder = new StringBuilder();
            builder.append(size).append(" ");
            app.ui.util.AppUtils.appendResourceToView(context, R.string.songs, builder, content);

            // The album sheet layout is shared with albums, and rename, delete and change-art are
            // hidden for genres.
            btnRename.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnChangeAlbumArt.setVisibility(View.GONE);

            btnShuffle.setOnClickListener(new ArtistShuffleClick(GenresAdapter.this, dialog, currentGenre));
            btnPlayNext.setOnClickListener(new ArtistPlayClick(GenresAdapter.this, dialog, currentGenre));
            btnQueue.setOnClickListener(new ArtistQueueClick(GenresAdapter.this, dialog, currentGenre));

            dialog.show();
            return true;
        }
    }
}
