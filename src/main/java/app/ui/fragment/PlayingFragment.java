/*
 * Shows the current song's album art and, when one is loaded, the first cached native ad.
 * loadAlbumArt reads the saved current song and does nothing when none is saved.
 */
package app.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;

import app.ads.AdRegistry;
import app.media.util.AdBinder;
import app.media.util.MediaUtils;
import app.model.Song;
import app.permission.FragmentBase;
import app.ui.util2.AppUtils;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PlayingFragment extends FragmentBase {
    public ImageView albumArtView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_playing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        albumArtView = (ImageView) view.findViewById(R.id.img_song);
        loadAlbumArt();
        // Only the first ad in the registry is bound; an empty list leaves the ad view unbound.
        List<UnifiedNativeAd> list = AdRegistry.getInstance().nativeAds;
        if (!list.isEmpty()) {
            try {
                UnifiedNativeAdView ad = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);
                AdBinder.bindNativeAd(list.get(0), ad, true);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

        }
    }

    public final void loadAlbumArt() {
        Song song = AppUtils.loadCurrentSong(hostActivity);
        if (song == null) {
            return;
        }
        // The song's duration field is used here as the album key for the art lookup.
        long albumId = song.duration;
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.ic_songs_default);
        RequestOptions requestOptions;
        RequestBuilder<Drawable> albumBuilder;
        // Key 0 takes art embedded in the file at song.path, cached on disk with every strategy
        // but kept out of memory.
        if (albumId == 0) {
            requestOptions = options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);
            albumBuilder = Glide.with(this)
                    .load(MediaUtils.extractEmbeddedArt(song.path));
        } else {
            // Other keys load that key's album art URI; the ObjectKey signature keys cached images
            // by the same value.
            requestOptions = options.signature(new ObjectKey(song.duration));
            albumBuilder = Glide.with(this)
                    .load(MediaUtils.getAlbumArtUri(song.duration));
        }
        albumBuilder.apply(requestOptions)
                .into(albumArtView);
    }


}
