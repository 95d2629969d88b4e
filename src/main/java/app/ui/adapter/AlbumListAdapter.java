/*
 * Feeds a RecyclerView with albums, either as grid cells or as list rows, with a native ad layout
 * swapped into one slot. getItemViewType picks the ad slot, onCreateViewHolder inflates the ad or
 * album layout for the current mode, and onBindViewHolder fills the ad from the shared AdRegistry
 * list and then the album's cover, title and song count. Tapping a row opens AlbumSongsFragment
 * through MainActivity, and the more button gets an AlbumOptionsClickListener for the album shown.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdRegistry;
import app.media.util.AdBinder;
import app.model.Album;
import app.ui.fragment.AlbumSongsFragment;
import app.ui.util.AppUtils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AlbumListAdapter extends RecyclerView.Adapter {


    public Context context;
    public List<Album> albums;
    /**
     * Shared ad list taken from AdRegistry at construction; when it is empty, the ad slot still
     * shows its album data but no ad is bound.
     */
    public List<UnifiedNativeAd> nativeAds;
    public AlbumActionListener listener = null;

    public boolean isGrid = true;
    public long lastClickTime = 0L;

    public AlbumListAdapter(Context context, List<Album> albums, boolean isGrid) {
        this.context = context;
        this.albums = albums;
        this.isGrid = isGrid;
        this.nativeAds = AdRegistry.getInstance().nativeAds;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        AlbumViewHolder albumViewHolder;
        // viewType 1 from getItemViewType selects an ad layout, and grid and list mode each have
        // their own ad and album layouts.
        if (isGrid) {
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_album_ads, parent, false);
                albumViewHolder = new AlbumAdViewHolder(view);
            } else albumViewHolder = new AlbumViewHolder(layoutInflater.inflate(R.layout.adapter_album, parent, false));
        } else {
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_song_ads, parent, false);
                albumViewHolder = new AlbumAdViewHolder(view);
            } else albumViewHolder = new AlbumViewHolder(layoutInflater.inflate(R.layout.adapter_list_song, parent, false));
        }
        return albumViewHolder;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;

        // The ad is chosen by position modulo the ad count, e.g. position 1 with 3 ads takes
        // ads[1]; the isEmpty check avoids a modulo by zero, and the cast holds because viewType 1
        // always produced an AlbumAdViewHolder.
        if(getItemViewType(position) == 1 && !this.nativeAds.isEmpty()) {
            UnifiedNativeAd nativeAd = this.nativeAds.get(position % this.nativeAds.size());
            AdBinder.bindNativeAd(nativeAd, ((AlbumAdViewHolder) albumViewHolder).adView, isGrid);
        }

        // Ad slots are not extra items: the album at the same index is still bound into the ad
        // layout's views, so the item count equals the album count.
        Album currentAlbum = albums.get(position);
        // The album id is the cache signature, so Glide keys cached art per album; grid cells
        // request 300x300 px and list rows 150x150 px.
        RequestOptions options = AppUtils.defaultRequestOptions()
                .placeholder(R.drawable.ic_albums_default)
                .signature(new ObjectKey(currentAlbum.id));

        RequestOptions requestOptions = options
                .override(isGrid ? 300 : 150, isGrid ? 300 : 150);

        RequestManager requestManager = Glide.with(context);
        AppUtils.resolveRequest(currentAlbum.id, requestManager, requestOptions)
                .into(albumViewHolder.coverImage);

        albumViewHolder.titleView.setText(currentAlbum.name);

        TextView subtitleView = albumViewHolder.subtitleView;

        // The subtitle is built by the AppUtils helpers from the song list size and the songs
        // string resource.
        StringBuilder sb = new StringBuilder();
        AppUtils.appendListSize(currentAlbum.songs, sb, " ");
        AppUtils.appendResourceToView(context, R.string.songs, sb, subtitleView);
        albumViewHolder.subtitleView.setVisibility(View.VISIBLE);

        // A new listener is set on each bind because recycled holders are rebound to other albums
        // and must act on the one now shown.
        albumViewHolder.moreButton.setOnClickListener(
                new AlbumOptionsClickListener(this, currentAlbum)
        );
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 holds an ad, and never as the last item
        if (position == 1 && position < albums.size() - 1) {
            // With 3 albums position 1 is ad-typed (1 < 2); with 2 albums it is the last item and
            // stays type 0.
            return 1;
        }
        return 0;
    }

    /**
     * The ad layouts are expected to contain the same view ids, since AlbumAdViewHolder runs this
     * constructor and binding uses these fields.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverImage;
        public View moreButton;
        public TextView titleView;
        public TextView subtitleView;


        public AlbumViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.img_song);
            moreButton = itemView.findViewById(R.id.img_more);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_content);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is negative while the item is being removed or not yet laid out,
            // so such clicks are dropped.
            int position = getAdapterPosition();
            if (position < 0) return;
            Album album = albums.get(position);
            AlbumSongsFragment albumSongsFragment = new AlbumSongsFragment();

            // Assumes the adapter was built with a MainActivity context; any other context throws
            // ClassCastException here.
            MainActivity mainActivity = (MainActivity) context;
            albumSongsFragment.album = album;
            if (album != null) {
                // The fragment's list is cleared before filling, so it holds exactly this album's
                // songs.
                albumSongsFragment.songs.clear();
                albumSongsFragment.songs.addAll(album.songs);
            }
            mainActivity.replaceFragmentWithAnim(albumSongsFragment);
            app.ui.util2.AppUtils.showInterstitialIfDue(20);
        }
    }

    /**
     * Ad-row holder: the same album views plus the native ad container found by the ad_view id.
     */
    public class AlbumAdViewHolder extends AlbumViewHolder {
        public UnifiedNativeAdView adView;

        public AlbumAdViewHolder(View itemView) {
            super(itemView);
            adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
        }
    }

    public interface AlbumActionListener {

    }

}
