// Stand-in for the ad SDK (no network): c.e.b.a.a.l, an interstitial ad; each load is answered with a placeholder ad.
package c.e.b.a.a;

import android.content.Context;

import c.e.b.a.e.a.bk;

public class l {
    public final Context a;
    public String b;
    public c_2 c;
    public boolean d;

    public l(Context context) {
        this.a = context;
    }

    /** setAdUnitId */
    public void c(String adUnitId) {
        this.b = adUnitId;
    }

    /** setAdListener */
    public void b(c_2 listener) {
        this.c = listener;
    }

    public boolean isLoaded() {
        return d;
    }

    /** Shows the loaded placeholder ad; it has no screen of its own, so it is closed at once. */
    public void show() {
        if (!d) {
            return;
        }
        d = false;
        bk.b.post(new Runnable() {
            @Override
            public void run() {
                if (c != null) {
                    c.o();
                }
            }
        });
    }

    /** loadAd: the placeholder ad is loaded on the main thread, as the SDK reports it. */
    public void a(e_2 request) {
        bk.b.post(new Runnable() {
            @Override
            public void run() {
                d = true;
                if (c != null) {
                    c.D();
                }
            }
        });
    }
}
