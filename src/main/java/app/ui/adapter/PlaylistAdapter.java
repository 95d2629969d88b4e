/*
 * RecyclerView adapter that shows one row per Category, with a cover, a title and a song count,
 * and reports row taps through the public itemClickListener field. Each bind picks the cover from
 * the first song. A duration field of 0 loads the embedded art, any other value loads the
 * album-art URI for that value, and a null or empty list shows the default playlist icon. Every
 * bind hides the more button.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

public class PlaylistAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Read on every bind and every tap, and getItemCount returns its size. Any change to the list
     * must be followed by a RecyclerView notify call.
     */
    public List<Category> playlists;
    public PlaylistAdapter(Context context, List<Category> playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Category playlist = playlists.get(position);

        List<Song> songs = playlist.songs;
        RequestBuilder<Drawable> requestBuilder;
        if (songs != null && songs.size() > 0) {
            Song s = songs.get(0);
            // The first song's duration field is the id for the art lookup and for the cache
            // signature; a value of 0 selects embedded-art extraction from the file path.
            final long songId = s.duration;

            RequestOptions baseOptions = AppUtils.defaultRequestOptions()
                    .placeholder(R.drawable.ic_playlist_default);
            RequestOptions requestOptions;
            if (songId == 0) {
                // Embedded art skips the memory cache, is stored on disk with
                // DiskCacheStrategy.ALL, and loads at high priority.
                requestOptions = baseOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .priority(Priority.HIGH);
                requestBuilder = Glide.with(context).load(MediaUtils.extractEmbeddedArt(s.path)).apply(requestOptions);
            } else  {
                // The signature adds the same value to Glide's cache key.
                requestOptions = baseOptions.signature(new ObjectKey(s.duration));
                requestBuilder = Glide.with(context).load(MediaUtils.getAlbumArtUri(songId)).apply(requestOptions);
            }
        } else requestBuilder = Glide.with(context).load(R.drawable.ic_playlist_default);

        requestBuilder.into(viewHolder.cover);
        viewHolder.moreButton.setVisibility(View.GONE);
        viewHolder.titleView.setText(playlist.name);
        TextView contentView = viewHolder.contentView;
        StringBuilder builder = new StringBuilder();
        // appendListSize and appendResourceToView build the song-count text in one builder and set
        // it on contentView.
        AppUtils.appendListSize(playlist.songs, builder, " ");
        AppUtils.appendResourceToView(context, R.string.songs, builder, contentView);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }
    /**
     * The host sets this after construction. While it is null, row taps do nothing.
     */
    public ItemClickListener itemClickListener = null;

    public interface ItemClickListener {
       void onItemClick(Category playlist);
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView cover;
        public View moreButton;
        public TextView titleView;
        public TextView contentView;
        public ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_song);
            moreButton = itemView.findViewById(R.id.img_more);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);

            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // The position is read at tap time rather than captured at bind, so it matches the
            // current data after rows move or are inserted.
            int position = getAdapterPosition();
            // -1 while the row is being removed or before the next layout pass.
            if (position < 0) return;
            Category album = playlists.get(position);
            if (itemClickListener != null) itemClickListener.onItemClick(album);
        }
    }
}
