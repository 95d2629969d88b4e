// Stand-in for the ad SDK (no network): c.e.b.a.e.a.qm2, hands the manager's status to one completion listener.
package c.e.b.a.e.a;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class qm2 implements Runnable {
    public final om2 a;
    public final OnInitializationCompleteListener b;

    public qm2(om2 manager, OnInitializationCompleteListener listener) {
        this.a = manager;
        this.b = listener;
    }

    @Override
    public void run() {
        b.onInitializationComplete(a.h);
    }
}
