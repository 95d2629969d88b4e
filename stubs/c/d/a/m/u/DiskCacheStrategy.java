// Adapter: c.d.a.m.u.DiskCacheStrategy = com.bumptech.glide.load.engine.DiskCacheStrategy; the readable short name of c.d.a.m.u.k.
package c.d.a.m.u;

public class DiskCacheStrategy extends k {
}
