package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's base request: what the app sends to WeChat.
 */
public class BaseReq {
    /**
     * 请求的标识，由调用方填写
     */
    public String transaction;
}
