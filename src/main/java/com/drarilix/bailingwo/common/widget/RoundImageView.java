/*
 * Draws an ImageView's image clipped to a rounded rectangle. Each onDraw rebuilds the clip path
 * from where the image actually lands, so scale type and padding are respected. When there is no
 * drawable or the radius is zero or less, it draws normally.
 */
package com.drarilix.bailingwo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView whose image is drawn with rounded corners (radius in pixels).
 */
public class RoundImageView extends ImageView {

    private float mCornerRadius;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public void setCornerRadius(float radius) {
        // invalidate() makes the new radius show on the next draw.
        mCornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // A radius of 0 or below, or an empty view, skips clipping entirely.
        if (mCornerRadius <= 0 || drawable == null) {
            super.onDraw(canvas);
            return;
        }
        // The clip follows the image as placed by the image matrix, inside the padding.
        mRect.set(drawable.getBounds());
        // Drawable bounds are in drawable space; mapping through the image matrix gives the scaled
        // and translated rectangle ImageView draws into.
        getImageMatrix().mapRect(mRect);
        mRect.offset(getPaddingLeft(), getPaddingTop());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Saving and restoring to the same count keeps the clip from affecting anything drawn
        // after this view.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
