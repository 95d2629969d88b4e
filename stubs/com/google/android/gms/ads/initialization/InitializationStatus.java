// Stand-in for the ad SDK (no network): com.google.android.gms.ads.initialization.InitializationStatus, the initialization status handed to completion listeners.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {

    /** Whether initialization had finished. */
    boolean a();
}
