// Adapter: c.d.a.m.u.k = com.bumptech.glide.load.engine.DiskCacheStrategy (holds the strategy the code names as a).
package c.d.a.m.u;

public class k {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy a = com.bumptech.glide.load.engine.DiskCacheStrategy.ALL;
}
