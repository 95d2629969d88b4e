/*
 * Feeds a RecyclerView with artists, either as a grid of artist cells or as a list with native ad
 * rows mixed in. getItemViewType marks ad slots, but only list mode inflates an ad layout for
 * them, and onBindViewHolder binds an ad only in list mode before filling each artist's art and
 * name. Tapping a row opens ArtistSongsFragment through MainActivity with the artist's songs and
 * albums, and the more button gets an AlbumMenuListener.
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
import app.model.Artist;
import app.ui.fragment.ArtistSongsFragment;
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

public class ArtistListAdapter extends RecyclerView.Adapter  {

    public Context context;
    public List<Artist> artists;
    public List<UnifiedNativeAd> nativeAds;
    public boolean isGrid;

    public long lastClickTime = 0L;

    public ArtistListAdapter(Context context, List<Artist> artists, boolean isGrid) {
        this.context = context;
        this.artists = artists;
        this.isGrid = isGrid;
        this.nativeAds = AdRegistry.getInstance().nativeAds;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        ArtistViewHolder artistViewHolder;
        // Grid mode ignores viewType, so grid holders are always plain ArtistViewHolder, even at
        // ad-typed positions.
        if(isGrid) {
            artistViewHolder = new ArtistViewHolder(layoutInflater.inflate(R.layout.adapter_artist, parent, false));
        } else {
            if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_song_ads, parent, false);
                artistViewHolder = new ArtistAdViewHolder(view);
            } else artistViewHolder = new ArtistViewHolder(layoutInflater.inflate(R.layout.adapter_list_song, parent, false));
        }
        return artistViewHolder;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;

        // The !isGrid check keeps the ArtistAdViewHolder cast valid, because in grid mode ad-typed
        // positions hold plain holders; the ad index is position modulo ad count, e.g. position 16
        // with 3 ads gives ads[1].
        if(!isGrid && getItemViewType(position) == 1 && !this.nativeAds.isEmpty()) {
            UnifiedNativeAd nativeAd = this.nativeAds.get(position % this.nativeAds.size());
            AdBinder.bindNativeAd(nativeAd, ((ArtistAdViewHolder) artistViewHolder).adView, false);
        }

        // The artist at this index is bound into ad rows too, so ad rows do not shift the artist
        // list.
        Artist currentArtist = artists.get(position);
        RequestOptions options = AppUtils.defaultRequestOptions()
                .placeholder(R.drawable.ic_artists_default)
                .signature(new ObjectKey(currentArtist.id));

        // The image comes from the first album's id while the cache signature uses the artist id;
        // an artist with a null or empty album list passes 0 instead.
        long artworkId = (currentArtist.albums != null && currentArtist.albums.size() > 0)
                ? currentArtist.albums.get(0).id
                : 0L;

        RequestManager requestManager = Glide.with(context);
        AppUtils.resolveRequest(artworkId, requestManager, options)
                .into(artistViewHolder.coverImage);

        artistViewHolder.titleView.setText(currentArtist.name);

        int numSongs = currentArtist.songs.size();
        String strAlbum = context.getString(R.string.albums);
        String strSong = context.getString(R.string.songs);

        // Rebound on every bind so a recycled row's menu acts on the artist now shown.
        artistViewHolder.moreButton.setOnClickListener(
                new AlbumMenuListener(this, currentArtist)
        );
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ads go at position 1 and every eighth position after 0, never as the last item
        if ((position != 0 && position % 8 == 0) || position == 1) {
            // With 20 artists positions 1, 8 and 16 are ad-typed; with 9 artists position 8 is the
            // last item and stays type 0.
            if (position < artists.size() - 1)  {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Ad layouts are expected to hold img_song, img_more and tv_title as well, since
     * ArtistAdViewHolder reuses this constructor.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverImage;
        public View moreButton;
        public TextView titleView;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_song);
            moreButton = itemView.findViewById(R.id.img_more);

            titleView = itemView.findViewById(R.id.tv_title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks arriving during removal or relayout (negative position) are dropped.
            int position = getAdapterPosition();
            if (position < 0) return;
            Artist artist = artists.get(position);
            ArtistSongsFragment artistSongsFragment = new ArtistSongsFragment();

            // Requires a MainActivity context; the cast fails for any other context.
            MainActivity mainActivity = (MainActivity) context;
            artistSongsFragment.artist = artist;
            if (artist != null) {
                // Both fragment lists are cleared before filling, so they hold exactly this
                // artist's songs and albums.
                artistSongsFragment.songs.clear();
                artistSongsFragment.albums.clear();
                artistSongsFragment.songs.addAll(artist.songs);
                artistSongsFragment.albums.addAll(artist.albums);
            }
            mainActivity.replaceFragmentWithAnim(artistSongsFragment);
            app.ui.util2.AppUtils.showInterstitialIfDue(20);
        }
    }

    /**
     * List-mode ad holder: the artist views plus the native ad container found by the ad_view id.
     */
    public class ArtistAdViewHolder extends ArtistViewHolder {
        public UnifiedNativeAdView adView;

        public ArtistAdViewHolder(View itemView) {
            super(itemView);
            adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
        }
    }
}
