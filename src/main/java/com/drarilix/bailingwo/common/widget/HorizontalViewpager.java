/*
 * Decides, before the ViewPager sees each event, whether its parent may take the gesture. It
 * compares how far the drag has moved across and down from the down point.
 */
package com.drarilix.bailingwo.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager inside a vertical list: a drag that is more horizontal than vertical stays with the
 * pager, a vertical one is handed back to the list.
 */
public class HorizontalViewpager extends ViewPager {

    private float mDownX;
    private float mDownY;

    public HorizontalViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // The parent is held off from the first touch, since it could otherwise claim the
                // gesture before any movement is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Moving 30 px across and 10 down gives 30 >= 10, so the parent is kept out; 5
                // across and 20 down lets the list scroll, and a tie stays with the pager.
                getParent().requestDisallowInterceptTouchEvent(dx >= dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
