// Stand-in for the ad SDK (no network): c.e.b.a.e.a.om2, the mobile-ads settings manager singleton that start-up initializes.
package c.e.b.a.e.a;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class om2 {
    private static om2 instance;

    public final Object b = new Object();
    public final List<OnInitializationCompleteListener> a = new ArrayList<>();
    public boolean d;
    public boolean e;
    public gl2 c_4;
    public Context g;
    public InitializationStatus h;

    public static om2 e() {
        synchronized (om2.class) {
            if (instance == null) {
                instance = new om2();
            }
            return instance;
        }
    }

    /** The current initialization status handed to completion listeners. */
    public InitializationStatus a() {
        synchronized (b) {
            return h;
        }
    }

    /** The SDK version. */
    public String b() {
        return "19.2.0";
    }

    /** Creates the settings service the manager talks to. */
    public void d(Context context) {
        if (c_4 == null) {
            c_4 = new gl2();
        }
    }

    /** Told by the settings service when initialization has finished; reports to every queued listener. */
    public class a_2 {

        public a_2(Object unused) {
        }

        public void a() {
            List<OnInitializationCompleteListener> listeners;
            synchronized (b) {
                d = false;
                e = true;
                h = new pm2(om2.this);
                listeners = new ArrayList<>(om2.this.a);
                om2.this.a.clear();
            }
            for (OnInitializationCompleteListener listener : listeners) {
                listener.onInitializationComplete(h);
            }
        }
    }
}
