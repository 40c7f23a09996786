/*
 * Only the latest authorize call's listener is kept, and authorizeCallBack, to be called from the
 * activity's onActivityResult, does nothing before authorize. An "error" extra wins over the other
 * extras, and a result without extras reaches onComplete as an empty Bundle.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the old Weibo SDK's sign-in through the Weibo app.
 * <p>
 * {@link #authorize} starts the Weibo app for a result, with an explicit Intent for
 * {@link #WEIBO_PACKAGE}/{@link #WEIBO_SSO_ACTIVITY} and request code {@link #REQUEST_CODE}
 * (32973). The request Intent carries the String extras "appKey", "redirectUri" and "scope".
 * <p>
 * The result Intent the Weibo app sends back carries the String extras "uid", "access_token",
 * "expires_in" (seconds) and "refresh_token"; on failure it carries a String extra "error"
 * instead. {@link #authorizeCallBack} hands the extras as a Bundle to the listener's onComplete,
 * an "error" to onWeiboException, and RESULT_CANCELED or no result Intent to onCancel.
 */
public class SsoHandler {
    public static final int REQUEST_CODE = 32973;

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String WEIBO_SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;
    private WeiboAuthListener mAuthListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    /**
     * 启动微博进行授权，结果回到 activity 的 onActivityResult，再交给 {@link #authorizeCallBack}
     */
    public void authorize(WeiboAuthListener listener) {
        mAuthListener = listener;
        Intent intent = new Intent();
        intent.setClassName(WEIBO_PACKAGE, WEIBO_SSO_ACTIVITY);
        intent.putExtra("appKey", mAuthInfo.getAppKey());
        intent.putExtra("redirectUri", mAuthInfo.getRedirectUrl());
        intent.putExtra("scope", mAuthInfo.getScope());
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 解析微博返回的授权结果，其它的 requestCode 不处理
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mAuthListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            mAuthListener.onCancel();
            return;
        }
        String error = data.getStringExtra("error");
        if (error != null) {
            mAuthListener.onWeiboException(new WeiboException(error));
            return;
        }
        Bundle values = data.getExtras();
        mAuthListener.onComplete(values != null ? values : new Bundle());
    }
}
