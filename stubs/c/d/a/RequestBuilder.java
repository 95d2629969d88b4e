// Adapter: c.d.a.RequestBuilder = com.bumptech.glide.RequestBuilder; the readable short name of c.d.a.h.
package c.d.a;

public class RequestBuilder extends h {

    public RequestBuilder(com.bumptech.glide.RequestBuilder builder) {
        super(builder);
    }
}
