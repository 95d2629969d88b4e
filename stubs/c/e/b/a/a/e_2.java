// Stand-in for the ad SDK (no network): c.e.b.a.a.e_2, an ad request (and its builder a_2).
package c.e.b.a.a;

import java.util.HashSet;
import java.util.Set;

public class e_2 {
    public final Set<String> a;

    public e_2(a_2 builder) {
        this.a = new HashSet<>(builder.a);
    }

    public static class a_2 {
        public final Set<String> a = new HashSet<>();
    }
}
