package app.playback.control;

import c.e.b.a.a.u.k;

import app.ads.AdRegistry;

/**
 * Singleton callback that appends every native ad it receives to AdRegistry's shared native ad
 * list.
 */
public final class NativeAdCollector implements k.a_2 {
    public static final NativeAdCollector INSTANCE = new NativeAdCollector();

    public final void m(k nativeAd) {
        AdRegistry.getInstance().nativeAds.add(nativeAd);
    }
}
