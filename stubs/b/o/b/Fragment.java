// Adapter: R8 short name b.o.b.Fragment for androidx.fragment.app.Fragment (its members; b.o.b.m is the same class).
package b.o.b;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Maps the short member names onto androidx Fragment. The lifecycle hooks run both ways: the real
 * callback calls the short hook, and the hook's default body is the real one, so a subclass may
 * override either name. Field {@code E} stands for the private mCalled flag: hooks whose real body
 * is only {@code mCalled = true} set it, and the real super runs once it is set.
 */
public class Fragment extends androidx.fragment.app.Fragment {

    /** mCalled: set by the onDestroyView/onDetach/onStop bodies (Y, Z, m0). */
    public boolean E;

    /** mArguments: the bundle given to setArguments. */
    public Bundle h_2;

    /** isVisible() */
    public final boolean J() {
        return isVisible();
    }

    /** getChildFragmentManager() */
    public final c0 p() {
        return new c0(getChildFragmentManager());
    }

    /** getContext(); overridable, and the real getContext() answers through it. */
    public Context q() {
        return super.getContext();
    }

    @Override
    public Context getContext() {
        return q();
    }

    /** getResources() */
    public final Resources E() {
        return getResources();
    }

    /** getString(int) */
    public final String I(int resId) {
        return getString(resId);
    }

    /** startActivityForResult(Intent, int) */
    public void G0(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** setArguments(Bundle) */
    public void z0(Bundle args) {
        setArguments(args);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        h_2 = args;
    }

    /** requireContext() */
    public final Context t0() {
        return requireContext();
    }

    // ---- lifecycle hooks ----

    @Override
    public void onAttach(Context context) {
        Q(context);
    }

    /** onAttach(Context) */
    public void Q(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        T(savedInstanceState);
    }

    /** onCreate(Bundle) */
    public void T(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return W(inflater, container, savedInstanceState);
    }

    /** onCreateView(LayoutInflater, ViewGroup, Bundle) */
    public View W(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        n0(view, savedInstanceState);
    }

    /** onViewCreated(View, Bundle) */
    public void n0(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        O(requestCode, resultCode, data);
    }

    /** onActivityResult(int, int, Intent) */
    public void O(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        E = false;
        m0();
        if (E) {
            super.onStop();
        }
    }

    /** onStop(); the real body is mCalled = true. */
    public void m0() {
        E = true;
    }

    @Override
    public void onDestroyView() {
        E = false;
        Y();
        if (E) {
            super.onDestroyView();
        }
    }

    /** onDestroyView(); the real body is mCalled = true. */
    public void Y() {
        E = true;
    }

    @Override
    public void onDetach() {
        E = false;
        Z();
        if (E) {
            super.onDetach();
        }
    }

    /** onDetach(); the real body is mCalled = true. */
    public void Z() {
        E = true;
    }
}
