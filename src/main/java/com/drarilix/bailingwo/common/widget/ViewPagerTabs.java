/*
 * Shows one title tab per page of a ViewPager and marks the tab of the current page as selected.
 * The constructor inflates a layout that holds the tab container. init detaches from any earlier
 * pager, clears the tabs, builds one tab per adapter page, and registers a listener that moves the
 * selection when the page changes.
 */
package com.drarilix.bailingwo.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilix.bailingwo.R;

/**
 * Row of title tabs over a ViewPager, one per page, titled by the adapter's page titles. The
 * current page's tab is selected; tapping a tab shows its page.
 */
public class ViewPagerTabs extends LinearLayout {

    private LinearLayout mTabContainer;
    private ViewPager mViewPager;

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true adds the layout under this view, so the container
        // lookup below finds it.
        LayoutInflater.from(context).inflate(R.layout.layout_view_pager_tabs, this, true);
        mTabContainer = (LinearLayout) findViewById(R.id.view_pager_tab_container);
    }

    /**
     * May be called again after the pager gets a new adapter; the tabs are rebuilt.
     */
    public void init(ViewPager viewPager) {
        if (mViewPager != null) {
            // Unhooking the old pager stops it from moving these tabs, and keeps the listener from
            // being registered twice when the same pager is passed again.
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        // Old tabs are dropped so each page gets exactly one tab after a rebuild.
        mTabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.include_view_pager_title_view, mTabContainer, false);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The one-argument setCurrentItem scrolls smoothly to the page.
                    mViewPager.setCurrentItem(position);
                }
            });
            // Weight 1 with width 0 gives every tab the same share of the row.
            mTabContainer.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(mPageChangeListener);
        // Marks the current page now, since no page-selected event comes for it.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            mTabContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * SimpleOnPageChangeListener lets this override only onPageSelected.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };
}
