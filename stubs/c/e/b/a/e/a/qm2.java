// Stand-in for the ad SDK (no network): c.e.b.a.e.a.qm2, hands the manager's status to one completion listener.
package c.e.b.a.e.a;

import c.e.b.a.a.x.c_2;

public class qm2 implements Runnable {
    public final om2 a;
    public final c_2 b;

    public qm2(om2 manager, c_2 listener) {
        this.a = manager;
        this.b = listener;
    }

    @Override
    public void run() {
        b.a(a.h);
    }
}
