/*
 * A vertical LinearLayout that builds its own tab row and support ViewPager and links them both
 * ways. A tab change calls setCurrentItem, and the pager's page selection calls setSelection back.
 * setSelection returns early for the tab already selected, so each change makes one round trip and
 * then stops.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrovex.android.utils.DPIUtil;

/**
 * A TabView above a support ViewPager, kept in step: a tab tap shows its page and a page change
 * selects its tab.
 */
public class ViewPager extends LinearLayout {
    private TabView tabView;
    private android.support.v4.view.ViewPager pager;

    public ViewPager(Context context) {
        super(context);
        initLayout();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        tabView = new TabView(getContext());
        // The tab row is 40 dp high; the pager below gets the rest of the height through height 0
        // and weight 1.
        addView(tabView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPIUtil.dip2px(40)));
        pager = new android.support.v4.view.ViewPager(getContext());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int index) {
                pager.setCurrentItem(index);
            }
        });
        pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabView.setSelection(position);
            }
        });
    }

    /**
     * icons is not shown; callers pass null.
     */
    public void init(String[] tabNames, int[] icons) {
        // Replaces the tab labels and selects tab 0; the pager's current page is not moved.
        tabView.init(tabNames);
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    public void setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener listener) {
        // The support ViewPager keeps this single listener apart from those added with
        // addOnPageChangeListener, so the tabs keep following the pages.
        pager.setOnPageChangeListener(listener);
    }
}
