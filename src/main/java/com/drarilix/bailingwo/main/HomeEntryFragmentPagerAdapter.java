/*
 * Supplies the five home tabs to the ViewPager and the tab bar: each position maps, through three
 * parallel arrays, to a fragment class, a selector icon and a title string. The position order
 * must match the TAB_ constants in HomeEntryActivity, which selects pages by those numbers.
 */
package com.drarilix.bailingwo.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.common.widget.ViewPagerTabGroupView;
import com.drarilix.bailingwo.main.category.CategoryPagerFragment;
import com.drarilix.bailingwo.main.discover.DiscoverPagerFragment;
import com.drarilix.bailingwo.main.extend.ExtendsPagerFragment;
import com.drarilix.bailingwo.main.home.HomePagerFragment;
import com.drarilix.bailingwo.main.my.MyPagerFragment;

import java.util.ArrayList;

public class HomeEntryFragmentPagerAdapter extends FragmentPagerAdapter implements
        ViewPagerTabGroupView.ITabable {

    ArrayList<Fragment> pagers = new ArrayList<Fragment>();
    /**
     * All three arrays must keep the same length and order, because getCount uses only this
     * array's length and the other two are indexed by the same position.
     */
    private Class<? extends Fragment>[] clazz = new Class[] {
            HomePagerFragment.class, DiscoverPagerFragment.class, CategoryPagerFragment.class,
            ExtendsPagerFragment.class, MyPagerFragment.class
    };
    private int[] iconRess = new int[] {
            R.drawable.icon_home_pager_selector, R.drawable.icon_discover_pager_selector,
            R.drawable.icon_search_pager_selector, R.drawable.icon_extends_pager_selector,
            R.drawable.icon_my_pager_selector
    };

    private int[] titleRess = new int[] {
            R.string.home_entry_home_page, R.string.home_entry_discover_page,
            R.string.home_entry_search_page, R.string.home_entry_extend_page,
            R.string.home_entry_my_page
    };

    private Context mContext;

    public HomeEntryFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    /**
     * Builds a new fragment by reflection, which needs a public no-argument constructor.
     * FragmentPagerAdapter calls this only when its manager holds no fragment for the position
     * yet. If instantiation fails, the exception is printed and null is returned.
     */
    @Override
    public Fragment getItem(int position) {
        try {
            return clazz[position].newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getCount() {
        return clazz.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null when the adapter was given no context; otherwise looks up the title string
        // at the same position as the fragment.
        return mContext == null ? null : mContext.getString(titleRess[position]);
    }

    @Override
    public Drawable getPageIcon(int position) {
        return mContext == null ? null : mContext.getResources().getDrawable(iconRess[position]);
    }

}
