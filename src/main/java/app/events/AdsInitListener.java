/*
 * Supplies one shared listener for ad SDK initialization completion; its callback ignores the
 * status it receives and does nothing.
 */
package app.events;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitListener implements OnInitializationCompleteListener {
    public static final AdsInitListener INSTANCE = new AdsInitListener();

    @Override
    public final void onInitializationComplete(InitializationStatus iClientEvent) {
    }
}
