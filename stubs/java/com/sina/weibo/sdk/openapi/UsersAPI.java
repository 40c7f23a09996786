/*
 * show builds the query from the held token, enqueues it on the shared OkHttp client, and posts
 * every outcome through a main-looper Handler. The body is read before the status check, so a
 * failed answer's message is the code followed by the body; the context and app key are unused.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Stand-in for the old Weibo SDK's users API: asks the Weibo server for a user's profile with
 * the token it holds.
 * <p>
 * Request: GET https://api.weibo.com/2/users/show.json?access_token=TOKEN&uid=UID
 * <br>
 * Answer: {"idstr":"..","name":"..","avatar_large":".."} (read with models.User.parse). A
 * successful answer's body goes to the listener's onComplete; an HTTP error or no connection
 * goes to onWeiboException. The listener is called on the main thread.
 */
public class UsersAPI {
    private static final String SHOW_URL = "https://api.weibo.com/2/users/show.json";
    private static final OkHttpClient sClient = new OkHttpClient();

    private final Oauth2AccessToken mAccessToken;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public void show(long uid, final RequestListener listener) {
        HttpUrl url = HttpUrl.parse(SHOW_URL).newBuilder()
                .addQueryParameter("access_token", mAccessToken.getToken())
                .addQueryParameter("uid", String.valueOf(uid))
                .build();
        Request request = new Request.Builder().url(url).get().build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                postException(listener, new WeiboException(e.getMessage(), e));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    postException(listener, new WeiboException(response.code() + " " + body));
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(body);
                    }
                });
            }
        });
    }

    private void postException(final RequestListener listener, final WeiboException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(e);
            }
        });
    }
}
