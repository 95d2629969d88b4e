// Stand-in for the ad SDK (no network): com.google.android.gms.ads.AdLoader; each load is answered with one placeholder native ad.
package com.google.android.gms.ads;

import android.content.Context;

import c.e.b.a.a.c_2;
import c.e.b.a.a.u.k;
import c.e.b.a.e.a.bk;

public class AdLoader {
    public final Context context;
    public final String adUnitId;
    public final k.a_2 nativeAdListener;
    public final c_2 adListener;

    AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    /** The placeholder ad is delivered on the main thread, as the SDK delivers ads. */
    public void loadAd(AdRequest request) {
        bk.b.post(new Runnable() {
            @Override
            public void run() {
                if (nativeAdListener != null) {
                    nativeAdListener.m(new k("Ad", "Placeholder ad", "Open"));
                }
                if (adListener != null) {
                    adListener.D();
                }
            }
        });
    }

    public static class Builder {
        final Context context;
        final String adUnitId;
        k.a_2 nativeAdListener;
        c_2 adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(k.a_2 listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(c_2 listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
