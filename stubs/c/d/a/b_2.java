// Adapter: c.d.a.b_2 = com.bumptech.glide.Glide, the static with(...) entry points (wrapped in c.d.a.i).
package c.d.a;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class b_2 {

    public static i e(Context context) {
        return new i(com.bumptech.glide.Glide.with(context));
    }

    public static i f(Fragment fragment) {
        return new i(com.bumptech.glide.Glide.with(fragment));
    }

    public static i g(FragmentActivity activity) {
        return new i(com.bumptech.glide.Glide.with(activity));
    }
}
