// Stand-in for the ad SDK (no network): c.e.b.a.e.a.pm2, the initialization status of a settings manager.
package c.e.b.a.e.a;

import com.google.android.gms.ads.initialization.InitializationStatus;

public class pm2 implements InitializationStatus {
    public final boolean a;

    public pm2(om2 manager) {
        this.a = manager.e;
    }

    @Override
    public boolean a() {
        return a;
    }
}
