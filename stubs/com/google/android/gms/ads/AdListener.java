// Stand-in for the ad SDK (no network): com.google.android.gms.ads.AdListener, the ad listener; every event does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** An ad was loaded. */
    public void onAdLoaded() {
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
