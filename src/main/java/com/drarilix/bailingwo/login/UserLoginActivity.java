/*
 * Signs the user in with QQ, Weibo or WeChat and stores the result in the app-wide App.mUserInfo.
 * Each button records mType and starts that platform's authorization, and onActivityResult uses
 * mType to hand QQ and Weibo results back to their SDKs. For QQ and Weibo, the auth callback keeps
 * the token and times in the m fields, and a later profile callback copies them into App.mUserInfo
 * together with the name and avatar. WeChat instead resumes when a String URL arrives over
 * EventBus: getUserCode fetches the tokens and getWechatInfo fetches the profile. Each success
 * path saves the login and calls App.sIntance.loginSucess before finishing; WeChat finishes only
 * when it got a userId.
 */
package com.drarilix.bailingwo.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.BaseLoadingActivity;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.utils.NetRequestUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseLoadingActivity {
    public static final String TAG = UserLoginActivity.class.getSimpleName();
    /**
     * The platform chosen by the last click. onActivityResult switches on it, and the Weibo
     * profile callback saves it as the platform.
     */
    private int mType;
    private Tencent mTencent;
    private SsoHandler mSsoHandler;
    private UsersAPI mUserAPI;

    /**
     * These carry values from the QQ or Weibo auth callback to the profile callback that copies
     * them. The times are epoch milliseconds, and only Weibo sets mRefreshToken.
     */
    private String mAccessToken;
    private String mRefreshToken;
    private long mExpiresTime;
    private long mSaveTime;

    private IWXAPI mWXApi;
    /**
     * mDialog is the reused WeChat progress dialog; mLoginDialog is the one most recently made by
     * showDialg.
     */
    private Dialog mDialog;
    private Dialog mLoginDialog;
    /**
     * Built in onCreate on the main thread, so runnables posted from network callbacks run there.
     */
    private Handler mHandler;
    /**
     * Each case sets mType before starting its login, so that onActivityResult can route the
     * result, and then logs a click event.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qq: {
                    Toast.makeText(v.getContext(), "QQ账号登陆", Toast.LENGTH_SHORT).show();
                    mType = UserInfo.TYPE_QQ;
                    qqLogin();
                    MobclickAgent.onEvent(v.getContext(),BaiLingWoStaticsUtil.CLICK_QQ_LOGIN);
                    break;
                }
                case R.id.wechat: {
                    Toast.makeText(v.getContext(), "微信账号登陆", Toast.LENGTH_SHORT).show();
                    mType = UserInfo.TYPE_WECHAT;
                    wechatLogin();
                    MobclickAgent.onEvent(v.getContext(),BaiLingWoStaticsUtil.CLICK_WECHAT_LOGIN);
                    break;
                }
                case R.id.weibo: {
                    Toast.makeText(v.getContext(), "微博账号登陆", Toast.LENGTH_SHORT).show();
                    mType = UserInfo.TYOE_WEIBO;
                    weiboLogin();
                    MobclickAgent.onEvent(v.getContext(), "WeiboClick");
                    break;
                }
            }
        }
    };

    /**
     * Receives the Weibo profile requested by AuthListener. An empty response does nothing, and
     * the dialog stays up.
     */
    private RequestListener mWeiboListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                User user = User.parse(response);
                if (App.mUserInfo == null) {
                    App.mUserInfo = new UserInfo();
                }
                // The token fields come from what AuthListener stored, and openId is set to null
                // for Weibo logins.
                App.mUserInfo.imgUrl = user.avatar_large;
                App.mUserInfo.userId = user.id;
                App.mUserInfo.userName = user.name;
                App.mUserInfo.accessToken = mAccessToken;
                App.mUserInfo.refreshToken = mRefreshToken;
                App.mUserInfo.openId = null;
                App.mUserInfo.expiresTime = mExpiresTime;
                App.mUserInfo.saveTime=mSaveTime;
                App.mUserInfo.platform=mType;
                // The login is saved before loginSucess is called; the sign-in is then logged
                // under the Weibo id and the screen closes.
                UserInfoManager.getsInstance().saveUserInfoIntoXml(UserLoginActivity.this, App.mUserInfo);
                App.sIntance.loginSucess();
                userLogingStatics(UserInfo.TYOE_WEIBO, user.id);
                finish();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The profile could not be had: the login is not kept, and the user is told.
            mLoginDialog.dismiss();
            Toast.makeText(UserLoginActivity.this, "登陆失败，请重新登陆", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void refresh() {

    }

    @Override
    protected boolean isLoadingFinished() {
        // Always true; this screen loads no data.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTopView();
        // Registering lets onEventMainThread receive the WeChat token URL; onDestroy unregisters
        // again.
        mHandler=new Handler();
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_USER_LOGIN);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_USER_LOGIN);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops EventBus's reference to this activity. Dismissing the dialogs keeps
        // their windows from outliving it.
        EventBus.getDefault().unregister(this);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
    }

    private void initTopView() {
        mTopView.setTitle(R.string.login_title);
        mTopView.setRightViewVisiblity(View.INVISIBLE);
        mTopView.setLeftViewVisiblity(View.VISIBLE);
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_user_login, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        ImageView qq = (ImageView) view.findViewById(R.id.qq);
        qq.setOnClickListener(mOnClickListener);
        ImageView wechat = (ImageView) view.findViewById(R.id.wechat);
        wechat.setOnClickListener(mOnClickListener);
        ImageView weibo = (ImageView) view.findViewById(R.id.weibo);
        weibo.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {

    }

    @Override
    protected void processAfterLoadingFail() {

    }

    private void weiboLogin() {
        AuthInfo authInfo = new AuthInfo(this, PlatformConstants.WEIBO_APP_KEY,
                PlatformConstants.WEIBO_REDIRECT_URL, PlatformConstants.WEIBO_SCOPE);
        // The authorization result returns through onActivityResult, which passes it to
        // mSsoHandler and from there to AuthListener.
        mSsoHandler = new SsoHandler(this, authInfo);
        mSsoHandler.authorize(new AuthListener());
    }

    private void qqLogin() {
        // A new instance is made on each click and kept for initOpenidAndToken and updateUserInfo.
        // The result arrives through onActivityResult and loginListener.
        mTencent = Tencent.createInstance(PlatformConstants.QQ_APP_ID, this);
        mTencent.login(this, "all", loginListener);
    }

    private BaseUiListener loginListener = new BaseUiListener();
    /**
     * Built during field initialisation on the main thread; the QQ and WeChat profile callbacks
     * post to it.
     */
    private Handler handler = new Handler();

    /**
     * 保存的一些参数信息
     *
     * @param jsonObject
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        // Expects access_token, expires_in in seconds as a string, and openid. A missing key or a
        // non-numeric expires_in is caught and logged, and the fields set before it are kept. For
        // example, expires_in "3600" at time T gives T + 3,600,000.
        try {
            mAccessToken = jsonObject.getString("access_token");
            mSaveTime=System.currentTimeMillis();
            String expires = jsonObject.getString("expires_in");
            mExpiresTime=mSaveTime+Long.parseLong(expires) * 1000;

            String openId = jsonObject.getString("openid");
            // The Tencent session receives the token and openid only when all three are non-empty;
            // updateUserInfo then checks that session.
            if (!(TextUtils.isEmpty(mAccessToken) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openId))) {
                mTencent.setAccessToken(mAccessToken, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Runs only with a valid session: it shows the dialog, then requests the QQ profile. Fields
     * the callback doesn't set, such as refreshToken and openId, keep their earlier values. An
     * error or cancel leaves the dialog showing.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    JSONObject json = (JSONObject) response;
                    String avatarUrl = json.optString("figureurl_qq_2");
                    if (App.mUserInfo == null) {
                        App.mUserInfo = new UserInfo();
                    }
                    App.mUserInfo.platform=UserInfo.TYPE_QQ;
                    App.mUserInfo.saveTime = mSaveTime;
                    App.mUserInfo.expiresTime=mExpiresTime;
                    App.mUserInfo.accessToken = mAccessToken;
                    App.mUserInfo.imgUrl = avatarUrl;
                    App.mUserInfo.userName = json.optString("nickname");
                    // The QQ openid serves as userId, which the sign-in statistics then report.
                    App.mUserInfo.userId=mTencent.getOpenId();
                    UserInfoManager.getsInstance().saveUserInfoIntoXml(UserLoginActivity.this, App.mUserInfo);
                    App.sIntance.loginSucess();
                    // The statistics call and finish are posted to the main-thread handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            userLogingStatics(UserInfo.TYPE_QQ,App.mUserInfo.userId);
                            finish();
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            };
            showDialg();
            com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(this, mTencent.getQQToken());
            info.getUserInfo(listener);
        }
    }

    /**
     * No onActivityResult branch exists for WeChat; the flow continues in onEventMainThread when a
     * String is posted on EventBus.
     */
    private void wechatLogin() {
        mWXApi = WXAPIFactory.createWXAPI(this, PlatformConstants.WECAHT_APP_ID, true);
        mWXApi.registerApp(PlatformConstants.WECAHT_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = PlatformConstants.WECHAT_LOGIN_REQ_STATE;
        mWXApi.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two request codes checked here reach the Tencent SDK, and a WeChat mType
        // forwards nothing.
        switch (mType) {
            case UserInfo.TYPE_QQ:
                if (requestCode == 11101 ||
                        requestCode == 10102) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
                }
                break;
            case UserInfo.TYOE_WEIBO:
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * 显示dialog
     */
    public void showDialg() {
        // Each call shows a new dialog and keeps only the newest in mLoginDialog, which the Weibo
        // error path and onDestroy dismiss.
        mLoginDialog = new AlertDialog.Builder(this).setMessage("成功登陆")
                .show();
    }

    /**
     * QQ 的监听
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // A null answer ends the flow silently. Otherwise success is logged, the token is
            // stored, and the profile is requested.
            if (null == response) {
                return;
            }
            if (response != null) {
                MobclickAgent.onEvent(UserLoginActivity.this, BaiLingWoStaticsUtil.QQ_LOGIN_SUCCESS);
                JSONObject jsonResponse = (JSONObject) response;
                initOpenidAndToken(jsonResponse);
                updateUserInfo();
            }
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // A failure is only logged as an event; the screen stays open for another try.
            MobclickAgent.onEvent(UserLoginActivity.this, BaiLingWoStaticsUtil.QQ_LOGIN_FAIL);
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 微博的监听
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // When the session is not valid, no profile is requested, but the success event below
            // is still logged.
            if (accessToken.isSessionValid()) {
                //初始化令牌
                mSaveTime=System.currentTimeMillis();
                // The expiry is kept as the SDK returns it and is later compared directly with the
                // current time in hasAccessTokenUnuse.
                mExpiresTime=accessToken.getExpiresTime();
                mAccessToken=accessToken.getToken();
                mRefreshToken=accessToken.getRefreshToken();
                // 获取用户信息接口
                mUserAPI = new UsersAPI(UserLoginActivity.this, PlatformConstants.WEIBO_APP_KEY, accessToken);
                // getUid must hold a decimal number, or parseLong throws. The profile answer goes
                // to mWeiboListener.
                long uid = Long.parseLong(accessToken.getUid());
                mUserAPI.show(uid, mWeiboListener);

                showDialg();
            }
            MobclickAgent.onEvent(UserLoginActivity.this, BaiLingWoStaticsUtil.WEIBO_LOGIN_SUCCESS);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            MobclickAgent.onEvent(UserLoginActivity.this, BaiLingWoStaticsUtil.WEIBO_LOGIN_FAIL);
        }

        @Override
        public void onCancel() {}
    }

    /**
     * 统计用户的各个平台的登陆情况
     *
     * @param type  1、腾讯 2、微信 3、微博
     * @param value 上述平台的id
     */
    private void userLogingStatics(int type, String value) {
        // Maps the platform code to the label passed to onProfileSignIn; any other code logs
        // nothing.
        switch (type) {
            case UserInfo.TYPE_QQ:
                MobclickAgent.onProfileSignIn("QQ", value);
                break;
            case UserInfo.TYPE_WECHAT:
                MobclickAgent.onProfileSignIn("Wechat", value);
                break;
            case UserInfo.TYOE_WEIBO:
                MobclickAgent.onProfileSignIn("Weibo", value);
                break;
        }
    }

    /**
     * EventBus 的事件接收
     * @param url
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String url) {
        // Any String posted on the default EventBus arrives here on the main thread and is fetched
        // as the WeChat token URL.
        getUserCode(url);
    }

    /**
     * 第二次显示出来的dialog
     */
    private void showDialog2(){
        // Builds the dialog once and shows it again on later calls.
        if(mDialog==null){
            mDialog= new AlertDialog.Builder(UserLoginActivity.this).setMessage("授权登陆中")
                    .show();
        }
        if(!mDialog.isShowing()){
            mDialog.show();
        }
    }

    /**
     * 请求url获得微信的令牌
     * @param url
     */
    private void getUserCode(String url){
        // On failure, a toast is posted to the main thread and the progress dialog stays up. On
        // success the tokens go straight into App.mUserInfo, marked as WeChat, and getWechatInfo
        // is posted to the main thread. A body that isn't JSON ends the flow.
        showDialog2();
        NetRequestUtil.doHttpReq(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(UserLoginActivity.this,BaiLingWoStaticsUtil.WECAHT_LOGIN_FAIL);
                        Toast.makeText(UserLoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(response!=null){
                    final String value=response.body().string();
                    if(!TextUtils.isEmpty(value)){
                        try {
                            JSONObject jsonObject=new JSONObject(value);
                            if(App.mUserInfo==null){
                                App.mUserInfo=new UserInfo();
                            }
                            App.mUserInfo.platform=UserInfo.TYPE_WECHAT;
                            App.mUserInfo.saveTime=System.currentTimeMillis();
                            // expires_in is in seconds: 7200 at saveTime T gives T + 7,200,000.
                            App.mUserInfo.expiresTime=App.mUserInfo.saveTime+1000l*jsonObject.optInt("expires_in");
                            App.mUserInfo.accessToken=jsonObject.optString("access_token");
                            App.mUserInfo.refreshToken=jsonObject.optString("refresh_token");
                            App.mUserInfo.openId=jsonObject.optString("openid");


                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getWechatInfo();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获得微信的信息
     */
    private void getWechatInfo(){
        // Continues only when getUserCode has marked App.mUserInfo as WeChat, and requests the
        // profile with its access token and openid.
        if(App.mUserInfo!=null&&App.mUserInfo.platform==UserInfo.TYPE_WECHAT){
            StringBuffer sb=new StringBuffer();
            sb.append(PlatformConstants.WECAHT_GET_USER_INFO);
            sb.append("access_token=");
            sb.append(App.mUserInfo.accessToken);
            sb.append("&openid=");
            sb.append(App.mUserInfo.openId);

            NetRequestUtil.doHttpReq(sb.toString(), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MobclickAgent.onEvent(UserLoginActivity.this,BaiLingWoStaticsUtil.WECAHT_LOGIN_FAIL);
                            Toast.makeText(UserLoginActivity.this,"登陆失败，请重新登陆",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String value = response.body().string();
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            if (jsonObject != null) {
                                MobclickAgent.onEvent(UserLoginActivity.this,BaiLingWoStaticsUtil.WECAHT_LOGIN_SUCCESS);
                                App.mUserInfo.imgUrl = jsonObject.optString("headimgurl");
                                // When unionid is absent, userId is an empty string. The delayed
                                // step then neither logs the sign-in nor closes the screen,
                                // although the login has already been saved.
                                App.mUserInfo.userId = jsonObject.optString("unionid");
                                App.mUserInfo.userName = jsonObject.optString("nickname");
                                UserInfoManager.getsInstance().saveUserInfoIntoXml(UserLoginActivity.this, App.mUserInfo);
                                App.sIntance.loginSucess();

                                // The statistics call and finish run on the main thread 50 ms
                                // later.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(App.mUserInfo.userId)) {
                                            userLogingStatics(UserInfo.TYPE_WECHAT, App.mUserInfo.userId);
                                            finish();
                                        }
                                    }
                                }, 50);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
