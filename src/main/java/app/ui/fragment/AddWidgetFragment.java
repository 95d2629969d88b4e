/*
 * Screen that helps the user add one of two home-screen widgets. onViewCreated wires the buttons,
 * shows the choice layout, puts a MiniBarFragment in its container and binds the first registered
 * native ad, while onClick routes every tap. requestWidget either asks the launcher to pin the
 * chosen widget or, where pinning is unavailable, swaps to a second layout holding a four-page
 * instruction pager. That pager's Next and Got it buttons are handled back in onClick. The pager
 * and both text fields are assigned only in that fallback path, so the pager cases of onClick rely
 * on it having run first.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.widgets.BigWidget;
import com.zaldetor.musicplayer.widgets.StandardWidget;
import com.viewpagerindicator.CirclePageIndicator;

import app.ads.AdRegistry;
import app.media.util.AdBinder;
import app.permission.FragmentBase;

import java.util.List;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AddWidgetFragment extends FragmentBase implements View.OnClickListener {

    /**
     * onViewCreated, requestWidget's fallback and the Got it button each make one of these two
     * layouts VISIBLE and the other GONE.
     */
    public View firstLayout;
    public View secondLayout;

    /**
     * Assigned only in requestWidget's fallback branch and null until then, which is why the Next
     * and Got it listeners are attached there rather than in onViewCreated.
     */
    public ViewPager widgetPager;
    public TextView nextText;
    public TextView gotItText;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        v.findViewById(R.id.btn_back).setOnClickListener(this);
        v.findViewById(R.id.btn_widget_standard).setOnClickListener(this);
        v.findViewById(R.id.btn_widget_big).setOnClickListener(this);

        firstLayout = v.findViewById(R.id.layoutAddWidget1);
        secondLayout = v.findViewById(R.id.layoutAddWidget2);

        // The screen starts on the widget choice layout; the instructions stay hidden until
        // pinning turns out to be unsupported.
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);

        // The child fragment manager ties the mini bar's lifecycle to this fragment, and replace
        // swaps out any fragment already in the minibarAddWidget container.
        MiniBarFragment miniBarFragment = new MiniBarFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.minibarAddWidget, miniBarFragment);
        transaction.commit();

        // Only the first ad in the shared registry list is shown, and an empty list leaves the ad
        // view unbound. A NullPointerException thrown while binding is printed and swallowed, so
        // the rest of the screen still works.
        List<UnifiedNativeAd> nativeAds = AdRegistry.getInstance().nativeAds;
        if (!nativeAds.isEmpty()) {
            try {
                UnifiedNativeAd nativeAd = nativeAds.get(0);
                UnifiedNativeAdView adView = v.findViewById(R.id.ad_view);
                AdBinder.bindNativeAd(nativeAd, adView, true);
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_widget, container, false);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The Next and Got it ids reach this switch only after requestWidget's fallback has
        // registered this fragment as their listener.
        switch (v.getId()) {
            case R.id.btn_back:
                hostActivity.onBackPressed();
                break;
            case R.id.btn_widget_standard:
                // A type of 1 selects the standard widget; any other value selects the big one.
                requestWidget(1);
                break;
            case R.id.btn_widget_big:
                requestWidget(2);
                break;
            case R.id.tvNextWidget:
                // Advances one page. On the last page (index 3) the page listener hides Next, so
                // this never runs past the end.
                widgetPager.setCurrentItem(widgetPager.getCurrentItem() + 1);
                break;
            case R.id.tvGotItWidget:
                // Returns the pager to page 0 and restores the choice layout and the Next button,
                // putting the screen back in its starting state.
                widgetPager.setCurrentItem(0);
                secondLayout.setVisibility(View.GONE);
                firstLayout.setVisibility(View.VISIBLE);
                nextText.setVisibility(View.VISIBLE);
                gotItText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Pins the widget where the platform allows it and otherwise explains how to add it by hand.
     * Example: requestWidget(2) on API 26 or later, with a launcher that supports pinning, asks to
     * pin BigWidget. On API 25, or with a launcher that reports no pin support, the same call
     * shows the instruction pager instead.
     */
    public final void requestWidget(int widgetType) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(hostActivity);
        // The SDK check must come first: isRequestPinAppWidgetSupported exists only from API 26,
        // and && skips the call on older devices.
        if (Build.VERSION.SDK_INT >= 26 && appWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName myWidget = widgetType == 1 ?
                    new ComponentName(requireContext(), StandardWidget.class) :
                    new ComponentName(requireContext(), BigWidget.class);

            // The request passes an empty extras bundle and no success callback, so this fragment
            // is not told whether the user accepted the pin.
            AppWidgetManager.getInstance(hostActivity).requestPinAppWidget(myWidget, new Bundle(), null);
        } else {
            // Pinning is not supported: show the manual instructions instead
            secondLayout.requestLayout();
            // The views are looked up inside secondLayout, which is inflated but still GONE at
            // this point.
            widgetPager = secondLayout.findViewById(R.id.viewpagerWidget);
            CirclePageIndicator indicator = secondLayout.findViewById(R.id.circle_page_indicator_widget);
            WidgetPagerAdapter pagerAdapter = new WidgetPagerAdapter(getChildFragmentManager());
            nextText = secondLayout.findViewById(R.id.tvNextWidget);
            gotItText = secondLayout.findViewById(R.id.tvGotItWidget);
            widgetPager.setAdapter(pagerAdapter);
            // The indicator follows the pager's page changes to draw its dots.
            indicator.setViewPager(widgetPager);

            secondLayout.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.GONE);
            nextText.setOnClickListener(this);
            gotItText.setOnClickListener(this);

            widgetPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Index 3 is the last of the adapter's four pages, so that page swaps Next for
                    // Got it; every other page shows Next.
                    if (position == 3) {
                        nextText.setVisibility(View.GONE);
                        gotItText.setVisibility(View.VISIBLE);
                    } else {
                        nextText.setVisibility(View.VISIBLE);
                        gotItText.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Supplies the four instruction pages, each built from its own index.
     */
    public class WidgetPagerAdapter extends FragmentPagerAdapter {

        public WidgetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // This count must agree with the last-page index 3 checked in onPageSelected.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return PagerWidgetFragment.newInstance(0);
                case 1:
                    return PagerWidgetFragment.newInstance(1);
                case 2:
                    return PagerWidgetFragment.newInstance(2);
                case 3:
                    return PagerWidgetFragment.newInstance(3);
                default:
                    // Unreachable while getCount returns 4.
                    return null;
            }
        }
    }
}
