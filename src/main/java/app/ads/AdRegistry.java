package app.ads;

import c.e.b.a.a.u.k;

import java.util.ArrayList;
import java.util.List;

public class AdRegistry {

    public static volatile AdRegistry instance;
    public List<k> nativeAds = new ArrayList<>();

    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
    public static AdRegistry getInstance() {
        if (instance == null)
            synchronized (AdRegistry.class) {
                if (instance == null)
                    instance = new AdRegistry();
            }

        return instance;
    }
}
