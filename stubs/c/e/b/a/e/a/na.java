// Stand-in for the ad SDK (no network): c.e.b.a.e.a.na, the singleton that prepares ad adapters for an app.
package c.e.b.a.e.a;

import android.content.Context;

public class na {
    public static na b;

    public Context a;

    public void a(Context context, String appId) {
        this.a = context.getApplicationContext();
    }
}
