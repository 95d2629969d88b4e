// Adapter: c.d.a.r.d_2 = com.bumptech.glide.signature.ObjectKey (a final class, so this Key wraps one).
package c.d.a.r;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class d_2 implements Key {
    public final com.bumptech.glide.signature.ObjectKey key;

    public d_2(Object object) {
        this.key = new com.bumptech.glide.signature.ObjectKey(object);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        key.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d_2 && key.equals(((d_2) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
