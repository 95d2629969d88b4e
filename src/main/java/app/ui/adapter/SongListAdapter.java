/*
 * Shows a selectable list of songs, each with cover art, title, artist and a radio-style icon.
 * Selection is stored in each Song's favorite flag: a row tap flips the flag and calls
 * notifyItemChanged, so onBindViewHolder redraws the icon from it. Art comes either from the
 * file's embedded picture or from an album-art URI keyed by the song's duration field.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.util.MediaUtils;
import app.model.Song;

import com.zaldetor.music.musicplayer.R;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<Song> songs;

    public SongListAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return new SongViewHolder(layoutInflater.inflate(R.layout.adapter_list_add, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SongViewHolder songViewHolder = (SongViewHolder) holder;
        Song currentSong = songs.get(position);
        // The duration field is used as the album id here: 0 picks the embedded art, and any other
        // value serves both for the art URI and as the cache signature.
        long albumId = currentSong.duration;
        RequestBuilder<Drawable> requestBuilder;
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_songs_default);
        RequestOptions requestOptions;

        if (albumId == 0L) {
            // Embedded art skips the memory cache but is kept in the disk cache in all its forms.
            requestOptions = options.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
            requestBuilder = Glide.with(context).load(MediaUtils.extractEmbeddedArt(currentSong.path));
        } else {
            requestOptions = options.signature(new ObjectKey(currentSong.duration));
            requestBuilder = Glide.with(context).load(MediaUtils.getAlbumArtUri(currentSong.duration));
        }

        requestBuilder
                .apply(requestOptions)
                .into(songViewHolder.coverImage);

        songViewHolder.titleView.setText(currentSong.title);
        songViewHolder.subtitleView.setText(currentSong.artist);

        // The icon reflects the flag that a row tap toggles, so the rebind after notifyItemChanged
        // shows the new state.
        songViewHolder.selectedIcon.setImageResource(currentSong.favorite ? R.drawable.ic_radio_button_press : R.drawable.ic_radio_button_normal);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverImage;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView selectedIcon;


        public SongViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.img_song);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_content);
            selectedIcon = itemView.findViewById(R.id.img_selected);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Clicks on rows being removed or not yet laid out (negative position) are ignored.
            if (position < 0) {
                return;
            }
            // The flag is changed on the shared Song object, so any other holder of the same list
            // sees the new selection.
            boolean isSelected = songs.get(position).favorite;

            songs.get(position).favorite = !isSelected;
            SongListAdapter.this.notifyItemChanged(position);
        }
    }
}
