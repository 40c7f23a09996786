/*
 * Lacks the SDK's onReq(BaseReq).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the old WeChat SDK's callback interface, implemented by WXEntryActivity.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
