// Stand-in for the ad SDK (no network): c.e.b.a.e.a.ta, the mediation adapter creator (no adapters exist here).
package c.e.b.a.e.a;

public class ta {
}
