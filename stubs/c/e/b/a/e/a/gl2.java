// Stand-in for the ad SDK (no network): c.e.b.a.e.a.gl2, the mobile-ads settings service, run in process.
package c.e.b.a.e.a;

import android.os.RemoteException;

import c.e.b.a.c.b_2;

public class gl2 {
    public om2.a_2 listener;
    public ta adapterCreator;
    public boolean initialized;
    public boolean muted;

    /** Registers the listener told when initialization has finished. */
    public void B1(om2.a_2 listener) throws RemoteException {
        this.listener = listener;
    }

    /** Sets the creator of mediation adapters. */
    public void W3(ta creator) throws RemoteException {
        this.adapterCreator = creator;
    }

    /** Initializes; with no network this finishes at once and tells the listener. */
    public void N() throws RemoteException {
        initialized = true;
        if (listener != null) {
            listener.a();
        }
    }

    /** Runs the wrapped callback once the settings are ready (they are, after N()). */
    public void w7(String adUnitId, b_2<?> callback) throws RemoteException {
        if (callback.a instanceof Runnable) {
            ((Runnable) callback.a).run();
        }
    }

    /** setAppMuted */
    public void L3(boolean muted) throws RemoteException {
        this.muted = muted;
    }
}
