package com.zaldetor.musicplayer.ui.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's tab strip: one tab per page of the ViewPager given to setViewPager, following
 * and selecting its pages. The library's tab layout does all of it.
 */
public class SmartTabLayout extends com.ogaclejapan.smarttablayout.SmartTabLayout {

    public SmartTabLayout(Context context) {
        super(context);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
