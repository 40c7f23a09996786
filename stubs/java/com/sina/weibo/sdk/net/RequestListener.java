/*
 * One of these per UsersAPI.show call.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the old Weibo SDK's API request callback.
 */
public interface RequestListener {
    /**
     * @param response the body the server answered
     */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
