/*
 * Shows the playing queue as reorderable rows and keeps the stored queue in step with every
 * change. Binding loads each row's cover, and highlights the row whose path matches the stored
 * current song with a wave bar. A touch on a row's drag handle starts a drag through the
 * DragStartListener. Moves and swipe-dismissals change the songs list, re-find the playing index
 * by path and save the queue. A tap makes that row the current song, saves the queue and index,
 * and asks for now-playing. Taps are held back for a while after a move and after the previous
 * handled tap.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.view.WaveBar;

import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Song;
import app.touch.DragStartListener;
import app.touch.ItemMoveCallback;

import java.util.Collections;
import java.util.List;

public class PlayingQueueAdapter extends RecyclerView.Adapter implements ItemMoveCallback {
    public Context context;
    public List<Song> songs;
    /**
     * Wall-clock millisecond stamps. onClick ignores taps within 500 ms of the last move and
     * within 1000 ms of the last handled tap.
     */
    public long lastClickTime = 0, lastMoveTime = 0;
    public final DragStartListener dragHelper;
    /**
     * An optional observer that hears about each move after the list has been saved.
     */
    public ItemMoveListener moveListener = null;


    public PlayingQueueAdapter(Context context, List<Song> songs, DragStartListener dragHelper) {
        this.context = context;
        this.songs = songs;
        this.dragHelper = dragHelper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_list_playing, parent, false);
        return new PlayingViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlayingViewHolder holderView = (PlayingViewHolder) holder;
        Song song = songs.get(position);

        RequestOptions options;
        RequestBuilder<Drawable> requestBuilder;

        // A duration of 0 loads the art embedded in the song file. Any other value loads the
        // album-art URI for that value, using it as the cache signature.
        if (song.duration == 0) {
            options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_songs_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);

            requestBuilder = Glide.with(context).load(MediaUtils.extractEmbeddedArt(song.path));
        } else {
            options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_songs_default)
                    .signature(new ObjectKey(song.duration));
            requestBuilder = Glide.with(context)
                    .load(MediaUtils.getAlbumArtUri(song.duration));
        }

        // bind holderView data

        requestBuilder.apply(options).into(holderView.image);
        holderView.title.setText(song.title);
        holderView.artist.setText(song.artist);
        holderView.artist.setVisibility(View.VISIBLE);

        // The stored current song is loaded again on every bind and compared by path, so after a
        // tap both rebound rows show the new highlight.
        Song curSong = app.ui.util2.AppUtils.loadCurrentSong(context);
        if (curSong != null && curSong.path.equals(song.path)) {
            holderView.title.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holderView.artist.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holderView.waveBar.setVisibility(View.VISIBLE);
            // The wave bar's animation follows the service's static playing flag at bind time.
            holderView.waveBar.setPlaying(SongService.isPlaying);
        } else {
            holderView.title.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holderView.artist.setTextColor(context.getResources().getColor(R.color.colorWhiteTrans));
            holderView.waveBar.setVisibility(View.GONE);
        }

        holderView.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dragging starts as soon as the handle is pressed, not after a long press.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    if (dragHelper != null) dragHelper.startDrag(holderView);

                // Returning false leaves the touch event unconsumed, so other handlers still
                // receive it.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class PlayingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView title, artist;
        public View dragHandle;
        public WaveBar waveBar;

        public PlayingViewHolder(@NonNull View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.btn_drag);
            image = itemView.findViewById(R.id.img_song);
            waveBar = itemView.findViewById(R.id.waveBar);
            title = itemView.findViewById(R.id.tv_title);
            artist = itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // E.g. a move stamped at 10000 ms blocks a tap at 10400 ms, while a tap at 10600 ms
            // passes this check.
            if ((lastMoveTime + 500) > System.currentTimeMillis()) {
                return;
            }

            if ((lastClickTime + 1000) > System.currentTimeMillis()) {
                return; // The click action should not be executed.
            }

            int position = getAdapterPosition();
            if (position < 0) return;

            // The old index is read before setPlayingIndex overwrites it, so both the old and the
            // new row can be redrawn.
            int preIndex = app.ui.util2.AppUtils.getPlayingIndex(context);
            Song current = songs.get(position);
            app.ui.util2.AppUtils.saveCurrentSong(context, current);
            // The whole visible list is saved as the queue, with the tapped position as the
            // playing index.
            app.ui.util2.AppUtils.saveSongList(context, songs);
            PreferenceUtils.setPlayingIndex(context, position);

            if (app.ui.util2.AppUtils.isShuffleEnabled(context)) {
                context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
            }

            app.ui.util2.AppUtils.requestNowPlaying(context);
            notifyItemChanged(preIndex);
            notifyItemChanged(position);

            // Stamped only after a tap has been handled, so taps that were dropped do not extend
            // the 1000 ms window.
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item from the list and from the stored queue. The playing index is found
        // again by path, as after a move, because the rows below shift up.
        songs.remove(position);
        // If no row matches the current song's path, for example because it was the removed row,
        // the stored index is left as it was.
        notifyItemRangeRemoved(position, 1);
        Song currentPlaying = app.ui.util2.AppUtils.loadCurrentSong(context);
        for (int index = 0; currentPlaying != null && index < songs.size(); index++) {
            if (songs.get(index).path.equals(currentPlaying.path)) {
                PreferenceUtils.setPlayingIndex(context, index);
                break;
            }
        }
        app.ui.util2.AppUtils.saveSongList(context, songs);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // This is a swap, not a remove-and-insert. A call with 0 and 3 exchanges rows 0 and 3 and
        // leaves rows 1 and 2 in place.
        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        Song currentPlaying = app.ui.util2.AppUtils.loadCurrentSong(context);
        // E.g. with the current song at 2, swapping 2 and 3 finds its path at 3, so 3 is stored.
        for (int index = 0; index < songs.size(); index++) {
            if (songs.get(index).path.equals(currentPlaying.path)) {
                PreferenceUtils.setPlayingIndex(context, index);
                break;
            }
        }

        // The list is saved after the index is updated, and only then is the shuffle list
        // refreshed.
        app.ui.util2.AppUtils.saveSongList(context, songs);

        if (app.ui.util2.AppUtils.isShuffleEnabled(context)) {
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE"));
        }

        if (moveListener != null) moveListener.onItemMove(fromPosition, toPosition);

        // This stamp feeds the 500 ms tap guard in onClick.
        lastMoveTime = System.currentTimeMillis();

        return true;
    }

    public interface ItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }
}
