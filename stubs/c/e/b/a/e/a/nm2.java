// Stand-in for the ad SDK (no network): c.e.b.a.e.a.nm2, run when initialization is done; records the app context in the manager.
package c.e.b.a.e.a;

import android.content.Context;

public class nm2 implements Runnable {
    public final om2 a;
    public final Context b;

    public nm2(om2 manager, Context context) {
        this.a = manager;
        this.b = context;
    }

    @Override
    public void run() {
        a.g = b.getApplicationContext();
    }
}
