/*
 * Holds the app identifiers and request address prefixes that the QQ, WeChat and Weibo sign-in
 * code reads.
 */
package com.drarilix.bailingwo.login;

/**
 * 各平台参数
 */
public class PlatformConstants {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    public static final String WECAHT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECAHT_SECRET = "YOUR_WECHAT_SECRET";
    /**
     * Sent as the state of the WeChat authorization request in wechatLogin.
     */
    public static final String WECHAT_LOGIN_REQ_STATE="bailingwo_req";
    /**
     * Each WeChat prefix ends with a question mark, so callers append their query parameters
     * directly, as refreshWeChatToken does with appid=.
     */
    public static final String WECHAT_GET_ACCESS_TOKEN_URL="https://api.weixin.qq.com/sns/oauth2/access_token?";
    public static final String WECAHT_GET_USER_INFO="https://api.weixin.qq.com/sns/userinfo?";
    public static final String WECAHT_REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";

    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Passed as the scope of the Weibo AuthInfo in weiboLogin.
     */
    public static final String WEIBO_SCOPE = null;
}
