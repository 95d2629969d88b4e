// Stand-in for the ad SDK (no network): c.e.b.a.e.a.zj2, the client singleton holding the flag registry.
package c.e.b.a.e.a;

public class zj2 {
    public static final zj2 j = new zj2();

    public final d0 f = new d0();
}
