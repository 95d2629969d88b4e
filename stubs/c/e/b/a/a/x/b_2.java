// Stand-in for the ad SDK (no network): c.e.b.a.a.x.b_2, the initialization status handed to completion listeners.
package c.e.b.a.a.x;

public interface b_2 {

    /** Whether initialization had finished. */
    boolean a();
}
