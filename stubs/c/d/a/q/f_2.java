// Adapter: c.d.a.q.f_2 = com.bumptech.glide.request.RequestOptions, the options object the code creates.
package c.d.a.q;

public class f_2 extends RequestOptions {
}
