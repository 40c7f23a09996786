package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the old WeChat SDK's IWXAPI implementation.
 * <p>
 * No WeChat app exists here: {@link #sendReq} accepts a SendAuth.Req (WeChat would later start
 * WXEntryActivity with the answer) and logs a SendMessageToWX.Req, returning true for both.
 * <p>
 * The Intent WeChat sends WXEntryActivity after sign-in carries these extras, which
 * {@link #handleIntent} turns into a SendAuth.Resp for handler.onResp:
 * <ul>
 * <li>{@link #EXTRA_ERRCODE} "_wxapi_baseresp_errcode": int, BaseResp.ErrCode values</li>
 * <li>{@link #EXTRA_CODE} "_wxapi_sendauth_resp_token": String, the code (SendAuth.Resp.code)</li>
 * </ul>
 * An Intent without the errcode extra is no answer: handleIntent returns false.
 */
class WXApiImpl implements IWXAPI {
    private static final String TAG = "WXApi";

    static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

    private String mAppId;

    WXApiImpl(String appId) {
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        // Always true here: there is no WeChat app to register with, while the SDK's registerApp
        // can return false.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req shareReq = (SendMessageToWX.Req) req;
            String scene = shareReq.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session";
            if (shareReq.message == null) {
                Log.i(TAG, "share scene=" + scene + " transaction=" + req.transaction + " (no message)");
            } else {
                Log.i(TAG, "share scene=" + scene
                        + " transaction=" + req.transaction
                        + " title=" + shareReq.message.title
                        + " description=" + shareReq.message.description
                        + " content=" + shareReq.message.mediaObject
                        + " thumb=" + (shareReq.message.thumbData == null ? 0 : shareReq.message.thumbData.length) + " bytes");
            }
        } else if (req instanceof SendAuth.Req) {
            SendAuth.Req authReq = (SendAuth.Req) req;
            Log.i(TAG, "auth appId=" + mAppId + " scope=" + authReq.scope + " state=" + authReq.state);
        }
        // Every request, even one of an unknown type, is only logged and gets true; the SDK
        // returns false when WeChat cannot take it.
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return false;
        }
        // Always a SendAuth.Resp here, whatever the answer is for; the SDK picks the response type
        // from the intent.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        handler.onResp(resp);
        return true;
    }
}
