// Adapter: c.d.a.q.a_2 = com.bumptech.glide.request.BaseRequestOptions, as a RequestOptions whose options return c.d.a.q.f_2.
package c.d.a.q;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public abstract class a_2 extends RequestOptions {

    public f_2 b() {
        return (f_2) centerCrop();
    }

    public f_2 e(DiskCacheStrategy strategy) {
        return (f_2) diskCacheStrategy(strategy);
    }

    public f_2 i(int width, int height) {
        return (f_2) override(width, height);
    }

    public f_2 j(int resourceId) {
        return (f_2) placeholder(resourceId);
    }

    public f_2 k(Priority priority) {
        return (f_2) priority(priority);
    }

    public f_2 n(Key signature) {
        return (f_2) signature(signature);
    }

    public f_2 o(boolean skip) {
        return (f_2) skipMemoryCache(skip);
    }
}
