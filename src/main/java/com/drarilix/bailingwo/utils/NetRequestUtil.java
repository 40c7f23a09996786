/*
 * Sends asynchronous HTTP GET requests through one shared OkHttp client, and the results come back
 * to the caller's callback.
 */
package com.drarilix.bailingwo.utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

/**
 * 简单的 GET 请求
 */
public class NetRequestUtil {

    /**
     * One client for all requests, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private NetRequestUtil() {
    }

    /**
     * Enqueues a GET of url. The callback runs on OkHttp's worker thread, not the main thread.
     */
    public static void doHttpReq(String url, Callback callback) {
        // Request.Builder.url throws IllegalArgumentException for a URL that isn't a valid http or
        // https address.
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; success and failure both arrive later through callback.
        sClient.newCall(request).enqueue(callback);
    }
}
