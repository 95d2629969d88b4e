// Stand-in for the ad SDK (no network): com.google.android.gms.ads.InterstitialAd, an interstitial ad; each load is answered with a placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;

import c.e.b.a.e.a.bk;

public class InterstitialAd {
    public final Context context;
    public String adUnitId;
    public AdListener listener;
    public boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded placeholder ad; it has no screen of its own, so it is closed at once. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        bk.b.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    /** The placeholder ad is loaded on the main thread, as the SDK reports it. */
    public void loadAd(AdRequest request) {
        bk.b.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
