package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the old WeChat SDK's factory of IWXAPI.
 */
public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * context and checkSignature are ignored.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(appId);
    }
}
