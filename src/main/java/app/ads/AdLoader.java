package app.ads;

import android.content.Context;

import c.e.b.a.a.c_2;
import c.e.b.a.a.e_2;
import c.e.b.a.a.l;

public class AdLoader {

    public Context context;
    public l loader;
    public long startTime = 0;

    public AdLoader(Context context, String id) {
        this.context = context;
        loader = new l(context);
        loader.c(id);
    }

    /**
     * The listener is set on loader before the first request goes out. Its o callback sends
     * another request each time it fires, while D and s do nothing.
     */
    public void load() {
        e_2 request = new e_2(new e_2.a_2());
        loader.b(new c_2() {
            @Override
            public void o() {
                // Load the next ad once the current one is closed
                e_2 request = new e_2(new e_2.a_2());
                loader.a(request);
            }

            @Override
            public void D() {

            }

            @Override
            public void s(int errorCode) {

            }
        });
        loader.a(request);
    };
}
