// Stand-in for the ad SDK (no network): c.e.b.a.c.b_2, an object wrapper handed to the settings service.
package c.e.b.a.c;

public class b_2<T> {
    public final T a;

    public b_2(T object) {
        this.a = object;
    }
}
