// Adapter: R8 short name b.o.b.h0 for androidx.fragment.app.FragmentPagerAdapter.
package b.o.b;

import androidx.fragment.app.FragmentPagerAdapter;

/**
 * getCount, getPageTitle and getItem answer through c, d and f, whose defaults are the real
 * members, so a subclass may override either name (but must override one of each abstract pair).
 */
public abstract class h0 extends FragmentPagerAdapter {

    public h0(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    public h0(androidx.fragment.app.FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public int getCount() {
        return c();
    }

    /** getCount() */
    public int c() {
        return getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return d(position);
    }

    /** getPageTitle(int) */
    public CharSequence d(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        return f(position);
    }

    /** getItem(int) */
    public m f(int position) {
        return (m) getItem(position);
    }
}
