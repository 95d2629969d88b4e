// Stand-in for the ad SDK (no network): c.e.b.a.a.x.c_2, the listener told when initialization has finished.
package c.e.b.a.a.x;

public interface c_2 {
    void a(b_2 status);
}
