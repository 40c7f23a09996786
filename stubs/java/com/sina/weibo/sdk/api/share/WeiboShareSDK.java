/*
 * Both API methods always return true; sendRequest logs the key, transaction, text and bitmap
 * size, tolerating a null message or missing parts.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the old Weibo SDK's share entry point. No Weibo app exists here, so a share
 * request only logs the message the app built and counts as sent.
 */
public class WeiboShareSDK {
    private static final String TAG = "WeiboShare";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                WeiboMultiMessage message = request.multiMessage;
                String text = message != null && message.textObject != null ? message.textObject.text : null;
                Bitmap image = message != null && message.imageObject != null ? message.imageObject.bitmap : null;
                Log.i(TAG, "share appKey=" + appKey
                        + " transaction=" + request.transaction
                        + " text=" + text
                        + " image=" + (image == null ? "none" : image.getWidth() + "x" + image.getHeight()));
                return true;
            }
        };
    }
}
