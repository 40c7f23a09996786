/*
 * Drives UserLoginActivity through each platform's sign-in: it clicks the platform's button and
 * feeds back the answer that platform's app would give. It then checks that the login sits in
 * App's static fields and in the saved preferences, and that it survives a simulated restart.
 * WeChat goes through WXEntryActivity and the StubServer's token, profile and refresh endpoints.
 * When the server refuses, the user must stay logged out, or the saved login must stay as it was.
 * restart stands for a new process: it clears App's static login and runs a fresh App.onCreate
 * over the same preferences.
 */
package com.drarilix.bailingwo.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.TestSupport;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.main.HomeEntryActivity;
import com.drarilix.bailingwo.stub.StubServer;
import com.drarilix.bailingwo.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in with QQ, Weibo and WeChat as their apps answer, and the login kept over a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Each test starts from a freshly reset server, so logins and records from earlier tests
        // are not in its way.
        TestSupport.server();
    }

    @Test
    public void qqSignIn() {
        // expires_in 7776000 seconds is 90 days; assertKept checks it as the gap between saveTime
        // and expiresTime.
        Intent answer = new Intent().putExtra("key_response", "{\"ret\":0,\"access_token\":\"qq-token-xiaolan\","
                + "\"expires_in\":\"7776000\",\"openid\":\"8A7F3C2B9E6D4F1A0B5C7D9E2F4A6B8C\"}");
        signIn(R.id.qq, answer);
        // The name and avatar are not in the QQ answer, so the login has to fetch them from the
        // server before it finishes.
        assertKept(UserInfo.TYPE_QQ, "8A7F3C2B9E6D4F1A0B5C7D9E2F4A6B8C", "小蓝", "qq-token-xiaolan",
                "https://www.storefront.example/img/avatar-qq.png", 7776000);
    }

    @Test
    public void weiboSignIn() {
        signIn(R.id.weibo, weiboAnswer());
        // 157679999 is the expires_in from weiboAnswer, so the same number checks the expiry.
        assertKept(UserInfo.TYOE_WEIBO, "5012345678", "小红", "wb-token-xiaohong",
                "https://www.storefront.example/img/avatar-weibo.png", 157679999);
    }

    /** Weibo says yes, but its profile can't be had: the user is told, and nothing is kept. */
    @Test
    public void weiboProfileFailureSaysSo() {
        // The Weibo profile request fails, while the token answer still arrives.
        StubServer.failPath("/2/users/show.json");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.weibo).performClick();
        // receiveResult delivers the answer to the request the click started, as if the Weibo app
        // had returned RESULT_OK.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, weiboAnswer());
        // The toast appears only after the failed answer reaches the main looper, so it is awaited
        // rather than checked at once.
        assertTrue(TestSupport.await(() -> "登陆失败，请重新登陆".equals(ShadowToast.getTextOfLatestToast())));
        // The latest dialog must be closed and the login screen must stay open, so the user can
        // try again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(App.mAccessTokenValue);
    }

    private static Intent weiboAnswer() {
        // Every value is a string, expires_in included.
        return new Intent().putExtra("uid", "5012345678").putExtra("access_token", "wb-token-xiaohong")
                .putExtra("expires_in", "157679999").putExtra("refresh_token", "wb-refresh-xiaohong");
    }

    @Test
    public void wechatSignIn() {
        ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
        UserLoginActivity login = controller.get();
        login.findViewById(R.id.wechat).performClick();
        // The first log under the WXApi tag must show the scope and state that the click's request
        // carried.
        assertTrue(ShadowLog.getLogsForTag("WXApi").get(0).msg.contains("scope=snsapi_userinfo state=bailingwo_req"));
        // onResp runs inside onCreate through handleIntent and always finishes, so the entry page
        // is already finishing when setup returns.
        assertTrue(wechatAnswers("wx-code-xiaobai").isFinishing());
        // The login screen finishes only after the token and profile requests answer, hence the
        // wait.
        assertTrue(TestSupport.await(login::isFinishing));
        // The login screen is taken through to destroy before the checks, so they see what remains
        // once it is gone.
        controller.pause().stop().destroy();
        // The code from WeChat's answer is exactly what reaches the token endpoint, after passing
        // through WXEntryActivity's URL and the EventBus.
        assertEquals("wx-code-xiaobai", TestSupport.requests("/sns/oauth2/access_token").get(0).param("code"));
        // 7200 is the token lifetime in seconds from the server's answer, and the user id is the
        // one the server returns.
        assertKept(UserInfo.TYPE_WECHAT, TestSupport.USER_ID, "小白", "wx-token-xiaobai",
                "https://www.storefront.example/img/avatar-wechat.png", 7200);
        // assertKept covers neither the refresh token nor the openId, so they are checked here.
        assertEquals("wx-refresh-xiaobai", App.mUserInfo.refreshToken);
        assertEquals("wx-openid-xiaobai", App.mUserInfo.openId);
    }

    @Test
    public void wechatCodeTheServerRefusesLeavesLoggedOut() {
        // wx-code-unknown is a code the server does not accept.
        Robolectric.buildActivity(UserLoginActivity.class).setup().get().findViewById(R.id.wechat).performClick();
        wechatAnswers("wx-code-unknown");
        // The profile request shows the flow went on past the token step; settle then lets that
        // answer arrive before logged-out is checked.
        assertTrue(TestSupport.sent("/sns/userinfo"));
        TestSupport.settle();
        assertFalse(App.mAccessTokenValue);
        // notification_page "4" opens HomeEntryActivity on the page where a logged-out user sees
        // the 点击登录 prompt.
        Intent my = new Intent(Intent.ACTION_MAIN).putExtra("notification_page", "4");
        View root = Robolectric.buildActivity(HomeEntryActivity.class, my).setup().get().getWindow().getDecorView();
        assertNotNull(TestSupport.findText(root, "点击登录"));
    }

    /** WeChat answers its entry page with the code, which the page hands on to the login screen. */
    private static WXEntryActivity wechatAnswers(String code) {
        // Error code 0 is BaseResp.ErrCode.ERR_OK, the only result onResp passes on, and the code
        // rides in the sendauth token extra.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", code);
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void restoredWechatLoginRefreshesExpiredToken() {
        // The expiry is moved one second into the past and the login is saved again, so the
        // restart finds an expired token.
        UserInfo info = TestSupport.login();
        info.expiresTime = System.currentTimeMillis() - 1000;
        UserInfoManager.getsInstance().saveUserInfoIntoXml(App.sIntance, info);
        restart();
        // The restored login counts as usable at once, while the refresh runs after it.
        assertTrue(App.mAccessTokenValue);
        // The refreshed token must reach the saved preferences, not only memory, so the check
        // reads them back through saved().
        assertTrue(TestSupport.await(() -> "wx-token-xiaobai-1".equals(saved().accessToken)));
        assertEquals("wx-refresh-xiaobai", TestSupport.requests("/sns/oauth2/refresh_token").get(0).param("refresh_token"));
        assertTrue(saved().expiresTime > System.currentTimeMillis());
        assertEquals(TestSupport.USER_ID, saved().userId);

        // a refresh the server refuses leaves the saved login as it was
        UserInfo refused = saved();
        // An unknown refresh token makes the server refuse. The expiry is pushed into the past
        // again so that the restart tries a refresh.
        refused.refreshToken = "wx-refresh-unknown";
        refused.expiresTime = System.currentTimeMillis() - 1000;
        UserInfoManager.getsInstance().saveUserInfoIntoXml(App.sIntance, refused);
        restart();
        // The second refresh request shows the restart tried; settle lets the refusal arrive
        // before the checks.
        assertTrue(TestSupport.await(() -> TestSupport.requests("/sns/oauth2/refresh_token").size() == 2));
        TestSupport.settle();
        assertEquals("wx-token-xiaobai-1", saved().accessToken);
        // An unchanged saveTime shows nothing was written over the saved login.
        assertEquals(refused.saveTime, saved().saveTime);
    }

    /** Presses the platform's button, then answers as its app does. */
    private static void signIn(int button, Intent answer) {
        ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
        UserLoginActivity login = controller.get();
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The click starts the platform's activity for a result, and the answer goes back to that
        // exact intent.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, answer);
        assertTrue(TestSupport.await(login::isFinishing));
        controller.pause().stop().destroy();
    }

    /** The login is saved and in use, and still so after a restart. */
    private static void assertKept(int platform, String userId, String name, String token, String img, long expiresIn) {
        // Round 0 checks the live login and round 1 checks it after a restart, so one list of
        // checks covers both.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                restart();
            }
            UserInfo info = App.mUserInfo;
            assertEquals(platform, info.platform);
            assertEquals(userId, info.userId);
            assertEquals(name, info.userName);
            assertEquals(token, info.accessToken);
            assertEquals(img, info.imgUrl);
            // expiresTime must equal saveTime plus expiresIn seconds within 5 seconds; for QQ that
            // is saveTime + 7,776,000,000 ms.
            assertTrue(Math.abs(info.saveTime + expiresIn * 1000 - info.expiresTime) < 5000);
            assertTrue(App.mAccessTokenValue);
        }
    }

    private static UserInfo saved() {
        return UserInfoManager.getsInstance().getUserInfoFromXml(RuntimeEnvironment.getApplication());
    }

    /** A restart: a new process keeps only the preferences, and a new App starts on them. */
    private static void restart() {
        // Only the static login state is cleared. The preferences stay, as they would across
        // processes.
        App.mUserInfo = null;
        App.mAccessTokenValue = false;
        // The anonymous subclass's initializer can call the protected attachBaseContext, so the
        // new App runs onCreate on the test application's context and preferences.
        new App() {
            {
                attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
            }
        }.onCreate();
    }
}
