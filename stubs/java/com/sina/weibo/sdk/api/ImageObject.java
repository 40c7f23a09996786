/*
 * setImageObject only stores the bitmap.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the old Weibo SDK's image part of a shared message.
 */
public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
