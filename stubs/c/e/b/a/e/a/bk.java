// Stand-in for the ad SDK (no network): c.e.b.a.e.a.bk, holder of the main-thread handler ad callbacks are posted to.
package c.e.b.a.e.a;

import android.os.Handler;
import android.os.Looper;

public class bk {
    public static final Handler b = new Handler(Looper.getMainLooper());
}
