/*
 * Pages a ViewPager through a fixed list of prebuilt views. instantiateItem adds the view at a
 * position and returns that view as the page key, so isViewFromObject is an identity check and
 * destroyItem removes the same view. Titles come from optional string resource ids.
 */
package com.drarilix.bailingwo.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HomePageAdapter extends PagerAdapter {

	private ArrayList<View> viewArray = new ArrayList<View>();
	
	private Context mContext;
	
	
	private int[] titles = null;
	private int[] icons = null;
	
	private HomePageAdapter(Context con){
		this(con,null);
	}
	private HomePageAdapter(Context con, ArrayList<View> viewArr){
		this(con,viewArr,null);
	}
	private HomePageAdapter(Context con, ArrayList<View> viewArr,int[] titles){
		this(con,viewArr,titles,null);
	}
	
	public HomePageAdapter(Context con, ArrayList<View> viewArr,int[] titles,int[] icons){
		mContext = con;
		viewArray = viewArr;
		this.titles = titles;
		this.icons = icons;
	}
	
	@Override 
    public CharSequence getPageTitle(int position) {
		// Null when no titles are given; otherwise titles needs an entry for each page.
		return (titles != null && titles.length > 0) ? mContext.getResources().getString(titles[position]) : null;
    }
	
	@Override
	public int getCount() {
		return viewArray.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewArray.get(position));
		return viewArray.get(position);
	}

}
