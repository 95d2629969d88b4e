// Stand-in for the ad SDK (no network): c.e.b.a.c.a_2, the object-wrapper interface read from a binder.
package c.e.b.a.c;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    abstract class a_3 {

        /** asInterface: the local wrapper behind the binder, or a proxy holding a remote one. */
        public static a_2 u1(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return new a_2() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
