package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdLoader {

    public Context context;
    public InterstitialAd loader;
    public long startTime = 0;

    public AdLoader(Context context, String id) {
        this.context = context;
        loader = new InterstitialAd(context);
        loader.setAdUnitId(id);
    }

    /**
     * The listener is set on loader before the first request goes out. Its onAdClosed callback sends
     * another request each time it fires, while onAdLoaded and onAdFailedToLoad do nothing.
     */
    public void load() {
        AdRequest request = new AdRequest.Builder().build();
        loader.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next ad once the current one is closed
                AdRequest request = new AdRequest.Builder().build();
                loader.loadAd(request);
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        loader.loadAd(request);
    };
}
