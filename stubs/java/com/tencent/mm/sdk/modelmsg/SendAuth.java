/*
 * Only nests Req and Resp; it cannot be instantiated.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the old WeChat SDK's sign-in messages: the request the app sends to WeChat and
 * the response WeChat gives back to WXEntryActivity (see IWXAPI.handleIntent).
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /**
         * 用来换取 access_token 的 code
         */
        public String code;
    }
}
