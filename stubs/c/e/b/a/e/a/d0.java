// Stand-in for the ad SDK (no network): c.e.b.a.e.a.d0, the feature-flag registry (no server, so every flag keeps its default).
package c.e.b.a.e.a;

import android.content.Context;

public class d0 {
    public static final s<Boolean> M2 = new s<>("gads:init:enabled", Boolean.TRUE);

    public static Context context;

    public static void a(Context context) {
        d0.context = context.getApplicationContext();
    }

    public <T> T a(s<T> flag) {
        return flag.b;
    }
}
