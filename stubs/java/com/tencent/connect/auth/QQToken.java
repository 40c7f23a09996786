/*
 * setAccessToken turns seconds into an absolute time ("3600" gives now plus 3,600,000 ms); text
 * that is not a number throws NumberFormatException.
 */
package com.tencent.connect.auth;

/**
 * Stand-in for the QQ open SDK's token holder: the app id with the access token, its expiry and
 * the openid of the signed-in user. Tencent fills it, com.tencent.connect.UserInfo reads it.
 */
public class QQToken {
    private String mAppId;
    private String mAccessToken;
    private String mOpenId;
    /**
     * 过期的时间点(毫秒)，0 表示没有令牌
     */
    private long mExpireTime;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /**
     * @param expiresIn 有效期(秒)，从现在算起
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mAccessToken.length() > 0
                && mOpenId != null && mOpenId.length() > 0
                && System.currentTimeMillis() < mExpireTime;
    }
}
