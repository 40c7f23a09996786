/*
 * SsoHandler.authorizeCallBack calls at most one of these per result.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the old Weibo SDK's sign-in callback.
 */
public interface WeiboAuthListener {
    /**
     * @param values uid, access_token, expires_in, refresh_token; read them with
     *               Oauth2AccessToken.parseAccessToken
     */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
