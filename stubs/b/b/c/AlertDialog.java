// Adapter: R8 short name b.b.c.AlertDialog for androidx.appcompat.app.AlertDialog (members in b.b.c.g).
package b.b.c;

import android.content.Context;

public class AlertDialog extends g {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends g.a_2 {

        public Builder(Context context) {
            super(context);
        }
    }
}
