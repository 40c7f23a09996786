/*
 * Receives WeChat's sign-in answer. onCreate lets the SDK decode the launching intent, and the SDK
 * calls back onResp. For a successful auth, onResp builds the token request URL from the returned
 * code and posts it as a plain String on the default EventBus, where any subscriber to String
 * events receives it. The page then closes, whatever the answer was.
 */
package com.drarilix.bailingwo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.drarilix.bailingwo.login.PlatformConstants;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页面。授权成功后把换取令牌的 url 通过 EventBus 交给 UserLoginActivity，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument asks the SDK to check the calling app's signature before it trusts an
        // intent.
        mWXApi = WXAPIFactory.createWXAPI(this, PlatformConstants.WECAHT_APP_ID, true);
        // An intent that carries nothing from WeChat just closes the page.
        if (!mWXApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    /**
     * Only a successful sign-in is passed on; share results, cancels and denials just close the
     * page.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            // The query is appended to WECHAT_GET_ACCESS_TOKEN_URL unchanged, so that constant
            // must end where parameters can follow, for example with a question mark.
            StringBuffer sb = new StringBuffer();
            sb.append(PlatformConstants.WECHAT_GET_ACCESS_TOKEN_URL);
            sb.append("appid=");
            sb.append(PlatformConstants.WECAHT_APP_ID);
            sb.append("&secret=");
            sb.append(PlatformConstants.WECAHT_SECRET);
            sb.append("&code=");
            sb.append(code);
            sb.append("&grant_type=authorization_code");
            EventBus.getDefault().post(sb.toString());
        }
        // finish runs on every answer, so the page never stays on screen after onResp.
        finish();
    }
}
