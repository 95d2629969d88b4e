package app.permission;

import android.content.Context;

import b.o.b.m;
import b.o.b.p;

public abstract class FragmentBase extends m {

    public p hostActivity = null;

    @Override
    public void Z() {
        E = true;
    }

    /**
     * Caches the attaching context for q(). It must be a p, or the cast throws ClassCastException.
     */
    @Override
    public void Q(Context context) {
        super.Q(context);
        hostActivity = (p) context;
    }

    @Override
    public Context q() {
        Context c = hostActivity;
        return c != null ? c : super.q();
    }
}
