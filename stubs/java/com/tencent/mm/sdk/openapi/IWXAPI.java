/*
 * Declares fewer methods than the SDK's IWXAPI, which also has isWXAppInstalled.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the old WeChat SDK's API: registers the app, sends requests to WeChat and reads
 * the answers WeChat sends to WXEntryActivity. Made by WXAPIFactory.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /**
     * @return whether WeChat took the request
     */
    boolean sendReq(BaseReq req);

    /**
     * @return false when the intent holds no answer from WeChat
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
