/*
 * Lazily creates one process-wide registry whose list of native ads callers read and change
 * directly.
 */
package app.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdRegistry {

    public static volatile AdRegistry instance;
    public List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static AdRegistry getInstance() {
        // Double-checked locking: volatile makes the unlocked check see a fully built instance,
        // and the inner check stops two threads each creating one.
        if (instance == null)
            synchronized (AdRegistry.class) {
                if (instance == null)
                    instance = new AdRegistry();
            }

        return instance;
    }
}
