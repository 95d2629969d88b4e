// Stand-in for the ad SDK (no network): c.e.b.a.e.a.s, one feature flag with its default value.
package c.e.b.a.e.a;

public class s<T> {
    public final String a;
    public final T b;

    public s(String name, T defaultValue) {
        this.a = name;
        this.b = defaultValue;
    }
}
