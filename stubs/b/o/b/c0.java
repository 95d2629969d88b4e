// Adapter: R8 short name b.o.b.c0 for androidx.fragment.app.FragmentManager (a delegating wrapper around the real one).
package b.o.b;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentTransaction;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentManager that forwards every call to the real manager it wraps, plus the short names
 * the code calls. Only b.o.b.Fragment instances are handed out by H and L: other fragments in the
 * manager (Glide's request-manager fragment) are skipped.
 */
public class c0 extends androidx.fragment.app.FragmentManager {

    public final androidx.fragment.app.FragmentManager real;

    public c0(androidx.fragment.app.FragmentManager real) {
        this.real = real;
    }

    /** findFragmentById(int) */
    public Fragment H(int id) {
        androidx.fragment.app.Fragment fragment = real.findFragmentById(id);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    /** getFragments() */
    public List L() {
        List<Fragment> fragments = new ArrayList<>();
        for (androidx.fragment.app.Fragment fragment : real.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }

    /** popBackStack() */
    public void X() {
        real.popBackStack();
    }

    /** The manager's pop action: pops to the entry with this name (or id), with these flags. */
    public class PopBackStackState {
        public final String name;
        public final int id;
        public final int flags;

        public PopBackStackState(String name, int id, int flags) {
            this.name = name;
            this.id = id;
            this.flags = flags;
        }
    }

    /** enqueueAction(action, allowStateLoss) for a pop action, i.e. popBackStack(name or id, flags). */
    public void A(PopBackStackState state, boolean allowStateLoss) {
        if (state.name != null || state.id < 0) {
            real.popBackStack(state.name, state.flags);
        } else {
            real.popBackStack(state.id, state.flags);
        }
    }

    @NonNull
    @Override
    public FragmentTransaction beginTransaction() {
        return real.beginTransaction();
    }

    @Override
    public boolean executePendingTransactions() {
        return real.executePendingTransactions();
    }

    @Nullable
    @Override
    public androidx.fragment.app.Fragment findFragmentById(int id) {
        return real.findFragmentById(id);
    }

    @Nullable
    @Override
    public androidx.fragment.app.Fragment findFragmentByTag(@Nullable String tag) {
        return real.findFragmentByTag(tag);
    }

    @Override
    public void popBackStack() {
        real.popBackStack();
    }

    @Override
    public boolean popBackStackImmediate() {
        return real.popBackStackImmediate();
    }

    @Override
    public void popBackStack(@Nullable String name, int flags) {
        real.popBackStack(name, flags);
    }

    @Override
    public boolean popBackStackImmediate(@Nullable String name, int flags) {
        return real.popBackStackImmediate(name, flags);
    }

    @Override
    public void popBackStack(int id, int flags) {
        real.popBackStack(id, flags);
    }

    @Override
    public boolean popBackStackImmediate(int id, int flags) {
        return real.popBackStackImmediate(id, flags);
    }

    @Override
    public int getBackStackEntryCount() {
        return real.getBackStackEntryCount();
    }

    @NonNull
    @Override
    public BackStackEntry getBackStackEntryAt(int index) {
        return real.getBackStackEntryAt(index);
    }

    @Override
    public void addOnBackStackChangedListener(@NonNull OnBackStackChangedListener listener) {
        real.addOnBackStackChangedListener(listener);
    }

    @Override
    public void removeOnBackStackChangedListener(@NonNull OnBackStackChangedListener listener) {
        real.removeOnBackStackChangedListener(listener);
    }

    @Override
    public void putFragment(@NonNull Bundle bundle, @NonNull String key, @NonNull androidx.fragment.app.Fragment fragment) {
        real.putFragment(bundle, key, fragment);
    }

    @Nullable
    @Override
    public androidx.fragment.app.Fragment getFragment(@NonNull Bundle bundle, @NonNull String key) {
        return real.getFragment(bundle, key);
    }

    @NonNull
    @Override
    public List<androidx.fragment.app.Fragment> getFragments() {
        return real.getFragments();
    }

    @Nullable
    @Override
    public androidx.fragment.app.Fragment.SavedState saveFragmentInstanceState(@NonNull androidx.fragment.app.Fragment fragment) {
        return real.saveFragmentInstanceState(fragment);
    }

    @Override
    public boolean isDestroyed() {
        return real.isDestroyed();
    }

    @Override
    public void registerFragmentLifecycleCallbacks(@NonNull FragmentLifecycleCallbacks cb, boolean recursive) {
        real.registerFragmentLifecycleCallbacks(cb, recursive);
    }

    @Override
    public void unregisterFragmentLifecycleCallbacks(@NonNull FragmentLifecycleCallbacks cb) {
        real.unregisterFragmentLifecycleCallbacks(cb);
    }

    @Nullable
    @Override
    public androidx.fragment.app.Fragment getPrimaryNavigationFragment() {
        return real.getPrimaryNavigationFragment();
    }

    @Override
    public void dump(@NonNull String prefix, @Nullable FileDescriptor fd, @NonNull PrintWriter writer, @Nullable String[] args) {
        real.dump(prefix, fd, writer, args);
    }

    @Override
    public boolean isStateSaved() {
        return real.isStateSaved();
    }

    @NonNull
    @Override
    public FragmentFactory getFragmentFactory() {
        return real.getFragmentFactory();
    }

    @Override
    public void setFragmentFactory(@NonNull FragmentFactory fragmentFactory) {
        real.setFragmentFactory(fragmentFactory);
    }
}
