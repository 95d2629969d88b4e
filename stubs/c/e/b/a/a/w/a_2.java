// Stand-in for the ad SDK (no network): c.e.b.a.a.w.a_2, the SDK's log and precondition helper.
package c.e.b.a.a.w;

import android.util.Log;

public class a_2 {
    private static final String TAG = "Ads";

    public static void t2(String message) {
        Log.w(TAG, message);
    }

    public static void h2(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void c2(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void l(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
