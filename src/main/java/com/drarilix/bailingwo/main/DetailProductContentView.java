/*
 * Builds one product tile sized for a two-column grid: the inflated layout's image becomes a
 * square half of the usable screen width, and the title and bottom row get the same width. The
 * child views are public fields, so code outside this view can set their content directly.
 */
package com.drarilix.bailingwo.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.utils.DensityUtil;

/**
 * 商品item样式View
 */
public class DetailProductContentView extends RelativeLayout {

    private Context mContext;

    private int mWidth;
    private int mHeight;

    public ImageView mIv;
    public TextView mTitleTv;
    public TextView mPriceTv;
    public TextView mSaleNumTv;
    public ImageView mLikeImg;

    public DetailProductContentView(Context context) {
        super(context);
        init(context);
    }

    public DetailProductContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailProductContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        mContext = context;

        // Usable width is the screen width less 24dp, then halved and rounded; for example, on a
        // 1080 px screen where 24dp is 72 px, this gives 1008 and a tile width of 504.
        int width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(context, 24.0F);
        mWidth = (int) Math.round(width / 2.0);
        // One and a half times the tile width, so 756 for the example above.
        mHeight = (int) Math.round((mWidth*3) / 2.0);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_detail_product_content, null);

        mIv = (ImageView)view.findViewById(R.id.productImg);
        mTitleTv = (TextView)view.findViewById(R.id.title);
        mPriceTv = (TextView)view.findViewById(R.id.price);
        mSaleNumTv = (TextView)view.findViewById(R.id.saleNum);
        mLikeImg = (ImageView)view.findViewById(R.id.productLikeImg);

        mIv.setImageResource(R.drawable.product_img_default_bg);

        // These layout params are changed in place before the view is attached, so the first
        // measure pass already uses the new sizes.
        RelativeLayout.LayoutParams mIvParams = (RelativeLayout.LayoutParams)mIv.getLayoutParams();
        mIvParams.width = mWidth;
        mIvParams.height = mWidth;

        RelativeLayout.LayoutParams mTitleParams = (RelativeLayout.LayoutParams)mTitleTv.getLayoutParams();
        mTitleParams.width = mWidth;

        LinearLayout btnLayout = (LinearLayout)view.findViewById(R.id.btmLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btnLayout.getLayoutParams();
        params.width = mWidth;

        addView(view);
    }
}
