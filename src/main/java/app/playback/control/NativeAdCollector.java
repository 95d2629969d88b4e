package app.playback.control;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ads.AdRegistry;

/**
 * Singleton callback that appends every native ad it receives to AdRegistry's shared native ad
 * list.
 */
public final class NativeAdCollector implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public static final NativeAdCollector INSTANCE = new NativeAdCollector();

    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        AdRegistry.getInstance().nativeAds.add(nativeAd);
    }
}
