/*
 * Returned by WeiboShareSDK.createWeiboAPI, whose methods both return true.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Stand-in for the old Weibo SDK's share API, made by WeiboShareSDK.createWeiboAPI.
 */
public interface IWeiboShareAPI {
    boolean registerApp();

    /**
     * @return whether the request was sent
     */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
