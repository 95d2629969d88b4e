// Stand-in for the ad SDK (no network): com.google.android.gms.ads.initialization.OnInitializationCompleteListener, the listener told when initialization has finished.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
