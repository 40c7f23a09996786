/*
 * A mutable record of one saved social login: its tokens, profile fields, times in epoch
 * milliseconds, and a platform code taken from the TYPE constants.
 */
package com.drarilix.bailingwo.login;

public class UserInfo {
    public static final int TYPE_QQ = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYOE_WEIBO = 3;
    /**
     * 90 days in milliseconds; the l suffix keeps the product long.
     */
    public static final long QQ_ACCESS_TOKEN_UNUSE = 3600l * 24 * 90 * 1000;  //90天

    public String accessToken;
    public String refreshToken;
    public String imgUrl;
    public String userId;
    public String openId;
    public String userName;
    public long expiresTime;
    public long saveTime;
    public int platform;
}
