/*
 * Inflates a three-part top bar into itself and lets a screen set its title, its left image and
 * the visibility of both side images. It sets no click handlers, so owners attach their own to
 * R.id.left or R.id.right.
 */
package com.drarilix.bailingwo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilix.bailingwo.R;

/**
 * Top bar: a left image (back by default), a title in the middle and a right image.
 */
public class PageTopView extends RelativeLayout {

    private ImageView mLeft;
    private TextView mMiddle;
    private ImageView mRight;

    public PageTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views directly under this RelativeLayout, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_home_top_view, this, true);
        mLeft = (ImageView) findViewById(R.id.left);
        mMiddle = (TextView) findViewById(R.id.middle);
        mRight = (ImageView) findViewById(R.id.right);
    }

    public void setTitle(int resId) {
        mMiddle.setText(resId);
    }

    public void setTitle(String title) {
        mMiddle.setText(title);
    }

    public void setLeftView(int drawable) {
        mLeft.setImageResource(drawable);
    }

    public void setLeftViewVisiblity(int visibility) {
        mLeft.setVisibility(visibility);
    }

    public void setRightViewVisiblity(int visibility) {
        mRight.setVisibility(visibility);
    }
}
