/*
 * ERR_OK marks success in errCode.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's base response: what WeChat answers, with its error code.
 */
public class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
