/*
 * Adapts three result lists to HomePageAdapter, with the three titles in the same order as the
 * lists.
 */
package com.drarilix.bailingwo.main.category;

import android.view.View;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.common.widget.AutoListView;
import com.drarilix.bailingwo.main.HomePageAdapter;

import java.util.ArrayList;

/**
 * The three result lists of a search or of the like page, titled in page order: products,
 * strategies, articles.
 */
public class SearchCategoryViewPagerAdapter extends HomePageAdapter {

    /**
     * Order matters: list 0 gets the products title, list 1 strategies, list 2 articles.
     */
    private static final int[] TITLES = {R.string.like_product, R.string.like_strategy,
            R.string.like_article};

    /**
     * Titles are read through the lists' context.
     */
    public SearchCategoryViewPagerAdapter(ArrayList<AutoListView> listViews) {
        // listViews must hold at least one list, or get(0) throws. The copy into an
        // ArrayList<View> is needed because ArrayList<AutoListView> is not an ArrayList<View>.
        super(listViews.get(0).getContext(), new ArrayList<View>(listViews), TITLES, null);
    }
}
