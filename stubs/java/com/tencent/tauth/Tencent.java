package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's Tencent entry point: QQ sign-in, the token it gives, and sharing
 * to QQ / Qzone.
 * <p>
 * Sign-in: {@link #login} starts the QQ app for a result, with an explicit Intent for
 * {@link #QQ_PACKAGE}/{@link #QQ_AUTH_ACTIVITY} and request code {@link #REQUEST_LOGIN} (11101).
 * The request Intent carries the String extras {@link #EXTRA_CLIENT_ID} (the app id) and
 * {@link #EXTRA_SCOPE}.
 * <p>
 * The result Intent the QQ app sends back carries one String extra, {@link #KEY_RESPONSE}
 * ("key_response"), holding the JSON answer
 * {"ret":0,"access_token":"..","expires_in":"7776000","openid":".."} (expires_in in seconds).
 * {@link #onActivityResultData} hands that JSONObject to the listener's onComplete; a "ret" other
 * than 0 goes to onError; RESULT_CANCELED or no result Intent goes to onCancel.
 * <p>
 * No QQ app exists here, so {@link #shareToQQ} only logs the message the app built and reports
 * success.
 */
public class Tencent {
    private static final String TAG = "Tencent";

    public static final int REQUEST_LOGIN = 11101;

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_AUTH_ACTIVITY = "com.tencent.mobileqq.OpenAuthActivity";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String KEY_RESPONSE = "key_response";

    private final QQToken mQQToken;

    private Tencent(String appId) {
        mQQToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        // context is ignored, and each call makes a new instance.
        return new Tencent(appId);
    }

    /**
     * 启动QQ进行授权，结果回到 activity 的 onActivityResult，再交给 {@link #onActivityResultData}
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        // listener is not used: the answer arrives only through onActivityResultData. Unlike the
        // SDK, whose login returns an int, this returns nothing.
        Intent intent = new Intent();
        intent.setClassName(QQ_PACKAGE, QQ_AUTH_ACTIVITY);
        intent.putExtra(EXTRA_CLIENT_ID, mQQToken.getAppId());
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * 解析QQ返回的授权结果
     *
     * @return whether the request code was the login's
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            // UiError carries no code or message here, unlike the SDK's errorCode and
            // errorMessage.
            listener.onError(new UiError());
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            int ret = json.optInt("ret", -1);
            if (ret == 0) {
                listener.onComplete(json);
            } else {
                listener.onError(new UiError());
            }
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
        return true;
    }

    /**
     * @param expiresIn 有效期(秒)
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mQQToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mQQToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mQQToken.getOpenId();
    }

    public boolean isSessionValid() {
        return mQQToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    /**
     * 分享到QQ，params 里 cflag 为 1 时直接分享到QQ空间
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Only logs: neither QQ nor Qzone is opened, and the listener always gets onComplete with
        // an empty JSONObject, never onError or onCancel.
        String scene = params.getInt("cflag") == 1 ? "qzone" : "qq";
        Log.i(TAG, "shareToQQ scene=" + scene
                + " title=" + params.getString("title")
                + " summary=" + params.getString("summary")
                + " targetUrl=" + params.getString("targetUrl")
                + " imageUrl=" + params.getString("imageUrl")
                + " appName=" + params.getString("appName"));
        listener.onComplete(new JSONObject());
    }
}
