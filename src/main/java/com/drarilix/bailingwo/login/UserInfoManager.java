/*
 * Keeps the current social login as one JSON string under KEY_USER_INFO in the default
 * SharedPreferences. saveUserInfoIntoXml writes that string and getUserInfoFromXml reads it back,
 * so both must use the same keys. hasAccessTokenUnuse decides whether a login may still be used;
 * when it may not, it clears the stored login, App.mUserInfo and App.mAccessTokenValue. A WeChat
 * login under a month old whose token has expired is refreshed in the background instead, and the
 * new tokens are saved into App.mUserInfo when they arrive.
 */
package com.drarilix.bailingwo.login;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.utils.NetRequestUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {
    public static final String KEY_USER_INFO = "key_user_info";
    private static UserInfoManager sInstance;

    /**
     * 30 days is 2,592,000,000 ms, which is above the int maximum of 2,147,483,647, so the l
     * suffix is required.
     */
    private static final long ONE_MONTH_TIME = 3600l * 24 * 30 * 1000;

    private UserInfoManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static UserInfoManager getsInstance() {
        if (sInstance == null) {
            synchronized (UserInfoManager.class) {
                sInstance = new UserInfoManager();
            }
        }
        return sInstance;
    }

    /**
     * Returns null only when nothing, or an empty string, is stored. After a clear the stored text
     * is {}, so a UserInfo with empty strings and platform 0 comes back.
     */
    public UserInfo getUserInfoFromXml(Context context) {
        UserInfo userInfo = null;
        String value = PreferenceManager.getDefaultSharedPreferences(context).
                getString(KEY_USER_INFO, "");
        if (!TextUtils.isEmpty(value)) {
            userInfo = new UserInfo();
            try {
                JSONObject jsonObject = new JSONObject(value);
                userInfo.accessToken = jsonObject.optString("accessToken");
                userInfo.refreshToken = jsonObject.optString("refreshToken");
                userInfo.imgUrl = jsonObject.optString("imgUrl");
                userInfo.openId = jsonObject.optString("openId");
                userInfo.userId = jsonObject.optString("userId");
                userInfo.userName = jsonObject.optString("username");
                userInfo.expiresTime = jsonObject.optLong("expireTime");
                // Unlike the opt calls, getInt throws when platform is missing. The exception is
                // caught, the fields read before it stay set, and saveTime stays 0.
                userInfo.platform = jsonObject.getInt("platform");
                userInfo.saveTime=jsonObject.optLong("saveTime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * Nothing is written when context is null. A null userInfo stores {}, which is how the login
     * is cleared, and each save replaces the whole previous value.
     */
    public void saveUserInfoIntoXml(Context context, UserInfo userInfo) {
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            if (userInfo != null) {
                try {
                    // A put with a null value removes the key, so a null openId is simply absent
                    // and reads back as an empty string.
                    jsonObject.put("accessToken", userInfo.accessToken);
                    jsonObject.put("refreshToken", userInfo.refreshToken);
                    jsonObject.put("imgUrl", userInfo.imgUrl);
                    jsonObject.put("openId", userInfo.openId);
                    jsonObject.put("userId", userInfo.userId);
                    jsonObject.put("username", userInfo.userName);
                    jsonObject.put("expireTime", userInfo.expiresTime);
                    jsonObject.put("platform", userInfo.platform);
                    jsonObject.put("saveTime",userInfo.saveTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().
                    putString(KEY_USER_INFO, jsonObject.toString()).commit();
        }
    }

    /**
     * Returns true when the login counts as invalid: either info is null or an expiry check below
     * has cleared it. A WeChat login that only needs a refresh returns false, and so does any
     * other platform code.
     */
    public boolean hasAccessTokenUnuse(UserInfo info) {
        //没有用户信息时视为失效
        boolean isInvalid = true;
        if (info != null) {
            isInvalid = false;
            long currentTime = System.currentTimeMillis();
            switch (info.platform) {
                // QQ and Weibo have no refresh path here. Once now reaches expiresTime the login
                // is cleared; for example, now 10,000 and expiresTime 9,000 give 1,000 >= 0.
                case UserInfo.TYPE_QQ:
                    //过期了
                    if (currentTime - info.expiresTime >= 0) {
                        UserInfoManager.getsInstance().saveUserInfoIntoXml(App.sIntance, null);
                        App.mUserInfo = null;
                        App.mAccessTokenValue = false;
                        isInvalid=true;
                    }
                    break;
                // WeChat logins are checked against saveTime. One saved 31 days ago is cleared;
                // one saved 2 days ago whose token has expired starts a refresh.
                case UserInfo.TYPE_WECHAT:
                    //一个月没登陆
                    if(currentTime-ONE_MONTH_TIME>=info.saveTime){
                        UserInfoManager.getsInstance().saveUserInfoIntoXml(App.sIntance, null);
                        App.mUserInfo = null;
                        App.mAccessTokenValue = false;
                        isInvalid=true;
                    }else if(currentTime-info.expiresTime>=0){
                        // The refresh reads App.mUserInfo, not info, so App.mUserInfo must be set
                        // when this branch runs.
                        refreshWeChatToken();
                    }
                    break;
                case UserInfo.TYOE_WEIBO:
                    if(currentTime-info.expiresTime>=0){
                        UserInfoManager.getsInstance().saveUserInfoIntoXml(App.sIntance, null);
                        App.mUserInfo = null;
                        App.mAccessTokenValue = false;
                        isInvalid=true;
                    }
                    break;
            }
        }
        return isInvalid;
    }

    /**
     * 重新刷新微信的令牌
     */
    private void refreshWeChatToken() {
        // Builds the request from the app id and App.mUserInfo.refreshToken. A failed request is
        // ignored, so the expired login stays saved and the next check starts another refresh.
        StringBuffer sb = new StringBuffer();
        sb.append(PlatformConstants.WECAHT_REFRESH_TOKEN_URL);
        sb.append("appid=");
        sb.append(PlatformConstants.WECAHT_APP_ID);
        sb.append("&grant_type=refresh_token");
        sb.append("&refresh_token=");
        sb.append(App.mUserInfo.refreshToken);

        NetRequestUtil.doHttpReq(sb.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(response!=null){
                    String value=response.body().string();
                    if(!TextUtils.isEmpty(value)){
                        try {
                            JSONObject jsonObject=new JSONObject(value);
                            // An error answer (errcode, no token) leaves the saved login as it was.
                            if(TextUtils.isEmpty(jsonObject.optString("access_token"))){
                                return;
                            }
                            if(App.mUserInfo==null){
                                App.mUserInfo=new UserInfo();
                            }
                            App.mUserInfo.platform=UserInfo.TYPE_WECHAT;
                            App.mUserInfo.saveTime=System.currentTimeMillis();
                            // expires_in is in seconds, so 7200 gives saveTime + 7,200,000.
                            // Resetting saveTime also restarts the 30-day window.
                            App.mUserInfo.expiresTime=App.mUserInfo.saveTime+1000l*jsonObject.optInt("expires_in");
                            App.mUserInfo.accessToken=jsonObject.optString("access_token");
                            App.mUserInfo.refreshToken=jsonObject.optString("refresh_token");
                            App.mUserInfo.openId=jsonObject.optString("openid");
                            // Fields not set here keep what App.mUserInfo already held.
                            UserInfoManager.getsInstance().saveUserInfoIntoXml(App.sIntance,App.mUserInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
