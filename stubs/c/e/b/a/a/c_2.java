// Stand-in for the ad SDK (no network): c.e.b.a.a.c_2, the ad listener; every event does nothing unless overridden.
package c.e.b.a.a;

public abstract class c_2 {

    /** The ad was closed. */
    public void o() {
    }

    /** An ad was loaded. */
    public void D() {
    }

    /** The ad failed to load. */
    public void s(int errorCode) {
    }
}
