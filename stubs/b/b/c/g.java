// Adapter: R8 short name b.b.c.g for androidx.appcompat.app.AlertDialog (its Builder, as g.a_2).
package b.b.c;

import android.content.Context;

public class g extends androidx.appcompat.app.AlertDialog {

    protected g(Context context) {
        super(context);
    }

    public static class a_2 extends androidx.appcompat.app.AlertDialog.Builder {

        public a_2(Context context) {
            super(context);
        }

        /** create() */
        public androidx.appcompat.app.AlertDialog a() {
            return create();
        }
    }
}
