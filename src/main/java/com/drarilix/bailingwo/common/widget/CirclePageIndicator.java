/*
 * Draws a row of dots for the pages of a ViewPager it listens to. setViewPager hooks the listener
 * and asks for a new measure, since the width depends on the page count. onPageSelected only
 * repaints. The page count is read from the adapter at each measure and draw, but the width
 * follows a changed count only after a new layout.
 */
package com.drarilix.bailingwo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the bound ViewPager; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3dp in pixels; at density 2 it is 6 px.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
        mPagePaint.setStyle(Paint.Style.FILL);
        // Other pages' dots are half-transparent white, and the current page's dot is opaque
        // white.
        mPagePaint.setColor(0x88FFFFFF);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaches from a previous pager so only one pager's selections move the filled dot.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // dots are 2r wide with r between them
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius + 1);
        // The height is one dot plus padding, and the +1 makes up for the int cast truncating, as
        // it does for the width.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        // For example, 4 pages at r = 6 px give a width of 4·12 + 3·6 + 1 = 67 px plus padding,
        // which resolveSize then fits to the parent's limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 3 * mRadius;
        float total = count * 2 * mRadius + (count - 1) * mRadius;
        // The row is centred in the padded area, and left is where the first dot's edge begins.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Dot centres are 3r apart: a dot of 2r plus a gap of r.
            canvas.drawCircle(left + mRadius + i * step, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
