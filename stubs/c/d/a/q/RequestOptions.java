// Adapter: c.d.a.q.RequestOptions = com.bumptech.glide.request.RequestOptions; the readable short name between c.d.a.q.a_2 and c.d.a.q.f_2.
package c.d.a.q;

public abstract class RequestOptions extends a_2 {
}
