// Adapter: R8 short name b.i.d.a_2 for androidx.core.content.ContextCompat.
package b.i.d;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class a_2 {

    /** getColor(Context, int) */
    public static int b(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
