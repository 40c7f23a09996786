/*
 * getUserInfo sends the token's access token, app id and openid, reads the whole body on OkHttp's
 * thread, then posts the result through a main-looper Handler. A body without ret counts as -1 and
 * fails, and every failure gives an empty UiError, so the listener cannot tell the causes apart.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for the QQ open SDK's profile request: asks the QQ server for the profile of the user
 * whose token it holds.
 * <p>
 * Request: GET https://graph.qq.com/user/get_user_info?access_token=TOKEN&oauth_consumer_key=APPID&openid=OPENID
 * <br>
 * Answer: {"ret":0,"msg":"","nickname":"..","figureurl_qq_2":".."}. With ret 0 the listener's
 * onComplete gets the JSONObject of the body; otherwise, on an HTTP error, a body that is no JSON
 * or no connection, onError gets a UiError. The listener is called on the main thread.
 */
public class UserInfo {
    private static final String GET_USER_INFO_URL = "https://graph.qq.com/user/get_user_info";
    private static final OkHttpClient sClient = new OkHttpClient();

    private final QQToken mToken;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        HttpUrl url = HttpUrl.parse(GET_USER_INFO_URL).newBuilder()
                .addQueryParameter("access_token", mToken.getAccessToken())
                .addQueryParameter("oauth_consumer_key", mToken.getAppId())
                .addQueryParameter("openid", mToken.getOpenId())
                .build();
        Request request = new Request.Builder().url(url).get().build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postError(listener, new UiError());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    postError(listener, new UiError());
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(body);
                    int ret = json.optInt("ret", -1);
                    if (ret != 0) {
                        postError(listener, new UiError());
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(json);
                        }
                    });
                } catch (JSONException e) {
                    postError(listener, new UiError());
                }
            }
        });
    }

    private void postError(final IUiListener listener, final UiError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
