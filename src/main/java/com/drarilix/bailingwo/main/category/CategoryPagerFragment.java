/*
 * Shows a fixed grid of eight categories, two per row, sized so that all rows fit the screen
 * height without scrolling. onPrimaryViewCreated works out one cell height, image size and side
 * gap from the display metrics. The adapter's getView uses those values to size each cell and set
 * its margins, then loads the icon with Picasso. Tapping an icon opens CategoryProductActivity
 * with the category title and a 1-based theme number. onResume and onPause report the page to
 * Umeng analytics as a start/end pair.
 */
package com.drarilix.bailingwo.main.category;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.BaseLoadingFragment;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.utils.AnimUtil;
import com.drarilix.bailingwo.utils.DensityUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CategoryPagerFragment extends BaseLoadingFragment {

    /**
     * Parallel to CATEGORY_IMG: the same index gives a category's name and icon, and index + 1 is
     * the theme number sent to CategoryProductActivity.
     */
    public static final int[] CATEGORY_NAME = {R.string.category_name_office, R.string.category_name_breakfast, R.string.category_name_activity, R.string.category_name_green, R.string.category_name_good_health, R.string.category_name_snacks, R.string.category_name_reset, R.string.category_name_care};

    private static final int[] CATEGORY_IMG = {R.drawable.category_name_office_icon, R.drawable.category_name_breakfast_icon, R.drawable.category_name_activity_icon, R.drawable.category_name_green_icon, R.drawable.category_name_good_health_icon, R.drawable.category_name_snacks_icon, R.drawable.category_name_reset_icon, R.drawable.category_name_care_icon};

    private GridView mCategoryView;

    private int mViewWidth;
    private int mLayoutHeight;
    private int mImgWidth;
    private int mPadding;

    public static CategoryPagerFragment newInstance() {
        return new CategoryPagerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_CATEGORY);
        // When the fragment is detached, getActivity() is null, so the application instance is
        // passed instead.
        MobclickAgent.onResume(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_CATEGORY);
        MobclickAgent.onPause(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    protected boolean isLoadingFinished() {
        // The content is static, so it reports itself as already loaded and no fetch is needed.
        return true;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_search_pager, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        mCategoryView = (GridView) view.findViewById(R.id.category);
        mViewWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;

        // Rows needed for two columns, rounded up for an odd count; 8 names give round(4.0) = 4.
        int line = (int) Math.round(CATEGORY_NAME.length / 2.0);
        // Screen height minus 132dp of space kept for other UI, split evenly across the rows.
        // Example: 1920px high at density 3 gives (1920 - 396) / 4 = 381px per row.
        mLayoutHeight = (view.getContext().getResources().getDisplayMetrics().heightPixels - DensityUtil.dp2px(view.getContext(), 132)) / line;
        // The image is the row height less 44dp for the label and padding; with the numbers above,
        // 381 - 132 = 249px.
        mImgWidth = mLayoutHeight - DensityUtil.dp2px(view.getContext(), 44);
        // Splits the leftover width into three equal gaps: left edge, middle and right edge. With
        // a 1080px width, round((1080 - 498) / 3.0) = 194px.
        mPadding = (int) Math.round((mViewWidth - (mImgWidth * 2)) / 3.0);
        mCategoryView.setAdapter(new CategoryAdapter(view.getContext()));
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {

    }

    @Override
    protected void processAfterLoadingFail() {

    }

    /**
     * Binds the two parallel arrays to the grid, one cell per category; the item id is the
     * position.
     */
    public class CategoryAdapter extends BaseAdapter {
        private Context mContext;

        public CategoryAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return CATEGORY_NAME.length;
        }

        @Override
        public Object getItem(int i) {
            return CATEGORY_NAME[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CategoryViewHolder holder;
            if (view == null) {
                holder = new CategoryViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_category_content, viewGroup, false);

                holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
                // The params are changed in place, so each new cell takes half the screen width
                // and the shared row height.
                AbsListView.LayoutParams param = (AbsListView.LayoutParams) holder.layout.getLayoutParams();
                param.width = mViewWidth / 2;
                param.height = mLayoutHeight;
                holder.layout.setPadding(0, DensityUtil.dp2px(view.getContext(), 8), 0, DensityUtil.dp2px(view.getContext(), 8));

                holder.img = (ImageView) view.findViewById(R.id.img);
                holder.tv = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
                holder.img.setOnClickListener(mOnClickListener);
                holder.img.setOnTouchListener(onTouchListener);
            } else {
                holder = (CategoryViewHolder) view.getTag();
            }
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
            // Stores the position so the shared click listener knows which category was tapped.
            holder.img.setTag(i);
            // Margins are set again on every bind, because a recycled view can move to the other
            // column. Even positions are in the left column and get the full gap outside and half
            // a gap toward the middle, so 194 + 249 + 97 = 540, which is half of 1080. The two
            // half gaps together make the middle gap equal to each edge gap.
            if (i % 2 == 0) {
                imgParams.leftMargin = mPadding;
                imgParams.rightMargin = mPadding / 2;
                holder.tv.setPadding(mPadding, 0, mPadding / 2, 0);
            } else {
                imgParams.leftMargin = mPadding / 2;
                imgParams.rightMargin = mPadding;
                holder.tv.setPadding(mPadding / 2, 0, mPadding, 0);
            }
            // Resizing to the computed square keeps the decoded bitmap the same size as the view.
            Picasso.with(mContext).load(CATEGORY_IMG[i]).resize(mImgWidth, mImgWidth).into(holder.img);
            holder.tv.setText(CATEGORY_NAME[i]);

            return view;
        }
    }

    public class CategoryViewHolder {
        public RelativeLayout layout;
        public ImageView img;
        public TextView tv;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the position that getView stored as the tag.
            int position = (int) v.getTag();
            Intent intent = new Intent(v.getContext(), CategoryProductActivity.class);
            intent.putExtra("title", v.getContext().getString(CATEGORY_NAME[position]));
            // Sent as a string; the receiving activity parses it and accepts only 1 to 8.
            intent.putExtra("theme", "" + (position + 1));
            startActivity(intent);
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AnimUtil.startTouchlAnim(v, event);
            // Returning false lets the event carry on, so the click listener still fires after the
            // touch animation.
            return false;
        }
    };

}
