/*
 * Feeds banner products to a ViewPager, one image page per product. The constructor sizes the
 * pager's height from the screen width. setData replaces the list, and every page is then
 * recreated. Each page loads its product image with Picasso and passes the product to the callback
 * when tapped.
 */
package com.drarilix.bailingwo.main.home;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.common.widget.HorizontalViewpager;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.data.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 首页轮播图，每个 banner 商品一页，点击进入详情
 */
public class BannerViewPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private ICallback mCallback;
    private ArrayList<Product> mDatas = new ArrayList<Product>();

    /**
     * The pager's height is set from the screen width and Product.RATIO_FOR_BANNER, so every
     * banner image keeps its 256:112 shape.
     */
    public BannerViewPagerAdapter(Activity activity, HorizontalViewpager viewPager, ICallback callback) {
        mActivity = activity;
        mCallback = callback;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The cast truncates: at 256/112 a 1080 px wide screen gives 1080 / 2.2857 = 472.5, so the
        // height is 472 px.
        params.height = (int) (width / Product.RATIO_FOR_BANNER);
        viewPager.setLayoutParams(params);
    }

    /**
     * Replaces all pages with a copy of the list.
     */
    public void setData(ArrayList<Product> datas) {
        // Copying keeps getCount stable if the caller later edits its own list.
        mDatas = new ArrayList<Product>(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    /**
     * Pages are rebuilt after setData, since a position may now hold another product.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // final so the click listener below captures this page's product.
        final Product product = mDatas.get(position);
        ImageView imageView = (ImageView) LayoutInflater.from(mActivity).inflate(
                R.layout.layout_home_page_banner_content, container, false);
        // An empty URL shows the default image without a request; otherwise that image is the
        // placeholder while Picasso loads.
        if (TextUtils.isEmpty(product.imgUrl)) {
            imageView.setImageResource(R.drawable.product_img_default_bg);
        } else {
            Picasso.with(mActivity).load(product.imgUrl).placeholder(R.drawable.product_img_default_bg)
                    .into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback isn't null-checked, so the constructor must receive a non-null one.
                mCallback.callback(product, ICallback.TYPE_PROCESS_NORMAL);
            }
        });
        // The page must be added to the container before it is returned, or the pager has nothing
        // to show.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
