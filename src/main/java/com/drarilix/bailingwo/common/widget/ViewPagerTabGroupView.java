/*
 * Builds a row of equal-width tabs, each with an icon and a title, one per page of a ViewPager,
 * and keeps the selected tab in step with the pager. setViewPager must be called after the pager
 * has its adapter, because it reads the page count once and builds the tabs then. The pager's page
 * events go to an internal listener, which updates the selected tab and then forwards every event
 * to the optional outside listener.
 */
package com.drarilix.bailingwo.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilix.bailingwo.R;

/**
 * Bottom tab bar: one tab (icon and title) per page of the ViewPager. The current page's tab is
 * selected, and tapping a tab shows its page.
 */
public class ViewPagerTabGroupView extends LinearLayout {

    /**
     * Implemented by the pager adapter to give each tab its title and icon.
     */
    public interface ITabable {
        CharSequence getPageTitle(int position);

        Drawable getPageIcon(int position);
    }

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public ViewPagerTabGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tabs are laid out side by side.
        setOrientation(HORIZONTAL);
    }

    /**
     * The listener gets the pager's page events after the tabs are updated.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gives zero tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            View tab = inflater.inflate(R.layout.item_tab_view, this, false);
            TextView title = (TextView) tab.findViewById(R.id.tab_title);
            // The title comes from PagerAdapter.getPageTitle; ITabable declares the same
            // signature, so one override in the adapter serves both.
            title.setText(adapter.getPageTitle(i));
            // Adapters that don't implement ITabable leave the icon as the layout inflated it.
            if (adapter instanceof ITabable) {
                ((ImageView) tab.findViewById(R.id.icon)).setImageDrawable(((ITabable) adapter).getPageIcon(i));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false switches pages without the smooth-scroll animation.
                    mViewPager.setCurrentItem(position, false);
                }
            });
            // Width 0 with weight 1 splits the row equally: three tabs each get a third.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(tab, params);
        }
        viewPager.addOnPageChangeListener(mPageChangeListener);
        // The starting tab is selected now, because onPageSelected fires only on later page
        // changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        // Exactly the child at position is selected; a position outside the child range leaves
        // none selected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The tabs update before the outside listener runs, so it sees the new selection.
            selectTab(position);
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };
}
