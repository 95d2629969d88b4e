// Adapter: c.d.a.r.ObjectKey = com.bumptech.glide.signature.ObjectKey; the readable short name of c.d.a.r.d_2.
package c.d.a.r;

public class ObjectKey extends d_2 {

    public ObjectKey(Object object) {
        super(object);
    }
}
