/*
 * Shows albums or playlists, chosen by isAlbumMode, as categories in a RecyclerView, with one
 * native ad row mixed in. getItemViewType marks position 1 as the ad type. onCreateViewHolder then
 * inflates an ad layout whose holder extends the normal row holder, so onBindViewHolder binds an
 * ad and then fills that same holder with the category at that index. The ad adds no row, because
 * the item count equals the number of categories. Each cover comes from the first song in its
 * category, and tapping a row opens a PlaylistFragment for it.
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

import app.ads.AdRegistry;
import app.media.util.AdBinder;
import app.media.util.MediaUtils;
import app.model.Category;
import app.model.Song;
import app.ui.fragment.PlaylistFragment;
import app.ui.util.AppUtils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AlbumPlaylistAdapter extends RecyclerView.Adapter {

	public Context context;
	public List<Category> items;
	public long lastClickTime = 0;
	public boolean isAlbumMode = true; //false -> playlistMode
	/**
	 * This is the registry's list object itself, not a copy, so ads added to that list later can
	 * still be bound.
	 */
	public List<UnifiedNativeAd> adSlots;

	public AlbumPlaylistAdapter(Context context, List<Category> items, boolean isAlbumMode) {
		this.context = context;
		this.items = items;
		this.isAlbumMode = isAlbumMode;
		adSlots = AdRegistry.getInstance().nativeAds;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The ad is picked by position modulo the number of loaded ads; for example, position 1
		// with 3 ads uses ad 1. When no ads are loaded, the ad row gets only the category data
		// below.
		if (getItemViewType(position) == 1 && !adSlots.isEmpty()) // if ths item is Ad then try o bind
		{
			AdBinder.bindNativeAd(adSlots.get(position % adSlots.size()), ((AlbumAdViewHolder) holder).adView, isAlbumMode);
		}

		// There is no else branch because an ad holder is also an AlbumViewHolder, so the category
		// at this position is bound into it too.
		AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;

            Category playlist = items.get(position);
            List<Song> songsPlaylist = playlist.songs;
            if (songsPlaylist != null && songsPlaylist.size() > 0) {
                Song firstSong = songsPlaylist.get(0);
                RequestBuilder<Drawable> requestBuilder;
                // A zero duration field loads art extracted from the song file, with disk caching
                // on and the memory cache skipped. Otherwise the same field is passed to
                // getAlbumArtUri and also used as the Glide signature.
                if (firstSong.duration == 0) {
                    RequestOptions options = AppUtils.defaultRequestOptions()
                            .placeholder(R.drawable.ic_playlist_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .priority(Priority.HIGH);
                    requestBuilder = Glide.with(context)
                            .load(MediaUtils.extractEmbeddedArt(firstSong.path))
                            .apply(options);
                } else {
					//load from glide cache
					RequestOptions options = AppUtils.defaultRequestOptions()
							.placeholder(R.drawable.ic_playlist_default)
							.signature(new ObjectKey(firstSong.duration));
					requestBuilder = Glide.with(context)
							.load(MediaUtils.getAlbumArtUri(firstSong.duration))
							.apply(options);
				}
				requestBuilder.into(albumViewHolder.cover);
			} else {
				//load default album art
				Glide.with(context)
					.load(R.drawable.ic_playlist_default)
					.into(albumViewHolder.cover);
			}
			albumViewHolder.titleView.setText(playlist.name);
			// The text is built as the song count, a space and then the songs string; for example,
			// 12 songs gives "12 " followed by that resource text.
			StringBuilder builder = new StringBuilder();
			AppUtils.appendListSize(playlist.songs, builder, " ");
			AppUtils.appendResourceToView(context, R.string.songs, builder, albumViewHolder.contentView);

            // A new listener is made on every bind, so it always refers to the category now shown
            // at this position.
            albumViewHolder.moreButton.setOnClickListener(new AlbumDetailClick(this, playlist));
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
		// The two modes use different layouts, but both ad layouts are wrapped in
		// AlbumAdViewHolder. Its constructor also looks up the normal row views.
		if (isAlbumMode) {
			if (viewType == 1) {
				View view = LayoutInflater.from(context).inflate(R.layout.item_album_ads, parent, false);
				return new AlbumAdViewHolder(view);
			} else
				return new AlbumViewHolder(inflater.inflate(R.layout.adapter_album, parent, false));
		} else {
			if (viewType == 1) {
				View view = LayoutInflater.from(context).inflate(R.layout.item_playlist_ads, parent, false);
				return new AlbumAdViewHolder(view);
			}
			return new AlbumViewHolder(inflater.inflate(R.layout.adapter_playlist, parent, false));
		}
    }

	@Override
	public int getItemViewType(int position) {
		// Only position 1 can be an ad, and only when there are at least three items. With 3
		// items, 1 < 2 holds; with 2 items, 1 < 1 fails.
		if (position == 1 && position < items.size()-1) return 1; // 1 is ads type
		return 0;
	}

	/**
	 * Holds the row views; the whole row is the click target and opens the tapped category.
	 */
	public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView cover;

        public TextView titleView, contentView;

        public View moreButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.img_song);
            moreButton = itemView.findViewById(R.id.img_more);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
	        // A negative adapter position means the holder is no longer bound to an item, so the
	        // tap is ignored.
	        if (getAdapterPosition() < 0) return;
	        Category category = items.get(getAdapterPosition());
	        // The adapter's context must be a MainActivity, or this cast throws.
	        MainActivity mainActivity = (MainActivity) context;
	        PlaylistFragment fragment = new PlaylistFragment();
	        fragment.playlist = category;
	        // A null category is still passed to the fragment, but no songs are copied.
	        if (category != null) {
		        fragment.songs.addAll(category.songs);
	        }
	        mainActivity.replaceFragmentWithAnim(fragment);
	        // After the fragment is swapped in, an interstitial ad may be shown.
	        app.ui.util2.AppUtils.showInterstitialIfDue(20);
        }
    }

    /**
     * The ad row holder adds the native ad view to the normal row views, which lets the category
     * binding work on it as well.
     */
    public class AlbumAdViewHolder extends AlbumViewHolder{
		public UnifiedNativeAdView adView;
		public AlbumAdViewHolder(View itemView) {
			super(itemView);
			adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
		}
	}

}
