package app.events;

import c.e.b.a.a.x.b_2;
import c.e.b.a.a.x.c_2;

/**
 * Holds no state, so the single INSTANCE can be shared by every caller.
 */
public final class AdsInitListener implements c_2 {
    public static final AdsInitListener INSTANCE = new AdsInitListener();

    @Override
    public final void a(b_2 iClientEvent) {
    }
}
