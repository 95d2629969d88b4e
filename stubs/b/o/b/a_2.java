// Adapter: R8 short name b.o.b.a_2 for androidx.fragment.app.BackStackRecord (wraps the manager's FragmentTransaction).
package b.o.b;

import androidx.fragment.app.FragmentTransaction;

/**
 * The real BackStackRecord is package-private, so this wraps the transaction the manager begins.
 */
public class a_2 {

    public final FragmentTransaction transaction;

    public a_2(c0 manager) {
        this.transaction = manager.beginTransaction();
    }

    /** add(int, Fragment) */
    public a_2 b(int containerViewId, androidx.fragment.app.Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** addToBackStack(String) */
    public a_2 d(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** replace(int, Fragment) */
    public a_2 g(int containerViewId, androidx.fragment.app.Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** setCustomAnimations(int, int, int, int) */
    public a_2 h(int enter, int exit, int popEnter, int popExit) {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    /** commit() */
    public int k() {
        return transaction.commit();
    }
}
