// Adapter: c.d.a.i = com.bumptech.glide.RequestManager (wrapped; its loads return c.d.a.RequestBuilder).
package c.d.a;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.RequestManager;

public class i {
    public final RequestManager manager;

    public i(RequestManager manager) {
        this.manager = manager;
    }

    public RequestBuilder i() {
        return new RequestBuilder(manager.asBitmap());
    }

    public RequestBuilder k(Bitmap bitmap) {
        return new RequestBuilder(manager.load(bitmap));
    }

    public RequestBuilder l(Uri uri) {
        return new RequestBuilder(manager.load(uri));
    }

    public RequestBuilder m(Integer resourceId) {
        return new RequestBuilder(manager.load(resourceId));
    }
}
