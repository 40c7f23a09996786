/*
 * Reads Bundle values as text, with missing keys giving empty text; an expires_in of "3600" sets
 * expiry to now plus 3,600,000 ms, and unreadable text leaves 0, so the session is not valid.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the old Weibo SDK's access token: read from the Bundle that sign-in gives
 * (String values uid, access_token, expires_in in seconds, refresh_token).
 */
public class Oauth2AccessToken {
    private String mUid = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    /**
     * 过期的时间点(毫秒)
     */
    private long mExpiresTime;

    /**
     * A missing or unreadable Bundle gives a token whose session is not valid.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (bundle != null) {
            token.mUid = valueOf(bundle, "uid");
            token.mAccessToken = valueOf(bundle, "access_token");
            token.mRefreshToken = valueOf(bundle, "refresh_token");
            String expiresIn = valueOf(bundle, "expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                try {
                    token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
                } catch (NumberFormatException e) {
                    token.mExpiresTime = 0;
                }
            }
        }
        return token;
    }

    private static String valueOf(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? "" : value.toString();
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
