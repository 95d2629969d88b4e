/*
 * Hides the soft keyboard of SearchFragment's search field whenever the attached view is touched.
 * It returns false, so the view's own scrolling and click handling still receive the touch.
 */
package app.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

import app.ui.util2.AppUtils;

public class ListTouchListener implements View.OnTouchListener {
    public final SearchFragment fragment;

    public ListTouchListener(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppUtils.hideKeyboard(this.fragment.hostActivity, this.fragment.searchInput);
        return false;
    }
}
